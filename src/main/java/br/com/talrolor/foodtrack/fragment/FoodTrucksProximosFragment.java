/*
 * Fills the tab with the argument trucks sorted by distance, nearest first.
 */
package br.com.talrolor.foodtrack.fragment;

import android.os.Bundle;
import android.widget.ListAdapter;

import br.com.talrolor.foodtrack.model.FoodTruck;

import java.util.Comparator;

/**
 * Proximidade: the nearby food trucks, nearest first.
 */
public class FoodTrucksProximosFragment extends FoodTrucksListFragment {

	@Override
	protected ListAdapter createAdapter(Bundle arguments) {
		return sortedFoodTrucks(arguments, new Comparator<FoodTruck>() {
			@Override
			public int compare(FoodTruck a, FoodTruck b) {
				// Double.compareTo gives ascending order, and a truck with a null distance makes
				// the sort throw.
				return a.getDistancia().compareTo(b.getDistancia());
			}
		});
	}

}
