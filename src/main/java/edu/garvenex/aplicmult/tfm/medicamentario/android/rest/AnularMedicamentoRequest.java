/*
 * Builds an authenticated POST that asks the server to cancel one medicine. The JSON body holds
 * the inventory code from params, the medicine id and the creation time. It is built once, then
 * both sent as the body and hashed into the Content-MD5 header.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import edu.garvenex.aplicmult.tfm.medicamentario.android.Constantes;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.MensajeBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;

import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Map;

/**
 * Solicitud de REST para anular un medicamento
 * 
 */
public class AnularMedicamentoRequest extends GsonAuthRequest<RespuestaBean> {
	private String jsonRequest;
	
	public AnularMedicamentoRequest(String medicamento, AuthParams params, Response.Listener<RespuestaBean> listener, Response.ErrorListener errorListener) {
		super(Method.POST, Constantes.BASE_URL + Constantes.SERVICE_NAME + Constantes.ANU_MED_METHOD, params, RespuestaBean.class, listener, errorListener);
		MensajeBean mensaje = new MensajeBean();
		// The inventory code is read from params here, so params must not be null.
		mensaje.setInventario(params.getInv());
		mensaje.setMedicamento(medicamento);
		mensaje.setFecha(Calendar.getInstance().getTimeInMillis());
		jsonRequest = gson.toJson(mensaje);
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		return jsonRequest.getBytes();
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		//calculo de MD5
		try {
			// The MD5 is taken over the exact string that getBody returns, so the header matches
			// the body. A missing MD5 algorithm surfaces as AuthFailureError.
			this.contentMD5 = AuthenticationHelper.calculateMD5(jsonRequest);
			this.contentLength = Integer.toString(jsonRequest.length());
		} catch (NoSuchAlgorithmException e) {
			throw new AuthFailureError("Error calculando cabecera MD5 de la petición", e);
		}
		
		Map<String, String> headers = super.getHeaders();
		//parametros del request
		headers.put(CONTENT_MD5_HEADER, contentMD5);
		//tipo de datos a obtener
		headers.put(ACCEPT_HEADER, "application/json");
		
		return headers;
	}
	
	@Override
	public String getBodyContentType() {
		return "application/json";
	}
}
