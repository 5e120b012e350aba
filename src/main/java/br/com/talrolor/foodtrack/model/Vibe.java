package br.com.talrolor.foodtrack.model;

/**
 * The mood of a food truck.
 */
public class Vibe extends Tag {

	private static final long serialVersionUID = 1L;

	public Vibe(Long id, String nome, Long countUsers, String imagemUrl, String imagemThumbUrl) {
		super(id, nome, countUsers, imagemUrl, imagemThumbUrl);
	}

}
