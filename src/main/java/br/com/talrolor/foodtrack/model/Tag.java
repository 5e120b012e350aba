package br.com.talrolor.foodtrack.model;

import java.io.Serializable;

/**
 * A tag of a food truck, with its image; cuisines and vibes are tags too.
 */
public class Tag implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String nome;
	private Long countUsers;
	private String imagemUrl;
	private String imagemThumbUrl;

	public Tag(Long id, String nome, Long countUsers, String imagemUrl, String imagemThumbUrl) {
		this.id = id;
		this.nome = nome;
		this.countUsers = countUsers;
		this.imagemUrl = imagemUrl;
		this.imagemThumbUrl = imagemThumbUrl;
	}

	public String getNome() {
		return nome;
	}
	public String getImagemThumbUrl() {
		return imagemThumbUrl;
	}

}
