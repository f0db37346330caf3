/*
 * Serializable holder for a token with either a single inventory key or a list of them, using
 * plain accessors.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans;

import java.io.Serializable;
import java.util.List;

public class TokenNotificacionesBean implements Serializable {

	/**
	 * The fixed UID keeps serialized forms readable only while this value stays unchanged.
	 */
	private static final long serialVersionUID = -3033352356974865923L;

	private String inventario;
	/**
	 * Serializing fails unless the runtime List instance is itself serializable.
	 */
	private List<String> inventarios;
	private String token;

	public String getInventario() {
		return inventario;
	}

	public void setInventario(String inventario) {
		this.inventario = inventario;
	}

	public List<String> getInventarios() {
		return inventarios;
	}

	public void setInventarios(List<String> inventarios) {
		this.inventarios = inventarios;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
