/*
 * Lists the food trucks handed in by the launching activity and returns the one tapped.
 * AndroidAnnotations injects the extra and the list view, then afterViews binds them through the
 * adapter. A tap sets RESULT_OK with that truck under "foodTruckInfo" and finishes, while the
 * close button finishes with no result set.
 */
package br.com.talrolor.foodtrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.talrolor.foodtrack.adapter.FoodTrucksListAdapter;
import br.com.talrolor.foodtrack.model.FoodTruck;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_busca_resultado)
public class BuscaResultadoActivity extends Activity implements
		AdapterView.OnItemClickListener {

	@Extra
	ArrayList<FoodTruck> foodTrucksPesquisados;
	@ViewById(R.id.list_resultado)
	ListView mListResultado;

	private FoodTrucksListAdapter adapter;

	@AfterViews
	void afterViews() {
		adapter = new FoodTrucksListAdapter(this, foodTrucksPesquisados);
		mListResultado.setAdapter(adapter);
		mListResultado.setOnItemClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle("");
		super.onCreate(savedInstanceState);
	}

	@Click(R.id.fechar)
	void fechar() {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The clicked row's item comes back from the adapter built in afterViews, so it is one of
		// the searched trucks.
		FoodTruck foodTruckInfo = (FoodTruck) adapter.getItemAtPosition(position);
		setResult(RESULT_OK,
				new Intent().putExtra("foodTruckInfo", foodTruckInfo));
		finish();

	}
}
