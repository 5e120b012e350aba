/*
 * Drives the profile screen under Robolectric against the test server, with a new user signed up
 * before each test. Tests open the screen through open(), read and fill it through field() and
 * save(), then use TestServer.waitFor until the toast, the preferences or the images that the
 * asynchronous work leaves behind appear. The preferences under the numbered keys are both what
 * the screen shows on opening and where the result of a save ends up. The photo tests register
 * DeviceMedia as the media provider and write a half-black photo, which assertPhotoShown checks.
 */
package br.com.talrolor.foodtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Native graphics mode gives bitmaps real pixels, which assertPhotoShown reads; the geocoder
 * shadow makes every address lookup answer the same Paulista address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestServer.DeviceGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerfilActivityTest {

    /**
     * Set by setUp to the address of this test's user, which the screen must show.
     */
    private String email;

    /** The device's media provider: its scanner files a photo under the photo's own path; its gallery holds one photo. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Read by query, so it has to point at a photo before any query reaches the provider.
         */
        static File gallery;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {gallery.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The login screen stores the new account in the preferences, so each test starts signed
        // in as a user of its own.
        email = TestServer.signUp();
    }

    static PerfilActivity open() {
        return Robolectric.buildActivity(PerfilActivity_.class).setup().get();
    }

    static EditText field(PerfilActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    static Bitmap picture(PerfilActivity activity, int id) {
        // Throws ClassCastException or NullPointerException while the ImageView holds no
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Editar, the given phone, birth date and gender (as stored), Salvar. */
    static void save(PerfilActivity activity, String phone, String birthDate) {
        // Editar comes first because the fields stay disabled until it is clicked.
        activity.findViewById(R.id.button_perfil_editar).performClick();
        field(activity, R.id.edit_text_telefone_edicao).requestFocus();
        field(activity, R.id.edit_text_telefone_edicao).setText(phone);
        // The birth date is typed without focusing its field, since focusing it opens the date
        // picker; gender is left as the preferences hold it.
        field(activity, R.id.edit_text_nascimento_edicao).setText(birthDate);
        activity.findViewById(R.id.button_perfil_salvar).performClick();
    }

    @Test
    public void showsTheStoredUserAndItsPictures() throws Exception {
        PerfilActivity activity = open();
        assertEquals("Ana Souza", MapaActivityTest.text(activity, R.id.text_nome));
        assertEquals(email, MapaActivityTest.text(activity, R.id.text_email));
        assertEquals(activity.getString(R.string.error_dado_nao_informado), field(activity, R.id.edit_text_telefone_edicao).getHint());
        // Keys 0105, 0106 and 0107 hold phone, birth date as yyyy-MM-dd and gender as male or
        // female; the screen reads them on opening, hence the second open().
        TestServer.preferences().edit().putString("0105", "11 98765-4321").putString("0106", "1990-03-15")
                .putString("0107", "male").commit();
        activity = open();
        assertEquals("11 98765-4321", field(activity, R.id.edit_text_telefone_edicao).getText().toString());
        // The stored 1990-03-15 is shown as 15/03/1990, and the stored male as Masculino.
        assertEquals("15/03/1990", field(activity, R.id.edit_text_nascimento_edicao).getText().toString());
        assertEquals("Masculino", field(activity, R.id.edit_text_genero_edicao).getText().toString());
        // A final copy for the lambda, as activity was reassigned.
        PerfilActivity shown = activity;
        TestServer.waitFor(() -> ((ImageView) shown.findViewById(R.id.img_perfil)).getDrawable() != null
                && ((ImageView) shown.findViewById(R.id.img_background)).getDrawable() != null);
    }

    @Test
    public void savingSendsTheFieldsAndStoresTheAnswer() throws Exception {
        TestServer.preferences().edit().putString("0107", "female").commit();
        PerfilActivity activity = open();
        assertFalse(field(activity, R.id.edit_text_telefone_edicao).isEnabled());
        // The typed 11987654321 and 15/03/1990 must come back stored as 11 98765-4321 and
        // 1990-03-15.
        save(activity, "11987654321", "15/03/1990");
        // The click itself hides Salvar, before any looper idling lets the answer arrive.
        assertEquals(View.GONE, activity.findViewById(R.id.button_perfil_salvar).getVisibility());
        TestServer.waitFor(() -> activity.getString(R.string.info_perfil_atualizado).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11 98765-4321", TestServer.preferences().getString("0105", ""));
        assertEquals("1990-03-15", TestServer.preferences().getString("0106", ""));
        assertEquals("female", TestServer.preferences().getString("0107", ""));
    }

    @Test
    public void aRefusedSaveShowsAnError() throws Exception {
        TestServer.preferences().edit().putString("0107", "female").commit();
        PerfilActivity activity = open();
        save(activity, "", "31/02/1990");
        TestServer.waitFor(() -> activity.getString(R.string.error_problema_edicao).equals(ShadowToast.getTextOfLatestToast()));
        // The birth date key then holds the text null, not the refused date in either form.
        assertEquals("null", TestServer.preferences().getString("0106", ""));
    }

    @Test
    public void pickersFillTheBirthDateAndTheGender() throws Exception {
        PerfilActivity activity = open();
        activity.findViewById(R.id.button_perfil_editar).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_perfil_salvar).getVisibility());
        field(activity, R.id.edit_text_nascimento_edicao).requestFocus();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 11 is December: 1985, 11, 5 shows as 05/12/1985.
        picker.updateDate(1985, 11, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> field(activity, R.id.edit_text_nascimento_edicao).getText().toString().equals("05/12/1985"));
        field(activity, R.id.edit_text_genero_edicao).requestFocus();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Masculino", field(activity, R.id.edit_text_genero_edicao).getText().toString());
        // Salvar is clicked without save(), so the phone field keeps what it had.
        activity.findViewById(R.id.button_perfil_salvar).performClick();
        TestServer.waitFor(() -> "1985-12-05".equals(TestServer.preferences().getString("0106", "")));
        assertEquals("male", TestServer.preferences().getString("0107", ""));
    }

    @Test
    public void theGenderDialogOutlivesARotation() throws Exception {
        ActivityController<PerfilActivity_> controller = Robolectric.buildActivity(PerfilActivity_.class).setup();
        controller.get().findViewById(R.id.button_perfil_editar).performClick();
        field(controller.get(), R.id.edit_text_genero_edicao).requestFocus();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // recreate saves the state, destroys the activity with its dialog and builds a new one
        // from that state; a showing gender dialog must follow, and its choice must fill the new
        // instance that controller.get() now returns.
        controller.recreate();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Masculino", field(controller.get(), R.id.edit_text_genero_edicao).getText().toString());
    }

    /** A photo, black on its left half and white on its right. */
    static void writePhoto(File file) throws Exception {
        BufferedImage photo = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                photo.setRGB(x, y, x < 32 ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
            }
        }
        ImageIO.write(photo, "jpg", file);
    }

    /** The profile picture shows the photo, and the background a blurred copy of it. */
    static void assertPhotoShown(PerfilActivity activity) {
        // The 64-pixel photo comes out 32 pixels wide in the profile picture.
        assertEquals(32, picture(activity, R.id.img_perfil).getWidth());
        Bitmap background = picture(activity, R.id.img_background);
        // The lowest byte of the ARGB pixel is blue; pure black 0x00 or white 0xff fails the
        // range, a blurred grey such as 0x80 passes.
        int edge = background.getPixel(16, 16) & 0xff;
        assertTrue("blurred edge " + edge, edge > 0x20 && edge < 0xe0);
        assertNotEquals(picture(activity, R.id.img_perfil).getPixel(16, 16), background.getPixel(16, 16));
    }

    @Test
    public void aCameraPhotoShowsAndTheNextSaveUploadsIt() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        TestServer.preferences().edit().putString("0107", "female").commit();
        PerfilActivity activity = open();
        // The first background picture must have loaded before the photo is picked.
        TestServer.waitFor(() -> ((ImageView) activity.findViewById(R.id.img_background)).getDrawable() != null);
        activity.findViewById(R.id.img_perfil).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The app names the file the camera must write; the test writes the photo there, as a
        // camera app would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(new File(output.getPath()));
        // A camera that wrote to EXTRA_OUTPUT returns no data Intent, hence null.
        shadowOf(activity).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        assertPhotoShown(activity);
        save(activity, "", "");
        // The save after a new photo sends it too; the preferences then hold a picture path ending
        // in /picture.jpg.
        TestServer.waitFor(() -> TestServer.preferences().getString("0201", "").endsWith("/picture.jpg"));
    }

    @Test
    public void aGalleryPhotoShows() throws Exception {
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        DeviceMedia.gallery = File.createTempFile("gallery", ".jpg");
        writePhoto(DeviceMedia.gallery);
        PerfilActivity activity = open();
        TestServer.waitFor(() -> ((ImageView) activity.findViewById(R.id.img_background)).getDrawable() != null);
        activity.findViewById(R.id.img_perfil).performClick();
        // Item 1 of the picture dialog is the gallery, item 0 the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertPhotoShown(activity);
    }

    @Test
    public void logoutClearsTheUserOpensTheLoginAndClosesTheMap() {
        // Created only, which is enough for the map to exist and be finished by the logout.
        MapaActivity map = Robolectric.buildActivity(MapaActivity_.class).create().get();
        PerfilActivity activity = open();
        activity.findViewById(R.id.button_app_logout).performClick();
        // With true as the default, false proves logout wrote the flag rather than removing it;
        // the "-" defaults below likewise show 0102 and 0103 set to empty strings.
        assertFalse(TestServer.preferences().getBoolean("0001", true));
        assertEquals("", TestServer.preferences().getString("0102", "-"));
        assertEquals("", TestServer.preferences().getString("0103", "-"));
        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(map.isFinishing());
    }

    @Test
    public void fecharClosesTheProfile() {
        PerfilActivity activity = open();
        activity.findViewById(R.id.button_fechar_perfil).performClick();
        assertTrue(activity.isFinishing());
    }
}
