/*
 * Shows a flat list of Item objects as two kinds of row: section items become green header text
 * views with the cuisine's name, and entry items are drawn by FoodTrucksListAdapter.truckView. The
 * view types 0 and 1 keep the list from handing a header view back for an entry row or the
 * reverse, and isEnabled makes only entry rows clickable.
 */
package br.com.talrolor.foodtrack.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.talrolor.foodtrack.model.categorylistitem.Item;
import br.com.talrolor.foodtrack.model.categorylistitem.impl.EntryItem;
import br.com.talrolor.foodtrack.model.categorylistitem.impl.SectionItem;
import br.com.talrolor.foodtrack.view.text.RobotoCondensedRegularTextView;

import java.util.List;

/**
 * The food trucks under the cuisines: a section for each cuisine, with its trucks as entries.
 */
public class CategoriaCulinariaAdapter extends ArrayAdapter<Item> {

	public CategoriaCulinariaAdapter(Context context, List<Item> items) {
		super(context, 0, items);
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, since the list keeps recycled views
		// per type and gives getView a convertView made for the same kind of item.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isSection() ? 0 : 1;
	}

	/**
	 * Only the entries can be chosen.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !getItem(position).isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		if (!item.isSection()) {
			return FoodTrucksListAdapter.truckView(((EntryItem) item).getFoodTruck(), convertView, parent);
		}
		TextView section = (TextView) convertView;
		if (section == null) {
			section = new RobotoCondensedRegularTextView(getContext());
			section.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
			section.setTextColor(Color.WHITE);
			section.setPadding(24, 12, 24, 12);
		}
		section.setText(((SectionItem) item).getCategoria().getNome());
		return section;
	}

}
