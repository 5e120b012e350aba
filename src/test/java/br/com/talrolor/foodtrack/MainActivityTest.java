package br.com.talrolor.foodtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void launcherShowsTheIntroPages() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("br.com.talrolor.foodtrack");
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity_.class, launcher).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_intro).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        TestServer.waitFor(() -> true);
        assertTrue(pager.getChildCount() > 0);
    }
}
