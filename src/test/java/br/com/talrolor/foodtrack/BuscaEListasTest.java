/*
 * Robolectric tests for the map's truck search and its truck lists. Each test starts from a
 * signed-up user on an opened map whose markers and loading spinner have settled. Typed text goes
 * into the search box, and the tests check the suggestion popup and the results screen. The list
 * screen has three tabs. Screens that the map starts are built from the very intent the map sent.
 * Their result is handed back to the map, and the map's detail panel must then show the truck that
 * was chosen.
 */
package br.com.talrolor.foodtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import br.com.talrolor.foodtrack.model.FoodTruck;
import br.com.talrolor.foodtrack.model.categorylistitem.impl.EntryItem;
import br.com.talrolor.foodtrack.model.categorylistitem.impl.SectionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestServer.DeviceGeocoder.class)
public class BuscaEListasTest {

    /**
     * The map built in setUp, shared by every helper below; each test gets a fresh one.
     */
    private MapaActivity map;
    private AutoCompleteTextView busca;

    @Before
    public void setUp() throws Exception {
        // Signs up a user and places the device at the fix that openMap expects, so the map draws
        // its 11 nearby trucks before any search runs.
        TestServer.signUp();
        MapaActivityTest.moveDevice(-23.5614, -46.6559);
        map = MapaActivityTest.openMap();
        // Waits until the detail spinner is gone, so that later waits only see work that the test
        // itself started.
        TestServer.waitFor(() -> map.findViewById(R.id.layout_progress_loading_detail).getVisibility() == View.GONE);
        busca = (AutoCompleteTextView) map.findViewById(R.id.edit_text_busca);
        // Drops any activity the map started while opening, so getNextStartedActivity in a test
        // returns only what that test's clicks launched.
        shadowOf(map).clearNextStartedActivities();
    }

    /**
     * Sets the search text and then waits a fixed 1500 ms, giving the map time to react before the
     * test checks the suggestions.
     */
    void search(String text) throws Exception {
        busca.setText(text);
        long end = System.currentTimeMillis() + 1500;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Reads a row's label whatever its kind: an EntryItem gives its truck's name, a SectionItem
     * gives its category's name, and any other row is cast to FoodTruck. The cuisine tab mixes the
     * first two kinds, for example "Doces" at row 0 and "Doce Sobre Rodas" at row 1.
     */
    static String name(ListView list, int position) {
        Object item = list.getItemAtPosition(position);
        return item instanceof EntryItem ? ((EntryItem) item).getFoodTruck().getNome()
                : item instanceof SectionItem ? ((SectionItem) item).getCategoria().getNome() : ((FoodTruck) item).getNome();
    }

    /**
     * Builds the row's view and clicks it with id equal to position, which triggers the list's
     * item-click listener as a tap would.
     */
    static void choose(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Hands the chosen truck of the screen that the map opened back to the map. */
    void returnToMap(Activity screen, Intent opened) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        // The chosen screen must finish with RESULT_OK; its result intent is then passed to the
        // map as the result for the intent that opened the screen.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(map).receiveResult(opened, shadow.getResultCode(), shadow.getResultIntent());
        MapaActivityTest.waitForAnchoredPanel(map);
    }

    @Test
    public void twoLettersShowTheServersMatches() throws Exception {
        // With a single letter the box gets no adapter at all; at two letters the server's two
        // matches fill the popup in the asserted order.
        search("b");
        assertNull(busca.getAdapter());
        search("bu");
        TestServer.waitFor(() -> busca.isPopupShowing());
        assertEquals(2, busca.getAdapter().getCount());
        assertEquals("Burger Truck", ((FoodTruck) busca.getAdapter().getItem(0)).getNome());
        assertEquals("Smash Bros Burger", ((FoodTruck) busca.getAdapter().getItem(1)).getNome());
    }

    @Test
    public void aChosenSuggestionShowsItsTruck() throws Exception {
        search("lamen");
        TestServer.waitFor(() -> busca.isPopupShowing());
        // Selects the first suggestion and completes it. The panel's name is checked right away,
        // before the panel finishes anchoring.
        busca.setListSelection(0);
        busca.performCompletion();
        assertEquals("Lamen Express", MapaActivityTest.text(map, R.id.text_nome));
        MapaActivityTest.waitForAnchoredPanel(map);
    }

    @Test
    public void searchActionListsTheMatchesAndTheChosenOneShows() throws Exception {
        search("verde");
        // The keyboard's search action opens the results screen. With "verde" it holds exactly one
        // match, and clicking it finishes that screen.
        busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent opened = shadowOf(map).getNextStartedActivity();
        assertEquals(BuscaResultadoActivity_.class.getName(), opened.getComponent().getClassName());
        BuscaResultadoActivity result = Robolectric.buildActivity(BuscaResultadoActivity_.class, opened).setup().get();
        ListView list = (ListView) result.findViewById(R.id.list_resultado);
        assertEquals(1, list.getCount());
        choose(list, 0);
        assertTrue(result.isFinishing());
        returnToMap(result, opened);
        assertEquals("Verde Vivo", MapaActivityTest.text(map, R.id.text_nome));
    }

    @Test
    public void searchWithoutMatchesSaysSoAndFecharCloses() throws Exception {
        search("xyz");
        // With no match the search button starts nothing and shows a "Nenhum resultado" toast;
        // with "taco" it opens the results screen, whose fechar button finishes it.
        map.findViewById(R.id.img_button_search).performClick();
        TestServer.waitFor(() -> "Nenhum resultado".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(map).getNextStartedActivity());
        search("taco");
        map.findViewById(R.id.img_button_search).performClick();
        BuscaResultadoActivity result = Robolectric.buildActivity(BuscaResultadoActivity_.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        result.findViewById(R.id.fechar).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void listsShowTheTrucksByDistanceByNameAndByCuisine() throws Exception {
        map.findViewById(R.id.img_icon_food_trucks).performClick();
        Intent opened = shadowOf(map).getNextStartedActivity();
        ListasActivity listas = Robolectric.buildActivity(ListasActivity_.class, opened).setup().get();
        // The list screen has three tabs, the third labelled "Culinária". The tabs' fragments are
        // found by the tags "proximidade", "ordenado" and "culinaria".
        assertEquals(3, listas.getActionBar().getTabCount());
        assertEquals("Culinária", listas.getActionBar().getTabAt(2).getText());
        ListView proximos = (ListView) listas.getFragmentManager().findFragmentByTag("proximidade").getView();
        assertEquals(11, proximos.getCount());
        assertEquals("Taco Loco", name(proximos, 0));
        assertEquals("Sushi on Wheels", name(proximos, 1));
        listas.getActionBar().selectTab(listas.getActionBar().getTabAt(1));
        // A tab's fragment is added only when the tab is selected, so the test waits for the tag
        // to appear before reading its list.
        TestServer.waitFor(() -> listas.getFragmentManager().findFragmentByTag("ordenado") != null);
        ListView ordenados = (ListView) listas.getFragmentManager().findFragmentByTag("ordenado").getView();
        assertEquals("Burger Truck", name(ordenados, 0));
        assertEquals("Verde Vivo", name(ordenados, 10));
        listas.getActionBar().selectTab(listas.getActionBar().getTabAt(2));
        TestServer.waitFor(() -> listas.getFragmentManager().findFragmentByTag("culinaria") != null);
        ListView culinaria = (ListView) listas.getFragmentManager().findFragmentByTag("culinaria").getView();
        assertEquals("Doces", name(culinaria, 0));
        assertEquals("Doce Sobre Rodas", name(culinaria, 1));
        assertEquals("Hambúrguer", name(culinaria, 2));
        // The cuisine list has 17 rows because section headers are interleaved with the trucks;
        // row 1 is a truck under "Doces" and is clicked.
        assertEquals(17, culinaria.getCount());
        choose(culinaria, 1);
        returnToMap(listas, opened);
        assertEquals("Doce Sobre Rodas", MapaActivityTest.text(map, R.id.text_nome));
    }

    @Test
    public void aRotationKeepsOneListOnScreen() throws Exception {
        map.findViewById(R.id.img_icon_food_trucks).performClick();
        ActivityController<ListasActivity_> controller =
                Robolectric.buildActivity(ListasActivity_.class, shadowOf(map).getNextStartedActivity()).setup();
        // After a recreate only one of the screen's fragments may still be attached, so the tabs'
        // lists do not end up stacked on top of each other.
        controller.recreate();
        TestServer.waitFor(() -> true);
        assertEquals(1, controller.get().getFragmentManager().getFragments().stream().filter(f -> !f.isDetached()).count());
    }
}
