/*
 * Builds a signed POST that asks the REST service to read one inventory. The constructor
 * serialises a MensajeBean holding the inventory code and the current time into JSON once. getBody
 * sends that text, and getHeaders stores its MD5 and length in the inherited contentMD5 and
 * contentLength fields before delegating to GsonAuthRequest, whose signature reads them.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import edu.garvenex.aplicmult.tfm.medicamentario.android.Constantes;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.MensajeBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;

import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Map;

/**
 * Subclase de {@link GsonAuthRequest} para llamar a la operación leerInventario del servicio REST.
 */

public class LeerInventarioRequest extends GsonAuthRequest<RespuestaBean> {

    private String jsonRequest;

    public LeerInventarioRequest(String inventario,
                                 AuthParams authParams,
                                 Response.Listener<RespuestaBean> listener,
                                 Response.ErrorListener errorListener) {

        super(Request.Method.POST,
                Constantes.BASE_URL + Constantes.SERVICE_NAME + Constantes.LEER_INV_METHOD,
                authParams,
                RespuestaBean.class,
                listener,
                errorListener);

        MensajeBean msg = new MensajeBean();
        msg.setInventario(inventario);
        msg.setFecha(Calendar.getInstance().getTimeInMillis());

        // Serialised only once, so the body, the MD5 and the length always describe the same text,
        // timestamp included.
        jsonRequest = gson.toJson(msg);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return jsonRequest.getBytes();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        try {
            // Both fields must be set before super.getHeaders runs. When both are non-null, the
            // signature also includes application/json as the content type. The length is the
            // string's character count.
            contentMD5 = AuthenticationHelper.calculateMD5(jsonRequest);
            contentLength = Integer.toString(jsonRequest.length());
        } catch (NoSuchAlgorithmException e) {
            throw new AuthFailureError("Error calculando cabecera MD5 de la petición", e);
        }

        // Blocks while a session token is fetched for authParams; if that fails, the Authorization
        // value is null.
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
