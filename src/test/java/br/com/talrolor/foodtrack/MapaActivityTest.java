/*
 * Robolectric tests for the map screen. Every test signs up a user and gives the device location
 * permission and a GPS fix. The fix makes the map load the nearby trucks as marker views inside
 * the map fragment's view. The static helpers move the device, open the map, find markers by name,
 * choose a truck and wait for the detail panel, and the search and list tests reuse them. Other
 * tests cover the weather and address of the fix, login redirection, lifecycle pauses, device
 * registration and the screen with no network.
 */
package br.com.talrolor.foodtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velvadex.server.connection.apache.ApacheHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestServer.DeviceGeocoder.class)
public class MapaActivityTest {

    /**
     * E-mail of the user made in setUp; a test uses it to log in again through the server.
     */
    private String email;

    @Before
    public void setUp() throws Exception {
        email = TestServer.signUp();
        moveDevice(-23.5614, -46.6559);
    }

    /** Gives the device its permissions and a GPS fix, as a phone would. */
    static void moveDevice(double latitude, double longitude) {
        // Grants the permissions the map checks before it asks for location, then simulates a GPS
        // fix at the given coordinates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    static ViewGroup mapView(MapaActivity activity) {
        // The map fragment's view; markers are its first children and an open info window is added
        // after them.
        return (ViewGroup) ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getView();
    }

    /** Opens the map with the trucks near Av. Paulista drawn. */
    static MapaActivity openMap() throws Exception {
        MapaActivity activity = Robolectric.buildActivity(MapaActivity_.class).setup().get();
        // The fix at setUp's coordinates yields 11 trucks, so 11 children means every marker is
        // drawn.
        TestServer.waitFor(() -> mapView(activity).getChildCount() == 11);
        return activity;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the panel to anchor; the host draws nothing, so the test runs the panel's animation. */
    static void waitForAnchoredPanel(android.app.Activity activity) throws Exception {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        // computeScroll is called on every check to move the panel's animation forward. Once the
        // state is ANCHORED, the anchor point must be 0.8.
        TestServer.waitFor(() -> {
            panel.computeScroll();
            return panel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED;
        });
        assertEquals(0.8f, panel.getAnchorPoint(), 0);
    }

    /** The marker of the named truck. */
    static View marker(MapaActivity activity, String truck) {
        for (int i = 0; i < mapView(activity).getChildCount(); i++) {
            View child = mapView(activity).getChildAt(i);
            // Each marker's content description is the truck's name, an underscore and a number,
            // such as "Burger Truck_0.728". Matching on the name plus "_" keeps "Burger Truck"
            // from matching a longer name with the same start.
            if (String.valueOf(child.getContentDescription()).startsWith(truck + "_")) {
                return child;
            }
        }
        throw new AssertionError("No marker for " + truck);
    }

    /** Clicks the truck's marker, then its info window. */
    static void chooseTruck(MapaActivity activity, String truck) {
        marker(activity, truck).performClick();
        // Clicking a marker adds its info window as the last child, after the 11 markers; clicking
        // that window opens the truck's detail panel.
        mapView(activity).getChildAt(mapView(activity).getChildCount() - 1).performClick();
    }

    @Test
    public void notLoggedInTheLoginScreenReplacesTheMap() {
        // With "0001" false, the map hands over to the entry screen and finishes.
        TestServer.preferences().edit().putBoolean("0001", false).commit();
        MapaActivity activity = Robolectric.buildActivity(MapaActivity_.class).setup().get();
        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fixLoadsTheNearbyTrucksAsMarkers() throws Exception {
        MapaActivity activity = openMap();
        TestServer.waitFor(() -> activity.findViewById(R.id.layout_progress_loading_detail).getVisibility() == View.GONE);
        View tacoLoco = mapView(activity).getChildAt(0);
        // The first marker has number 0.0 and the pino_verde pin. Burger Truck has 0.728 and
        // pino_chumbo, and its info window, added as child 11, says "Fechado".
        assertEquals("Taco Loco_0.0", tacoLoco.getContentDescription());
        assertEquals(R.drawable.pino_verde, shadowOf(((ImageView) tacoLoco).getDrawable()).getCreatedFromResId());
        View burgerTruck = marker(activity, "Burger Truck");
        assertEquals("Burger Truck_0.728", burgerTruck.getContentDescription());
        assertEquals(R.drawable.pino_chumbo, shadowOf(((ImageView) burgerTruck).getDrawable()).getCreatedFromResId());
        burgerTruck.performClick();
        View infoWindow = mapView(activity).getChildAt(11);
        assertEquals("Burger Truck", ((TextView) infoWindow.findViewById(R.id.text_truck_nome)).getText().toString());
        assertEquals("Fechado", ((TextView) infoWindow.findViewById(R.id.text_truck_situacao)).getText().toString());
    }

    @Test
    public void weatherOfTheFix() throws Exception {
        MapaActivity activity = openMap();
        TestServer.waitFor(() -> text(activity, R.id.text_weather).length() > 0);
        // The weather for the fix shows "23ºC" with the weather_few icon.
        assertEquals("23ºC", text(activity, R.id.text_weather));
        assertEquals(R.drawable.weather_few,
                shadowOf(((ImageView) activity.findViewById(R.id.img_weather)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addressOfTheFix() throws Exception {
        MapaActivity activity = openMap();
        TestServer.waitFor(() -> text(activity, R.id.text_localidade).length() > 0);
        assertEquals("Av. Paulista, 1578, São Paulo", text(activity, R.id.text_localidade));
    }

    @Test
    public void infoWindowClickFillsTheAnchoredPanel() throws Exception {
        MapaActivity activity = openMap();
        // An open truck fills every panel field. Its second cuisine is empty, and both images must
        // load before the panel anchors.
        chooseTruck(activity, "Sushi on Wheels");
        assertEquals("Sushi on Wheels", text(activity, R.id.text_nome));
        assertEquals("Esquina com a Rua Augusta", text(activity, R.id.text_referencia));
        assertEquals("ABERTO", text(activity, R.id.text_situacao));
        assertEquals("De 18:00 até às 23:30", text(activity, R.id.text_horario));
        assertEquals("Temakis e sushis feitos na hora", text(activity, R.id.text_descricao));
        assertEquals("$$$", text(activity, R.id.text_preco));
        assertEquals("Japonesa", text(activity, R.id.text_cozinha_1));
        assertEquals("", text(activity, R.id.text_cozinha_2));
        assertEquals("Noturno", text(activity, R.id.text_vibe_1));
        assertEquals("Gourmet", text(activity, R.id.text_vibe_2));
        TestServer.waitFor(() -> ((ImageView) activity.findViewById(R.id.img_background)).getDrawable() != null
                && ((ImageView) activity.findViewById(R.id.img_vibe_2)).getDrawable() != null);
        waitForAnchoredPanel(activity);
    }

    @Test
    public void closedTruckShowsNoHours() throws Exception {
        MapaActivity activity = openMap();
        chooseTruck(activity, "Sushi on Wheels");
        // Choosing a second truck replaces the first. A closed truck shows "FECHADO" with an empty
        // hours field.
        chooseTruck(activity, "Doce Sobre Rodas");
        assertEquals("Doce Sobre Rodas", text(activity, R.id.text_nome));
        assertEquals("FECHADO", text(activity, R.id.text_situacao));
        assertEquals("", text(activity, R.id.text_horario));
        assertEquals("", text(activity, R.id.text_vibe_2));
    }

    @Test
    public void routeFromHereNavigatesToTheTruck() throws Exception {
        MapaActivity activity = openMap();
        chooseTruck(activity, "Sushi on Wheels");
        activity.findViewById(R.id.button_rota_daqui).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route button starts a navigation intent to the truck's coordinates, given as
        // latitude then longitude.
        assertEquals("google.navigation:q=-23.5631,-46.6543", route.getData().toString());
    }

    @Test
    public void profilePictureOpensTheProfile() throws Exception {
        MapaActivity activity = openMap();
        ImageView picture = (ImageView) activity.findViewById(R.id.img_perfil_map);
        TestServer.waitFor(() -> picture.getDrawable() != null);
        picture.performClick();
        assertEquals(PerfilActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyReloadClearsTheMarkers() throws Exception {
        MapaActivity activity = openMap();
        // A fix far away, at -3.0, -30.0, returns no trucks, and the map removes every marker,
        // down to 0 children.
        moveDevice(-3.0, -30.0);
        TestServer.waitFor(() -> mapView(activity).getChildCount() == 0);
    }

    @Test
    public void aStoppedMapFollowsNoFixUntilItStartsAgain() throws Exception {
        ActivityController<MapaActivity_> controller = Robolectric.buildActivity(MapaActivity_.class).setup();
        TestServer.waitFor(() -> mapView(controller.get()).getChildCount() == 11);
        // While stopped, the map ignores a new fix: after 1500 ms all 11 markers remain. Once
        // restarted, it follows that fix and clears them.
        controller.pause().stop();
        moveDevice(-3.0, -30.0);
        long end = System.currentTimeMillis() + 1500;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(11, mapView(controller.get()).getChildCount());
        controller.start().resume();
        TestServer.waitFor(() -> mapView(controller.get()).getChildCount() == 0);
    }

    @Test
    public void typingBeforeTheFirstFixSearchesNothing() throws Exception {
        // With no last known location, typing two letters must not throw on any thread. The
        // default handler records the first uncaught error, and the finally block removes the
        // handler again.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            MapaActivity activity = Robolectric.buildActivity(MapaActivity_.class).setup().get();
            ((TextView) activity.findViewById(R.id.edit_text_busca)).setText("bu");
            long end = System.currentTimeMillis() + 1500;
            TestServer.waitFor(() -> System.currentTimeMillis() > end);
            assertNull(crash.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void firstRunSendsTheRegistrationIdWithTheDevice() throws Exception {
        String registrationId = TestServer.preferences().getString("registration_id", "");
        assertTrue(registrationId.length() > 0);
        openMap();
        Map<String, String> login = new HashMap<>();
        login.put("user[email]", email);
        login.put("user[password]", "segredo1");
        // Logs in again as the setUp user and waits until the server's answer includes this
        // device's registration id as "token". It also checks that "appVersion" 1 was stored.
        TestServer.waitFor(() -> ApacheHttpClient.requestPOST("http://api.example/api/v1/users/authenticate/", login)
                .getBody().contains("\"token\":\"" + registrationId + "\""));
        assertEquals(1, TestServer.preferences().getInt("appVersion", 0));
    }

    @Test
    public void refusedRegistrationShowsAnError() throws Exception {
        // An empty stored registration id leads to the error_problema_edicao toast once the map
        // opens.
        TestServer.preferences().edit().putString("registration_id", "").commit();
        ShadowToast.reset();
        openMap();
        TestServer.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.error_problema_edicao)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutNetworkTheSpinnerHides() throws Exception {
        ShadowToast.reset();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the map shows info_sem_conexao, hides the spinner and draws no
        // markers.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MapaActivity activity = Robolectric.buildActivity(MapaActivity_.class).setup().get();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.info_sem_conexao), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_progress_loading_detail).getVisibility());
        assertEquals(0, mapView(activity).getChildCount());
    }
}
