/*
 * Serializable holder for one weather reading: an icon id and a temperature, both nullable until
 * set.
 */
package br.com.talrolor.foodtrack.model;

import java.io.Serializable;

public class Clima implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String iconId;
	/**
	 * Filled by ClimaJSon from the response's "temp" value, narrowed from double to float.
	 */
	private Float temperatura;
	
	public String getIconId() {
		return iconId;
	}
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
	public Float getTemperatura() {
		return temperatura;
	}
	public void setTemperatura(Float temperatura) {
		this.temperatura = temperatura;
	}
	
}
