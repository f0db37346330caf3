/*
 * Serializable holder for one inventory as sent to and received from the REST service. The getters
 * and setters store and return references as given, with no validation, so the list of persons is
 * shared with whoever set it.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans;

import java.io.Serializable;
import java.util.List;

public class InventarioBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codigo;
	private String nombre;
	private String descripcion;
	/**
	 * Defaults to false when it is never set.
	 */
	private boolean importable;
	/**
	 * Holds person names as plain strings, in the order given.
	 */
	private List<String> personas;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public boolean isImportable() {
		return importable;
	}

	public void setImportable(boolean importable) {
		this.importable = importable;
	}

	public List<String> getPersonas() {
		return personas;
	}

	public void setPersonas(List<String> personas) {
		this.personas = personas;
	}
}
