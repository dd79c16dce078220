/*
 * Shows the details of one mobile key in a dialog as a two-column table. getInstance turns the key
 * into a JSON string with Gson and stores it in the fragment's arguments. After the layout is
 * inflated, onViewCreated reads that string back, rebuilds the key with Gson, converts it into
 * label/value pairs and adds one table row per pair. The key therefore lives in the arguments
 * bundle rather than in a field.
 */
package com.torleza.beacons.beacons.keys;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torleza.beacons.beacons.R;

import java.util.ArrayList;
import java.util.List;

public class KeyDetailsFragment extends DialogFragment {
    private static final String BUNDLE_KEY_MOBILE_KEY = "bundleKeyMobileKey";

    /**
     * Each fragment has its own Gson. getInstance encodes with the new fragment's instance and
     * onViewCreated decodes with it, so both directions use the same default configuration.
     */
    private final Gson gson = new GsonBuilder().create();

    public static KeyDetailsFragment getInstance(MobileKey key) {
        KeyDetailsFragment fragment = new KeyDetailsFragment();
        String stringfiedKey = fragment.gson.toJson(key);
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_MOBILE_KEY, stringfiedKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds ten label/value pairs in a fixed order, taking the labels from string resources.
     * Values may be null. It needs an attached fragment, since it reads resources through
     * getContext.
     */
    private List<Pair<String, String>> getKeyInfoFromKey(MobileKey key) {
        Context context = getContext();
        List<Pair<String, String>> keyInfo = new ArrayList<>(11);

        keyInfo.add(Pair.create(context.getString(R.string.key_info_identifier), key.getIdentifier().value()));
        keyInfo.add(Pair.create(context.getString(R.string.key_info_external_id), key.getExternalId()));
        keyInfo.add(Pair.create(context.getString(R.string.key_info_label), key.getLabel()));
        keyInfo.add(Pair.create(context.getString(R.string.key_info_type), key.getType()));
        keyInfo.add(Pair.create(context.getString(R.string.key_info_issuer), key.getIssuer()));
        keyInfo.add(Pair.create(context.getString(R.string.key_info_card_number), key.getCardNumber()));
        // Dates are formatted from their millisecond value, showing date, year and time. A missing
        // begin or end date becomes Not set instead of null.
        String beginDateString = key.getBeginDate() != null ? DateUtils.formatDateTime(context, key.getBeginDate().getTime().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME) : "Not set";
        keyInfo.add(Pair.create(context.getString(R.string.key_info_valid_from), beginDateString));
        String endDateString = key.getEndDate() != null ? DateUtils.formatDateTime(context, key.getEndDate().getTime().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME) : "Not set";
        keyInfo.add(Pair.create(context.getString(R.string.key_info_valid_to), endDateString));
        keyInfo.add(Pair.create(context.getString(R.string.key_info_configuration_url), key.getConfigurationURL()));
        keyInfo.add(Pair.create(context.getString(R.string.key_info_readback_url), key.getReadbackURL()));

        return keyInfo;
    }

    /**
     * Inflates one row per pair and appends it to the keyInfoTable inside parentView in list
     * order. A null value is shown as none.
     */
    private void getKeyInfoViewFromKeyInfo(List<Pair<String, String>> keyInfo, View parentView) {
        Context context = getContext();
        TableLayout keyInfoTable = parentView.findViewById(R.id.keyInfoTable);

        for (Pair<String, String> keyInfoEntry : keyInfo) {
            // Inflating with attachToRoot false applies the table's layout params without adding
            // the row, so the addView below adds it exactly once.
            TableRow keyInfoTableRowView = (TableRow) LayoutInflater.from(context).inflate(R.layout.key_info_table_row, keyInfoTable, false);
            TextView keyInfoLabel = keyInfoTableRowView.findViewById(R.id.keyInfoTableRowLabel);
            TextView keyInfoValue = keyInfoTableRowView.findViewById(R.id.keyInfoTableRowValue);
            keyInfoLabel.setText(keyInfoEntry.first);
            keyInfoValue.setText(keyInfoEntry.second == null ? "none" : keyInfoEntry.second);
            keyInfoTable.addView(keyInfoTableRowView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only inflates the layout; filling it is left to onViewCreated.
        return inflater.inflate(R.layout.key_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Expects the fragment to come from getInstance, which sets the arguments read here.
        String stringfiedJsonKey = getArguments().getString(BUNDLE_KEY_MOBILE_KEY);
        MobileKey mobileKey = gson.fromJson(stringfiedJsonKey, MobileKey.class);
        List<Pair<String, String>> keyInfo = getKeyInfoFromKey(mobileKey);
        getKeyInfoViewFromKeyInfo(keyInfo, view);
    }
}
