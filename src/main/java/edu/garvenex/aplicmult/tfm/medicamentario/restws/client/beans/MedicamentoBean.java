/*
 * Serializable holder for one medicine in an inventory. It keeps the catalogue data, such as name
 * and document links, next to local data: dose, notes, dates, photo and the persons it is for. The
 * accessors hold no logic and keep whatever references they receive.
 */
package edu.garvenex.aplicmult.tfm.medicamentario.restws.client.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MedicamentoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codigo;
	private String nombre;
	private String inventario;
	private String dosis;
	private String notas;
	/**
	 * The date fields are Date objects. When GsonRequest parses them, they follow the date format
	 * that request configures on its Gson.
	 */
	private Date fecha;
	private Date fechaCaducidad;
	private String prospecto;
	/**
	 * With Gson's default naming, the JSON key is the field name itself, underscore included.
	 */
	private String ficha_tecnica;
	private String aviso;
	/** URL de la fotografía. */
	private String fotografia;
	/**
	 * Maps each person's numeric id to a name. MedicamentosTest reads the name of a chosen person
	 * as personasInv.get(personas.get(0)).
	 */
	private Map<Long, String> personasInv;
	/**
	 * Holds only person ids. Their names are looked up in personasInv.
	 */
	private List<Long> personas;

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

	public String getInventario() {
		return inventario;
	}

	public void setInventario(String inventario) {
		this.inventario = inventario;
	}

	public String getDosis() {
		return dosis;
	}

	public void setDosis(String dosis) {
		this.dosis = dosis;
	}

	public String getNotas() {
		return notas;
	}

	public void setNotas(String notas) {
		this.notas = notas;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public Date getFechaCaducidad() {
		return fechaCaducidad;
	}

	public void setFechaCaducidad(Date fechaCaducidad) {
		this.fechaCaducidad = fechaCaducidad;
	}

	public String getProspecto() {
		return prospecto;
	}

	public void setProspecto(String prospecto) {
		this.prospecto = prospecto;
	}

	public String getFicha_tecnica() {
		return ficha_tecnica;
	}

	public void setFicha_tecnica(String ficha_tecnica) {
		this.ficha_tecnica = ficha_tecnica;
	}

	public String getAviso() {
		return aviso;
	}

	public void setAviso(String aviso) {
		this.aviso = aviso;
	}

	public String getFotografia() {
		return fotografia;
	}

	public void setFotografia(String fotografia) {
		this.fotografia = fotografia;
	}

	public Map<Long, String> getPersonasInv() {
		return personasInv;
	}

	public void setPersonasInv(Map<Long, String> personasInv) {
		this.personasInv = personasInv;
	}

	public List<Long> getPersonas() {
		return personas;
	}

	public void setPersonas(List<Long> personas) {
		this.personas = personas;
	}
}
