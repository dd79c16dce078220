/*
 * Hosts the mobile-keys screens. A startup fragment runs first, and its completion, reported
 * through onStartUpComplete, leads either to listing the phone's keys and starting reader scanning
 * or to the endpoint setup fragment. The activity serves as the MobileKeysApiFacade its fragments
 * use, passing each library object through from the application. The setup fragment is kept under
 * one tag, so the registration menu items reach the same instance that the not-personalized path
 * shows.
 */
package com.torleza.beacons.beacons.views;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.torleza.beacons.beacons.Interfaces.MobileKeysApiFacade;
import com.torleza.beacons.beacons.Interfaces.MobileKeysApiFactory;
import com.torleza.beacons.beacons.R;
import com.torleza.beacons.beacons.StartupFragment;
import com.torleza.beacons.beacons.data.Globals;
import com.torleza.beacons.beacons.keys.KeyDetailsFragment;
import com.torleza.beacons.beacons.registration.EndpointSetupFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The resident's mobile keys: the library's startup, then either the phone's keys (each opens
 * its details) or the registration that requests a key or transfers one to this phone.
 */
public class KeysActivity extends AppCompatActivity implements MobileKeysApiFacade {
    private static final String SETUP_TAG = "setup";

    public ProgressBar progressBar;
    public View containerView;
    public Menu barMenu;
    private ListView keyList;
    private MobileKeysApiFactory mobileKeysApiFactory;

    /**
     * Delegates to BrowserActivity, so both activities share one retry rule.
     */
    public static boolean shouldRetry(MobileKeysException e) {
        return BrowserActivity.shouldRetry(e);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in Globals for code elsewhere that needs this activity or a context.
        Globals.activityKey = this;
        Globals.contextKey = this;
        // The cast fails with ClassCastException unless the application class implements
        // MobileKeysApiFactory.
        mobileKeysApiFactory = (MobileKeysApiFactory) getApplication();
        setContentView(R.layout.activity_keys);
        containerView = findViewById(R.id.fragment_container);
        progressBar = findViewById(R.id.keysProgressBar);
        keyList = findViewById(R.id.keysList);
        // Only on a fresh start. After recreation the FragmentManager restores the fragment that
        // was showing, and adding startup again would restart it.
        if (savedInstanceState == null) {
            replaceFragment(StartupFragment.class.getName(), "loading");
        }
    }

    private void replaceFragment(String fragmentClassName, String fragmentTag) {
        FragmentManager fm = getSupportFragmentManager();
        // An existing fragment with the tag is reused rather than built again, which keeps its
        // state.
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, fragmentClassName);
        }
        // commit is asynchronous, so the fragment is not attached until the transaction runs.
        fm.beginTransaction().replace(R.id.fragment_container, fragment, fragmentTag).commit();
    }

    private EndpointSetupFragment setupFragment() {
        if (getSupportFragmentManager().findFragmentByTag(SETUP_TAG) == null) {
            replaceFragment(EndpointSetupFragment.class.getName(), SETUP_TAG);
            // Runs the pending replace at once, so the lookup below returns the new fragment
            // instead of null.
            getSupportFragmentManager().executePendingTransactions();
        }
        return (EndpointSetupFragment) getSupportFragmentManager().findFragmentByTag(SETUP_TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        barMenu = menu;
        getMenuInflater().inflate(R.menu.keys_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items go through setupFragment, which switches the screen to the setup fragment if
        // it isn't showing yet.
        if (item.getItemId() == R.id.keysRequest) {
            setupFragment().submitInvitationCode();
            return true;
        } else if (item.getItemId() == R.id.keysTransfer) {
            setupFragment().transferEK();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showKeys() {
        List<MobileKey> keys;
        try {
            keys = getMobileKeys().listMobileKeys();
        } catch (MobileKeysException e) {
            // If the library fails to list keys, an empty list is shown rather than an error.
            keys = Collections.emptyList();
        }
        // A final copy for the click listener. Positions in the list view match positions in
        // labels because both come from one pass over the same list.
        final List<MobileKey> shown = keys;
        List<String> labels = new ArrayList<>();
        for (MobileKey key : shown) {
            // Keys without a label are shown by the value of their identifier.
            labels.add(key.getLabel() != null ? key.getLabel() : key.getIdentifier().value());
        }
        keyList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        keyList.setOnItemClickListener((parent, view, position, id) ->
                KeyDetailsFragment.getInstance(shown.get(position)).show(getSupportFragmentManager(), "key"));
    }

    private void startScanning() {
        // The permission is requested but not awaited: scanning and HCE start at once either way.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        ReaderConnectionController controller = getReaderConnectionController();
        controller.startScanning();
        controller.enableHce();
    }

    @Override
    public void onStartUpComplete() {
        // isEndpointSetUpComplete turns a library error into a toast and false, so a failing check
        // also leads to the setup screen.
        if (isEndpointSetUpComplete()) {
            onEndpointSetUpComplete();
        } else {
            endpointNotPersonalized();
        }
    }

    @Override
    public boolean isEndpointSetUpComplete() {
        try {
            return getMobileKeys().isEndpointSetupComplete();
        } catch (MobileKeysException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /** The keys the key service issued arrive with an update; then they are listed. */
    @Override
    public void onEndpointSetUpComplete() {
        // The list is refreshed whether the update succeeds or fails, so keys already on the phone
        // still show after a failed update. Scanning starts without waiting for the update.
        getMobileKeys().endpointUpdate(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                showKeys();
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                showKeys();
            }
        });
        startScanning();
    }

    @Override
    public void endpointNotPersonalized() {
        // Uses the same tag as setupFragment, so a later menu action reuses this instance.
        replaceFragment(EndpointSetupFragment.class.getName(), SETUP_TAG);
    }

    @Override
    public MobileKeys getMobileKeys() {
        // Each getter asks the application on every call rather than caching the object.
        return mobileKeysApiFactory.getMobileKeys();
    }

    @Override
    public ReaderConnectionController getReaderConnectionController() {
        return mobileKeysApiFactory.getReaderConnectionController();
    }

    @Override
    public ScanConfiguration getScanConfiguration() {
        return mobileKeysApiFactory.getScanConfiguration();
    }
}
