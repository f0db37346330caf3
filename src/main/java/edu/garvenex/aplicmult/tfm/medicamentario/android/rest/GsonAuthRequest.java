package edu.garvenex.aplicmult.tfm.medicamentario.android.rest;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import edu.garvenex.aplicmult.tfm.medicamentario.android.AppMedicamentario;
import edu.garvenex.aplicmult.tfm.medicamentario.android.Constantes;
import edu.garvenex.aplicmult.tfm.medicamentario.android.VolleyManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Subclase de {@link GsonRequest} para enviar peticiones firmadas a servicios REST implementados con JSON
 * utilizando Volley y GSON
 * @param <T> Clase del objeto que contiene los datos de respuesta
 */

public class GsonAuthRequest<T> extends GsonRequest<T> {

    private AuthParams authParams;
    private String authDeviceParam;
    private String sessionToken = null;
    private String deviceSessionToken = null;

    protected String contentMD5 = null;
    protected String contentLength = null;

    public static final String AUTH_HEADER = "Authorization";
    public static final String DATE_HEADER = "Date";
    public static final String OS_HEADER = "Header-SO";
    public static final String OS_VERSION_HEADER = "Header-VSO";
    public static final String CONTENT_MD5_HEADER = "Content-MD5";
    public static final String ACCEPT_HEADER = "Accept";

    private static final String OS_HEADER_VALUE= "ANDROID";

    public GsonAuthRequest(int method,
                           String url,
                           AuthParams authParams,
                           Class<T> clazzResponse,
                           Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {

        super(method, url, clazzResponse, listener, errorListener);
        this.authParams = authParams;
        this.authDeviceParam = null;
    }

    public GsonAuthRequest(int method,
                           String url,
                           Class<T> clazzResponse,
                           Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {

        super(method, url, clazzResponse, listener, errorListener);
        this.authParams = null;
        this.authDeviceParam = null;
    }

    public GsonAuthRequest(int method,
                           String url,
                           String authDeviceParam,
                           Class<T> clazzResponse,
                           Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {

        super(method, url, clazzResponse, listener, errorListener);
        this.authDeviceParam = authDeviceParam;
        this.authParams = null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        String authHeader = null;


        if (authParams != null) {

            //No cleareamos el token porque lo utiliza la cabecera de firma
            sessionToken = getDeviceSessionToken(Method.POST,
                    Constantes.BASE_URL + Constantes.SERVICE_NAME + Constantes.DEVICE_SESSION_TOKEN_METHOD,
                    authParams.getInv(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(AppMedicamentario.APP_TAG, "Error obteniendo token de seguridad", error);
                        }
                    });

            //Fecha del sistema
            long dateTime = Calendar.getInstance().getTime().getTime();
            Map<String,String> headerParams = new HashMap<String, String>();
            headerParams.put(DATE_HEADER, String.valueOf(dateTime));

            //Obtenemos el último segmento de la ruta, que será el nombre del método, y
            //calculamos la cabecera de firma
            String relUri = Uri.parse(getUrl()).getLastPathSegment();
            authHeader = createAuthHeader(relUri, METHOD_NAMES[getMethod()], dateTime,
                    contentMD5, contentLength);
            headerParams.put(AUTH_HEADER, authHeader);
            headerParams.put(OS_HEADER, OS_HEADER_VALUE);
            headerParams.put(OS_VERSION_HEADER, String.valueOf(Build.VERSION.SDK_INT));

            return headerParams;

        } else if (authDeviceParam != null) {

            //No cleareamos el token porque lo utiliza la cabecera de firma
            deviceSessionToken = getDeviceSessionToken(Method.POST,
                    Constantes.BASE_URL + Constantes.SERVICE_NAME + Constantes.DEVICE_SESSION_TOKEN_METHOD,
                    authDeviceParam,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(AppMedicamentario.APP_TAG, "Error obteniendo token de seguridad", error);
                        }
                    });

            //Fecha del sistema
            long dateTime = Calendar.getInstance().getTime().getTime();
            Map<String,String> headerParams = new HashMap<String, String>();
            headerParams.put(DATE_HEADER, String.valueOf(dateTime));

            //Obtenemos el último segmento de la ruta, que será el nombre del método, y
            //calculamos la cabecera de firma
            String relUri = Uri.parse(getUrl()).getLastPathSegment();
            authHeader = createAuthHeader(relUri, METHOD_NAMES[getMethod()], dateTime,
                    contentMD5, contentLength);
            headerParams.put(AUTH_HEADER, authHeader);
            headerParams.put(OS_HEADER, OS_HEADER_VALUE);
            headerParams.put(OS_VERSION_HEADER, String.valueOf(Build.VERSION.SDK_INT));

            return headerParams;
        } else {
            //Fecha del sistema
            long dateTime = Calendar.getInstance().getTime().getTime();
            Map<String,String> headerParams = new HashMap<String, String>();
            headerParams.put(DATE_HEADER, String.valueOf(dateTime));

            //Obtenemos el último segmento de la ruta, que será el nombre del método, y
            //calculamos la cabecera de firma
            String relUri = Uri.parse(getUrl()).getLastPathSegment();
            authHeader = createAuthHeader(relUri, METHOD_NAMES[getMethod()], dateTime,
                    contentMD5, contentLength);
            headerParams.put(AUTH_HEADER, authHeader);
            headerParams.put(OS_HEADER, OS_HEADER_VALUE);
            headerParams.put(OS_VERSION_HEADER, String.valueOf(Build.VERSION.SDK_INT));

            return headerParams;
        }
    }

    /**
     * Obtiene un token de sesión en el servidor para la API de seguridad, de forma síncrona.
     *
     * @param method Método HTTP de la llamada
     * @param url URL del servicio REST
     * @param errorListener Listener para recibir errores
     * @return Token de sesión, o null si la llamada falla
     */
    private String getSessionToken(int method,
                                   String url,
                                   Response.ErrorListener errorListener) {

        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(method, url, future, errorListener);

        VolleyManager.getInstance(null).addToRequestQueue(request);

        try {

            return future.get(Constantes.REQUEST_TIMEOUT, TimeUnit.MILLISECONDS);

        } catch (InterruptedException e) {

            Log.e(AppMedicamentario.APP_TAG, "Retrieve session token api call interrupted.", e);

            errorListener.onErrorResponse(new VolleyError(e));

        } catch (ExecutionException e) {

            Log.e(AppMedicamentario.APP_TAG, "Retrieve session token api call failed.", e);

            errorListener.onErrorResponse(new VolleyError(e));

        } catch (TimeoutException e) {

            Log.e(AppMedicamentario.APP_TAG, "Retrieve session token api call timed out.", e);

            errorListener.onErrorResponse(new VolleyError(e));

        }

        return null;
    }

    /**
     * Obtiene un token de sesión de dispositivo en el servidor para la API de seguridad, de forma
     * síncrona. El parámetro de autenticación se envía como parámetro de formulario "uuid".
     *
     * @param method Método HTTP de la llamada
     * @param url URL del servicio REST
     * @param authParam Parámetro de autenticación
     * @param errorListener Listener para recibir errores
     * @return Token de sesión, o null si la llamada falla
     */
    private String getDeviceSessionToken(int method,
                                         String url,
                                         final String authParam,
                                         Response.ErrorListener errorListener) {
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(method, url, future, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("uuid", authParam);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };

        VolleyManager.getInstance(null).addToRequestQueue(request);

        try {

            return future.get(Constantes.REQUEST_TIMEOUT, TimeUnit.MILLISECONDS);

        } catch (InterruptedException e) {

            Log.e(AppMedicamentario.APP_TAG, "Retrieve device session token api call interrupted.", e);

            errorListener.onErrorResponse(new VolleyError(e));

        } catch (ExecutionException e) {

            Log.e(AppMedicamentario.APP_TAG, "Retrieve device session token api call failed.", e);

            errorListener.onErrorResponse(new VolleyError(e));

        } catch (TimeoutException e) {

            Log.e(AppMedicamentario.APP_TAG, "Retrieve device session token api call timed out.", e);

            errorListener.onErrorResponse(new VolleyError(e));
        }

        return null;
    }

    /**
     * Método para calcular la cabecera de firma de una llamada a un servicio REST.
     *
     * @param relUriRes Parte de la URI relativa al servicio REST a llamar
     * @param verb Verbo HTTP utilizado en la llamada
     * @param dateTime Fecha del sistema del móvil
     * @param contentMD5 Cabecera MD5 -si es POST-
     * @param contentLength Longitud de la llamada -si es POST- en caracteres
     *
     * @return Cadena que contiene la cabecera de firma calculada de la llamada, o null si no hay token
     */
    private String createAuthHeader(String relUriRes, String verb, long dateTime,
                                    String contentMD5, String contentLength) {
        String authHeader = null;

        //El servidor está publicado como app de servicios REST, luego
        //formamos la uri con ese prefijo
        String relUri = "/service/" + relUriRes;

        if (authParams != null) {
            if (sessionToken != null) {

                //Si incluye contenido indicamos el tipo de contenido en la firma
                String contentType = null;
                if (contentMD5 != null && contentLength != null) {
                    contentType =  "application/json";
                }

                try {
                    String hashAuthHeader = AuthenticationHelper.getHashAuthHeader(
                            authParams.getInv(),
                            sessionToken);

                    Log.d("AUTH","authHeader===>"+authParams.getInv()+", "+relUri+",  "+contentLength+", "+contentType+", "+contentMD5);
                    //Codificamos la cabecera
                    authHeader = AuthenticationHelper.getAuthHeader(
                            authParams.getInv(),
                            dateTime,
                            hashAuthHeader,
                            relUri,
                            verb,
                            contentLength,
                            contentType, contentMD5);
                } catch (Exception e) {
                    Log.e(AppMedicamentario.APP_TAG, "Error creando cabecera de seguridad", e);
                }
            }
        } else if (authDeviceParam != null) {
            if (deviceSessionToken != null) {

                //Si incluye contenido indicamos el tipo de contenido en la firma
                String contentType = null;
                if (contentMD5 != null && contentLength != null) {
                    contentType =  "application/json";
                }

                try {
                    String hashAuthHeader = AuthenticationHelper.getHashDeviceAuthHeader(
                            authDeviceParam,
                            deviceSessionToken);

                    //Codificamos la cabecera
                    authHeader = AuthenticationHelper.getAuthHeader(
                            authDeviceParam,
                            dateTime,
                            hashAuthHeader,
                            relUri,
                            verb,
                            contentLength,
                            contentType, contentMD5);
                } catch (Exception e) {
                    Log.e(AppMedicamentario.APP_TAG, "Error creando cabecera de seguridad", e);
                }
            }
        }

        return authHeader;
    }
}
