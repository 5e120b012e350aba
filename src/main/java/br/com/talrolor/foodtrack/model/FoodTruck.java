/*
 * Holds a food truck's data, set once in the constructor and read through getters. It is
 * Serializable together with its tags, cuisines, vibes and location, so a whole truck can go into
 * an Intent extra or a Bundle.
 */
package br.com.talrolor.foodtrack.model;

import java.io.Serializable;
import java.util.List;

/**
 * A food truck as FoodTruckJSon reads it; it travels between the screens as an Intent extra.
 */
public class FoodTruck implements Serializable {

	/**
	 * A fixed serialVersionUID does not change by itself when the class changes; an incompatible
	 * field change has to raise it by hand.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private String nome;
	private String descricao;
	private String preco;
	private String imagem;
	private Double distancia;
	private List<Tag> tags;
	private List<Cozinha> cozinhas;
	private List<Vibe> vibes;
	private Localizacao localizacao;

	public FoodTruck(Long id, String nome, String descricao, String preco, String imagem, Double distancia,
			List<Tag> tags, List<Cozinha> cozinhas, List<Vibe> vibes, Localizacao localizacao) {
		this.id = id;
		this.nome = nome;
		this.descricao = descricao;
		this.preco = preco;
		this.imagem = imagem;
		this.distancia = distancia;
		this.tags = tags;
		this.cozinhas = cozinhas;
		this.vibes = vibes;
		this.localizacao = localizacao;
	}

	public String getNome() {
		return nome;
	}
	public String getDescricao() {
		return descricao;
	}
	public String getPreco() {
		return preco;
	}
	public String getImagem() {
		return imagem;
	}
	public Double getDistancia() {
		return distancia;
	}
	public List<Cozinha> getCozinhas() {
		return cozinhas;
	}
	public List<Vibe> getVibes() {
		return vibes;
	}
	public Localizacao getLocalizacao() {
		return localizacao;
	}

}
