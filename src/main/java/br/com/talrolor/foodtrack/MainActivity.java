/*
 * Runs the entry screen: a looping background video behind an intro pager, then either an email
 * login form or a signup form, plus Facebook login and signup. Each path validates input, checks
 * the network and runs a background task that POSTs form fields to the user API. A successful
 * reply fills usuarioRetorno, which onPostExecute saves into private SharedPreferences before
 * opening the map screen and finishing this activity. onStart reads the saved USER_LOGGED flag, so
 * a returning user skips this screen. onCreate also checks Google Play Services and reuses or
 * requests a GCM registration id, while the video is sized by reading the asset's dimensions first
 * and scaling the TextureView once the frame is measured.
 */
package br.com.talrolor.foodtrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import br.com.talrolor.foodtrack.adapter.InfoIntroFragmentAdapter;
import br.com.talrolor.foodtrack.model.Usuario;
import br.com.talrolor.foodtrack.server.jsonparser.UsuarioJSon;
import br.com.talrolor.foodtrack.util.CheckConnectionsUtils;
import br.com.talrolor.foodtrack.util.MessageUtils;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velvadex.server.connection.apache.ApacheHttpClient;
import com.velvadex.server.connection.apache.ResponseObject;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

import static br.com.talrolor.foodtrack.util.ConstantsUtils.SharedPreferences.*;

/**
 * Tela de Login/Cadastro FoodTrack
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends FragmentActivity implements TextureView.SurfaceTextureListener {

    //TAGS & CONSTANTES - GCM
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Sender id handed to GoogleCloudMessaging.register in registerInBackground, which runs only
     * when no stored registration id is valid for the current app version.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    //TRATAMENTO DE ERRO
    private static final Integer RESPONSE_STATUS_201 = 201;
    /**
     * Boxed Integers compared with equals against getCodeStatus(); login checks 401, 404 and 422,
     * signup checks 201, 422 and 500.
     */
    private static final Integer RESPONSE_STATUS_401 = 401;
    private static final Integer RESPONSE_STATUS_404 = 404;
    private static final Integer RESPONSE_STATUS_422 = 422;
    private static final Integer RESPONSE_STATUS_500 = 500;
    //VARIAVEIS
    private List<String> facebookPermissions = new ArrayList<String>();
    /**
     * True while the intro view is showing. The fade-out listener sets it false and the back key
     * handler sets it true again, and this decides whether back closes a form or leaves the
     * activity.
     */
    private Boolean loginIntroEnabled = true;
    private Animation fadeOut, fadeIn;
    /**
     * Set by the two Facebook buttons just before the session opens, and read later in the Graph
     * callback to choose between the signup task and the login task.
     */
    private Boolean cadastroComFacebook = false;
    /**
     * Written by either background task on its worker thread and read in onPostExecute on the UI
     * thread; non-null there is the only signal of success, whatever message string the task
     * returned.
     */
    private Usuario usuarioRetorno = null;
    /**
     * Opened in onCreate, so onStart and every preference helper can rely on it being set.
     */
    private SharedPreferences settingsPref;
    //GCM
    GoogleCloudMessaging gcm;
    /**
     * Filled from preferences by retrieveRegistrationID, or overwritten by the background
     * registration when that succeeds.
     */
    String registrationId;
    //ADAPTER
    InfoIntroFragmentAdapter mAdapter;
    //VIEWS
    @ViewById(R.id.edit_text_nascimento_cadastro)
    EditText mCadastroDataNascimento;
    @ViewById(R.id.edit_text_email_cadastro)
    EditText mCadastroEmail;
    @ViewById(R.id.cadastro_form)
    View mCadastroForm;
    @ViewById(R.id.edit_text_nome_cadastro)
    EditText mCadastroNome;
    @ViewById(R.id.edit_text_senha_cadastro)
    EditText mCadastroSenha;
    @ViewById(R.id.edit_text_telefone_cadastro)
    EditText mCadastroTelefone;
    @ViewById(R.id.indicator)
    CirclePageIndicator mIndicator;
    @ViewById(R.id.edit_text_email)
    EditText mLoginEmail;
    @ViewById(R.id.login_form)
    View mLoginForm;
    @ViewById(R.id.login_intro)
    View mLoginIntro;
    @ViewById(R.id.edit_text_senha)
    EditText mLoginSenha;
    @ViewById(R.id.pager)
    ViewPager mPager;
    @ViewById(R.id.login_progress)
    LinearLayout mProgressLayout;
    @ViewById(R.id.textureView)
    TextureView mTextureView;
    /**
     * Bound to the same view id as mLoginIntro, so the intro that fades out is also the frame
     * whose measured size drives the video scaling.
     */
    @ViewById(R.id.login_intro)
    FrameLayout mVideoFrameLayout;


    @AfterViews
    void afterViews() {
        //VIDEO BACKGROUND
        mTextureView.setSurfaceTextureListener(this);
        // Must run before the pre-draw listener fires, because updateTextureViewSize divides by
        // the video dimensions this reads.
        calculateVideoSize();
        final ViewTreeObserver vto = mVideoFrameLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Once is enough: the new layout params ask for another layout, and so for another
                // pre-draw, without end.
                mVideoFrameLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                updateTextureViewSize(mVideoFrameLayout.getMeasuredWidth(),
                        mVideoFrameLayout.getMeasuredHeight());
                return true;
            }
        });
        //CAMPOS SENHA
        mLoginSenha.setTypeface(Typeface.SANS_SERIF);
        mCadastroSenha.setTypeface(Typeface.SANS_SERIF);
        //DATE PICKER NO CAMPO DATA DE NASCIMENTO
        mCadastroDataNascimento.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focused) {

                // Opening only on focus gain means the picker shows each time the field is
                // entered; the chosen date is written back by
                // NascimentoDatePickerFragment.onDateSet.
                if (focused) {
                    DialogFragment newFragment = new NascimentoDatePickerFragment();
                    newFragment.show(getFragmentManager(), "Data Nascimento");
                }
            }
        });
        //ADICIONA MASCARA TELEFONE AO DESFOCAR DE EDITTEXT
        mCadastroTelefone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    // Reformats on focus loss; for example, eight typed digits 12345678 become
                    // 1234-5678. See formatarTelefone for the other lengths.
                    mCadastroTelefone.setText(formatarTelefone(mCadastroTelefone.getText().toString()));
                }
            }
        });
        //ANIMATION
        fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // Both animations are shared by entrar and cadastrar, which is why each of those methods
        // replaces the fadeOut listener before starting it.
        fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        //VIEW PAGER
        mAdapter = new InfoIntroFragmentAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        // The indicator follows mPager's pages, and snap makes it jump between dots instead of
        // sliding along with the scroll.
        mIndicator.setViewPager(mPager);
        mIndicator.setSnap(true);
    }

    /**
     * Opens settingsPref before anything reads it; onStart, which runs next, depends on it. When
     * Play Services is available, a stored registration id is reused or a new one is requested in
     * the background; otherwise checkPlayServices has already shown its error dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle("");
        super.onCreate(savedInstanceState);
        if (getActionBar() != null)
            getActionBar().hide();
        //PREFERENCIAS DO USUARIO
        settingsPref = getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        //PERMISSOES API FACEBOOK
        facebookPermissions.add("email");
        // Together with email, this permission lets the Graph user read in onSessionStateChange
        // carry the email property and a value for getBirthday.
        facebookPermissions.add("user_birthday");
        //GCM API
        if(checkPlayServices())
            retrieveRegistrationID();
    }

    @Override
    protected void onStart() {
        // setarPreferenciasUsuario stores USER_LOGGED as true after a successful login or signup.
        // With that flag set, the map screen opens and this activity finishes before the login UI
        // is used.
        if (settingsPref.getBoolean(USER_LOGGED, false)) {
            callMapIntent();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, so the Play Services error dialog reappears if the user
        // came back without resolving it; the boolean result is ignored here.
        checkPlayServices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player exists only once onSurfaceTextureAvailable has run, so it may still be null
        // at this point.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the active Facebook session, which completes a login
        // started by openActiveSession. Only a successful return from the Play Services resolution
        // dialog, whose request code checkPlayServices used, also retries GCM registration first.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case CONNECTION_FAILURE_RESOLUTION_REQUEST:
                        retrieveRegistrationID();
                        if (Session.getActiveSession() != null)
                            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
                        return;
                    default:
                        if (Session.getActiveSession() != null)
                            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
                        return;
                }
            default:
                if (Session.getActiveSession() != null)
                    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Fades the intro out and the login form in. The intro is marked disabled only when the fade
     * ends, so a back press during the animation still sees loginIntroEnabled as true.
     */
    @Click(R.id.email_sign_in_button)
    public void entrar() {

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mLoginIntro.setEnabled(false);
                loginIntroEnabled = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mLoginIntro.startAnimation(fadeOut);

        mLoginForm.setVisibility(View.VISIBLE);

        mLoginForm.startAnimation(fadeIn);
    }

    /**
     * Same transition as entrar, but reveals the signup form. The listener is set again here
     * because fadeOut is shared and keeps whichever listener was set last.
     */
    @Click(R.id.email_sign_up_button)
    public void cadastrar() {

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mLoginIntro.setEnabled(false);
                loginIntroEnabled = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mLoginIntro.startAnimation(fadeOut);

        mCadastroForm.setVisibility(View.VISIBLE);

        mCadastroForm.startAnimation(fadeIn);
    }

    /**
     * Validates before any network call. Password is checked before email, so when both are wrong
     * the focus ends on the email field, the last one assigned. The task gets three arguments, and
     * the empty third one marks a non-Facebook login.
     */
    @Click(R.id.email_sign_in_button_twitter)
    public void loginApp() {

        View focusView = null;
        boolean cancel = false;

        mLoginEmail.setError(null);
        mLoginSenha.setError(null);

        String email = mLoginEmail.getText().toString();
        String senha = mLoginSenha.getText().toString();

        if (TextUtils.isEmpty(senha)) {
            mLoginSenha.setError(getString(R.string.error_senha_requerida));
            focusView = mLoginSenha;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            mLoginEmail.setError(getString(R.string.error_email_requerido));
            focusView = mLoginEmail;
            cancel = true;
        } else if (!email.contains("@")) {
            mLoginEmail.setError(getString(R.string.error_email_invalido));
            focusView = mLoginEmail;
            cancel = true;
        }

        if (cancel) {
            // focusView is non-null here because every branch that sets cancel also sets it.
            focusView.requestFocus();
        } else {

            //ESCONDER TECLADO
            hideKeyboard();

            //CHECAR CONEXAO COM A REDE
            if (conexaoAtiva()) new TaskUsuarioLogin().execute(email, senha, "");
        }
    }

    /**
     * Name, email and password are required; phone and birthdate are sent as typed. Checks run
     * password, then email, then name, so focus lands on the last failing field in that order, for
     * example on name when both name and email are empty. The sixth argument is empty, which
     * TaskUsuarioCadastro reads as a non-Facebook signup.
     */
    @Click(R.id.email_sign_up_button_twitter)
    public void cadastroApp() {

        View focusView = null;
        boolean cancel = false;

        mCadastroNome.setError(null);
        mCadastroEmail.setError(null);
        mCadastroSenha.setError(null);

        String nome = mCadastroNome.getText().toString();
        String email = mCadastroEmail.getText().toString();
        String senha = mCadastroSenha.getText().toString();
        String telefone = mCadastroTelefone.getText().toString();
        String nascimento = mCadastroDataNascimento.getText().toString();

        if (TextUtils.isEmpty(senha)) {
            mCadastroSenha.setError(getString(R.string.error_senha_requerida));
            focusView = mCadastroSenha;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            mCadastroEmail.setError(getString(R.string.error_email_requerido));
            focusView = mCadastroEmail;
            cancel = true;
        } else if (!email.contains("@")) {
            mCadastroEmail.setError(getString(R.string.error_email_invalido));
            focusView = mCadastroEmail;
            cancel = true;
        }

        if (TextUtils.isEmpty(nome)) {
            mCadastroNome.setError(getString(R.string.error_nome_requerido));
            focusView = mCadastroNome;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {

            //ESCONDER TECLADO
            hideKeyboard();

            //CHECAR CONEXAO COM A REDE
            if (conexaoAtiva())
                new TaskUsuarioCadastro().execute(nome, email, senha, telefone, nascimento, "");
        }
    }

    @Click(R.id.recuperar_senha)
    void recuperarSenha() {
        startActivity(new Intent(this, RecuperarSenhaWebViewActivity_.class));
    }

    /**
     * Opens or reuses the Facebook session with the email and birthday permissions. The callback
     * then fires on state changes, and onSessionStateChange sends the login task.
     */
    @Click(R.id.email_sign_in_button_facebook)
    public void loginFacebook() {

        cadastroComFacebook = false;

        //CHECAR CONEXAO COM A REDE DO DISPOSITIVO E LOGAR PELA API DO FACEBOOK
        if (conexaoAtiva()) Session.openActiveSession(this, true, facebookPermissions, callback);
    }

    /**
     * Same session flow as loginFacebook, but the flag makes onSessionStateChange send the signup
     * task instead.
     */
    @Click(R.id.email_sign_in_button_facebook2)
    public void cadastroFacebook() {

        cadastroComFacebook = true;

        //CHECAR CONEXAO COM A REDE DO DISPOSITIVO E LOGAR PELA API DO FACEBOOK
        if (conexaoAtiva()) Session.openActiveSession(this, true, facebookPermissions, callback);
    }

    /**
     * One callback serves both Facebook buttons; onSessionStateChange decides what to do from the
     * session state and the cadastroComFacebook flag.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Only opened sessions query the Graph me endpoint; closed or failed states are ignored
        // here, and the request completes asynchronously.
        if (state.isOpened()) {
            Request.newMeRequest(session, new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser user, Response response) {

                    if (user != null) {

                        // Signup arguments keep the form signup's layout: indexes 0 to 4 are empty
                        // and the Facebook id is at 5. Then come the name, email, profile link, a
                        // picture URL built from the id, an empty cover URL, gender and the
                        // birthday in MM/dd/yyyy.
                        if (cadastroComFacebook) {
                            new TaskUsuarioCadastro().execute(
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    user.getId(),
                                    user.getName(),
                                    (String) user.getProperty("email"),
                                    user.getLink(),
                                    "https://graph.facebook.com/" + user.getId() + "/picture?type=large",
                                    "",
                                    user.getProperty("gender").toString(),
                                    user.getBirthday());
                        } else {
                            // Login arguments: an empty email and password at 0 and 1 and the
                            // Facebook id at 2. Then come the name, email, profile link, picture
                            // URL, empty cover URL, gender and birthday, matching the indexes
                            // TaskUsuarioLogin reads.
                            new TaskUsuarioLogin().execute(
                                    "",
                                    "",
                                    user.getId(),
                                    user.getName(),
                                    (String) user.getProperty("email"),
                                    user.getLink(),
                                    "https://graph.facebook.com/" + user.getId() + "/picture?type=large",
                                    "",
                                    user.getProperty("gender").toString(),
                                    user.getBirthday());
                        }
                    }
                }

            }).executeAsync();
        }
    }

    /**
     * Shows or hides the progress overlay; both tasks turn it on in onPreExecute and off in
     * onPostExecute.
     */
    private void showLoginProgress(Boolean isActive) {
        if (isActive) {
            mProgressLayout.setVisibility(View.VISIBLE);
        } else {
            mProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Persists the user returned by the API so that onStart can skip this screen next time. It
     * must only be called when usuarioRetorno is non-null, and commit writes synchronously.
     */
    @SuppressLint("CommitPrefEdits")
    private void setarPreferenciasUsuario() {
        //SETAR PREFERENCIAS USUARIO
        SharedPreferences.Editor editor = settingsPref.edit();
        editor.putBoolean(USER_LOGGED, true);
        editor.putString(USER_TOKEN, usuarioRetorno.getToken());
        editor.putString(USER_EMAIL, usuarioRetorno.getEmail());
        editor.putString(USER_NOME, usuarioRetorno.getNome());
        editor.putString(USER_TELEFONE, usuarioRetorno.getTelefone());
        editor.putString(USER_NASCIMENTO, usuarioRetorno.getDataNascimento());
        editor.putString(USER_SEXO, usuarioRetorno.getGenero());
        //FOTO DE PERFIL USUARIO
        if (usuarioRetorno.getPictureUrl().startsWith("http")) {
            editor.putString(USER_PICTURE, usuarioRetorno.getPictureUrl());
            editor.putString(USER_PICTURE_SMALL, usuarioRetorno.getSmallPictureUrl());
            editor.putString(USER_PICTURE_THUMB, usuarioRetorno.getThumbPictureUrl());
        } else {
            editor.putString(USER_PICTURE, "http://api.example/" + usuarioRetorno.getPictureUrl());
            editor.putString(USER_PICTURE_SMALL, "http://api.example/" + usuarioRetorno.getSmallPictureUrl());
            editor.putString(USER_PICTURE_THUMB, "http://api.example/" + usuarioRetorno.getThumbPictureUrl());
        }
        editor.commit();
    }

    /**
     * Reuses a stored id when it is valid. An empty result, meaning none is stored or it was
     * stored under another app version, starts registration in the background.
     */
    private void retrieveRegistrationID() {

        registrationId = getGCMRegistrationId(this);
        if (registrationId.isEmpty()) registerInBackground();
    }

    private String getGCMRegistrationId(Context context) {

        String registrationId = settingsPref.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) return "";

        // Compares the app version saved with the id (0 when none was saved) to the current one
        // from MessageUtils. On a mismatch the id counts as absent and the empty string is
        // returned.
        int registeredVersion = settingsPref.getInt(PROPERTY_APP_VERSION, 0);
        int currentVersion = MessageUtils.getAppVersion(context);
        if (registeredVersion != currentVersion) return "";
        return registrationId;
    }

    /**
     * Registers on a worker thread because GoogleCloudMessaging.register blocks on the network. On
     * success the new id is stored in the field and in preferences; an IOException leaves both
     * unchanged, and the returned message is not read by anything.
     */
    private void registerInBackground() {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // The GCM instance is created lazily on the first registration attempt and
                    // kept in the field.
                    if (gcm == null) gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    registrationId = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + registrationId;
                    setarRegistrationId(getApplicationContext(), registrationId);
                } catch (IOException ex) {
                }
                return msg;
            }
        }.execute(null, null, null);
    }

    /**
     * Writes the id under PROPERTY_REG_ID in settingsPref with a synchronous commit.
     */
    private void setarRegistrationId(Context context, String regId) {

        SharedPreferences.Editor editor = settingsPref.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.commit();
    }

    /**
     * Back first closes an open form, sets loginIntroEnabled to true and consumes the event. When
     * the intro is already showing, the case falls through to default and the activity handles
     * back as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!loginIntroEnabled) {

                    mLoginForm.setVisibility(View.GONE);
                    mCadastroForm.setVisibility(View.GONE);
                    loginIntroEnabled = true;

                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Date dialog for the birthdate field, starting on today's date. It writes into the hosting
     * MainActivity's field, so it relies on being attached to that activity.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("ValidFragment")
    public static class NascimentoDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Writes day/month/year with the day unpadded and the month padded; for example, day 5,
         * month index 2 and year 1990 give 5/03/1990.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            ((MainActivity) getActivity()).mCadastroDataNascimento.setText(new StringBuilder().append(day).append("/").append(padValue(month)).append("/").append(year));
        }

        // Converts the zero-based month to a two-digit month number
        private String padValue(int valor) {
            // DatePicker months run from 0 to 11, so valor 8 becomes 09 and valor 9 becomes 10.
            if (valor + 1 >= 10) {
                return String.valueOf(valor + 1);
            } else {
                return "0" + String.valueOf(valor + 1);
            }
        }
    }

    /**
     * Signup task. Its arguments follow either the form layout (name, email, password, phone,
     * birthdate and an empty Facebook id at index 5) or the thirteen-value Facebook layout built
     * in onSessionStateChange.
     */
    class TaskUsuarioCadastro extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so the overlay is visible for
            // the whole request.
            showLoginProgress(true);
        }

        @Override
        protected String doInBackground(String... params) {

            //MAP COM PARAMETROS RESULTANTE DE UM POST
            Map<String, String> userParams = new HashMap<String, String>();
            // A non-empty index 5 marks a Facebook signup, which reads indexes 6 to 12; form
            // signups pass only six arguments and take the else branch.
            if (!params[5].isEmpty()) {
                // Facebook signups have no password of their own, so a random UUID is sent to fill
                // the password field.
                userParams.put("user[password]", UUID.randomUUID().toString());
                userParams.put("user[name]", params[6]);
                userParams.put("user[email]", params[7]);

                userParams.put("user[facebook_profile_attributes][profile_id]", params[5]);
                userParams.put("user[facebook_profile_attributes][url]", params[8]);
                userParams.put("user[facebook_profile_attributes][picture_url]", params[9]);
                userParams.put("user[facebook_profile_attributes][cover_url]", params[10]);
                userParams.put("user[gender]", params[11]);
                // Facebook gives MM/dd/yyyy, and the API receives dd/MM/yyyy, the same order the
                // form's date picker writes.
                userParams.put("user[birthdate]", transformarPadraoData(params[12]));
            } else {
                userParams.put("user[name]", params[0]);
                userParams.put("user[email]", params[1]);
                userParams.put("user[password]", params[2]);
                userParams.put("user[phone]", params[3]);
                userParams.put("user[birthdate]", params[4]);
            }

            try {
                //CHAMADA PARA NOSSA API CADASTRO USUARIO
                String url = "https://api.example/api/v1/users/";
                ResponseObject mResponseObject = ApacheHttpClient.requestPOST(url, userParams);
                // A null response, like any status other than those checked below, falls through
                // to the generic not-done message.
                if (mResponseObject != null) {

                    //TRATAR ERROS / RETORNOS DA API
                    if (mResponseObject.getCodeStatus().equals(RESPONSE_STATUS_422))
                        return getString(R.string.error_email_em_uso);
                    if (mResponseObject.getCodeStatus().equals(RESPONSE_STATUS_500))
                        return getString(R.string.error_problema_cadastro);
                    // Only 201 is parsed into a user. The method still ends on the generic failure
                    // string, but onPostExecute shows the message only when usuarioRetorno is
                    // null.
                    if (mResponseObject.getCodeStatus().equals(RESPONSE_STATUS_201)) {

                        //OBJETO USUARIO
                        usuarioRetorno = UsuarioJSon.readUsuario(mResponseObject.getBody());
                    }
                }
            } catch (IOException e) {
                // Network errors return at once with the connection message; JSON and parse errors
                // fall through to the generic message.
                return getString(R.string.error_problema_conexao);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return getString(R.string.error_cadastro_nao_realizado);
        }

        @Override
        protected void onPostExecute(String mensagem) {
            // Success is judged by usuarioRetorno, not by the message string.
            if (usuarioRetorno != null) {

                setarPreferenciasUsuario();
                callMapIntent();
            } else {
                MessageUtils.showMessage(mensagem, MainActivity.this);
            }
            showLoginProgress(false);
            super.onPostExecute(mensagem);
        }
    }

    /**
     * Login task. Form logins pass an email, a password and an empty Facebook id; Facebook logins
     * pass the ten-value layout built in onSessionStateChange.
     */
    class TaskUsuarioLogin extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoginProgress(true);
        }

        @Override
        protected String doInBackground(String... params) {

            //MAP COM PARAMETROS RESULTANTE DE UM POST
            Map<String, String> userParams = new HashMap<String, String>();
            // A non-empty index 2 marks a Facebook login, which sends the profile data instead of
            // a password.
            if (!params[2].isEmpty()) {

                userParams.put("user[facebook_profile_attributes][profile_id]", params[2]);
                userParams.put("user[name]", params[3]);
                userParams.put("user[email]", params[4]);
                userParams.put("user[facebook_profile_attributes][url]", params[5]);
                userParams.put("user[facebook_profile_attributes][picture_url]", params[6]);
                userParams.put("user[facebook_profile_attributes][cover_url]", params[7]);
                userParams.put("user[gender]", params[8]);
                userParams.put("user[birthdate]", transformarPadraoData(params[9]));
            } else {
                userParams.put("user[email]", params[0]);
                userParams.put("user[password]", params[1]);
            }

            try {
                //CHAMADA PARA NOSSA API LOGIN USUARIO
                String url = "https://api.example/api/v1/users/authenticate/";

                ResponseObject mResponseObject = ApacheHttpClient.requestPOST(url, userParams);
                if (mResponseObject != null) {

                    //TRATAR ERROS / RETORNOS DA API
                    if (mResponseObject.getCodeStatus().equals(RESPONSE_STATUS_401))
                        return getString(R.string.error_senha_incorreta);
                    if (mResponseObject.getCodeStatus().equals(RESPONSE_STATUS_404))
                        return getString(R.string.error_email_inexistente);
                    // Statuses 401, 404 and 422 map to messages. Any other status has its body
                    // parsed as a user, and a JSON or parse failure there returns the login-failed
                    // message.
                    if (mResponseObject.getCodeStatus().equals(RESPONSE_STATUS_422))
                        return getString(R.string.error_login_nao_realizado);
                    else
                        //OBJETO USUARIO
                        usuarioRetorno = UsuarioJSon.readUsuario(mResponseObject.getBody());
                }
            } catch (IOException e) {
                e.printStackTrace();
                return getString(R.string.error_problema_conexao);
            } catch (JSONException e) {
                e.printStackTrace();
                return getString(R.string.error_login_nao_realizado);
            } catch (ParseException e) {
                e.printStackTrace();
                return getString(R.string.error_login_nao_realizado);
            }
            // An empty message on success; onPostExecute ignores it because usuarioRetorno is then
            // set.
            return "";
        }

        @Override
        protected void onPostExecute(String mensagem) {
            if (usuarioRetorno != null) {

                setarPreferenciasUsuario();
                callMapIntent();
            } else {
                MessageUtils.showMessage(mensagem, MainActivity.this);
            }
            // Runs on every outcome, so the overlay hides after a failed attempt too.
            showLoginProgress(false);
            super.onPostExecute(mensagem);
        }
    }

    /**
     * Converts a Facebook birthday from MM/dd/yyyy to dd/MM/yyyy, for example 07/25/1990 to
     * 25/07/1990. A null input or text that does not parse yields the empty string, which is then
     * sent as the birthdate.
     */
    @SuppressLint("SimpleDateFormat")
    private String transformarPadraoData(String data) {
        Date dateFacebookPattern = null;
        if (data != null) {
            SimpleDateFormat facebookFormat = new SimpleDateFormat("MM/dd/yyyy");
            try {
                dateFacebookPattern = facebookFormat.parse(data);
                SimpleDateFormat newFormatBirthdate = new SimpleDateFormat("dd/MM/yyyy");
                return newFormatBirthdate.format(dateFacebookPattern);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Shows the no-connection message and returns false when no network is available. Every login
     * and signup entry point checks this before starting work.
     */
    private Boolean conexaoAtiva() {

        //CHECAR CONEXAO COM A REDE DO DISPOSITIVO
        if (!CheckConnectionsUtils.isNetworkAvailable(this)) {
            MessageUtils.showMessage(getString(R.string.info_sem_conexao), this);
            return false;
        }
        return true;
    }

    /**
     * Finishing after starting the map screen removes this activity from the back stack, so back
     * from the map does not return to login.
     */
    private void callMapIntent() {
        startActivity(new Intent(MainActivity.this, MapaActivity_.class));
        MainActivity.this.finish();
    }

    /**
     * VIDEO BACKGROUND
     */
    private float mVideoWidth;
    private float mVideoHeight;
    /**
     * Created in onSurfaceTextureAvailable and released in onDestroy; it is null before the
     * surface exists and after teardown.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Plays the bundled video into the TextureView once its surface exists. Preparation is
     * asynchronous, so the UI thread does not wait for decoder setup; playback starts in
     * onPrepared and loops. A setup exception is caught and leaves the background without video
     * while the forms keep working.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        Surface s = new Surface(surface);
        try {
            AssetFileDescriptor afd = getAssets().openFd("food_truck.mp4");
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed as soon as setDataSource has taken the file, offset and
            // length.
            afd.close();
            mMediaPlayer.setSurface(s);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepareAsync();

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Reads the video's pixel width and height from its metadata into mVideoWidth and
     * mVideoHeight. On an I/O or number error the fields keep their previous values, which are 0
     * at the start.
     */
    private void calculateVideoSize() {
        MediaMetadataRetriever metaRetriever;
        try {
            AssetFileDescriptor afd = getAssets().openFd("food_truck.mp4");
            metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            metaRetriever.release();
            afd.close();
            mVideoHeight = Float.parseFloat(height);
            mVideoWidth = Float.parseFloat(width);
        } catch (IOException e) {

        } catch (NumberFormatException e) {

        }
    }

    /**
     * Scales the TextureView's content about its center so the video keeps its own aspect ratio
     * over the measured frame and the overflow is cropped. Example: a 1280x720 video in a
     * 1080x1920 frame is wider but shorter than the frame, so the last branch applies. There
     * scaleX = (1920/720)/(1080/1280) ≈ 3.16 and scaleY stays 1, giving content about 3413x1920
     * with the sides cut off.
     */
    private void updateTextureViewSize(int viewWidth, int viewHeight) {
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        if (mVideoWidth > viewWidth && mVideoHeight > viewHeight) {
            scaleX = mVideoWidth / viewWidth;
            scaleY = mVideoHeight / viewHeight;
        } else if (mVideoWidth < viewWidth && mVideoHeight < viewHeight) {
            scaleY = viewWidth / mVideoWidth;
            scaleX = viewHeight / mVideoHeight;
        } else if (viewWidth > mVideoWidth) {
            scaleY = (viewWidth / mVideoWidth) / (viewHeight / mVideoHeight);
        } else if (viewHeight > mVideoHeight) {
            scaleX = (viewHeight / mVideoHeight) / (viewWidth / mVideoWidth);
        }

        // Calculate pivot points, in our case crop from center
        int pivotPointX = viewWidth / 2;
        int pivotPointY = viewHeight / 2;

        Matrix matrix = new Matrix();
        // Using the frame's center as the pivot keeps the middle of the video centered while the
        // edges spill out equally on both sides.
        matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);

        mTextureView.setTransform(matrix);
        // The view takes exactly the measured frame size, which the scale factors above were
        // computed against.
        mTextureView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight));
    }

    /**
     * Verificar se o serviço do Google Play Services esta instalado e configurado
     *
     * @return Retorna um boolean atestando se esta funcionando
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS returns false. When Play Services supplies a resolution
        // dialog, it is shown through MapaActivity.ErrorDialogFragment with
        // CONNECTION_FAILURE_RESOLUTION_REQUEST, so a successful fix comes back to
        // onActivityResult and retries GCM registration.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                    CONNECTION_FAILURE_RESOLUTION_REQUEST);
            if (errorDialog != null) {
                MapaActivity.ErrorDialogFragment errorFragment =
                        new MapaActivity.ErrorDialogFragment();
                errorFragment.setDialog(errorDialog);
                errorFragment.show(getFragmentManager(),
                        "Atualizações de Localização");
            }
            return false;
        }
        return true;
    }

    /**
     * Colocar formato correto no telefone (EditText) conforme tamanho completo
     */
    private String formatarTelefone(String numero) {
        // Inserts separators for the lengths below and returns any other length unchanged. Ten
        // digits 1123456789 become 11 2345-6789, eleven digits 11987654321 become 11 98765-4321,
        // and nine digits split 5-4.
        switch (numero.length()) {
            case 8:
                numero = numero.substring(0, 4) + "-" + numero.substring(4, numero.length());
                break;
            case 9:
                numero = numero.substring(0, 5) + "-" + numero.substring(5, numero.length());
                break;
            case 10:
                numero = numero.substring(0, 2) + " " + numero.substring(2, 6) + "-" + numero.substring(6, numero.length());
                break;
            case 11:
                numero = numero.substring(0, 2) + " " + numero.substring(2, 7) + "-" + numero.substring(7, numero.length());
                break;
        }
        return numero;
    }

    /**
     * Esconder o teclado
     */
    private void hideKeyboard() {
        // Hiding needs the focused view's window token, so nothing is done when no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
