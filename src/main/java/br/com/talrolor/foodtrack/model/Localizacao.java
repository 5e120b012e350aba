/*
 * Holds a truck's position, opening and closing times and address as given to its constructor. The
 * getters read them, and the object is serialized together with its FoodTruck.
 */
package br.com.talrolor.foodtrack.model;

import java.io.Serializable;

/**
 * Where a food truck stands and when it opens; the times are the server's ISO strings.
 */
public class Localizacao implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Double latitude;
	private Double longitude;
	private Long foodTruckId;
	/**
	 * abertura and fechamento stay plain strings; nothing here parses them as dates.
	 */
	private String abertura;
	private String fechamento;
	/**
	 * This field is boxed, so it can hold null, and isAberto throws NullPointerException when it
	 * unboxes a null.
	 */
	private Boolean aberto;
	private String pontoReferencia;
	private String enderecoCompleto;

	public Localizacao(Long id, Double latitude, Double longitude, Long foodTruckId, String abertura,
			String fechamento, Boolean aberto, String pontoReferencia, String enderecoCompleto) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.foodTruckId = foodTruckId;
		this.abertura = abertura;
		this.fechamento = fechamento;
		this.aberto = aberto;
		this.pontoReferencia = pontoReferencia;
		this.enderecoCompleto = enderecoCompleto;
	}

	public Double getLatitude() {
		return latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public String getAbertura() {
		return abertura;
	}
	public String getFechamento() {
		return fechamento;
	}
	/**
	 * FoodTrucksListAdapter uses this to write "Aberto" or "Fechado" in a truck's row.
	 */
	public boolean isAberto() {
		return aberto;
	}
	public String getPontoReferencia() {
		return pontoReferencia;
	}
	public String getEnderecoCompleto() {
		return enderecoCompleto;
	}

}
