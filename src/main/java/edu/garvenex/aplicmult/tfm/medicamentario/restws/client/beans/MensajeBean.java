/*
 * Holds the fields of one message about inventories and medicines as a mutable bean, with a plain
 * getter and setter for each field. None of the methods checks, converts or copies anything, so
 * each getter returns exactly what was last set. A field that was never set reads null, or false
 * for the two boolean flags.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans;

import java.util.List;

public class MensajeBean {

	private String inventario;
	private String nombreInventario;
	private String descInventario;
	private String clave;
	/**
	 * These flags are primitives, so they default to false and can never be null, unlike the Long
	 * dates below.
	 */
	private boolean activo;
	private boolean importable;
	private List<String> inventarios;
	/**
	 * The list element types differ: personasInv holds Strings while personasMed holds Longs, so
	 * one list cannot be passed in place of the other.
	 */
	private List<String> personasInv;
	private String medicamento;
	private String nombreMedicamento;
	/**
	 * A Long wrapper lets a missing date stay null; auto-unboxing that null into a long throws
	 * NullPointerException.
	 */
	private Long fechaCaducidad;
	private String notas;
	private String dosis;
	private List<Long> personasMed;
	/**
	 * The photo is stored as a String with no encoding or size check here.
	 */
	private String fotografia;
	private Long fecha;
	private String token;

	public String getInventario() {
		return inventario;
	}

	public void setInventario(String inventario) {
		this.inventario = inventario;
	}
	
	public String getNombreInventario() {
		return nombreInventario;
	}

	public void setNombreInventario(String nombreInventario) {
		this.nombreInventario = nombreInventario;
	}
	
	public String getDescInventario() {
		return descInventario;
	}

	public void setDescInventario(String descInventario) {
		this.descInventario = descInventario;
	}
	
	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}
	
	public boolean isActivo() {
		return activo;
	}

	public void setActivo(boolean activo) {
		this.activo = activo;
	}
		
	public boolean isImportable() {
		return importable;
	}

	public void setImportable(boolean importable) {
		this.importable = importable;
	}
	
	/**
	 * The stored list reference is returned directly, so changes the caller makes to it also
	 * change this bean.
	 */
	public List<String> getPersonasInv() {
		return personasInv;
	}

	public void setPersonasInv(List<String> personasInv) {
		this.personasInv = personasInv;
	}

	public String getMedicamento() {
		return medicamento;
	}

	public void setMedicamento(String medicamento) {
		this.medicamento = medicamento;
	}
	
	public String getNombreMedicamento() {
		return nombreMedicamento;
	}

	public void setNombreMedicamento(String nombreMedicamento) {
		this.nombreMedicamento = nombreMedicamento;
	}
	
	public Long getFechaCaducidad() {
		return fechaCaducidad;
	}

	public void setFechaCaducidad(Long fechaCaducidad) {
		this.fechaCaducidad = fechaCaducidad;
	}
	
	public String getNotas() {
		return notas;
	}

	public void setNotas(String notas) {
		this.notas = notas;
	}
	
	public String getDosis() {
		return dosis;
	}

	public void setDosis(String dosis) {
		this.dosis = dosis;
	}
	
	/**
	 * The same list instance passed to the setter is returned, with no copy.
	 */
	public List<Long> getPersonasMed() {
		return personasMed;
	}

	public void setPersonasMed(List<Long> personasMed) {
		this.personasMed = personasMed;
	}
	
	public String getFotografia() {
		return fotografia;
	}

	public void setFotografia(String fotografia) {
		this.fotografia = fotografia;
	}
	
	public Long getFecha() {
		return fecha;
	}

	public void setFecha(Long fecha) {
		this.fecha = fecha;
	}
	
	/**
	 * The caller shares this list, as with the other list getters.
	 */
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
