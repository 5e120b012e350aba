/*
 * Supplies the intro's pager with a fixed number of pages, each made by
 * InfoIntroFragment.newInstance with its index.
 */
package br.com.talrolor.foodtrack.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.talrolor.foodtrack.fragment.InfoIntroFragment;

/**
 * The pages of the intro, one for each text of R.array.info_intro.
 */
public class InfoIntroFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * Positions 0 to 2 index R.array.info_intro, so the array needs at least this many texts.
	 */
	private static final int PAGES = 3;

	public InfoIntroFragmentAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		return InfoIntroFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return PAGES;
	}

}
