/*
 * Fills the tab with a section row for each cuisine in the categoriasCulinaria argument, each
 * followed by that cuisine's trucks as entry rows.
 */
package br.com.talrolor.foodtrack.fragment;

import android.os.Bundle;
import android.widget.ListAdapter;

import br.com.talrolor.foodtrack.adapter.CategoriaCulinariaAdapter;
import br.com.talrolor.foodtrack.model.CategoriaCulinaria;
import br.com.talrolor.foodtrack.model.FoodTruck;
import br.com.talrolor.foodtrack.model.categorylistitem.Item;
import br.com.talrolor.foodtrack.model.categorylistitem.impl.EntryItem;
import br.com.talrolor.foodtrack.model.categorylistitem.impl.SectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Culinária: a section for each cuisine, with its food trucks under it.
 */
public class FoodTrucksPorCulinariaFragment extends FoodTrucksListFragment {

	@SuppressWarnings("unchecked")
	@Override
	protected ListAdapter createAdapter(Bundle arguments) {
		// A truck under two cuisines appears once under each, and a cuisine with no trucks still
		// gets its header. Example: cuisine A with trucks x and y and cuisine B with none give the
		// rows A, x, y, B.
		List<Item> items = new ArrayList<Item>();
		for (CategoriaCulinaria categoria : (List<CategoriaCulinaria>) arguments.getSerializable("categoriasCulinaria")) {
			items.add(new SectionItem(categoria));
			for (FoodTruck foodTruck : categoria.getFoodTrucks()) {
				items.add(new EntryItem(foodTruck));
			}
		}
		return new CategoriaCulinariaAdapter(getActivity(), items);
	}

}
