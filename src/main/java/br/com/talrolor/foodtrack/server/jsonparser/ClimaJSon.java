/*
 * Parses a weather JSON response string into a Clima, taking the icon from the first weather entry
 * and the temperature from main.temp.
 */
package br.com.talrolor.foodtrack.server.jsonparser;

import br.com.talrolor.foodtrack.model.Clima;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClimaJSon {

	public static Clima readClima(String result)
			throws IOException, JSONException, ParseException {

		Clima clima = new Clima();

		JSONObject objectData = new JSONObject(result);

		// Only element 0 of the weather array is read; a missing or empty array makes org.json
		// throw JSONException.
		JSONObject objectWeather = objectData.getJSONArray("weather").getJSONObject(0);

		clima.setIconId(objectWeather.getString("icon"));

		JSONObject objectMain = objectData.getJSONObject("main");

		clima.setTemperatura((float)objectMain.getDouble("temp"));

		return clima;
	}

}
