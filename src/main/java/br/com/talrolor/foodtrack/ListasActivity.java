package br.com.talrolor.foodtrack;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import br.com.talrolor.foodtrack.fragment.FoodTrucksOrdenadosFragment;
import br.com.talrolor.foodtrack.fragment.FoodTrucksPorCulinariaFragment;
import br.com.talrolor.foodtrack.fragment.FoodTrucksProximosFragment;
import br.com.talrolor.foodtrack.model.CategoriaCulinaria;
import br.com.talrolor.foodtrack.model.FoodTruck;

import java.io.Serializable;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_listas)
public class ListasActivity extends FragmentActivity {

	private static final String TAG_PROXIMIDADE = "proximidade";
	private static final String TAG_ORDENADO = "ordenado";
	private static final String TAG_CULINARIA = "culinaria";

	@Extra
	ArrayList<FoodTruck> foodTrucks;
	@Extra
	ArrayList<CategoriaCulinaria> categoriasCulinaria;

	@ViewById(R.id.pager)
	ViewPager mViewPager;

	@AfterViews
	void afterViews() {
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setTitle("");
        super.onCreate(savedInstanceState);
		// Tabs are added only when an action bar exists; otherwise no list fragment is ever shown.
		if (getActionBar() != null) {
	        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        getActionBar().setDisplayShowTitleEnabled(false);
	        getActionBar().setDisplayShowHomeEnabled(false);

	        ActionBar.Tab tab;

	        tab = getActionBar().newTab()
	                .setText(R.string.tab_text_proximidade)
	                .setTabListener(new TabListener<FoodTrucksProximosFragment>(this, TAG_PROXIMIDADE, FoodTrucksProximosFragment.class));
	        getActionBar().addTab(tab);

	        tab = getActionBar().newTab()
	                .setText(R.string.tab_text_ordenado)
	                .setTabListener(new TabListener<FoodTrucksOrdenadosFragment>(this, TAG_ORDENADO, FoodTrucksOrdenadosFragment.class));
	        getActionBar().addTab(tab);
	        
	        tab = getActionBar().newTab()
	                .setText(R.string.tab_text_culinaria)
	                .setTabListener(new TabListener<FoodTrucksPorCulinariaFragment>(this, TAG_CULINARIA, FoodTrucksPorCulinariaFragment.class));
	        getActionBar().addTab(tab);
		}
    }
    
    /**
     * Builds one fragment per tab on first selection, or takes the one that the activity restored
     * under its tag, then detaches and reattaches that same instance as tabs change.
     */
    public class TabListener<T extends Fragment> implements ActionBar.TabListener {
        private Fragment mFragment;
        private final Activity mActivity;
        private final String mTag;
        private final Class<T> mClass;

        /** Constructor used each time a new tab is created.
          * @param activity  The host Activity, used to instantiate the fragment
          * @param tag  The identifier tag for the fragment
          * @param clz  The fragment's Class, used to instantiate the fragment
          */
        public TabListener(Activity activity, String tag, Class<T> clz) {
            mActivity = activity;
            mTag = tag;
            mClass = clz;
            // A fragment restored after a rotation starts detached, like a tab not yet selected.
            mFragment = mActivity.getFragmentManager().findFragmentByTag(mTag);
            if (mFragment != null && !mFragment.isDetached()) {
                mActivity.getFragmentManager().beginTransaction().detach(mFragment).commit();
            }
        }

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// User selected the already selected tab. Usually do nothing.			
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

            Bundle bundle = new Bundle();

            // Check if the fragment is already initialized
            if (mFragment == null) {
                // If not, instantiate and add it to the activity
                mFragment = Fragment.instantiate(mActivity, mClass.getName());
                // The fragments read these keys, so renaming them breaks the fragments. The cast
                // fails unless the list is Serializable; a null list passes through. Arguments are
                // set only at creation, so later changes to the lists don't reach an existing
                // fragment.
                bundle.putSerializable("foodTrucks", (Serializable) foodTrucks);
                bundle.putSerializable("categoriasCulinaria", (Serializable) categoriasCulinaria);
                
                mFragment.setArguments(bundle);
                // Added to the window content with a tag that differs per tab.
                ft.add(android.R.id.content, mFragment, mTag);
            } else {
                // If it exists, simply attach it in order to show it
                ft.attach(mFragment);
            }
			
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment != null) {
                // Detach the fragment, because another one is being attached
                ft.detach(mFragment);
            }			
		}

	}

}
