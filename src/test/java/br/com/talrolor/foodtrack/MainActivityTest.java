/*
 * Robolectric tests for the entry screen, which offers e-mail login, sign-up, Facebook login and a
 * password-recovery page. Each test starts the test server and signs out of Facebook first. Forms
 * are filled through TestServer.type and sent through their buttons. Success is shown when
 * preference "0001" turns true, the user's fields are stored under the other numbered keys, and
 * the map screen is started. Failures are shown through field errors or through toasts carrying
 * the app's string resources.
 */
package br.com.talrolor.foodtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Starts the test server and clears the Facebook session, so only tests that sign in a
        // GraphUser have a Facebook account.
        TestServer.start();
        Session.signIn(null);
    }

    /**
     * Builds and runs the entry screen through MainActivity_, the class the app itself starts.
     */
    static MainActivity open() {
        return Robolectric.buildActivity(MainActivity_.class).setup().get();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void waitForToast(int message) throws Exception {
        TestServer.waitFor(() -> string(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Gives the class name of the next started activity, or null when the screen started nothing.
     */
    static String startedActivity(MainActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void launcherShowsTheIntroAndTheIndicatorFollowsThePager() throws Exception {
        // Starts the screen from the package's launcher intent, as the home screen would.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("br.com.talrolor.foodtrack");
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity_.class, launcher).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_intro).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        TestServer.waitFor(() -> pager.getChildCount() > 0);
        // The page indicator keeps its page in the private field mCurrentPage, read here by
        // reflection. It must follow the pager to page 2 of 3.
        assertEquals(2, (int) ReflectionHelpers.getField(activity.findViewById(R.id.indicator), "mCurrentPage"));
    }

    @Test
    public void entrarAndCadastrarShowTheirFormsAndBackReturnsToTheIntro() throws Exception {
        MainActivity activity = open();
        click(activity, R.id.email_sign_in_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
        // While the login form is open, the intro behind it is disabled. The back key is consumed
        // by the screen and closes the form instead of leaving the screen.
        TestServer.waitFor(() -> !activity.findViewById(R.id.login_intro).isEnabled());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, activity.findViewById(R.id.login_form).getVisibility());
        click(activity, R.id.email_sign_up_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cadastro_form).getVisibility());
    }

    @Test
    public void loginChecksItsFieldsBeforeSending() throws Exception {
        MainActivity activity = open();
        click(activity, R.id.email_sign_in_button);
        // On the login form this button sends the form. With both fields empty it only marks them
        // as required.
        click(activity, R.id.email_sign_in_button_twitter);
        assertEquals(string(R.string.error_email_requerido), ((EditText) activity.findViewById(R.id.edit_text_email)).getError());
        assertEquals(string(R.string.error_senha_requerida), ((EditText) activity.findViewById(R.id.edit_text_senha)).getError());
        // The typed address has no @ sign and is refused as invalid. The progress view staying
        // GONE shows that nothing was sent.
        TestServer.type(activity, R.id.edit_text_email, "ana.foodtrack.test");
        TestServer.type(activity, R.id.edit_text_senha, "segredo1");
        click(activity, R.id.email_sign_in_button_twitter);
        assertEquals(string(R.string.error_email_invalido), ((EditText) activity.findViewById(R.id.edit_text_email)).getError());
        assertEquals(View.GONE, activity.findViewById(R.id.login_progress).getVisibility());
    }

    @Test
    public void loginShowsTheServersRefusals() throws Exception {
        String email = TestServer.createUser();
        MainActivity activity = open();
        click(activity, R.id.email_sign_in_button);
        // A freshly made address that the server does not know gets error_email_inexistente; a
        // known address with a wrong password gets error_senha_incorreta. Neither attempt sets
        // "0001".
        TestServer.type(activity, R.id.edit_text_email, TestServer.newEmail());
        TestServer.type(activity, R.id.edit_text_senha, "segredo1");
        click(activity, R.id.email_sign_in_button_twitter);
        waitForToast(R.string.error_email_inexistente);
        TestServer.type(activity, R.id.edit_text_email, email);
        TestServer.type(activity, R.id.edit_text_senha, "errada");
        click(activity, R.id.email_sign_in_button_twitter);
        waitForToast(R.string.error_senha_incorreta);
        assertFalse(TestServer.preferences().getBoolean("0001", false));
    }

    @Test
    public void loginStoresTheUserAndOpensTheMap() throws Exception {
        String email = TestServer.createUser();
        MainActivity activity = open();
        click(activity, R.id.email_sign_in_button);
        TestServer.type(activity, R.id.edit_text_email, email);
        TestServer.type(activity, R.id.edit_text_senha, "segredo1");
        // A correct login stores the server's answer field by field. When the server has no phone
        // number, key "0105" holds the text "null", not an empty string. Key "0102" holds a
        // 36-character value, and "0202" holds a picture path ending in /pictures/user.png.
        click(activity, R.id.email_sign_in_button_twitter);
        TestServer.waitFor(() -> TestServer.preferences().getBoolean("0001", false));
        assertEquals(email, TestServer.preferences().getString("0103", ""));
        assertEquals("Caio Lima", TestServer.preferences().getString("0104", ""));
        assertEquals("null", TestServer.preferences().getString("0105", ""));
        assertEquals(36, TestServer.preferences().getString("0102", "").length());
        assertTrue(TestServer.preferences().getString("0202", "").endsWith("/pictures/user.png"));
        assertEquals(MapaActivity_.class.getName(), startedActivity(activity));
    }

    @Test
    public void signUpRequiresItsFieldsAndRefusesAnEmailInUse() throws Exception {
        String email = TestServer.createUser();
        MainActivity activity = open();
        click(activity, R.id.email_sign_up_button);
        // Sending the empty sign-up form flags its three required fields. A second attempt with an
        // address already used by createUser is refused by the server, and no screen is started.
        click(activity, R.id.email_sign_up_button_twitter);
        assertEquals(string(R.string.error_nome_requerido), ((EditText) activity.findViewById(R.id.edit_text_nome_cadastro)).getError());
        assertEquals(string(R.string.error_email_requerido), ((EditText) activity.findViewById(R.id.edit_text_email_cadastro)).getError());
        assertEquals(string(R.string.error_senha_requerida), ((EditText) activity.findViewById(R.id.edit_text_senha_cadastro)).getError());
        TestServer.type(activity, R.id.edit_text_nome_cadastro, "Caio");
        TestServer.type(activity, R.id.edit_text_email_cadastro, email);
        TestServer.type(activity, R.id.edit_text_senha_cadastro, "outra");
        click(activity, R.id.email_sign_up_button_twitter);
        waitForToast(R.string.error_email_em_uso);
        assertNull(startedActivity(activity));
    }

    @Test
    public void signUpFormatsThePhoneTakesTheBirthDateAndOpensTheMap() throws Exception {
        MainActivity activity = open();
        click(activity, R.id.email_sign_up_button);
        TestServer.type(activity, R.id.edit_text_nome_cadastro, "Duda Reis");
        TestServer.type(activity, R.id.edit_text_email_cadastro, TestServer.newEmail());
        TestServer.type(activity, R.id.edit_text_senha_cadastro, "segredo1");
        EditText phone = (EditText) activity.findViewById(R.id.edit_text_telefone_cadastro);
        // The phone number is formatted when focus leaves the field: "11987654321" becomes "11
        // 98765-4321". Moving focus to the birth-date field also opens the date picker.
        phone.requestFocus();
        phone.setText("11987654321");
        activity.findViewById(R.id.edit_text_nascimento_cadastro).requestFocus();
        assertEquals("11 98765-4321", phone.getText().toString());
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March. The field then shows "15/03/1990",
        // and "1990-03-15" is what gets stored.
        picker.updateDate(1990, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText birthDate = (EditText) activity.findViewById(R.id.edit_text_nascimento_cadastro);
        TestServer.waitFor(() -> birthDate.getText().toString().equals("15/03/1990"));
        click(activity, R.id.email_sign_up_button_twitter);
        TestServer.waitFor(() -> TestServer.preferences().getBoolean("0001", false));
        assertEquals("11 98765-4321", TestServer.preferences().getString("0105", ""));
        assertEquals("1990-03-15", TestServer.preferences().getString("0106", ""));
        assertEquals(MapaActivity_.class.getName(), startedActivity(activity));
    }

    @Test
    public void facebookSignUpAndLoginSendTheProfile() throws Exception {
        String email = TestServer.newEmail();
        // Signs in a Facebook profile whose birth date is "07/25/1992". The sign-up button sends
        // it, and the date is stored as "1992-07-25" along with the name and the gender.
        Session.signIn(new GraphUser(email, "Bia Costa", "https://facebook.example/bia", "07/25/1992", email, "female"));
        MainActivity activity = open();
        click(activity, R.id.email_sign_in_button_facebook2);
        TestServer.waitFor(() -> TestServer.preferences().getBoolean("0001", false));
        assertEquals("Bia Costa", TestServer.preferences().getString("0104", ""));
        assertEquals("1992-07-25", TestServer.preferences().getString("0106", ""));
        assertEquals("female", TestServer.preferences().getString("0107", ""));
        // Clears the stored login so the next steps must log in again from scratch.
        TestServer.preferences().edit().clear().commit();
        activity = open();
        click(activity, R.id.email_sign_in_button);
        TestServer.type(activity, R.id.edit_text_email, email);
        // An account made through Facebook does not accept its own address as a password, but the
        // Facebook button logs it in.
        TestServer.type(activity, R.id.edit_text_senha, email);
        click(activity, R.id.email_sign_in_button_twitter);
        waitForToast(R.string.error_senha_incorreta);
        click(activity, R.id.email_sign_in_button_facebook);
        TestServer.waitFor(() -> TestServer.preferences().getBoolean("0001", false));
        assertEquals(email, TestServer.preferences().getString("0103", ""));
        assertEquals(MapaActivity_.class.getName(), startedActivity(activity));
        TestServer.preferences().edit().clear().commit();
        // A profile whose fifth field is null must still finish the Facebook login.
        Session.signIn(new GraphUser(email, "Bia Costa", "https://facebook.example/bia", "07/25/1992", null, "female"));
        click(open(), R.id.email_sign_in_button_facebook);
        TestServer.waitFor(() -> TestServer.preferences().getBoolean("0001", false));
    }

    @Test
    public void aPlayServicesResultWithoutAFacebookLoginIsTaken() {
        // Clears Facebook's active session, then passes request code 9000 with RESULT_OK and no
        // data. The test passes as long as this does not throw.
        ReflectionHelpers.setStaticField(Session.class, "activeSession", null);
        open().onActivityResult(9000, Activity.RESULT_OK, null);
    }

    @Test
    public void theBirthDatePickerOutlivesARotation() throws Exception {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        // Opens the sign-up form directly, then focuses the birth-date field to bring up the
        // picker before rotating.
        controller.get().cadastrar();
        controller.get().findViewById(R.id.edit_text_nascimento_cadastro).requestFocus();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        controller.recreate();
        // After the recreate the picker must be showing again. Its positive button must still fill
        // the new activity's birth-date field.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText birthDate = (EditText) controller.get().findViewById(R.id.edit_text_nascimento_cadastro);
        TestServer.waitFor(() -> birthDate.getText().toString().equals("15/03/1990"));
    }

    @Test
    public void facebookWithoutAnAccountSendsNothing() throws Exception {
        MainActivity activity = open();
        // With no Facebook user signed in, the button sends nothing: the progress view stays GONE
        // and no screen starts.
        click(activity, R.id.email_sign_in_button_facebook);
        TestServer.waitFor(() -> true);
        assertEquals(View.GONE, activity.findViewById(R.id.login_progress).getVisibility());
        assertNull(startedActivity(activity));
    }

    @Test
    public void recuperarSenhaOpensThePasswordPage() {
        MainActivity activity = open();
        click(activity, R.id.recuperar_senha);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Password recovery opens a separate web-view screen, which loads the server's
        // new-password page.
        assertEquals(RecuperarSenhaWebViewActivity_.class.getName(), started.getComponent().getClassName());
        RecuperarSenhaWebViewActivity page = Robolectric.buildActivity(RecuperarSenhaWebViewActivity_.class, started).setup().get();
        assertEquals("https://server.example/users/password/new",
                shadowOf((WebView) page.findViewById(R.id.webViewRecuperarSenha)).getLastLoadedUrl());
    }

    @Test
    public void loggedInUserGoesStraightToTheMap() {
        // With "0001" already true, the entry screen starts the map and finishes itself without
        // showing any form.
        TestServer.preferences().edit().putBoolean("0001", true).commit();
        MainActivity activity = open();
        assertEquals(MapaActivity_.class.getName(), startedActivity(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startStoresTheGcmRegistrationId() throws Exception {
        open();
        // Opening the screen stores a registration id. The id starts with the app's package name
        // and a colon.
        TestServer.waitFor(() -> TestServer.preferences().getString("registration_id", "").startsWith("br.com.talrolor.foodtrack:"));
    }
}
