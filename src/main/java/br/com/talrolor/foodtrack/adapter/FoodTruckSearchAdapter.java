package br.com.talrolor.foodtrack.adapter;

import android.content.Context;
import android.widget.Filter;

import br.com.talrolor.foodtrack.model.FoodTruck;

import java.util.ArrayList;

/**
 * The suggestions of the name search. The server has already matched them to the text, so the
 * filter keeps them all; a chosen one writes its name in the search field.
 */
public class FoodTruckSearchAdapter extends FoodTrucksListAdapter {

	public FoodTruckSearchAdapter(Context context, ArrayList<FoodTruck> foodTrucks) {
		super(context, foodTrucks);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				results.count = getCount();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return ((FoodTruck) resultValue).getNome();
			}
		};
	}

}
