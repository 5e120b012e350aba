package br.com.talrolor.foodtrack.model;

/**
 * The kind of food of a food truck.
 */
public class Cozinha extends Tag {

	private static final long serialVersionUID = 1L;

	public Cozinha(Long id, String nome, Long countUsers, String imagemUrl, String imagemThumbUrl) {
		super(id, nome, countUsers, imagemUrl, imagemThumbUrl);
	}

}
