/*
 * Sends this device's Firebase messaging token to the REST service, together with an inventory and
 * a list of inventories. Signing uses the device variant of GsonAuthRequest. getHeaders first
 * computes the MD5 and length of the JSON; the superclass then posts authDeviceParam as form field
 * uuid to get a device session token and builds the Authorization header from it.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.firebase.iid.FirebaseInstanceId;

import edu.garvenex.aplicmult.tfm.medicamentario.android.Constantes;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.TokenNotificacionesBean;

import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

/**
 * Subclase de {@link GsonAuthRequest} para llamar a la operación tokenNotificaciones del servicio REST.
 */

public class TokenNotificacionesRequest extends GsonAuthRequest<RespuestaBean> {

    private String jsonNotif;

    public TokenNotificacionesRequest(List<String> inventarios,
                                      String inventario,
                                      String authDeviceParam,
                                      Response.Listener<RespuestaBean> listener,
                                      Response.ErrorListener errorListener){

        super(Request.Method.POST,
                Constantes.BASE_URL + Constantes.SERVICE_NAME + Constantes.NOTIFICACIONES_TOKEN_METHOD,
                authDeviceParam,
                RespuestaBean.class,
                listener,
                errorListener);

        // Read once at construction; later token changes do not alter this request.
        String uuid = FirebaseInstanceId.getInstance().getToken();

        // With no token, the bean is not built and jsonNotif stays null, yet getBody and
        // getHeaders both dereference it.
        if (uuid != null) {
            TokenNotificacionesBean tknUsr = new TokenNotificacionesBean();
            tknUsr.setToken(uuid);
            tknUsr.setInventario(inventario);
            tknUsr.setInventarios(inventarios);
            jsonNotif = gson.toJson(tknUsr);
        }
    }

    @Override
    public byte[] getBody() {
        return jsonNotif.getBytes();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        //Calculamos el MD5 y la longitud sobre el contenido JSON de la llamada
        try {
            // Uses the AuthenticationHelper from the restws client utils package, not the one in
            // this package that the other requests call.
            contentMD5 = edu.garvenex.aplicmult.tfm.medicamentario.restws.client.utils.AuthenticationHelper.calculateMD5(jsonNotif);
            contentLength = String.valueOf(jsonNotif.length());
        } catch (NoSuchAlgorithmException e) {
            throw new AuthFailureError("Error calculando cabecera MD5 de la petición", e);
        }

        // Blocks on the device token call; the signed header comes back null if that call fails.
        Map<String, String> headers = super.getHeaders();
        headers.put(CONTENT_MD5_HEADER, contentMD5);
        headers.put(ACCEPT_HEADER, "application/json");
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}
