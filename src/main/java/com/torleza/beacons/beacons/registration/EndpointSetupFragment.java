/*
 * Drives mobile-key enrollment for the logged-in user through a chain of asynchronous backend
 * calls and mobile keys SDK calls. A transfer starts in transferEK, which fetches a transfer code,
 * then revokes the current eKeychain (deRegisterEK), resets its server record (clearEndpoint) and
 * asks the user to type the code. A match leads to doInvitationCodeRequest, which
 * submitInvitationCode also calls when no 19-character invitation code is stored. That request
 * feeds registerEndpoint, which runs SDK endpoint setup, records the endpoint id on the server and
 * calls requestKey to issue and store the key locally. Each step starts from the previous step's
 * response callback, so the order is fixed, and the steps share endpointName, issueCode and the
 * Globals user, URL, REST and facade state.
 */
package com.torleza.beacons.beacons.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.torleza.beacons.beacons.Interfaces.MobileKeysApiFacade;
import com.torleza.beacons.beacons.R;
import com.torleza.beacons.beacons.SnackbarFactory;
import com.torleza.beacons.beacons.configuration.AppConfig;
import com.torleza.beacons.beacons.data.DBHelper;
import com.torleza.beacons.beacons.data.Globals;
import com.torleza.beacons.beacons.entities.EKEYCHAIN;
import com.torleza.beacons.beacons.entities.EKREVOKE;
import com.torleza.beacons.beacons.entities.Keys;
import com.torleza.beacons.beacons.entities.issueCode;
import com.torleza.beacons.beacons.entities.issueKey;
import com.torleza.beacons.beacons.entities.setAssaAbloyEndpoints;
import com.torleza.beacons.beacons.views.BrowserActivity;
import com.torleza.beacons.beacons.views.KeysActivity;

import java.io.StringReader;
import java.util.List;

import okhttp3.ResponseBody;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EndpointSetupFragment extends Fragment implements MobileKeysCallback, View.OnClickListener{
    private static final   String TAG = EndpointSetupFragment.class.getName();
    /**
     * Delay in milliseconds before unlockUiRunnable runs after a failed SDK transaction, so 1000
     * means one second.
     */
    private static final int UNLOCK_UI_DELAY = 1000;
    /**
     * Bundle key that onActivityCreated looks up in the saved instance state.
     */
    private static final String INVITATION_CODE_KEY = "inivationCodeBundleKey";
    private Activity activity;
    /**
     * Last parsed reply from setAssaAbloyEndpoints.aspx, shared by clearEndpoint and
     * registerEndpoint; it is set to null when parsing fails, so later checks see a failure
     * instead of a stale success.
     */
    public setAssaAbloyEndpoints setEndpointsResponse;
    EKEYCHAIN ekeychain;
    EKREVOKE ekrevoke;
    private issueKey issueKey;
    /**
     * Reply from the transfer-code request in transferEK; compareTransferCodes and clearEndpoint
     * read its code later, so it must be filled before the transfer dialog is confirmed.
     */
    issueCode  issueCode;
    /**
     * Name of the eKeychain sent to the server, built as ProjectID_unitID_userID; for example
     * ProjectID "P", unit 12 and user 34 give "P_12_34". deRegisterEK and requestKey use it
     * without rebuilding it, so they rely on an earlier step having set it.
     */
    String endpointName;
    /**
     * Endpoint id read back from the SDK, either after setup in registerEndpoint or when checking
     * an existing registration in submitInvitationCode.
     */
    String endpointID;
    private MobileKeysApiFacade mobileKeysApiFacade;
    private SnackbarFactory snackbarFactory;
    private Button endpointSetupButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable unlockUiRunnable = new Runnable() {
        @Override
        public void run() {
            if (isVisible()) {
            }
        }
    };

    /**
     * Resets the server record for the user's latest eKeychain by posting SEOSEndpointID=0 and an
     * empty invitationCode. On success it opens a dialog asking for the transfer code that was
     * sent to the user's phone. It runs only after deRegisterEK's revoke succeeds.
     */
    private void clearEndpoint(){
        endpointName = String.format("%s_%s_%s", AppConfig.ProjectID,Globals.globalUser.unitID,Globals.globalUser.user.userID);

        // Uses the key of the last entry in assaAbloyEndpoints, so the list must not be empty
        // here; an empty list makes get(-1) throw before any request is sent.
        String urlregisterEndPoint =  String.format("%smodules/assaAbloy/setAssaAbloyEndpoints.aspx?eKeychainID=%s&userID=%s&eKeychain=%s&SEOSEndpointID=0&invitationCode=",
                Globals.globalURL.url,
                Globals.globalUser.assaAbloyEndpoints.get(Globals.globalUser.assaAbloyEndpoints.size()-1).key,
                Globals.globalUser.user.userID,
                endpointName);

        Call<ResponseBody> setEndpointCall = Globals.restAPI.setEndpoint(urlregisterEndPoint);
        setEndpointCall.enqueue(new Callback <ResponseBody>()
        {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                Toast.makeText(Globals.contextKey, t.getMessage(), Toast.LENGTH_LONG).show();
            }
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                try {
                    // Any failure here, including a missing body or XML that does not match
                    // setAssaAbloyEndpoints, lands in the catch, which clears setEndpointsResponse
                    // so the success check below is skipped.
                    StringReader reader = new StringReader(response.body().string());
                    Serializer serializer = new Persister();
                    setEndpointsResponse   = serializer.read(setAssaAbloyEndpoints.class, reader);


                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    setEndpointsResponse = null;
                }

                // Only the exact string "1" counts as success; any other value, or a failed parse,
                // ends the flow silently with no dialog.
                if (setEndpointsResponse != null && setEndpointsResponse.success.equals("1"))
                {
                    final String invitationCode =issueCode.code;
                    Context context = Globals.contextKey;
                    AlertDialog.Builder alert;
                    // The Material light dialog style exists only from API 21, so older devices
                    // fall back to the default dialog theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        alert = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);
                    }
                    else
                    {
                        alert = new AlertDialog.Builder(context);
                    }
                    alert.setTitle("Transfer Code");
                    alert.setMessage("Type the transfer code \nsent to your associated number here");

                    // Set an EditText view to get user input
                    final EditText input = new EditText(context);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    alert.setView(input);


                    // The typed text goes to compareTransferCodes, which either continues
                    // enrollment or reopens a retry dialog; cancelling the dialog does nothing and
                    // ends the flow.
                    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String value = input.getText().toString();
                        compareTransferCodes(value);
                        }
                    });

                    alert.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {

                        }
                    });
                    alert.show();


                }

            }

        });
    }
    /**
     * Both clickable and enabled are turned off so the button neither reacts to taps nor looks
     * active.
     */
    private void disableSetupButton() {
        Log.d(TAG,"disableSetupButton()");
        endpointSetupButton.setClickable(false);
        endpointSetupButton.setEnabled(false);
    }

    private void enableSetupButton() {
        Log.d(TAG,"enableSetupButton()");
        endpointSetupButton.setEnabled(true);
        endpointSetupButton.setClickable(true);
    }

    /**
     * Does nothing when no view in the activity has focus, because there is no window token to
     * hide the keyboard from.
     */
    private void hideKeyboard() {
        Log.d(TAG,"hideKeyboard()");
        View view = getActivity().getCurrentFocus();
        if (null != view) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Disabling the layout as well as stopping the spinner keeps a swipe gesture from starting a
     * new refresh.
     */
    private void hideRefreshing() {
        Log.d(TAG,"hideRefreshing()");
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Runs SDK endpoint setup with the invitation code, then in the completion callback registers
     * the resulting endpoint id with the server and requests a key. The endpointId parameter is
     * not read; the id comes from the SDK after setup finishes. SDK failures, including a failed
     * endpoint-info lookup, are passed to this fragment's handleMobileKeysTransactionFailed.
     */
    private void registerEndpoint(final String invitationCode,final String endpointId)
    {

        MobileKeysCallback setupCallback =new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                EndpointInfo endpointInfo = null;
                try {
                    // Reads the endpoint id the SDK assigned during setup; it must be known before
                    // the server call below, which includes it in the URL.
                    endpointInfo = Globals.facade.getMobileKeys().getEndpointInfo();
                    endpointID = endpointInfo.getEndpointId();
                    // Stores the new id on the first endpoint record in the global user, while the
                    // URL below takes its key from the last record.
                    if (Globals.globalUser.assaAbloyEndpoints.size() > 0) {
                        Globals.globalUser.assaAbloyEndpoints.get(0).SEOSEndpointID = endpointID;
                    }
                } catch (MobileKeysException e) {
                    e.printStackTrace();
                    EndpointSetupFragment.this.handleMobileKeysTransactionFailed(e);
                    return;
                }

                endpointName =String.format("%s_%s_%s", AppConfig.ProjectID,Globals.globalUser.unitID,Globals.globalUser.user.userID);

                // Unlike clearEndpoint, an empty endpoint list is handled here by sending 0 as the
                // eKeychainID instead of failing.
                String urlregisterEndPoint =  String.format("%smodules/assaAbloy/setAssaAbloyEndpoints.aspx?eKeychainID=%s&userID=%s&eKeychain=%s&SEOSEndpointID=%s&invitationCode=%s",
                        Globals.globalURL.url,
                        Globals.globalUser.assaAbloyEndpoints.size() > 0 ?   Globals.globalUser.assaAbloyEndpoints.get(Globals.globalUser.assaAbloyEndpoints.size()-1).key : 0,
                        Globals.globalUser.user.userID,
                        endpointName,
                        endpointID
                        ,invitationCode
                );


                Call<ResponseBody> setEndpointCall = Globals.restAPI.setEndpoint(urlregisterEndPoint);
                setEndpointCall.enqueue(new Callback <ResponseBody>()
                {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t)
                    {
                        if (getActivity() instanceof BrowserActivity) {
                            ((BrowserActivity) getActivity()).progressBar.setVisibility(View.GONE);
                        }
                        Toast.makeText(Globals.contextKey, t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                    {
                        try {
                            StringReader reader = new StringReader(response.body().string());
                            Serializer serializer = new Persister();
                            setEndpointsResponse   = serializer.read(setAssaAbloyEndpoints.class, reader);


                        } catch (Exception e) {
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            setEndpointsResponse = null;
                        }

                        // On success the key request follows at once; otherwise the
                        // BrowserActivity progress bar, if shown, is hidden and an error toast is
                        // raised.
                        if (setEndpointsResponse != null && setEndpointsResponse.success.equals("1"))
                        {
                            // Created inside a Retrofit callback, which on Android runs on the
                            // main thread, so this handler is bound to the main looper; requestKey
                            // sends it one empty message after saving the key, and it ignores that
                            // message.
                            Handler messageHandler = new Handler() {
                                public void handleMessage(Message mailMessage) {
                                }
                            };

                            requestKey(messageHandler);

                        }else{
                            if (getActivity() instanceof BrowserActivity) {
                                ((BrowserActivity) getActivity()).progressBar.setVisibility(View.GONE);

                            }
                            Toast.makeText(getContext(), "Error registering eKeychain to VLL, Contact your administer", Toast.LENGTH_LONG).show();
                        }

                    }

                });

            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                EndpointSetupFragment.this.handleMobileKeysTransactionFailed(e);
            }
        };

        // Starts the asynchronous SDK setup through the shared facade in Globals, which onAttach
        // assigns; the callback above continues the flow once setup finishes.
        Globals.facade.getMobileKeys().endpointSetup(setupCallback, invitationCode);




    }

    private void showRefreshing() {
        Log.d(TAG,"showRefreshing()");
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Compares the typed text with the code from transferEK exactly, case and whitespace included;
     * a match asks for an invitation code, and a mismatch shows the retry dialog, which calls back
     * here, so the user can keep retrying until they cancel.
     */
    public void compareTransferCodes(String code)
    {
        if (     code.equals(issueCode.code))
        {
            doInvitationCodeRequest();
        }else
        {
            recompareCodes();
        }

    }

    /**
     * Revokes the eKeychain named by endpointName on the server. It is called from transferEK
     * after a transfer code is issued, and only a successful revoke moves on to clearEndpoint.
     */
    public void deRegisterEK(){
        String urlrevokeAssaAbloyEndpoint =String.format("%smodules/assaAbloy/revokeAssaAbloyEndpoint.aspx?eKeyChain=%s",
                Globals.globalURL.url,
                endpointName);

        Call<ResponseBody> deRegisterCall = Globals.restAPI.deRegisterKey(urlrevokeAssaAbloyEndpoint);
        deRegisterCall.enqueue(new Callback <ResponseBody>()
        {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                Toast.makeText(Globals.contextKey, t.getMessage(), Toast.LENGTH_LONG).show();
            }
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                try {
                    StringReader reader = new StringReader(response.body().string());
                    Serializer serializer = new Persister();
                    ekrevoke= serializer.read(EKREVOKE.class, reader);
                    // Parse failures and a missing revokeEndpoint element both end in the catch
                    // below with a toast, so clearEndpoint is never reached in those cases.
                    if (ekrevoke.revokeEndpoint.success.equals("1")) {
                           clearEndpoint();
                    }

                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

        });
    }
    /**
     * Rebuilds endpointName and asks the server for an invitation code for it; the parsed
     * invitation code is handed to registerEndpoint.
     */
    public void doInvitationCodeRequest()
    {
        endpointName = String.format("%s_%s_%s", AppConfig.ProjectID,Globals.globalUser.unitID,Globals.globalUser.user.userID);

        String url = String.format("%smodules/assaAbloy/getAssaAbloyInvitationCode.aspx?eKeyChain=%s", Globals.globalURL.url, endpointName);

        Call<ResponseBody> invitationCodeCall = Globals.restAPI.getInvitationCode(url);
        invitationCodeCall.enqueue(new Callback <ResponseBody>()
        {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                Toast.makeText(Globals.contextKey, t.getMessage(), Toast.LENGTH_LONG).show();
            }
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                try {
                    StringReader reader = new StringReader(response.body().string());
                    Serializer serializer = new Persister();
                    // A missing invitationCode element makes the field access below throw, which
                    // the catch reports as a toast.
                    ekeychain= serializer.read(EKEYCHAIN.class, reader);
                    if (ekeychain != null)
                    {
                        registerEndpoint(ekeychain.invitationCode.invitationCode,ekeychain.invitationCode.endpointId );
                    }else
                    {
                        Toast.makeText(Globals.contextKey,"Error requesting invitation code", Toast.LENGTH_LONG).show();
                    }


                } catch (Exception e) {
                    Toast.makeText(Globals.contextKey, e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }

        });
    }
    /**
     * SDK callback for this fragment itself; completion is forwarded to the hosting facade only
     * while the fragment is visible, so a detached or hidden fragment does not trigger navigation.
     */
    @Override
    public void handleMobileKeysTransactionCompleted() {
        if (isVisible()) {
            mobileKeysApiFacade.onEndpointSetUpComplete();
        }
    }


    /**
     * Shared failure path for SDK errors, including those from registerEndpoint's inner callback.
     * It does nothing while the fragment is not visible, which also ensures onViewCreated has
     * already built snackbarFactory.
     */
    @Override
    public void handleMobileKeysTransactionFailed(MobileKeysException e) {
        if (isVisible()) {
            handler.postDelayed(unlockUiRunnable, UNLOCK_UI_DELAY);

            Log.e(TAG, "Endpoint setup failed: " + e.getErrorCode(), e);
            // Passing this fragment as the listener makes the snackbar's retry action call
            // onClick; when KeysActivity.shouldRetry says the error is not retryable, no retry
            // action is offered.
            View.OnClickListener retryListener = KeysActivity.shouldRetry(e) ? this : null;
            snackbarFactory.createAndShow(e, retryListener);
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.getString(INVITATION_CODE_KEY);
        }
    }

    /**
     * The host must implement MobileKeysApiFacade, or attaching throws IllegalArgumentException.
     * The host is stored both locally and in Globals.facade, which registerEndpoint uses, and
     * endpointName is built here so deRegisterEK has a name even when called first.
     */
    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        if (context instanceof MobileKeysApiFacade) {
            endpointName = String.format("%s_%s_%s", AppConfig.ProjectID,Globals.globalUser.unitID,Globals.globalUser.user.userID);

            mobileKeysApiFacade = (MobileKeysApiFacade) context;
            Globals.facade = (MobileKeysApiFacade) context;
            getActivity();
            hideKeyboard();
            if (Globals.globalUser.assaAbloyEndpoints.size() > 0 && Globals.globalUser.assaAbloyEndpoints.get(Globals.globalUser.assaAbloyEndpoints.size()-1).SEOSEndpointID.length() <= 1 &&  Globals.globalUser.assaAbloyEndpoints.get(Globals.globalUser.assaAbloyEndpoints.size()-1).SEOSEndpointID.equals("0") ){
            }
        } else {
            //didn't attach to a client that can handle setup, throw a tantrum
            throw new IllegalArgumentException("Error: attaching to context that doesn't " +
                    "implement MobileKeysApiFacade");
        }
    }

    @Override
    public void onClick( View view) {
    }

    /**
     * Inflates the startup layout without attaching it; the fragment manager adds the returned
     * view to the container.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.startup_fragment, container, false);
    }


    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated( View rootView,  Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Snackbars are shown in the container view
        rootView = rootView.findViewById(R.id.container);
        // Snackbars are anchored to the inner container view, so the layout must contain an
        // element with id container or the factory receives null.
        snackbarFactory = new SnackbarFactory(rootView);
    }

    /**
     * Shows the same input dialog as clearEndpoint but with an invalid-code title; confirming
     * sends the new text back to compareTransferCodes, which forms the retry loop.
     */
    public void recompareCodes(){

        AlertDialog.Builder alert;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            alert = new AlertDialog.Builder(Globals.contextKey, android.R.style.Theme_Material_Light_Dialog);
        }
        else
        {
            alert = new AlertDialog.Builder(Globals.contextKey);
        }
        alert.setTitle("Code Invalid Type it again");


        // Set an EditText view to get user input
        final EditText input = new EditText(Globals.contextKey);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);


        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                compareTransferCodes(value);
            }
        });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {

            }
        });
        alert.show();



    }
    /**
     * Asks the server to issue a key for endpointName and acts on the numeric success code in the
     * reply. On 1 it replaces every stored key with the issued one, notifies mailHandler and shows
     * a confirmation dialog. Other codes show a toast and usually recreate Globals.activityKey.
     */
    public void requestKey(final Handler mailHandler) {

        String url = String.format("%smodules/assaAbloy/issueKey_C.aspx?forceJoiner=1&forcePrimary=0&endpoint=%s", Globals.globalURL.url,endpointName);

        Call<ResponseBody> requestKeysCall = Globals.restAPI.requestKeys(url);
        requestKeysCall.enqueue(new Callback <ResponseBody>()
        {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                Toast.makeText(Globals.contextKey, t.getMessage(), Toast.LENGTH_LONG).show();
            }
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                try {
                    StringReader reader = new StringReader(response.body().string());
                    Serializer serializer = new Persister();
                    issueKey= serializer.read(issueKey.class, reader);


                    // parseInt runs before any branch, so a non-numeric success value throws
                    // NumberFormatException and falls into the catch, where it is only printed and
                    // no branch runs.
                    Integer.parseInt(issueKey.success);
                    if (Integer.parseInt(issueKey.success)==1) {

                        // Deleting every saved key before adding the issued one leaves the local
                        // store holding exactly one key; for example, two old keys are removed and
                        // then the single new key is added.
                        DBHelper dbHelper = new DBHelper(getContext());

                        Keys keys = new Keys();
                        List<Keys> keysElements = dbHelper.GetKeys();
                        for (Keys savedKeys : keysElements) {

                            dbHelper.DeleteKeys(savedKeys.getKeyID());

                        }

                        keys.setKeyType(issueKey.keyType);
                        keys.setCommonDoors(issueKey.commonDoors);
                        keys.setGuestDoors(issueKey.guestDoors);
                        keys.setKeyID(issueKey.keyID);

                        dbHelper.AddKey(keys);

                        Message mailMessage = new Message();
                        mailHandler.sendMessage(mailMessage);

                        AlertDialog.Builder alert;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alert = new AlertDialog.Builder(Globals.contextKey, android.R.style.Theme_Material_Light_Dialog);
                        } else {
                            alert = new AlertDialog.Builder(Globals.contextKey);
                        }
                        alert.setTitle("");
                        alert.setMessage("Congratulations!\n\n  Mobile Keychain registered\n successfully! \n\n");


                        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Recreating the key activity reloads its screens so they show the
                                // newly stored key.
                                Globals.activityKey.recreate();

                            }
                        });

                        alert.show();


                    } else  if(issueKey.success.equals("0")) {
                        Toast.makeText(Globals.contextKey, "Key could not be issued!", Toast.LENGTH_LONG).show();
                        Globals.activityKey.recreate();


                    } else  if(issueKey.success.equals("-1")) {
                        Toast.makeText(Globals.contextKey, "Session could not be created", Toast.LENGTH_LONG).show();
                        Globals.activityKey.recreate();


                    } else  if(issueKey.success.equals("-2")) {
                        Toast.makeText(Globals.contextKey, "Need EndpointID", Toast.LENGTH_LONG).show();
                        Globals.activityKey.recreate();


                    } else  if(issueKey.success.equals("-3")) {
                        // Code -3 restores whichever host activity is present (hiding the progress
                        // bar and, for KeysActivity, showing the content and menu) instead of
                        // recreating the activity.
                        if (getActivity() instanceof KeysActivity) {
                            ((KeysActivity) getActivity()).progressBar.setVisibility(View.GONE);
                            ((KeysActivity) getActivity()).containerView.setVisibility(View.VISIBLE);
                            ((KeysActivity) getActivity()).barMenu.setGroupVisible(0 ,true);
                        } else if (getActivity() instanceof BrowserActivity) {
                            ((BrowserActivity) getActivity()).progressBar.setVisibility(View.GONE);
                        }
                        Toast.makeText(Globals.contextKey, "Need EndpointID", Toast.LENGTH_LONG).show();


                    } else   if(issueKey.success.equals("-22")){
                        Toast.makeText(Globals.contextKey,"Your mobile key could not be issued at this time\n\n", Toast.LENGTH_LONG).show();
                        Globals.activityKey.recreate();


                    }else if(Integer.parseInt(issueKey.success)!=1 &&  Integer.parseInt(issueKey.success)!=  -22){
                        // Catches any other numeric code, for example 5 or -4; codes 0, -1, -2, -3
                        // and -22 have already been handled by the earlier branches.
                        Toast.makeText(Globals.contextKey,"Your mobile key could not be issued at this time.\n\nPlease click on Request Mobile Key to try again", Toast.LENGTH_LONG).show();
                        Globals.activityKey.recreate();
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                }
            }

        });
    }
    /**
     * Decides whether this device needs enrollment. When the user has no endpoint records, or the
     * last record's invitation code is not exactly 19 characters, a fresh invitation code is
     * requested; otherwise the device's current SDK endpoint is checked against the stored one.
     */
    public void submitInvitationCode()
    {
        if (Globals.globalUser.assaAbloyEndpoints.size() > 0) {
            if (Globals.globalUser.assaAbloyEndpoints.get(Globals.globalUser.assaAbloyEndpoints.size() - 1).invitationCode.length() != 19) {
                doInvitationCodeRequest();
            } else {



                try {
                    // Uses the field facade set in onAttach, so this must run after the fragment
                    // is attached.
                    EndpointInfo endpointInfo =  mobileKeysApiFacade.getMobileKeys().getEndpointInfo();

                    endpointID = endpointInfo.getEndpointId();

                    // The device counts as already enrolled for this user only when its SDK
                    // endpoint id equals the SEOSEndpointID stored on the user's last endpoint
                    // record; any mismatch leaves setup unfinished and shows a toast.
                    if (endpointID.equals(Globals.globalUser.assaAbloyEndpoints.get(Globals.globalUser.assaAbloyEndpoints.size()-1).SEOSEndpointID))
                    {
                        mobileKeysApiFacade.onEndpointSetUpComplete();
                    }else {
                        Toast.makeText(getContext(),"Keys registered in this device,does not belong to logged user",Toast.LENGTH_LONG).show();
                    }

                } catch (MobileKeysException e) {
                    Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                }



            }
        }else
        {
            doInvitationCodeRequest();
        }
    }
    /**
     * Starts a key transfer by asking the server for a transfer code for this user's eKeychain.
     * The parsed reply is kept in issueCode so compareTransferCodes can check the typed code
     * against it later.
     */
    public void transferEK()
    {
        endpointName = String.format("%s_%s_%s", AppConfig.ProjectID,Globals.globalUser.unitID,Globals.globalUser.user.userID);

        String url = String.format("%smodules/assaAbloy/requestTransferCode_New.aspx?eKeyChain=%s&userID=%s", Globals.globalURL.url, endpointName,Globals.globalUser.user.userID);

        Call<ResponseBody> transferKeyCall = Globals.restAPI.transferKey(url);
        transferKeyCall.enqueue(new Callback <ResponseBody>()
        {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                Toast.makeText(Globals.contextKey, t.getMessage(), Toast.LENGTH_LONG).show();
            }
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                try {
                    StringReader reader = new StringReader(response.body().string());
                    Serializer serializer = new Persister();
                    issueCode= serializer.read(issueCode.class, reader);
                    // A success of "1" starts the revoke chain; any other value is treated as the
                    // user having no registered mobile number, and parse failures are only
                    // printed.
                    if (issueCode.success.equals("1")) {
                        deRegisterEK();
                    }else
                    {
                        Toast.makeText(getContext(),"You do not have a mobile number registered in the system\n\nPlease contact the Management Office to register your number", Toast.LENGTH_LONG).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }
}
