package edu.garvenex.aplicmult.tfm.medicamentario.android.rest;

import android.util.Base64;

import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.utils.HMACSHA512;
import edu.garvenex.aplicmult.tfm.medicamentario.restws.client.utils.HttpRequestCanonicalizer;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper para la generación de hashes.
 * 
 */
public class AuthenticationHelper {
	private static final String CHARSET_UTF8 = "UTF-8";
	private static final String MD5 = "MD5";

	/**
	 * Obtiene el hash del encabezado de autenticación
	 * 
	 * @param clave
	 *            Clave
	 * @param uuid
	 *            Identificador de usuario
	 * @return Hash
	 */
	public static String getHashAuthHeader(String uuid, String clave) {
		String result = null;
		try {
			final String str = uuid + clave;
			result = calculateMD5(str);
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Obtiene el hash de la autenticación del dispositivo
	 * 
	 * @param clave
	 *            Clave
	 * @param uuid
	 *            Identificador de usuario
	 * @return Hash
	 */
	public static String getHashDeviceAuthHeader(String uuid, String clave) {
		return getHashAuthHeader(uuid, clave);
	}

	/**
	 * Obtiene la autenticación necesaria
	 * 
	 * @param uuid
	 *            Identificador de usuario
	 * @param date
	 *            Fecha/Hora de la transacción
	 * @param hash
	 *            Hash
	 * @param requestedResource
	 *            Recurso solicitado
	 * @param httpVerb
	 *            Verbo http utilizado
	 * @param contentLength
	 *            Longitud de los datos enviados por el cliente
	 * @param contentType
	 *            Tipo de contenido enviado por el cliente
	 * @param contentMD5
	 *            MD5 de los datos enviados por el cliente
	 * @return Identificación de autenticación
	 */
	public static String getAuthHeader(String uuid, long date, String hash,
			String requestedResource, String httpVerb, String contentLength,
			String contentType, String contentMD5) {
		String result = null;
		if (uuid == null || hash == null || date == -1) {
			return result;
		}

		// generar auth headers para la auth via hmac
		Map<String, String> httpRequestHeaders = new HashMap<String, String>();
		httpRequestHeaders.put("date", Long.toString(date));
		Map<String, String> responseHeaders = new HashMap<String, String>();

		responseHeaders.put("date", Long.toString(date));

		String canonicalRequest = HttpRequestCanonicalizer
				.CanonicalizeHttpRequest(uuid, requestedResource,
						httpVerb, contentLength, contentMD5, contentType, date,
						httpRequestHeaders, responseHeaders);
		try {
			byte[] dataToMAC = canonicalRequest.getBytes(CHARSET_UTF8);
			HMACSHA512 hmacsha512 = new HMACSHA512(hash.getBytes(CHARSET_UTF8));
			result = toBase64String(hmacsha512.computeHash(dataToMAC));
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Codificar una cadena con MD5
	 * 
	 * @param contentToEncode
	 *            Cadena a codificar
	 * @return Cadena codificada
	 * @throws NoSuchAlgorithmException
	 */
	public static String calculateMD5(String contentToEncode)
			throws NoSuchAlgorithmException {
		String result = null;
		if (contentToEncode != null) {
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.update(contentToEncode.getBytes());

			byte[] messageDigest = digest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte messageDigestByte : messageDigest) {
				hexString.append(String.format("%02X", messageDigestByte));
			}
			result = hexString.toString().toLowerCase();

		}
		return result;
	}

	/**
	 * Conversor a base64
	 * 
	 * @param data
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private static String toBase64String(byte[] data)
			throws UnsupportedEncodingException {
		String base64encodedString = null;
		if (data != null) {
			byte[] base64encodedBytes = Base64.encode(data, Base64.NO_WRAP);
			base64encodedString = new String(base64encodedBytes, CHARSET_UTF8);
		}
		return base64encodedString;
	}

	/**
	 * Calcular clave.
	 * 
	 * @param password
	 *            Contraseña utilizada
	 * @return El valor de la Clave
	 * @throws Exception
	 */
	public static String calcularClave(String password) throws Exception {
		String md5 = null;
		MessageDigest m = MessageDigest.getInstance(MD5);
		if (password != null && !password.isEmpty()) {
			m.update(password.getBytes());
			md5 = new BigInteger(1, m.digest()).toString(16);
		}
		return md5;
	}
}
