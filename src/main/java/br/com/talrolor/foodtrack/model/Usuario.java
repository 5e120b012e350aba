/*
 * Holds a user's profile in mutable fields filled through setters, with a getter for every field
 * except id. It is Serializable, so a filled user can be put into an Intent extra or a Bundle.
 */
package br.com.talrolor.foodtrack.model;

import java.io.Serializable;

/**
 * The user that UsuarioJSon reads from the server's answers.
 */
public class Usuario implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts out null until its setter runs, since the class has only the implicit
	 * empty constructor.
	 */
	private Long id;
	private String nome;
	private String email;
	private String token;
	private String telefone;
	/**
	 * Held as text; nothing here parses or checks the date, so its format is whatever the setter
	 * was given.
	 */
	private String dataNascimento;
	private String genero;
	private String pictureUrl;
	private String smallPictureUrl;
	/**
	 * The three picture fields hold separate URLs for the full, small and thumbnail pictures, each
	 * set on its own; none is derived from another.
	 */
	private String thumbPictureUrl;

	public void setId(Long id) {
		this.id = id;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getTelefone() {
		return telefone;
	}
	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
	public String getDataNascimento() {
		return dataNascimento;
	}
	public void setDataNascimento(String dataNascimento) {
		this.dataNascimento = dataNascimento;
	}
	public String getGenero() {
		return genero;
	}
	public void setGenero(String genero) {
		this.genero = genero;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	public String getSmallPictureUrl() {
		return smallPictureUrl;
	}
	public void setSmallPictureUrl(String smallPictureUrl) {
		this.smallPictureUrl = smallPictureUrl;
	}
	public String getThumbPictureUrl() {
		return thumbPictureUrl;
	}
	public void setThumbPictureUrl(String thumbPictureUrl) {
		this.thumbPictureUrl = thumbPictureUrl;
	}

}
