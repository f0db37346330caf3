package edu.garvenex.aplicmult.tfm.medicamentario.restws.client.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACSHA512{

  private static final String HMAC_SHA512_ALG = "HmacSHA512";
  
  private byte[] ska;
  
  /**
   * Constructor
   * 
   * @param skaArrayByte
   */
  public HMACSHA512(byte[] skaArrayByte){
    // The key array is kept as given, not copied, so later changes to it alter every following
    // MAC.
    this.ska = skaArrayByte;
  }

  /**
   * Devuelve un array de bytes a partir del contenido del array de bytes pasado por parametro.
   * 
   * @param data
   * @return byte[]
   */
  public byte[] computeHash(byte[] data){
    try {
      SecretKeySpec signingKey = new SecretKeySpec(ska, HMAC_SHA512_ALG);
      // A new Mac is created per call, so no MAC state carries over between calls.
      Mac mac = Mac.getInstance(HMAC_SHA512_ALG);
      mac.init(signingKey);
      return mac.doFinal(data);
    }catch (GeneralSecurityException e){
      // Key or algorithm failures surface as an unchecked exception, so callers need no
      // checked-exception handling.
      throw new IllegalArgumentException();
    }
  }
}
