/*
 * Shared string constants: custom HTTP header names, the Content-MD5 header, a URI separator and a
 * date pattern.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.restws.client.utils;

public class Constantes {
  public static final String HTTP_HEADER_VSO = "Header-VSO";
  public static final String HTTP_HEADER_SO = "Header-SO";
  public static final String HTTP_HEADER_CONTENTMD5 = "Content-MD5";

  public static final String SEP_URI = "/";

  public static final String FORMATO_FECHAS = "yyyy-MM-dd HH:mm:ssZ";
}
