package edu.garvenex.aplicmult.tfm.medicamentario.restws.client.utils;

import java.util.Map;
import java.util.TreeMap;

public class HttpRequestCanonicalizer{

  public final static String VERB_GET = "GET";
  public final static String VERB_POST = "POST";
  public final static String VERB_PUT = "PUT";
  public final static String VERB_DEL = "DELETE";
  
  private final static String SEPARADOR_CANON_HEAD = "\n";
  private final static String SEPARADOR_CANON_RES = "/";
  private final static String SEPARADOR_CANON_PAR = ":";

  /**
   * Devuelve la cadena de peticion canonica a partir de los parametros pasados como argumentos
   * 
   * @param uuid
   * @param uri
   * @param httpVerb
   * @param contentLength
   * @param contentMD5
   * @param contentType
   * @param date
   * @param hCanonical
   * @param rCanonical
   * @return la cadena de peticion canonica, null si algun parametro no es valido
   */
  public static String CanonicalizeHttpRequest(String uuid, String uri, String httpVerb, String contentLength, String contentMD5, String contentType, long date, Map<String, String> hCanonical, Map<String, String> rCanonical) {
    String cString = null;
    // Returns null when httpVerb, the date or either map is missing; -1 is the missing-date value.
    if ((httpVerb != null) && (date != -1) && (hCanonical != null) && (rCanonical != null)) {
    	// Each field keeps its newline even when empty, so positions never shift. For example,
    	// POST with length "12", no MD5, type "application/json" and date 1000 starts as
    	// "POST\n12\n\napplication/json\n1000\n".
    	cString = httpVerb + SEPARADOR_CANON_HEAD;
    	if (contentLength != null) {
    		cString += contentLength;
    	}
    	cString += SEPARADOR_CANON_HEAD;
    	if ((contentMD5 != null) && (!contentMD5.isEmpty())) {
    		cString += contentMD5;
    	}
    	cString += SEPARADOR_CANON_HEAD;
    	if ((contentType != null) && (!contentType.isEmpty())) {
    		cString += contentType;
    	}
    	cString += SEPARADOR_CANON_HEAD;
    	cString += date + SEPARADOR_CANON_HEAD;

    	// Ordenar map de cabeceras canonicas
    	Map<String, String> orderHCanonical = new TreeMap<>(hCanonical);

    	// Recorrer post ordenar el map de cabeceras canonicas
    	String shead = "";
    	// Keys are sorted so the output does not depend on the caller's map order. Sorting uses
    	// the keys as given, so uppercase keys come before lowercase ones.
    	for (String header : orderHCanonical.keySet()) {
    		shead += SEPARADOR_CANON_HEAD + header.toLowerCase() + SEPARADOR_CANON_PAR + orderHCanonical.get(header);
    	}
    	// Se descarta el separador inicial
    	if (!shead.isEmpty()) {
    		shead = shead.substring(SEPARADOR_CANON_HEAD.length());
    	}
    	cString += shead + SEPARADOR_CANON_HEAD;

    	// Ordenar map de recursos canonicos
    	Map<String, String> orderRCanonical = new TreeMap<>(rCanonical);

    	// Recorrer post ordenar el map de recursos canonicos
    	String sres = SEPARADOR_CANON_RES + uuid;
    	// A missing leading slash is added. With uuid u, both "meds" and "/meds" give "/u/meds/"
    	// before the entries are appended.
    	if (uri != null){
    		if (!uri.startsWith(SEPARADOR_CANON_RES)) {
    			sres += SEPARADOR_CANON_RES;
    		}
    		sres += uri;
    	}
    	sres += SEPARADOR_CANON_RES;

    	for (String res : orderRCanonical.keySet()) {
    		sres += SEPARADOR_CANON_HEAD + res.toLowerCase() + SEPARADOR_CANON_PAR + orderRCanonical.get(res);
    	}
    	// Se descartan los dos primeros caracteres
    	if (!sres.isEmpty()) {
    		sres = sres.substring(2);
    	}
    	cString += sres + SEPARADOR_CANON_HEAD;
    }

    return cString;
  }
}
