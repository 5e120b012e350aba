/*
 * Builds rows of R.layout.item_food_truck for food trucks: getView and the static truckView reuse
 * a recycled row or inflate one, and fill writes the name, the distance and the open state into
 * its three text views. The static methods let other adapters draw the same row for their own
 * items.
 */
package br.com.talrolor.foodtrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.talrolor.foodtrack.R;
import br.com.talrolor.foodtrack.model.FoodTruck;

import java.util.List;
import java.util.Locale;

/**
 * A list of food trucks: name, distance and whether the truck is open.
 */
public class FoodTrucksListAdapter extends ArrayAdapter<FoodTruck> {

	public FoodTrucksListAdapter(Context context, List<FoodTruck> foodTrucks) {
		super(context, R.layout.item_food_truck, foodTrucks);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return truckView(getItem(position), convertView, parent);
	}

	/**
	 * The row of a food truck, in convertView when there is one.
	 */
	static View truckView(FoodTruck foodTruck, View convertView, ViewGroup parent) {
		// Inflating with attachToRoot false lets the list add the row itself while still applying
		// the parent's layout params.
		View view = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.item_food_truck, parent, false);
		return fill(view, foodTruck.getNome(), foodTruck.getDistancia(),
				foodTruck.getLocalizacao().isAberto() ? "Aberto" : "Fechado");
	}

	/**
	 * The distance gets one decimal in the device's locale, so 2.36 is shown as "2.4 km", or "2,4
	 * km" where a comma is the decimal mark.
	 */
	static View fill(View view, String nome, Double distancia, String situacao) {
		((TextView) view.findViewById(R.id.text_truck_nome)).setText(nome);
		((TextView) view.findViewById(R.id.text_truck_distancia)).setText(String.format(Locale.getDefault(), "%.1f km", distancia));
		((TextView) view.findViewById(R.id.text_truck_situacao)).setText(situacao);
		return view;
	}

}
