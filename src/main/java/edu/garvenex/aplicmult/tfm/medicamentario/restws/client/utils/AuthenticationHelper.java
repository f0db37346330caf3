package edu.garvenex.aplicmult.tfm.medicamentario.restws.client.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

public class AuthenticationHelper {
	private static final String MD5 = "MD5";
	private static final String CHARSET_UTF8 = "UTF-8";
	
	/**
	 * Devuelve el valor del hash para la cabecera de autorización, concatenando el uuid y
	 * el token correspondiente.
	 * 
	 * @param uuid
	 * @param token
	 * @return
	 */
	public static String getHashAuthHeader(String uuid, String token) {
		// Returns null when hashing fails. The exception is only printed, so callers must check
		// for null.
		String hash = null;

		try {
			String hString = uuid+token;
			hash = calculateMD5(hString);
		} catch (Exception e) {
			hash = null;
			e.printStackTrace();
		}

		return hash;
	}

	/**
	 * Devuelve el valor del hash para la cabecera de autorización, concatenando el uuid y
	 * el token correspondiente.
	 *
	 * @param uuid
	 * @param token
	 * @return
	 */
	public static String getHashDeviceAuthHeader(String uuid, String token){
		// Gives the same hash as getHashAuthHeader for the same arguments.
		return getHashAuthHeader(uuid, token);
	}

	/**
	 * Metodo principal para obtención del valor correspondiente al header de autorizacion
	 * 
	 * Pasos para la obtencion del valor:
	 * 
	 * 1.- Construir la cadena de petición canónica (canonicalize HTTP request) utilizando la
	 *     URI de la petición, su verbo HTTP, el MD5 del contenido, el tipo del contenido,
	 *     su tamaño, la fecha de la petición y las cabeceras canónicas (date).
	 * 2.- Calcular la firma con el método HMAC-SHA-512, utilizando el hash como
	 *     clave y la petición canónica como entrada.
	 * 3.- Codificar la firma obtenida en BASE 64.
	 * 
	 * @param uuid
	 *            es el identificador unico de la peticion
	 * @param date
	 *            fecha de la peticion
	 * @param hash
	 *            clave usada para la firma
	 * @param uri
	 * @param httpVerb
	 * @param contentLength
	 * @param contentType
	 * @param contentMD5
	 * @return El valor de la cabecera de autorizacion, null si algun error
	 */
	public static String getAuthHeader(String uuid, long date, String hash, String uri, String httpVerb, String contentLength, String contentType, String contentMD5) {

		String auth = null;

		// A date of -1 marks a missing date. Without uuid, hash and date no header is built, and
		// null is returned.
		if( (uuid != null) && (hash != null) && (date != -1) ) {
			// Crear cabeceras de peticion canonica
			Map<String, String> canonHead = new HashMap<String, String>();
			// añadir cabeceras canonicas
			canonHead.put("Date".toLowerCase(), Long.toString(date));

			// The date goes into both maps, so it appears in both the header section and the
			// resource section of the canonical string.
			Map<String, String> canonRes = new HashMap<String, String>();
			canonRes.put("Date".toLowerCase(), Long.toString(date));

			String canonicalRequest = HttpRequestCanonicalizer.CanonicalizeHttpRequest( uuid, uri, httpVerb, contentLength, contentMD5, contentType, date, canonHead, canonRes);

			// A null httpVerb makes canonicalRequest null. The resulting exception is caught here,
			// so the method returns null in that case too.
			try {
				byte[] dataToMAC = canonicalRequest.getBytes(CHARSET_UTF8);
				HMACSHA512 hmacsha512 = new HMACSHA512(hash.getBytes(CHARSET_UTF8));
				// HMAC-SHA512 gives 64 bytes, which Base64 encodes as 88 characters.
				auth = toBase64String(hmacsha512.computeHash(dataToMAC));
			} catch (Exception e) {
				auth = null;
				e.printStackTrace();
			}
		}

		return auth;
	}

	/**
	 * Calculo del hash
	 * 
	 * @param contentToEncode
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	public static String calculateMD5(String contentToEncode) throws NoSuchAlgorithmException {
		String result = null;

		if(contentToEncode != null) {
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.update(contentToEncode.getBytes());
			// MD5 yields 16 bytes, rendered as 32 lowercase hex characters.
			result = new String(Hex.encodeHex(digest.digest()));
		}

		return result;
	}

	/**
	 * Conversion de array de bytes a String en BASE 64
	 * @param bytes
	 * @return
	 */
	private static String toBase64String(byte[] bytes) {
		String res = null;
		
		if(bytes!=null) {
			res = Base64.encodeBase64String(bytes);
		}
		
		return res;
	}
	
}
