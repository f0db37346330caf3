/*
 * Holds the inventory code that authenticated requests read, such as the medicine cancellation.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.android.rest;

/**
 * Parámetros para autenticación
 *
 */
public class AuthParams {
	private String inv;

	public String getInv() {
		return inv;
	}

	public void setInv(String inv) {
		this.inv = inv;
	}
}
