/*
 * Builds a Usuario from a user JSON string, copying id, name, email, authentication token, phone,
 * birthdate, gender and three picture URLs.
 */
package br.com.talrolor.foodtrack.server.jsonparser;

import br.com.talrolor.foodtrack.model.Usuario;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class UsuarioJSon {

	public static Usuario readUsuario(String result)
			throws IOException, JSONException, ParseException {

		Usuario usuario = new Usuario();

		// Each JSONObject get call throws JSONException when its key is missing, so one absent
		// field ends the parse and no Usuario is returned.
		JSONObject objectUsuario = new JSONObject(result);

		usuario.setId(objectUsuario.getLong("id"));

		usuario.setNome(objectUsuario.getString("name"));

		usuario.setEmail(objectUsuario.getString("email"));

		usuario.setToken(objectUsuario.getString("authentication_token"));

		usuario.setTelefone(objectUsuario.getString("phone"));

		// The birthdate is stored as the raw string; no date parsing happens here.
		usuario.setDataNascimento(objectUsuario.getString("birthdate"));

		usuario.setGenero(objectUsuario.getString("gender"));

		// The picture URLs sit under picture.picture; url is the full size, and small and thumb
		// are nested objects, each holding its own url.
		JSONObject objectPicture = objectUsuario.getJSONObject("picture").getJSONObject("picture");

		usuario.setPictureUrl(objectPicture.getString("url"));

		usuario.setSmallPictureUrl(objectPicture.getJSONObject("small").getString("url"));

		usuario.setThumbPictureUrl(objectPicture.getJSONObject("thumb").getString("url"));

		return usuario;
	}

}
