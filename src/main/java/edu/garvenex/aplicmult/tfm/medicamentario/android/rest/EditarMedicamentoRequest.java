/*
 * Builds an authenticated POST that saves one medicine's expiry date, dosage, notes, photo string
 * (foto_b64) and assigned people within an inventory. The expiry is converted to epoch
 * milliseconds only when it is given, and the timestamp is the creation time. The JSON is
 * normalized with Utils.normalizeString before it is both sent and hashed.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import edu.garvenex.aplicmult.tfm.medicamentario.android.Constantes;
import edu.garvenex.android.util.Utils;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.MensajeBean;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans.RespuestaBean;

import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Solicitud de REST para editar medicamento
 * 
 */
public class EditarMedicamentoRequest extends GsonAuthRequest<RespuestaBean> {
	private String jsonRequest;
	
	public EditarMedicamentoRequest(String inventario, String medicamento, Date caducidad, 
			String dosis, String notas, String foto_b64, List<Long> personas,
			AuthParams params, Response.Listener<RespuestaBean> listener, Response.ErrorListener errorListener) {
		super(Method.POST, Constantes.BASE_URL + Constantes.SERVICE_NAME + Constantes.EDIT_MED_METHOD, params, RespuestaBean.class, listener, errorListener);
		
		MensajeBean mensaje = new MensajeBean();
		mensaje.setInventario(inventario);
		mensaje.setMedicamento(medicamento);
		// A null caducidad leaves the expiry unset in the bean. Otherwise, for example, a Date
		// 1,000 ms after the epoch yields fechaCaducidad 1000.
		if(caducidad != null){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(caducidad);
			long fechaMillis = calendar.getTimeInMillis();
			mensaje.setFechaCaducidad(fechaMillis);
		}
		mensaje.setDosis(dosis);
		mensaje.setNotas(notas);
		mensaje.setFotografia(foto_b64);
		mensaje.setPersonasMed(personas);
		// Unlike the expiry, this is always the current time at construction.
		mensaje.setFecha(Calendar.getInstance().getTimeInMillis());
		
		//Normalizar caracteres
		jsonRequest = Utils.normalizeString(gson.toJson(mensaje));
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		return jsonRequest.getBytes();
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		//calculo de MD5
		try {
			// Computed over the normalized JSON, which may hold a large photo string, on each
			// getHeaders call.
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
