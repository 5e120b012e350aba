package br.com.talrolor.foodtrack.server.jsonparser;

import android.util.JsonReader;

import br.com.talrolor.foodtrack.model.CategoriaCulinaria;
import br.com.talrolor.foodtrack.model.Cozinha;
import br.com.talrolor.foodtrack.model.FoodTruck;
import br.com.talrolor.foodtrack.model.Localizacao;
import br.com.talrolor.foodtrack.model.Tag;
import br.com.talrolor.foodtrack.model.Vibe;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This class has some functions to read the JSON object and return an object or a List corresponding to it
 */
public class FoodTruckJSon {

	/**
	 * Consumed by whichever return method runs first, so one instance parses a single response.
	 */
	private InputStream retornoStream;

	/**
	 * Written by readImage and readImageThumb and read by readTag, readCozinha and readVibe, which
	 * reset them first, so an item gets only the URLs of its own image.
	 */
	private String urlImage = null;
	private String urlImageThumb = null;

	public FoodTruckJSon(InputStream retornoStream) {
		this.retornoStream = retornoStream;
	}

	/**
	 * Returns a List<CategoriaCulinaria> with all items of the JSON
	 * 
	 * @throws IOException
	 */
	public List<CategoriaCulinaria> returnListOfCuisinesCategories() throws IOException {

		// Decodes the stream as UTF-8; the top level must be an array of category objects, or
		// beginArray throws.
		JsonReader reader = new JsonReader(new InputStreamReader(retornoStream, "UTF-8"));

		List<CategoriaCulinaria> categoria = new ArrayList<CategoriaCulinaria>();

		reader.beginArray();

		while (reader.hasNext()) {
			categoria.add(readCategoria(reader));
		}

		reader.endArray();

		return categoria;
	}

	/**
	 * Returns a List<FoodTruck> with all items of the JSON
	 * 
	 * @throws IOException
	 */
	public List<FoodTruck> returnListOfFoodTrucks() throws IOException {

		// Same stream handling as above, but here the top-level array holds truck objects
		// directly.
		JsonReader reader = new JsonReader(new InputStreamReader(retornoStream, "UTF-8"));

		List<FoodTruck> trucks = new ArrayList<FoodTruck>();

		reader.beginArray();

		while (reader.hasNext()) {
			trucks.add(readTruck(reader));
		}

		reader.endArray();

		return trucks;
	}

	/**
	 * Returns a CategoriaCulinaria object of the JSON
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private CategoriaCulinaria readCategoria(JsonReader reader) throws IOException {
		String nomeCategoria = null;
		List<FoodTruck> foodTrucks = null;

		reader.beginObject();

		// Each key is a category name whose value is an array of trucks. With several keys only
		// the last pair is kept; an empty object yields a category with null name and null list.
		while (reader.hasNext()) {
			nomeCategoria = reader.nextName();
			foodTrucks = readTrucks(reader);
		}

		reader.endObject();

		return new CategoriaCulinaria(nomeCategoria, foodTrucks);
	}

	/**
	 * Returns a List<FoodTruck> of the JSON
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private List<FoodTruck> readTrucks(JsonReader reader) throws IOException {
		List<FoodTruck> trucks = new ArrayList<FoodTruck>();

		reader.beginArray();

		while (reader.hasNext()) {
			trucks.add(readTruck(reader));
		}

		reader.endArray();

		return trucks;
	}

	/**
	 * Return a FoodTruck object based on the JSON object
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private FoodTruck readTruck(JsonReader reader) throws IOException {

		Long id = null;
		String nome = null;
		String descricao = null;
		String preco = null;
		String imagemUrl = null;
		Double distancia = null;

		List<Tag> tags = null;
		List<Cozinha> cozinhas = null;
		List<Vibe> vibes = null;

		Localizacao localizacao = null;

		reader.beginObject();

		// Keys may come in any order, and absent keys leave their field null. An explicit JSON
		// null for a handled key throws IllegalStateException.
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("id")) {
				id = reader.nextLong();
			} else if (name.equals("name")) {
				nome = reader.nextString();
			} else if (name.equals("description")) {
				descricao = reader.nextString();
			} else if (name.equals("price_range")) {
				preco = reader.nextString();
			} else if (name.equals("picture")) {
				// The picture value is an object whose own picture object carries the url.
				imagemUrl = readTruckPicture(reader);
			} else if (name.equals("distance")) {
				distancia = reader.nextDouble();
			} else if (name.equals("tags")) {
				tags = readTags(reader);
			} else if (name.equals("cuisines")) {
				cozinhas = readCozinhas(reader);
			} else if (name.equals("vibes")) {
				vibes = readVibes(reader);
			} else if (name.equals("location")) {
				localizacao = readLocalizacao(reader);
			} else {
				// Unknown keys must be skipped; otherwise the next nextName call would land on a
				// value and throw.
				reader.skipValue();
			}
		}

		reader.endObject();

		return new FoodTruck(id, nome, descricao, preco, imagemUrl, distancia, tags, cozinhas, vibes,
				localizacao);
	}

	/**
	 * Returns a List<Tag> object based on the JSON object
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private List<Tag> readTags(JsonReader reader) throws IOException {

		List<Tag> tags = new ArrayList<Tag>();

		reader.beginArray();

		while (reader.hasNext()) {
			tags.add(readTag(reader));
		}

		reader.endArray();

		return tags;
	}

	/**
	 * Returns a Tag object based on the JSON object
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private Tag readTag(JsonReader reader) throws IOException {
		Long id = null;
		String nome = null;
		Long countUsers = null;

		urlImage = null;
		urlImageThumb = null;

		reader.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("id")) {
				id = reader.nextLong();
			} else if (name.equals("name")) {
				nome = reader.nextString();
			} else if (name.equals("taggings_count")) {
				countUsers = reader.nextLong();
			} else if (name.equals("image")) {
				// Updates the shared urlImage and urlImageThumb fields passed to the constructor
				// below.
				readImage(reader);
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();

		return new Tag(id, nome, countUsers, urlImage, urlImageThumb);
	}

	/**
	 * Return a List<Cozinha> object based on the JSON Object
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private List<Cozinha> readCozinhas(JsonReader reader) throws IOException {

		List<Cozinha> cozinhas = new ArrayList<Cozinha>();

		reader.beginArray();

		while (reader.hasNext()) {
			cozinhas.add(readCozinha(reader));
		}

		reader.endArray();

		return cozinhas;
	}

	/**
	 * Returns a Cozinha object based on the JSON Object
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private Cozinha readCozinha(JsonReader reader) throws IOException {

		Long id = null;
		String nome = null;
		Long countUsers = null;

		urlImage = null;
		urlImageThumb = null;

		reader.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("id")) {
				id = reader.nextLong();
			} else if (name.equals("name")) {
				nome = reader.nextString();
			} else if (name.equals("taggings_count")) {
				countUsers = reader.nextLong();
			} else if (name.equals("image")) {
				readImage(reader);
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();

		return new Cozinha(id, nome, countUsers, urlImage, urlImageThumb);
	}

	/**
	 * Returns a List<Vibe> object based on the JSON Object
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private List<Vibe> readVibes(JsonReader reader) throws IOException {

		List<Vibe> vibes = new ArrayList<Vibe>();

		reader.beginArray();

		while (reader.hasNext()) {
			vibes.add(readVibe(reader));
		}

		reader.endArray();

		return vibes;
	}

	/**
	 * Returns a Vibe object based on the JSON Object
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private Vibe readVibe(JsonReader reader) throws IOException {

		Long id = null;
		String nome = null;
		Long countUsers = null;

		urlImage = null;
		urlImageThumb = null;

		reader.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("id")) {
				id = reader.nextLong();
			} else if (name.equals("name")) {
				nome = reader.nextString();
			} else if (name.equals("taggings_count")) {
				countUsers = reader.nextLong();
			} else if (name.equals("image")) {
				readImage(reader);
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();

		return new Vibe(id, nome, countUsers, urlImage, urlImageThumb);
	}

	/**
	 * Returns a Localizacao object with the JSON
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private Localizacao readLocalizacao(JsonReader reader) throws IOException {

		Long id = null;
		Double latitude = null;
		Double longitude = null;
		Long foodTruckId = null;
		String abertura = null;
		String fechamento = null;
		Boolean isAberto = null;
		String pontoReferencia = null;
		String enderecoCompleto = null;

		reader.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("id")) {
				id = reader.nextLong();
			} else if (name.equals("latitude")) {
				latitude = reader.nextDouble();
			} else if (name.equals("longitude")) {
				longitude = reader.nextDouble();
			} else if (name.equals("food_truck_id")) {
				foodTruckId = reader.nextLong();
			} else if (name.equals("opening_time")) {
				// Opening and closing times are kept as raw strings with no parsing.
				abertura = reader.nextString();
			} else if (name.equals("closing_time")) {
				fechamento = reader.nextString();
			} else if (name.equals("open")) {
				// open must be a JSON boolean; a string such as "true" throws.
				isAberto = reader.nextBoolean();
			} else if (name.equals("location_description")) {
				pontoReferencia = reader.nextString();
			} else if (name.equals("address_line")) {
				enderecoCompleto = reader.nextString();
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();

		return new Localizacao(id, latitude, longitude, foodTruckId, abertura, fechamento, isAberto,
				pontoReferencia, enderecoCompleto);
	}

	/**
	 * Read the picture url from the JSON and returns the url
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private String readTruckPicture(JsonReader reader) throws IOException {

		String picture = null;

		reader.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("picture")) {
				// Nested object with the same name; only its url is taken.
				picture = readPictureUrl(reader);
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();

		return picture;
	}

	/**
	 * Returns the URL of the picture
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private String readPictureUrl(JsonReader reader) throws IOException {
		String pictureUrl = null;

		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("url")) {
				pictureUrl = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();

		return pictureUrl;
	}

	/**
	 * Read the image URL from the JSON and pass the Reader to the readImageThumb
	 * 
	 * @param reader
	 * @throws IOException
	 */
	private void readImage(JsonReader reader) throws IOException {

		reader.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("url")) {
				urlImage = reader.nextString();
			} else if (name.equals("thumb")) {
				// thumb is an object holding its own url, which goes into urlImageThumb.
				readImageThumb(reader);
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
	}

	/**
	 * Set the URL of thumb from the JSON Object
	 * 
	 * @param reader
	 * @throws IOException
	 */
	private void readImageThumb(JsonReader reader) throws IOException {

		reader.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("url")) {
				urlImageThumb = reader.nextString();
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
	}
}
