package br.com.talrolor.foodtrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.velvadex.server.connection.apache.ApacheHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import server.FoodTrackServer;

/** The server replacement for the tests, and the waits and sign-up that they share. */
public class TestServer {

    private static HttpServer server;

    /** The device's geocoder: it knows the address at Av. Paulista. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(new Locale("pt", "BR"));
            address.setAddressLine(0, "Av. Paulista, 1578");
            address.setAddressLine(1, "Bela Vista");
            address.setSubAdminArea("São Paulo");
            return Collections.singletonList(address);
        }
    }

    /** Starts the server once, on a free port, and points the app at it. */
    public static void start() throws Exception {
        if (server == null) {
            server = FoodTrackServer.start(0);
        }
        System.setProperty("foodtrack.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Runs the main looper, its clock going on, until the condition holds; background work gets ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    public static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UsEr_PrefErencEs", Context.MODE_PRIVATE);
    }

    public static String newEmail() {
        return UUID.randomUUID() + "@foodtrack.test";
    }

    /** Signs a new user up through the login screen, which stores it in the preferences. */
    public static String signUp() throws Exception {
        start();
        String email = newEmail();
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        activity.cadastrar();
        type(activity, R.id.edit_text_nome_cadastro, "Ana Souza");
        type(activity, R.id.edit_text_email_cadastro, email);
        type(activity, R.id.edit_text_senha_cadastro, "segredo1");
        activity.findViewById(R.id.email_sign_up_button_twitter).performClick();
        waitFor(() -> preferences().getBoolean("0001", false));
        return email;
    }

    /** Creates a user on the server, as another phone would. */
    public static String createUser() throws Exception {
        start();
        String email = newEmail();
        Map<String, String> form = new HashMap<>();
        form.put("user[name]", "Caio Lima");
        form.put("user[email]", email);
        form.put("user[password]", "segredo1");
        ApacheHttpClient.requestPOST("http://api.example/api/v1/users/", form);
        return email;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
