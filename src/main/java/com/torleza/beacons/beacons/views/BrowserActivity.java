/*
 * Shows the user's portal page in a WebView. The page URL is built from the stored session and the
 * globally held user. For users with electronic keys it also wires this activity to the mobile
 * keys SDK as reader and HCE listener, and starts BLE scanning and key loading once endpoint setup
 * completes. The options menu is built from Globals.globalMenu. A background thread polls the
 * local database every 30 seconds and posts alert counts to a Handler that updates the menu. Menu
 * choices open other activities, call JavaScript in the page or switch to a second WebView. Logout
 * goes through the REST client and Simple XML before returning to the login screen.
 */
package com.torleza.beacons.beacons.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.HceConnectionCallback;
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent;
import com.assaabloy.mobilekeys.api.hce.HceConnectionListener;
import com.torleza.beacons.beacons.Interfaces.MobileKeysApiFacade;
import com.torleza.beacons.beacons.Interfaces.MobileKeysApiFactory;
import com.torleza.beacons.beacons.R;
import com.torleza.beacons.beacons.SnackbarFactory;
import com.torleza.beacons.beacons.StartupFragment;
import com.torleza.beacons.beacons.configuration.AppConfig;
import com.torleza.beacons.beacons.data.DBHelper;
import com.torleza.beacons.beacons.data.Globals;
import com.torleza.beacons.beacons.entities.CurrentUser;
import com.torleza.beacons.beacons.entities.GETURL;
import com.torleza.beacons.beacons.entities.WebPageURLResponse;
import com.torleza.beacons.beacons.entities.issueKey;
import com.torleza.beacons.beacons.entities.item;
import com.torleza.beacons.beacons.entities.logOff;
import com.torleza.beacons.beacons.entities.setAssaAbloyEndpoints;
import com.torleza.beacons.beacons.services.BeaconService;
import com.torleza.beacons.beacons.services.BeaconsService;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Callback;

public class BrowserActivity extends AppCompatActivity
        implements ReaderConnectionListener, HceConnectionListener, MobileKeysApiFacade {

    /**
     * Fully qualified class name, used as the tag for every Log call in this class.
     */
    private static final String TAG = BrowserActivity.class.getName();

    /**
     * Main portal view; it is also published through the static sWebView so loadURL can reach it.
     */
    public WebView webView;
    /**
     * Second view, kept hidden until a menu entry of target type 3 loads its URL here in place of
     * the portal.
     */
    public WebView externalWebview;
    public ProgressBar progressBar;
    boolean progressBarStatus;
    boolean externalView = false;

    /**
     * Set by checkBlueToothState; stays null on devices without a Bluetooth adapter.
     */
    private BluetoothAdapter bluetoothAdapter;
    private SnackbarFactory snackbarFactory;
    /**
     * These SDK fields are only filled by onCreated, which runs only when use_electronic_key is 1;
     * otherwise they stay null.
     */
    private ReaderConnectionCallback readerConnectionCallback;
    private HceConnectionCallback hceConnectionCallback;
    private MobileKeysApiFactory mobileKeysApiFactory;
    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;
    private ScanConfiguration scanConfiguration;
    public View containerView;

    // Valor booleano que indicará si se agregó el icono para
    // la opción Keys.
    boolean hasKeyItem;
    /**
     * Holds the last logout reply parsed from XML; its success field decides whether the user is
     * sent to the login screen.
     */
    public logOff logOffResponse;
    /**
     * Kept so the Handler can change menu items after onCreateOptionsMenu has returned.
     */
    public Menu barMenu;
    /** Polls the alert count for the menu while this screen lives. */
    private Thread pollingThread;
    /**
     * Created in onCreateOptionsMenu on the UI thread, so messages sent by the polling thread are
     * handled on the UI thread, where menu items may be changed.
     */
    private Handler handler;

    private setAssaAbloyEndpoints assaAbloyEndpoint;
    String endpointID;

    private issueKey issueKey;

    /**
     * Static so loadURL can reach the view without an instance; it is null until onCreate has run.
     */
    static WebView sWebView;

    /**
     * A null adapter means the device has no Bluetooth, and nothing happens. A disabled adapter
     * triggers the system enable prompt with request code 1.
     */
    private void checkBlueToothState() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
        }
    }

    /**
     * Either coarse or fine location counts as enough to scan.
     */
    private boolean hasLocationPermissions() {
        return ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks only for fine location, with request code 1, the same code onCreate uses for its coarse
     * request.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Both a failed listing and a null result become an empty list, and an empty list stops
     * scanning and HCE. Otherwise only the first key is used. With three keys, index 0 supplies
     * Globals.cardNum, beginDate and endDate before scanning starts.
     */
    private void loadKeys() {
        List<MobileKey> mobileKeys = null;
        try {
            mobileKeys = mobileKeysApiFactory.getMobileKeys().listMobileKeys();
        } catch (MobileKeysException e) {
            Log.e(TAG, "Failed to list keys", e);
        }
        if (mobileKeys == null) {
            mobileKeys = Collections.emptyList();
        }
        if (mobileKeys.isEmpty()) {
            stopScanning();
        } else {
            MobileKey found=mobileKeys.get(0);
            Globals.cardNum=found.getCardNumber();
            Globals.endDate=found.getEndDate().toString();
            Globals.beginDate=found.getBeginDate().toString();

            startScanning();
        }
    }

    /**
     * Needs onCreate to have set sWebView first, else it throws a NullPointerException.
     */
    static void loadURL(String URL){
        sWebView.loadUrl(URL);
    }

    /**
     * Registers this activity as receiver for reader and HCE events; onDestroy undoes both. The
     * Application object must implement MobileKeysApiFactory, or the cast throws
     * ClassCastException. The factory's objects are cached for the facade getters and the endpoint
     * checks.
     */
    private void onCreated() {
        readerConnectionCallback = new ReaderConnectionCallback(getApplicationContext());
        readerConnectionCallback.registerReceiver(this);
        hceConnectionCallback = new HceConnectionCallback(getApplicationContext());
        hceConnectionCallback.registerReceiver(this);
        mobileKeysApiFactory = (MobileKeysApiFactory) getApplication();
        mobileKeys = mobileKeysApiFactory.getMobileKeys();
        readerConnectionController = mobileKeysApiFactory.getReaderConnectionController();
        scanConfiguration = mobileKeysApiFactory.getScanConfiguration();
    }

    /**
     * Reuses a fragment already registered under the tag, so recreating does not stack duplicates.
     * Otherwise it instantiates the class by name and replaces whatever fills fragment_container.
     */
    private void replaceFragment(final String fragmentClassName, final String fragmentTag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, fragmentClassName);
        }
        fm.beginTransaction()
                .replace(R.id.fragment_container, fragment, fragmentTag)
                .commit();
    }

    /**
     * Only server unreachable, internal error and SDK busy count as retryable; every other error
     * code returns false.
     */
    public static boolean shouldRetry(MobileKeysException e) {
        switch (e.getErrorCode()) {
            case SERVER_UNREACHABLE:
            case INTERNAL_ERROR:
            case SDK_BUSY:
                return true;
            default:
                return false;
        }
    }

    /**
     * Uses the SDK singleton's controller, not the cached field. Without a location permission it
     * only requests one and does not scan.
     */
    private void startScanning() {
        if (hasLocationPermissions()) {
            Log.d(TAG, "Starting BLE service and enabling HCE");
            MobileKeysApi instance = MobileKeysApi.getInstance();
            ReaderConnectionController readerConnectionController =
                    instance.getReaderConnectionController();
            readerConnectionController.startScanning();
            readerConnectionController.enableHce();
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Runs regardless of permissions, stopping both BLE scanning and HCE.
     */
    private void stopScanning() {
        MobileKeysApi instance = MobileKeysApi.getInstance();
        ReaderConnectionController readerConnectionController =
                instance.getReaderConnectionController();
        readerConnectionController.stopScanning();
        readerConnectionController.disableHce();
    }

    /**
     * The first three entries of AppConfig.droid_ActionBarColor are used as red, green and blue,
     * each expected in 0..255.
     */
    private void updateColors() {
        if (getSupportActionBar()!=null)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(AppConfig.droid_ActionBarColor[0],AppConfig.droid_ActionBarColor[1],AppConfig.droid_ActionBarColor[2])));
    }

    public void LogOut(){

        // Appends the page name to Globals.globalURL.url, so that base must end with a slash. A
        // base "X/" yields "X/logOff.aspx?logOut=1".
        String URL=String.format("%slogOff.aspx?logOut=1",Globals.globalURL.url);
        Call<ResponseBody> logOutCall= Globals.restAPI.doLogOut(URL);
        // The request runs asynchronously. Retrofit on Android delivers these callbacks on the
        // main thread, which is why they can show toasts and start activities.
        logOutCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    // A null body or XML that does not fit logOff throws, and the exception
                    // message is shown as a long toast.
                    StringReader reader = new StringReader(response.body().string());
                    Serializer serializer = new Persister();
                    logOffResponse = serializer.read(logOff.class, reader);

                    // Only the exact string "1" counts as success; any other value leaves the user
                    // on this screen without a message.
                    if (logOffResponse.success.equals("1")){
                        // Stops the beacon service and clears Globals.logged before opening
                        // LoginActivity with the LogOut flag. This activity itself is not finished
                        // here.
                        stopService(new Intent(getApplicationContext(), BeaconService.class));
                        Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
                        intent.putExtra("LogOut",true);
                        Globals.logged=false;
                        startActivity(intent);
                    }



                }
                catch (Exception e)
                {

                    Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                    e.printStackTrace();


                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network-level failures show the throwable's message.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void endpointNotPersonalized() {
        Toast.makeText(this, "NotPersonalized", Toast.LENGTH_SHORT).show();
    }

    @Override
    public MobileKeys getMobileKeys() {
        // Asks the factory on every call, while the two getters below return the fields cached by
        // onCreated.
        return mobileKeysApiFactory.getMobileKeys();
    }

    @Override
    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }

    @Override
    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    public void gobackEvent(){
        // The page's backFromApp script is only called when the view has history to go back to.
        if (webView.canGoBack()) {
            webView.loadUrl("javascript:backFromApp();");
        }
    }

    @Override
    public boolean isEndpointSetUpComplete() {
        // An SDK error is logged and reported as false, the same as "not set up".
        boolean result = false;
        try {
            result = mobileKeys.isEndpointSetupComplete();
        } catch (MobileKeysException e) {
            Log.e(TAG, "isEndpointSetUpComplete() error", e);
        }
        return result;
    }

    @SuppressLint("SuspiciousIndentation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DBHelper dbHelper = new DBHelper(this);
        List<CurrentUser> list = dbHelper.GetCurrentUser();
        // Requires at least one stored user, since an empty list throws here. This row supplies
        // only the session id; user and unit ids come from Globals.globalUser.
        CurrentUser globalUser = list.get(0);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        this.setTitle(null);
        // Must run before LogOut, which reads Globals.restAPI.
        Globals.restAPI = Globals.restClient.establecerConexionRestApi();
        updateColors();

        // Starts visible; the endpoint checks below and in onCreateOptionsMenu may hide the key
        // item.
        hasKeyItem = true;

        setContentView(R.layout.mobile_keys_activity);
        containerView = findViewById(R.id.fragment_container);
        progressBar = findViewById(R.id.browserProgressBar);
        // Tints the indeterminate spinner with the blueButton color.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.blueButton), PorterDuff.Mode.SRC_IN);
        snackbarFactory = new SnackbarFactory(containerView);

        GETURL geturl=new GETURL();
       geturl.url="https://portal.example/";
        WebPageURLResponse urlResponse=new WebPageURLResponse();

        // Runtime permissions exist from API 23. Only coarse location is requested here, with
        // request code 1.
        if( Build.VERSION.SDK_INT >= 23)
        {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
        if (geturl.url != null){
            webView = findViewById(R.id.webview);
            externalWebview = findViewById(R.id.externalWebview);
            externalWebview.getSettings().setJavaScriptEnabled(true);
            externalWebview.setWebChromeClient(new WebChromeClient());
            externalWebview.setWebViewClient(new WebViewClient());
            externalWebview.setVisibility(View.GONE);

           // Cached pages are used whenever present, even if stale, and the network only when
           // nothing is cached.
           webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setBackgroundColor(Color.TRANSPARENT);
            sWebView=webView;
            // With base B, userID 7, unitID 3 and session S, this gives B +
            // HTML5_2/index.aspx?projectIndex="GALE";&html5CSS=gale.css&userID=7&unitID=3&&sessionID=S.
            urlResponse.URL=String.format("%sHTML5_2/index.aspx?projectIndex=%s&html5CSS=%s&userID=%s&unitID=%s&&sessionID=%s", geturl.url,"\"GALE\";", "gale.css",Globals.globalUser.user.userID,Globals.globalUser.unitID,globalUser.getSessionId());
            webView.loadUrl(urlResponse.URL);
             // Only electronic-key users get the SDK wiring and startup fragment, after which the
             // UI thread sleeps 500 ms.
             if ( Globals.globalUser.use_electronic_key==1){
                onCreated();
                // Null only on first creation; after recreation the fragment manager restores the
                // fragment itself.
                if (savedInstanceState == null) {
                    replaceFragment(StartupFragment.class.getName(), "loading");
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Revisamos si existe un AssaAbloy ID válido usando los llamados de la libreria
            // de AssaAbloy.
            if ( Globals.globalUser.use_electronic_key==1) {
                try {

                    // Revisamos si se encuentra instanciado AssaAbloy.
                    if (mobileKeys.isEndpointSetupComplete()) {
                        // Revisamos si el SEOSEndpointID guardado es igual al Endpoint de la librería de AssaAbloy.
                        if (Globals.globalUser.assaAbloyEndpoints.size() <= 0 || !Globals.globalUser.assaAbloyEndpoints.get(0).SEOSEndpointID.equals(mobileKeys.getEndpointInfo().getEndpointId())) {
                            // Only the first stored endpoint is compared, and an empty list also
                            // hides the key item.
                            hasKeyItem = false;
                        }

                    } else {
                        // Si no hay un id guardado abrimos Keys para obtenerlo.
                        if (Globals.globalUser.assaAbloyEndpoints.size() == 0 || Globals.globalUser.assaAbloyEndpoints.size() > 0 && Globals.globalUser.assaAbloyEndpoints.get(0).SEOSEndpointID.equals("0")) {
                            // KeysActivity opens on top while this onCreate carries on, so the
                            // code below still runs.
                            startActivity(new Intent(this, KeysActivity.class));
                        }
                        else {
                            hasKeyItem = false;
                        }
                    }


                } catch (MobileKeysException e) {
                    // On an SDK error hasKeyItem keeps its current value.
                    e.printStackTrace();
                }

            }

            // A uses_beacons value of 1 starts the beacon service and marks the garage sensor on;
            // any other value marks it off.
            if(Globals.globalUser.uses_beacons==1){
                startService(new Intent(this, BeaconService.class));
                Globals.garageOn=true;
            }else{
                Globals.garageOn=false;}
            // The Bluetooth prompt is needed if either beacons or electronic keys are in use.
            if(Globals.globalUser.uses_beacons==1 || Globals.globalUser.use_electronic_key==1)
                checkBlueToothState();

        }
        else {
            // Copies the status and error of the URL lookup into the response object.
            urlResponse.statusCode=geturl.statusCode;
            urlResponse.error=geturl.error;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        barMenu=menu;
        getMenuInflater().inflate(R.menu.settingspopup, menu);

        // With server menu items, the built-in LogOut entry is hidden and server captions go into
        // the settings submenu. "Log Off" and "LOG OFF" get id 0 and order 100, which sorts them
        // after lower orders. Only the exact spellings of the password captions are skipped, so
        // "Forgot password" would still be added. Items added here are later matched by title in
        // onOptionsItemSelected.
        if (Globals.globalMenu != null && Globals.globalMenu.item != null && Globals.globalMenu.item.size() > 0) {

                        //Apagar el item de LogOut
                        menu.findItem(R.id.menuSettings).getSubMenu().findItem(R.id.LogOutItem).setVisible(false);
                        SubMenu subMenuParent = menu.findItem(R.id.menuSettings).getSubMenu();
                        for (item menuItem : Globals.globalMenu.item) {
                            if (menuItem.caption.equals("Log Off") || menuItem.caption.equals("LOG OFF")) {
                                subMenuParent.add(0, 0, 100, menuItem.caption);
                            }
                            else if (!menuItem.caption.equals("FORGOT PASSWORD") && !menuItem.caption.equals("Forgot Password") &&
                                    !menuItem.caption.equals("CHANGE PASSWORD") && !menuItem.caption.equals("Change Password"))
                                subMenuParent.add(menuItem.caption);
                        }

            }else {
            // Without a server menu, the built-in LogOut entry is the way to log out.
            menu.findItem(R.id.menuSettings).getSubMenu().findItem(R.id.LogOutItem).setVisible(true);


        }

        // Reads icon, title and count from the bundle. AlertItem is shown only when count is above
        // zero.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                barMenu.findItem(R.id.menuSettings).setIcon(msg.getData().getInt("icon"));
                barMenu.findItem(R.id.AlertItem).setTitle(msg.getData().getString("title"));
                barMenu.findItem(R.id.AlertItem).setVisible(msg.getData().getInt("count") > 0);
            }
        };

        // One poller at a time: the one of an earlier menu stops.
        if (pollingThread != null) {
            // Interrupting sets the flag the loop checks, or cuts the sleep short. Either way the
            // old thread ends, so repeated menu creation keeps one poller.
            pollingThread.interrupt();
        }
        pollingThread = new Thread(new Runnable() {
            public void run() {
                DBHelper dbHelper = new DBHelper(getBaseContext());
                // The title and icon come from the unshown-message count, while the count key
                // comes from a separate query of showed messages. For example, 2 unshown gives
                // "Alerts (2)" with settingsbutton.
                while (!Thread.currentThread().isInterrupted()) {
                    int count = dbHelper.GetMessagesWithoutShowCount();
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    if(count==0){
                        bundle.putString("title", "Alert");
                        bundle.putInt("icon", R.drawable.menubuttonwhite);
                    }else{
                        bundle.putString("title", "Alerts (" + count + ")");
                        bundle.putInt("icon", R.drawable.settingsbutton);
                    }
                    bundle.putInt("count", dbHelper.GetShowedMessages().size());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        // Catching InterruptedException clears the flag. Setting it again lets the
                        // while condition end the loop instead of polling again.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        pollingThread.start();

        DBHelper dbHelper = new DBHelper(this);

        // Runs again on every menu creation. Setup complete with no stored endpoint or id "0"
        // hides the key item; setup incomplete with no stored endpoint or id "0" shows it. Other
        // cases keep the onCreate result.
        if ( Globals.globalUser.use_electronic_key==1) {
            try {

                // Revisamos si se encuentra instanciado AssaAbloy.
                if (mobileKeys.isEndpointSetupComplete()) {
                    if (Globals.globalUser.assaAbloyEndpoints.size() == 0 || Globals.globalUser.assaAbloyEndpoints.get(0).SEOSEndpointID.equals("0")) {
                        hasKeyItem = false;

                    }

                } else {
                    if (Globals.globalUser.assaAbloyEndpoints.size() == 0 || Globals.globalUser.assaAbloyEndpoints.get(0).SEOSEndpointID.equals("0")) {
                        hasKeyItem = true;
                    }
                }


            } catch (MobileKeysException e) {
                e.printStackTrace();
            }

        }

        menu.findItem(R.id.menuSettings).getSubMenu().findItem(R.id.ChangePassword).setVisible(false);
        // Reflects hasKeyItem after both onCreate's and this method's endpoint checks.
        menu.findItem(R.id.menuSettings).getSubMenu().findItem(R.id.KeyItem).setVisible(this.hasKeyItem);

        // No se ocupa el botón de GarajeDoorOpen.
        menu.findItem(R.id.menuSettings).getSubMenu().findItem(R.id.GarajeDoorOpen).setVisible(false);
        // Sets the starting visibility; the poller's messages update it later.
        menu.findItem(R.id.menuSettings).getSubMenu().findItem(R.id.AlertItem).setVisible(dbHelper.GetShowedMessages().size() > 0);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the alert poller before teardown. If onCreated never ran, the callbacks are null,
        // and the resulting NullPointerException is caught so destruction continues.
        if (pollingThread != null) {
            pollingThread.interrupt();
        }
        try {
            readerConnectionCallback.unregisterReceiver();
            hceConnectionCallback.unregisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onEndpointSetUpComplete() {
        // startScanning runs first, then loadKeys starts scanning again or stops it if the SDK
        // lists no keys.
        Log.e(TAG, "Application onEndpointSetUpComplete()");
        startScanning();
        loadKeys();
    }

    @Override
    public void onHceSessionClosed(int i) {
        // HCE session events are only reported as short toasts.
        Toast.makeText(this, "onSessionClosed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHceSessionInfo(HceConnectionEvent.HceConnectionInfoType hceConnectionInfoType) {
        Toast.makeText(this, "onHceSessionInfo", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHceSessionOpened() {
        Toast.makeText(this, "onSessionOpened", Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;
        WebView view = this.findViewById(R.id.webview);
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The script result arrives later and JSON-encoded, so "TRUE" reads as "\"TRUE\"". Any
            // other value, including "null" when the atHome element is missing, calls gobackEvent.
            view.evaluateJavascript("document.getElementById('atHome').value", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.d("LogName", s);
                    // The result comes JSON-quoted.
                    if (!s.equals("\"TRUE\"")){
                        gobackEvent();
                    }
                }
            });
            // Runs at once, before the script result above has arrived.
            if (view.canGoBack()) {
                view.goBack();
            }
            handled = true;

        }else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.ChangePassword:
                Intent changePassIntent = new Intent(this, ChangePassActivity.class);
                startActivity(changePassIntent);

                return true;
            case R.id.KeyItem:
                Intent intent = new Intent(this, KeysActivity.class);
                // The key, settings and alert screens receive the current hasKeyItem value as an
                // extra.
                intent.putExtra("hasKeyItem", this.hasKeyItem);
                startActivity(intent);

                return true;
            case R.id.SettingsItem:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                settingsIntent.putExtra("hasKeyItem", this.hasKeyItem);
                startActivity(settingsIntent);

                return true;
            case R.id.AlertItem:
                Intent alertIntent = new Intent(this, AlertActivity.class);
                alertIntent.putExtra("hasKeyItem", this.hasKeyItem);
                startActivity(alertIntent);
                // Resets the menu to "Alert" and hides AlertItem immediately; the next poll
                // recomputes both from the database.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("title", "Alert" );
                bundle.putInt("icon", R.drawable.menubuttonwhite);
                bundle.putInt("count", 0);
                msg.setData(bundle);
                handler.sendMessage(msg);

                return true;

            case R.id.GarajeDoorOpen:
                // Toggles the sensor. When on, it stops BeaconService and shows an OFF dialog;
                // when off, it starts BeaconsService and shows an ON dialog.
                if(Globals.garageOn){
                    stopService(new Intent(this, BeaconService.class));
                    Globals.garageOn=false;
                    AlertDialog.Builder builder;
                    // Material dialog themes need Lollipop; older versions get the default theme.
                    // The OK buttons only dismiss.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                    else{
                        builder = new AlertDialog.Builder(this);
                    }
                    builder.setTitle("Garage sensor is OFF")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();

                }else{
                    startService(new Intent(this, BeaconsService.class));
                Globals.garageOn=true;
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
                    else{
                        builder = new AlertDialog.Builder(this);
                    }
                    builder.setTitle("Garage sensor is ON")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();

                }

                return true;

            case R.id.LogOutItem:
                LogOut();

            default:

                // The first server entry whose caption equals the selected title decides the
                // action: a logoff target, the MOBILE KEYS caption, a type 3 external load, or a
                // showTarget call in the page. Caption "Reports", target "rep.aspx" and icon
                // "r.png" give
                // javascript:showTarget('dashboard.aspx','rep.aspx','REPORTS','r.png', 'true');.
                // With no match, default handling applies.
                if(Globals.globalMenu != null && Globals.globalMenu.item != null) {
                    for (item menuEntry : Globals.globalMenu.item) {
                        if (item.getTitle().equals(menuEntry.caption)) {
                            if (menuEntry == null)
                                return super.onOptionsItemSelected(item);

                            //target = url / in place app
                            if (menuEntry.target.target.equals("logoff")) {
                                LogOut();
                            } else if (menuEntry.caption.equals("MOBILE KEYS")) {
                                startActivity(new Intent(this, KeysActivity.class));

                            } else{

                                if(menuEntry.target.type==3){
                                    // Swaps views: the portal is hidden and the external view
                                    // shows the target URL.
                                    externalView = true;
                                    webView.setVisibility(View.GONE);
                                    externalWebview.loadUrl(menuEntry.target.target);
                                    externalWebview.setVisibility(View.VISIBLE);

                                } else{

                                    String urlToBrowser = String.format("javascript:showTarget('%s','%s','%s','%s', 'true');", "dashboard.aspx", menuEntry.target.target, menuEntry.caption.toUpperCase(), menuEntry.icon);
                                    webView.loadUrl(urlToBrowser);
                                }

                            }
                            return true;
                        }

                    }

                }

                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
        // Reader events are only reported as toasts; the closed event includes the opening status.
        Toast.makeText(this, "onReaderConnectionClosed: "+openingResult.getOpeningStatus(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
        Toast.makeText(this, "onReaderConnectionFailed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
        Toast.makeText(this, "onReaderConnectionOpened", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartUpComplete() {
        try {
            Log.d(TAG, "Application onStartUpComplete()");
            // Only forwards to key loading when the endpoint is already set up. SDK errors are
            // logged and shown as a toast.
            if (mobileKeys.isEndpointSetupComplete()) {
                onEndpointSetUpComplete();
            }
        } catch (MobileKeysException e) {
            Log.e(TAG, "Application startup failed", e);
            Toast.makeText(this, "Application startup failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clicking calls onStartUpComplete again, repeating the endpoint check and, on success,
     * scanning and key loading.
     */
    private final View.OnClickListener setUpCompleteFailedRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onStartUpComplete();
        }
    };
}
