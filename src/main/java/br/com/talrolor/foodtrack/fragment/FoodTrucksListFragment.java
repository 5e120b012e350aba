/*
 * Base for the list tabs: onCreateView builds a white ListView and fills it from the subclass's
 * createAdapter, reading the fragment arguments, and listens for clicks. A click turns the row
 * into a FoodTruck, whether the adapter holds trucks or EntryItem rows. That truck becomes the
 * activity's OK result under foodTruckInfo, and the activity finishes.
 */
package br.com.talrolor.foodtrack.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.talrolor.foodtrack.adapter.FoodTrucksListAdapter;
import br.com.talrolor.foodtrack.model.FoodTruck;
import br.com.talrolor.foodtrack.model.categorylistitem.impl.EntryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A tab of ListasActivity: a list made from the arguments foodTrucks and categoriasCulinaria. The
 * chosen truck goes back to the map under foodTruckInfo.
 */
public abstract class FoodTrucksListFragment extends Fragment implements AdapterView.OnItemClickListener {

	protected abstract ListAdapter createAdapter(Bundle arguments);

	/**
	 * The food trucks of the arguments in the given order.
	 */
	@SuppressWarnings("unchecked")
	protected ListAdapter sortedFoodTrucks(Bundle arguments, Comparator<FoodTruck> order) {
		// Sorting a copy leaves the list held in the arguments Bundle in its original order.
		List<FoodTruck> foodTrucks = new ArrayList<FoodTruck>((List<FoodTruck>) arguments.getSerializable("foodTrucks"));
		Collections.sort(foodTrucks, order);
		return new FoodTrucksListAdapter(getActivity(), foodTrucks);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setBackgroundColor(0xffffffff);
		list.setAdapter(createAdapter(getArguments()));
		list.setOnItemClickListener(this);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Any row that is neither an EntryItem nor a FoodTruck would fail this cast; section rows
		// never arrive here because CategoriaCulinariaAdapter disables them.
		FoodTruck foodTruck = item instanceof EntryItem ? ((EntryItem) item).getFoodTruck() : (FoodTruck) item;
		getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("foodTruckInfo", foodTruck));
		getActivity().finish();
	}

}
