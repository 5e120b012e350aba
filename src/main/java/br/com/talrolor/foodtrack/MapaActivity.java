/*
 * Shows a map of food trucks around the user, along with the weather, the current address, a name
 * search and a sliding detail panel for one chosen truck. onStart connects the location client
 * once the user is logged in and both the network and Play services are present. onConnected
 * prepares the map and asks for high-accuracy location updates, and each update centres the camera
 * and starts the weather and address loads. Each camera move then reloads nearby trucks and
 * cuisine groups for the camera target on background threads, and @UiThread methods take the
 * results back to redraw markers and hide the spinner. A marker's info window, a search
 * suggestion, or a truck returned by the list or search screens sets foodTruckInfo, and
 * loadTruckInformation fills the panel from it before the panel is anchored.
 */
package br.com.talrolor.foodtrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.talrolor.foodtrack.adapter.FoodTruckSearchAdapter;
import br.com.talrolor.foodtrack.adapter.InfoWindowCustomAdapter;
import br.com.talrolor.foodtrack.model.CategoriaCulinaria;
import br.com.talrolor.foodtrack.model.Clima;
import br.com.talrolor.foodtrack.model.Cozinha;
import br.com.talrolor.foodtrack.model.FoodTruck;
import br.com.talrolor.foodtrack.model.Vibe;
import br.com.talrolor.foodtrack.server.URLs;
import br.com.talrolor.foodtrack.server.jsonparser.ClimaJSon;
import br.com.talrolor.foodtrack.server.jsonparser.FoodTruckJSon;
import br.com.talrolor.foodtrack.util.CheckConnectionsUtils;
import br.com.talrolor.foodtrack.util.ImageDownloadUtils;
import br.com.talrolor.foodtrack.util.MessageUtils;
import br.com.talrolor.foodtrack.view.CircleImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velvadex.server.connection.apache.ApacheHttpClient;
import com.velvadex.server.connection.apache.ResponseObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

import static br.com.talrolor.foodtrack.util.ConstantsUtils.SharedPreferences.*;

@EActivity(R.layout.activity_mapa)
public class MapaActivity extends Activity implements GoogleMap.OnInfoWindowClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{

    /**
     * Set to each instance in onCreate, so it holds the most recently created map activity.
     */
    public static Activity instance;

    /**
     * Opened in onCreate on USER_PREFERENCES; it supplies the login flag, the user token, the
     * small profile picture, the stored app version and the registration ID.
     */
    public SharedPreferences settingsPref;
    /**
     * Last parsed weather. A failed load leaves the earlier value here, and that value is posted
     * again.
     */
    private Clima clima;
    /**
     * Read from preferences in onCreate only when the app version has changed;
     * taskSendRegistrationID sends it.
     */
    private String registrationId;
    /**
     * Set by taskGetAddress only when the geocoder throws, and shown when no address is found.
     */
    private String errorMessage;
    /**
     * Maps each marker's ID to its truck so onInfoWindowClick can find the truck. It is replaced
     * together with the markers on every successful nearby load.
     */
    private HashMap<String, FoodTruck> markerAdditionalInfo;
    /**
     * The truck shown in the detail panel. It has to be set before loadTruckInformation or
     * getRoute runs.
     */
    private FoodTruck foodTruckInfo;
    /**
     * Maps a weather icon ID to a drawable; setUpWeather fills it in afterViews.
     */
    private HashMap<String, Integer> mWeatherIcons = new HashMap<>();

    @ViewById(R.id.sliding_layout)
    SlidingUpPanelLayout mUpPanelLayout;
    /**
     * Spinner shown in afterViews and on each location update. The cuisine load, the search task
     * or a missing network hides it.
     */
    @ViewById(R.id.layout_progress_loading_detail)
    LinearLayout mProgressLoading;

    @ViewById(R.id.img_perfil_map)
    CircleImageView mProfileImageView;
    @ViewById(R.id.img_weather)
    ImageView mWeatherImageView;
    @ViewById(R.id.text_weather)
    TextView mWeatherTextView;
    @ViewById(R.id.text_localidade)
    TextView mTextLocalidade;

    /** Fields Detail Layout */
    @ViewById(R.id.text_nome)
    TextView mTextNome;
    @ViewById(R.id.text_referencia)
    TextView mTextReferencia;
    @ViewById(R.id.text_horario)
    TextView mTextHorario;
    @ViewById(R.id.text_situacao)
    TextView mTextSituacao;
    @ViewById(R.id.text_descricao)
    TextView mTextDescricao;
    @ViewById(R.id.text_preco)
    TextView mTextPreco;
    @ViewById(R.id.img_background)
    ImageView mBackgroundImage;
    @ViewById(R.id.text_cozinha_1)
    TextView mTextCozinha1;
    @ViewById(R.id.text_cozinha_2)
    TextView mTextCozinha2;
    @ViewById(R.id.img_cozinha_1)
    ImageView mCozinhaImage1;
    @ViewById(R.id.img_cozinha_2)
    ImageView mCozinhaImage2;
    @ViewById(R.id.text_vibe_1)
    TextView mTextVibe1;
    @ViewById(R.id.text_vibe_2)
    TextView mTextVibe2;
    @ViewById(R.id.img_vibe_1)
    ImageView mVibeImage1;
    @ViewById(R.id.img_vibe_2)
    ImageView mVibeImage2;

    @ViewById(R.id.edit_text_busca)
    AutoCompleteTextView mEditTextBusca;

    /**
     * Client for the fused location API. It is built in onCreate, connected in onStart and
     * disconnected in onStop.
     */
    GoogleApiClient mLocationClient;

    /**
     * Camera target used by both nearby loads. It starts at 0.0 and the camera change listener
     * updates it, while the user's own position is kept in userLatitudeLongitude.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;

    /**
     * Result of the last nearby load, drawn as markers and handed to the lists screen. A
     * background thread writes it and the UI thread reads it afterwards.
     */
    private List<FoodTruck> foodTrucks = new ArrayList<>();
    /**
     * Result of the last name search; startSearchResultActivity opens the results screen only when
     * this list is not empty.
     */
    private List<FoodTruck> foodTrucksPesquisados = new ArrayList<>();
    /**
     * Cuisine groups from the last grouped load, handed to the lists screen.
     */
    private List<CategoriaCulinaria> categoriasCulinaria = new ArrayList<>();

    /**
     * onActivityResult does not handle the profile screen's result; on return, onStart checks
     * USER_LOGGED again.
     */
    private static final int REQUEST_CODE_FOR_LOGOUT = 90;
    /**
     * Shared by the lists screen and the search results screen; either one returns the chosen
     * truck in the foodTruckInfo extra.
     */
    private static final int REQUEST_CODE_FOR_LIST_TRUCKS = 29;
    /**
     * HTTP statuses after which the registration send shows an error.
     */
    private static final int RESPONSE_STATUS_422 = 422;
    private static final int RESPONSE_STATUS_500 = 500;

    private GoogleMap mMap;
    /**
     * User position from the latest location update. It stays null until an update arrives while a
     * geocoder is present, and the name search uses it as its origin.
     */
    private LatLng userLatitudeLongitude;

    /**
     * Request code for the Play services resolution and error dialogs; a RESULT_OK under it
     * reconnects the location client.
     */
    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Runs once the views are bound, so the search field exists here. The icon map is filled first
     * so that a later weather result can find its drawable.
     */
    @AfterViews
    void afterViews() {
        setUpWeather();
        mProgressLoading.setVisibility(View.VISIBLE);

        mEditTextBusca.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action opens the results; returning false for other
                // actions leaves them to the default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearchResultActivity();
                    handled = true;
                }
                return handled;
            }
        });

        // A chosen suggestion shows its truck, as a click on the result list does.
        mEditTextBusca.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSelectedTruckInfo((FoodTruck) parent.getItemAtPosition(position));
            }
        });

        mEditTextBusca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each change schedules its own search 800 ms later, and none of them is cancelled.
            // The Editable is read when the runnable runs, so typing "ab" and then "c" within that
            // time starts two searches, both for "abc".
            @Override
            public void afterTextChanged(final Editable s) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A search needs at least two characters and a first location fix;
                        // otherwise no request starts.
                        if (s.toString().length() > 1 && userLatitudeLongitude != null) {
                            new TaskSearchOnFoodTrucks().execute(s.toString());
                        }
                    }
                }, 800);
            }
        });
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is cleared before the action bar is hidden.
        setTitle("");

        super.onCreate(savedInstanceState);
        MapaActivity.instance = MapaActivity.this;
        // getActionBar returns null when the theme provides no action bar.
        if(getActionBar() != null){
            getActionBar().hide();
        }

        settingsPref = getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);

        mLocationClient = new GoogleApiClient.Builder(MapaActivity.this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // A missing stored version reads as 0, so on a first run it differs from any non-zero
        // current version and the registration is sent.
        int registeredVersion = settingsPref.getInt(PROPERTY_APP_VERSION, 0);
        int currentVersion = MessageUtils.getAppVersion(MapaActivity.this);

        if (registeredVersion != currentVersion) {
            // Registration ID stored in preferences
            registrationId = settingsPref.getString(PROPERTY_REG_ID, "");
            // Save current app version
            SharedPreferences.Editor editor = settingsPref.edit();
            editor.putInt(PROPERTY_APP_VERSION, currentVersion);
            // commit writes synchronously. The version is stored whatever the send's outcome, so
            // the send happens once per version change.
            editor.commit();
            // Request REST API to save Registration ID in user account
            taskSendRegistrationID();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When the USER_LOGGED flag is false, the login screen replaces this activity.
        if(!settingsPref.getBoolean(USER_LOGGED, false)){
            callLoginIntent();   // chamada de login
        }else{

            // Without a network, the spinner shown in afterViews is hidden and neither the
            // location connection nor the image load starts.
            if (CheckConnectionsUtils.isNetworkAvailable(MapaActivity.this)) {
                // When Play services are unavailable, checkPlayServices shows its error dialog and
                // no connection is made; a RESULT_OK from that dialog reconnects in
                // onActivityResult.
                if (checkPlayServices()) {
                    if (!mLocationClient.isConnected()) {       // conecta com servicos de localizacao para achar posicao
                        mLocationClient.connect();
                    }
                }
                // The profile picture loads whenever a network is present, even without Play
                // services. "" is passed when USER_PICTURE_SMALL is absent.
                new ImageDownloadUtils.TaskProfileImageDownload(mProfileImageView).execute(settingsPref.getString(USER_PICTURE_SMALL, ""));
            }else{
                mProgressLoading.setVisibility(View.GONE);
                MessageUtils.showMessage(getString(R.string.info_sem_conexao), MapaActivity.this);
            }
        }
    }

    @Override
    protected void onStop() {
        // A hidden map follows no fix: disconnecting ends the location updates, and onStart
        // connects again.
        mLocationClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationClient.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled screen changes nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case CONNECTION_FAILURE_RESOLUTION_REQUEST:
                        mLocationClient.connect();
                        break;
                    case REQUEST_CODE_FOR_LIST_TRUCKS:

                        // The chosen truck comes back as a Serializable extra and replaces
                        // foodTruckInfo before the panel is filled.
                        foodTruckInfo = (FoodTruck) data.getSerializableExtra("foodTruckInfo");
                        loadTruckInformation();
                        mUpPanelLayout.setAnchorPoint(0.8f);
                        // The panel is anchored 1000 ms later here, whereas showSelectedTruckInfo
                        // and onInfoWindowClick anchor it at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                            }
                        }, 1000);

                        break;
                }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The map is set up before updates are requested, because onLocationChanged moves its
        // camera. This also runs again after each reconnect from onStart.
        setUpMap();
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates keep arriving until the disconnect in onStop, and each one runs
        // onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Without a geocoder backend, an update is ignored completely: the camera does not move,
        // no loads start, and userLatitudeLongitude keeps its old value.
        if (Geocoder.isPresent()) {
            userLatitudeLongitude = new LatLng(location.getLatitude(), location.getLongitude());
            // Each update re-centres the camera on the user at zoom 14.8, even after the user has
            // panned away.
            CameraPosition myPosition = new CameraPosition.Builder()
                    .target(userLatitudeLongitude)      // Sets the center of the map to user direction
                    .zoom(14.8f)
                    .bearing(0)                         // Sets the orientation of the camera to north
                    .tilt(30)                           // Sets the tilt of the camera to 30 degrees
                    .build();                           // Creates a CameraPosition from the builder
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(myPosition));
            // The listener is set again on every update and replaces the previous one. Each camera
            // change stores its target and starts both nearby loads for it.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    latitude = cameraPosition.target.latitude;
                    longitude = cameraPosition.target.longitude;
                    taskLoadNearbyFoodTrucks();
                    taskLoadNearbyFoodTrucksPorCulinaria();
                }
            });
            // Shown again on each update; the result of the cuisine load hides it.
            mProgressLoading.setVisibility(View.VISIBLE);

            // Weather and address are those of the fix.
            taskLoadWeather(location.getLatitude(), location.getLongitude());  // pega informacao de clima da cidade
            taskGetAddress(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onConnectionSuspended(int cause) { }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolvable failure opens the Play services resolution, and its RESULT_OK reconnects in
        // onActivityResult under the same request code.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            MessageUtils.showMessage("Serviço de Localização indisponível", this);
        }
    }

    private void setUpMap() {
        // getMap may return null, in which case the settings below are skipped.
        mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        if (mMap != null) {
            mMap.setTrafficEnabled(false);
            // Shows the user's location dot but hides the built-in button that centres on it, as
            // well as the compass and zoom buttons.
            mMap.setMyLocationEnabled(true);
            UiSettings settings = mMap.getUiSettings();
            settings.setCompassEnabled(false);
            settings.setZoomControlsEnabled(false);
            settings.setMyLocationButtonEnabled(false);
        }
    }

    @Click(R.id.img_icon_food_trucks)
    void showTrucksLists(){
        // Passes the latest nearby list and cuisine groups; the truck chosen on that screen comes
        // back through onActivityResult.
        startActivityForResult(new Intent(this, ListasActivity_.class)
                .putExtra("foodTrucks", (Serializable) foodTrucks)
                .putExtra("categoriasCulinaria", (Serializable) categoriasCulinaria), REQUEST_CODE_FOR_LIST_TRUCKS);
    }

    @Click(R.id.img_button_search)
    void search(){
        startSearchResultActivity();
    }

    @Click(R.id.button_rota_daqui)
    void getRoute(){
        // Opens turn-by-turn navigation to the shown truck. The query is built from its
        // coordinates, for example q=-10.5,-40.25.
        LatLng position = new LatLng(foodTruckInfo.getLocalizacao().getLatitude(),foodTruckInfo.getLocalizacao().getLongitude());
        Uri navigationUri = Uri.parse("google.navigation:q="+position.latitude+","+position.longitude);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationUri);
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mapIntent);
        MessageUtils.showMessage("Iniciando Navegação", this);
    }

    @Click(R.id.img_perfil_map)
    void showUserProfile(){
        // If the profile screen clears USER_LOGGED, onStart sends the user to login on return.
        startActivityForResult(new Intent(this, PerfilActivity_.class), REQUEST_CODE_FOR_LOGOUT);
    }

    @ItemClick(R.id.list_view_resultado_busca)
    void showSelectedTruckInfo(FoodTruck foodTruckSelecionado){
        hideKeyboard();
        foodTruckInfo = foodTruckSelecionado;
        loadTruckInformation();
        mUpPanelLayout.setAnchorPoint(0.8f);
        mUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    /*************************************************************************************************************************
     ************************************************** TASK's TRUCKS - LAYOUT DETAIL ***************************************
     *************************************************************************************************************************/
    @Background
    void taskLoadNearbyFoodTrucks(){
        String mensagem = null;
        InputStream is = null;
        // The USER_TOKEN preference is sent as the request token, or "" when it is absent.
        String userToken = settingsPref.getString(USER_TOKEN, "");
        try{
            // Queries at the camera target held in the latitude and longitude fields, not at the
            // user's position. The Doubles are appended by toString, for example latitude=-10.5.
            String url = "https://server.example/api/v1"
                    + "/search/nearby_food_trucks?" + "latitude=" + latitude + "&longitude=" + longitude;
            is = ApacheHttpClient.requestGetForRESTContent(url, userToken);

            FoodTruckJSon jSon = new FoodTruckJSon(is);
            // On success the whole list is replaced; on failure foodTrucks keeps its earlier value
            // and the markers stay as they were.
            foodTrucks = jSon.returnListOfFoodTrucks();

        }catch (IOException io){
            io.printStackTrace();
            mensagem = "Problema no carregamento dos Trucks. Tente mais tarde";
        }catch (NullPointerException np){
            np.printStackTrace();
            mensagem = "Problema no carregamento dos Trucks. Tente mais tarde";
        }finally {
            try{
                if(is!=null)
                    is.close();
            }catch (IOException io){
                io.printStackTrace();
            }
        }
        // Called after the stream is closed, with null on success or the text to show.
        postExecuteTaskLoadNearbyFoodTrucks(mensagem);
    }

    /**
     * Runs on the UI thread after the background load, because it changes the map.
     */
    @UiThread
    void postExecuteTaskLoadNearbyFoodTrucks(String mensagem){
        if(mensagem != null){
            MessageUtils.showMessage(mensagem, this);
        }else{
            markerAdditionalInfo = new HashMap<>();
            // The markers are redrawn from the new list, so they stay in step with
            // markerAdditionalInfo even when the list is empty.
            mMap.clear();
            if(foodTrucks != null && !foodTrucks.isEmpty()){
                for (FoodTruck foodTruck : foodTrucks){
                    LatLng truckLatLng = new LatLng(foodTruck.getLocalizacao().getLatitude(),foodTruck.getLocalizacao().getLongitude());
                    // The title joins the name and the distance with "_", so a truck named Taco at
                    // distance 1.2 gets "Taco_1.2". Open trucks get pino_verde and "Aberto";
                    // closed ones get pino_chumbo and "Fechado".
                    Marker markerInfo = mMap.addMarker(new MarkerOptions()
                            .position(truckLatLng)
                            .title(foodTruck.getNome()+"_"+foodTruck.getDistancia().toString())
                            .snippet(foodTruck.getLocalizacao().isAberto() ? "Aberto" : "Fechado")
                            .icon(BitmapDescriptorFactory.fromResource(foodTruck.getLocalizacao().isAberto() ? R.drawable.pino_verde : R.drawable.pino_chumbo))
                            .alpha(0.9f));
                    // Returning true consumes the click, so the map only shows the info window and
                    // skips its default camera move to the marker.
                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            marker.showInfoWindow();
                            return true;
                        }
                    });
                    // These listeners and the adapter are set again for each truck, each time to
                    // the same handlers.
                    mMap.setOnInfoWindowClickListener(MapaActivity.this);
                    mMap.setInfoWindowAdapter(new InfoWindowCustomAdapter(MapaActivity.this.getApplicationContext()));
                    // The marker ID key links a tapped info window back to its truck.
                    markerAdditionalInfo.put(markerInfo.getId(), foodTruck);
                }
            }
        }
    }

    @Background
    void taskLoadNearbyFoodTrucksPorCulinaria(){
        String mensagem = null;
        InputStream is = null;
        String userToken = settingsPref.getString(USER_TOKEN, "");
        try{
            String url = "https://server.example/api/v1"
                    + "/search/nearby_grouped_by_cuisines?" + "latitude=" + latitude + "&longitude=" + longitude;
            is = ApacheHttpClient.requestGetForRESTContent(url, userToken);

            FoodTruckJSon jSon = new FoodTruckJSon(is);
            // Replaces the groups on success. Only a NullPointerException produces a message here;
            // an I/O failure is only logged, and the old groups remain.
            categoriasCulinaria = jSon.returnListOfCuisinesCategories();

        }catch (IOException io){
            io.printStackTrace();
        }catch (NullPointerException np){
            np.printStackTrace();
            mensagem = "Carregamento dos Trucks está lento";
        }finally {
            try{
                if(is!=null)
                    is.close();
            }catch (IOException io){
                io.printStackTrace();
            }
        }
        postExecuteTaskLoadNearbyFoodTrucksPorCulinaria(mensagem);
    }

    @UiThread
    void postExecuteTaskLoadNearbyFoodTrucksPorCulinaria(String mensagem){
        if(mensagem != null)
            MessageUtils.showMessage(mensagem, MapaActivity.this);

        // The spinner is hidden here whatever the outcome, so this load, not the marker load, ends
        // the loading state.
        mProgressLoading.setVisibility(View.GONE);

    }

    @Background
    void taskGetAddress(Double latitude, Double longitude){
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // Asks for at most one address. The geocoder may block on the network, which is why
            // this runs in the background.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            errorMessage = "Problemas em conexão lenta";
        } catch (IllegalArgumentException e) {
            errorMessage = "Posição\n na localização indisponível";
        } catch (NullPointerException e) {
            errorMessage = "Sem localização";
        }

        String endereco = null;
        if (addresses != null && addresses.size() > 0) {
            // Endereço encontrado
            Address address = addresses.get(0);
            String rua = address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) + "," : "";
            String cidade = address.getSubAdminArea() != null ? address.getSubAdminArea() : "Cidade não reconhecida";
            endereco = String.format("%s %s", rua, cidade);
        }
        postExecuteTaskGetAddress(endereco);
    }

    @UiThread
    void postExecuteTaskGetAddress(String endereco){
        // When no address was found, the message set by the geocoder's exception is shown instead.
        if(endereco != null)
            mTextLocalidade.setText(endereco);
        else
            MessageUtils.showMessage(errorMessage, this);
    }


    /*************************************************************************************************************************
     **************************************************** TASK's WEATHER *****************************************************
     *************************************************************************************************************************/
    @Background
    void taskLoadWeather(Double latitude, Double longitude) {
        InputStream is = null;
        // units=metric returns Celsius and lang=pt returns Portuguese text. %s prints the Double
        // arguments, for example lat=-23.5.
        String url = String.format(URLs.OPEN_WEATHER_MAP_API, latitude, longitude);
        try {
            is = ApacheHttpClient.requestGetForRESTContent(url);
            StringBuilder buffer = new StringBuilder();
            // All lines are joined with CRLF before parsing, so the whole body reaches ClimaJSon
            // as one string.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null)
                buffer.append(line + "\r\n");
            clima = ClimaJSon.readClima(buffer.toString());
        } catch (IOException | JSONException | ParseException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        postExecuteTaskLoadWeather(clima);
    }

    @UiThread
    void postExecuteTaskLoadWeather(Clima clima) {
        if (clima != null) {
            // Looks up the drawable for the icon ID in the map from setUpWeather. The temperature
            // is cut to an int, so 23.7 shows as "23ºC" and -0.5 as "0ºC".
            mWeatherImageView.setImageResource(mWeatherIcons.get(clima.getIconId()));
            mWeatherTextView.setText(clima.getTemperatura().intValue() + "ºC");
        }
    }


    /*************************************************************************************************************************
     ************************************************** TASK SEND REGISTER ***************************************************
     *************************************************************************************************************************/
    @Background
    void taskSendRegistrationID(){
        // Builds one device entry at index 0 from the device ID ("" when it is null), the
        // registration ID and the OS name, and sends it with a PUT and the user token.
        String deviceId = getDeviceID();
        Map<String, String> userParams = new HashMap<>();
        userParams.put("user[devices_attributes][0][device_id]", (deviceId!=null ? deviceId : ""));
        userParams.put("user[devices_attributes][0][token]", registrationId);
        userParams.put("user[devices_attributes][0][operating_system]", "android");
        String userToken = settingsPref.getString(USER_TOKEN, "");
        String url = "https://server.example/api/v1/users/";
        // Only statuses 422 and 500 show a message, both the same edit-error text; a null result
        // or any other status shows nothing.
        ResponseObject result = ApacheHttpClient.requestPUT(url, userParams, userToken);
        if(result != null){
            if(result.getCodeStatus().equals(RESPONSE_STATUS_422)){
                postTaskSendRegistrationID(getString(R.string.error_problema_edicao));
            }
            if(result.getCodeStatus().equals(RESPONSE_STATUS_500)){
                postTaskSendRegistrationID(getString(R.string.error_problema_edicao));
            }
        }
    }

    @UiThread
    void postTaskSendRegistrationID(String message){
        MessageUtils.showMessage(message, this);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Finds the tapped marker's truck in the map built by the last nearby load.
        foodTruckInfo = markerAdditionalInfo.get(marker.getId());
        loadTruckInformation();
        mUpPanelLayout.setAnchorPoint(0.8f);
        mUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    /**
     * Needs foodTruckInfo with a location. It moves the camera onto the truck at zoom 15.8, and
     * the camera listener treats this like any other move, reloading nearby trucks there.
     */
    private void loadTruckInformation(){
        LatLng truckLocation = new LatLng(foodTruckInfo.getLocalizacao().getLatitude(),foodTruckInfo.getLocalizacao().getLongitude());
        CameraPosition truckPosition = new CameraPosition.Builder()
                .target(truckLocation)                              // Sets the center of the map to the truck location
                .zoom(15.8f)                                        // Sets the zoom
                .bearing(0)                                         // Sets the orientation of the camera to north
                .tilt(30)                                           // Sets the tilt of the camera to 30 degrees
                .build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(truckPosition));

        mTextNome.setText(foodTruckInfo.getNome());
        mTextReferencia.setText(foodTruckInfo.getLocalizacao().getPontoReferencia());
        if(foodTruckInfo.getLocalizacao().isAberto()) {
            mTextSituacao.setText("ABERTO");
            // Characters 11 to 15 of the opening and closing strings form the time, so a value
            // shaped yyyy-MM-ddTHH:mm:ss gives HH:mm. Both strings need at least 16 characters.
            mTextHorario.setText("De " + foodTruckInfo.getLocalizacao()
                    .getAbertura().substring(11, 16) + " até às " +
                            foodTruckInfo.getLocalizacao().getFechamento().substring(11, 16));
        }else{
            mTextSituacao.setText("FECHADO");
            mTextHorario.setText("");
        }
        mTextDescricao.setText(foodTruckInfo.getDescricao());
        mTextPreco.setText(foodTruckInfo.getPreco());
        // The truck's full address replaces the geocoded locality text at the top.
        mTextLocalidade.setText(foodTruckInfo.getLocalizacao().getEnderecoCompleto());
        new ImageDownloadUtils.TaskSimpleImageDownload(mBackgroundImage, this).execute(foodTruckInfo.getImagem());  // carrega imagem do Truck

        // Clearing first means a truck with fewer than two cuisines or vibes shows no leftover
        // tags from the previous truck.
        clearTagsInformations(); // limpa tags

        // Only the first two cuisines are shown: the counter picks the slot, and later cuisines
        // fall through both checks.
        int countCozinhaPosition = 0;
        for(Cozinha cozinha : foodTruckInfo.getCozinhas()){
            countCozinhaPosition++;
            if( countCozinhaPosition == 1 ){
                mTextCozinha1.setText(cozinha.getNome());
                new ImageDownloadUtils.TaskSimpleImageDownload(mCozinhaImage1, this).execute(cozinha.getImagemThumbUrl());
            }
            if( countCozinhaPosition == 2){
                mTextCozinha2.setText(cozinha.getNome());
                new ImageDownloadUtils.TaskSimpleImageDownload(mCozinhaImage2, this).execute(cozinha.getImagemThumbUrl());
            }
        }

        // Vibes follow the same two-slot rule as cuisines.
        int countVibePosition = 0;
        for(Vibe vibe : foodTruckInfo.getVibes()){
            countVibePosition++;
            if(countVibePosition == 1){
                mTextVibe1.setText(vibe.getNome());
                new ImageDownloadUtils.TaskSimpleImageDownload(mVibeImage1, this).execute(vibe.getImagemThumbUrl());
            }
            if(countVibePosition == 2){
                mTextVibe2.setText(vibe.getNome());
                new ImageDownloadUtils.TaskSimpleImageDownload(mVibeImage2, this).execute(vibe.getImagemThumbUrl());
            }
        }

    }

    /**
     * Empties the text and image of both cuisine slots and both vibe slots.
     */
    private void clearTagsInformations(){
        mTextCozinha1.setText("");
        mTextCozinha2.setText("");
        mTextVibe1.setText("");
        mTextVibe2.setText("");
        mCozinhaImage1.setImageBitmap(null);
        mCozinhaImage2.setImageBitmap(null);
        mVibeImage1.setImageBitmap(null);
        mVibeImage2.setImageBitmap(null);
    }



    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows the platform's error
     * dialog when one is available and returns false.
     */
    private boolean checkPlayServices(){
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            if (dialog != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(dialog);
                errorFragment.show(getFragmentManager(), "Atualizações de Localização");
            }
            return false;
        }
        return true;
    }

    /**
     * Wraps a prepared dialog so the fragment manager can show it. setDialog has to be called
     * before show, because onCreateDialog returns that dialog.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Dialog mDialog = null;
        public ErrorDialogFragment(){
            super();
        }
        public void setDialog(Dialog dialog){
            mDialog = dialog;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }

    /**
     * Keys are the icon IDs returned by the weather parser, and several IDs share one drawable. An
     * ID missing here has no drawable.
     */
    private void setUpWeather(){
        mWeatherIcons.put("01d", R.drawable.weather_clear);
        mWeatherIcons.put("02d", R.drawable.weather_few);
        mWeatherIcons.put("03d", R.drawable.weather_few);
        mWeatherIcons.put("04d", R.drawable.weather_broken);
        mWeatherIcons.put("09d", R.drawable.weather_shower);
        mWeatherIcons.put("10d", R.drawable.weather_rain);
        mWeatherIcons.put("11d", R.drawable.weather_storm);
        mWeatherIcons.put("13d", R.drawable.weather_snow);
        mWeatherIcons.put("50d", R.drawable.weather_rain);
        mWeatherIcons.put("01n", R.drawable.weather_moon);
        mWeatherIcons.put("02n", R.drawable.weather_few_night);
        mWeatherIcons.put("03n", R.drawable.weather_few_night);
        mWeatherIcons.put("04n", R.drawable.weather_broken);
        mWeatherIcons.put("09n", R.drawable.weather_shower);
        mWeatherIcons.put("10n", R.drawable.weather_rain_night);
        mWeatherIcons.put("11n", R.drawable.weather_storm);
        mWeatherIcons.put("13n", R.drawable.weather_snow);
        mWeatherIcons.put("50n", R.drawable.weather_rain_night);
    }

    /**
     * Returns "" when there is no telephony service. getDeviceId itself may return null, which the
     * caller turns into "".
     */
    private String getDeviceID(){
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        return (telephonyManager != null ? telephonyManager.getDeviceId() : "");
    }

    private void callLoginIntent() {
        // finish removes this activity, so going back from login does not return to the map.
        startActivity(new Intent(this, MainActivity_.class));
        finish();
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when a view has focus, because that view's window token is
        // needed.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Opens the results screen with the last search results, or shows "Nenhum resultado" when none
     * are held.
     */
    private void startSearchResultActivity(){
        if(foodTrucksPesquisados != null && !foodTrucksPesquisados.isEmpty()){
            startActivityForResult(new Intent(this, BuscaResultadoActivity_.class)
                    .putExtra("foodTrucksPesquisados", (Serializable) foodTrucksPesquisados), REQUEST_CODE_FOR_LIST_TRUCKS);
        }else{
            MessageUtils.showMessage("Nenhum resultado",this);
        }
    }

    /**
     * Searches trucks by name around the user's position. The spinner shows while it runs, and the
     * results feed the dropdown and foodTrucksPesquisados.
     */
    private class TaskSearchOnFoodTrucks extends AsyncTask<String, Void, List<FoodTruck>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<FoodTruck> doInBackground(String... params) {
            StringBuilder url = new StringBuilder();
            InputStream is = null;
            List<FoodTruck> returnList = new ArrayList<>();
            String userToken = settingsPref.getString(USER_TOKEN, "");
            try {
                // The name is URL-encoded, so "hot dog" becomes "hot+dog". The coordinates come
                // from userLatitudeLongitude, which the caller has already checked is set.
                url.append("https://server.example/api/v1")
                    .append("/search")
                    .append("?latitude=").append(userLatitudeLongitude.latitude)
                    .append("&longitude=").append(userLatitudeLongitude.longitude)
                    .append("&name=").append(URLEncoder.encode(params[0], "UTF-8"));

                is = ApacheHttpClient.requestGetForRESTContent(url.toString().replace(" ", "%20"), userToken);
                FoodTruckJSon jSon = new FoodTruckJSon(is);
                returnList = jSon.returnListOfFoodTrucks();

            } catch (IOException io) { io.printStackTrace(); }
            finally {
                try {
                    if (is != null)
                        is.close();
                } catch (IOException io) { io.printStackTrace(); }
            }
            return returnList;
        }

        @Override
        protected void onPostExecute(List<FoodTruck> foodTrucks) {
            super.onPostExecute(foodTrucks);
            mProgressLoading.setVisibility(View.GONE);
            // Replaced even when empty, so after a search with no hits startSearchResultActivity
            // reports no result.
            foodTrucksPesquisados = foodTrucks;
            if(!foodTrucks.isEmpty()){
                // The adapter feeds the suggestion dropdown; choosing an entry calls
                // showSelectedTruckInfo through the listener set in afterViews.
                FoodTruckSearchAdapter searchAdapter = new FoodTruckSearchAdapter(getApplicationContext(), (ArrayList<FoodTruck>) foodTrucks);
                mEditTextBusca.setAdapter(searchAdapter);
                mEditTextBusca.showDropDown();
            }else{
                mEditTextBusca.dismissDropDown();
            }

        }
    }
}
