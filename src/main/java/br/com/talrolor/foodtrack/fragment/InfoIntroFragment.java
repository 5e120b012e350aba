/*
 * Shows one intro text as a centred white RobotoCondensedRegular text view. newInstance stores the
 * page index in the arguments, and onCreateView reads it back to pick the string.
 */
package br.com.talrolor.foodtrack.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.talrolor.foodtrack.R;
import br.com.talrolor.foodtrack.view.text.RobotoCondensedRegularTextView;

/**
 * A page of the intro: the text of R.array.info_intro at its position.
 */
public class InfoIntroFragment extends Fragment {

	private static final String POSITION = "position";

	public static InfoIntroFragment newInstance(int position) {
		Bundle arguments = new Bundle();
		// Keeping the index in the arguments rather than a field lets it survive when the system
		// recreates the fragment through its empty constructor.
		arguments.putInt(POSITION, position);
		InfoIntroFragment fragment = new InfoIntroFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new RobotoCondensedRegularTextView(getActivity());
		text.setText(getResources().getStringArray(R.array.info_intro)[getArguments().getInt(POSITION)]);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.WHITE);
		// The size is in scaled pixels, the unit setTextSize(float) uses.
		text.setTextSize(24);
		return text;
	}

}
