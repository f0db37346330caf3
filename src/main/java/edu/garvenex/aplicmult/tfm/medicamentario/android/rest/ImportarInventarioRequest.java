package edu.garvenex.aplicmult.tfm.medicamentario.android.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import edu.garvenex.aplicmult.tfm.medicamentario.android.Constantes;
import edu.garvenex.android.util.Utils;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.MensajeBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;

import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Subclase de {@link GsonAuthRequest} para llamar a la operación importarInventario del servicio REST.
 */

public class ImportarInventarioRequest extends GsonAuthRequest<RespuestaBean> {

    private String jsonRequest;

    public ImportarInventarioRequest(String codInv,
                                     String clave,
                                     List<String> invs,
                                     String token,
                                     AuthParams authParams,
                                     Response.Listener<RespuestaBean> listener,
                                     Response.ErrorListener errorListener){
        super(Request.Method.POST,
                Constantes.BASE_URL + Constantes.SERVICE_NAME + Constantes.IMP_INV_METHOD,
                authParams,
                RespuestaBean.class,
                listener,
                errorListener);

        MensajeBean msg = new MensajeBean();
        msg.setInventario(codInv);
                msg.setClave(Utils.getHashClave(clave));
        msg.setInventarios(invs);
        msg.setToken(token);
        //Fecha
        msg.setFecha(Calendar.getInstance().getTimeInMillis());
        //Codificamos el mensaje y lo guardamos
        jsonRequest = Utils.normalizeString(gson.toJson(msg));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return jsonRequest.getBytes();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        //Calculamos el MD5 y la longitud sobre el contenido JSON de la llamada,
        //el mismo que devuelve getBody
        try {
            contentMD5 = AuthenticationHelper.calculateMD5(jsonRequest);
            contentLength = Integer.toString(jsonRequest.length());
        } catch (NoSuchAlgorithmException e) {
            throw new AuthFailureError("Error calculando cabecera MD5 de la petición", e);
        }

        //Las cabeceras las obtenemos de la superclase, pero luego añadimos las específicas
        //a esta llamada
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
