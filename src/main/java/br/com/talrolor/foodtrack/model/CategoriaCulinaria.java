/*
 * Holds a cuisine's name and its trucks. It is Serializable so that a list of them can travel in
 * the categoriasCulinaria argument.
 */
package br.com.talrolor.foodtrack.model;

import java.io.Serializable;
import java.util.List;

/**
 * A cuisine with the food trucks that serve it.
 */
public class CategoriaCulinaria implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nome;
	private List<FoodTruck> foodTrucks;

	public CategoriaCulinaria(String nome, List<FoodTruck> foodTrucks) {
		this.nome = nome;
		this.foodTrucks = foodTrucks;
	}

	public String getNome() {
		return nome;
	}
	public List<FoodTruck> getFoodTrucks() {
		return foodTrucks;
	}

}
