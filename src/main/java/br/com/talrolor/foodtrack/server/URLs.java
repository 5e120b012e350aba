/*
 * Holds the server endpoints as string constants; the app's API paths are built by appending to
 * HOST, and AUTHENTICATION extends USERS.
 */
package br.com.talrolor.foodtrack.server;

/**
 * Class with the URLs
 */
public class URLs {
	
	public static final String HOST = "https://app.example/";
	
	public static final String USERS = HOST + "api/v1/users/";
	public static final String NEARBY_FOOD_TRUCKS = HOST + "api/v1/search/nearby_food_trucks";
	public static final String NEARBY_FOOD_TRUCKS_BY_CUISINES = HOST + "api/v1/search/nearby_grouped_by_cuisines";
	public static final String AUTHENTICATION = USERS + "authenticate/";
	public static final String ALL_FOOD_TRUCKS = HOST + "api/v1/search";
	
	/**
	 * A format string: String.format fills the two %s with latitude, then longitude; it asks for
	 * metric units and Portuguese text.
	 */
	public static final String OPEN_WEATHER_MAP_API = "http://api.openweathermap.org/data/2.5/weather?lat=%s&lon=%s&units=metric&lang=pt";
	
}
