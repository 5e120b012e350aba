package br.com.talrolor.foodtrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import br.com.talrolor.foodtrack.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The info window of a truck's marker: its name, distance and whether it is open.
 */
public class InfoWindowCustomAdapter implements GoogleMap.InfoWindowAdapter {

	private final Context context;

	public InfoWindowCustomAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the map's own frame around the contents.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// MapaActivity writes the title as name_distance and the snippet as Aberto or Fechado.
		String title = marker.getTitle();
		int separator = title.lastIndexOf('_');
		View view = LayoutInflater.from(context).inflate(R.layout.item_food_truck, null);
		return FoodTrucksListAdapter.fill(view, title.substring(0, separator),
				Double.valueOf(title.substring(separator + 1)), marker.getSnippet());
	}

}
