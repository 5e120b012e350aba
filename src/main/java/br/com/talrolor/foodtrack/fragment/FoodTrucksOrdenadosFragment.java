/*
 * Fills the tab with the argument trucks sorted by name, ignoring case.
 */
package br.com.talrolor.foodtrack.fragment;

import android.os.Bundle;
import android.widget.ListAdapter;

import br.com.talrolor.foodtrack.model.FoodTruck;

import java.util.Comparator;

/**
 * Ordenado: the nearby food trucks by name.
 */
public class FoodTrucksOrdenadosFragment extends FoodTrucksListFragment {

	@Override
	protected ListAdapter createAdapter(Bundle arguments) {
		return sortedFoodTrucks(arguments, new Comparator<FoodTruck>() {
			@Override
			public int compare(FoodTruck a, FoodTruck b) {
				// Compares character codes without locale rules, so a name starting with an
				// accented letter sorts after z.
				return a.getNome().compareToIgnoreCase(b.getNome());
			}
		});
	}

}
