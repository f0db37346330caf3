/*
 * Holds a reply made of a result string, its description and a token, plus optional payloads: one
 * medicine, one inventory or a list of medicines. The accessors are plain getters and setters with
 * no validation.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans;

import java.util.List;

public class RespuestaBean{

	private String resultado;
	private String descres;
	private String token;
	//Resultados
	private MedicamentoBean medicamento;
	/**
	 * The payload fields are independent, so any of them may be null when it was not set.
	 */
	private InventarioBean inventario;
	private List<MedicamentoBean> medicamentos;

	public String getResultado() {
		return resultado;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}

	public String getDescres() {
		return descres;
	}

	public void setDescres(String descres) {
		this.descres = descres;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public MedicamentoBean getMedicamento() {
		return medicamento;
	}

	public void setMedicamento(MedicamentoBean medicamento) {
		this.medicamento = medicamento;
	}
	
	public InventarioBean getInventario() {
		return inventario;
	}

	public void setInventario(InventarioBean inventario) {
		this.inventario = inventario;
	}
	
	/**
	 * The stored list itself is returned, not a copy.
	 */
	public List<MedicamentoBean> getMedicamentos() {
		return medicamentos;
	}

	public void setMedicamentos(List<MedicamentoBean> medicamentos) {
		this.medicamentos = medicamentos;
	}
}
