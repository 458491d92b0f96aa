/*
 * Runs a check-in screen: a scanned or typed barcode goes to a SOAP web service, and the result is
 * shown with a tone, a status banner and a ticket detail screen. Input arrives in the barcode
 * field. A scanner suffix (line feed, tab or carriage return) or the proceed button leads through
 * showBarcodeValue to callTicketInfoWS, which checks the session window and the network and then
 * runs callCheckinWS on a background thread. That call fills the shared resp object, and the UI
 * thread reads it afterwards to choose success or failure handling. Strings, login data, timing
 * settings and the selected trip come from the application-wide main object, and this screen
 * writes back the selected trip and the time of the last successful check-in.
 */
package gr.lanlaza.amlbarcodehandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Iterator;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MainActivity extends AppCompatActivity {

    Button proceedButton, summaryButton, moreInfoBtn , keyboardbtn;
    String generatedText = "";

    Vibrator vibrator;
    ToneGenerator toneG;
    TextView statusText, selectCheckMode, checkinPort, routeDetails;
    EditText barcodeValue;
    int counter = 1;
    Activity activity ;
    /**
     * Set by the global layout listener from the window height difference. Read by
     * showHideSoftKeyboard to decide whether to hide or show the keyboard.
     */
    boolean keyboardOpen = false;
    LinearLayout rootView;
    /**
     * Progress dialog shown while the check-in request runs. It is set to null after dismissal
     * through progressDialogNull.
     */
    ProgressDialog pd;
    String deviceId = "";
    Gson gs = new Gson();
    TabLayout simpleTabLayout;
    /**
     * One response holder reused for every request. It is emptied before each call, written by
     * callCheckinWS on the background thread, then read on the UI thread by onPostExecute,
     * createSuccessSound and the detail page extras.
     */
    ResponseData resp = new ResponseData();
    /**
     * True while the first tab (quick scan) is selected. In that mode a successful check-in only
     * reveals the more-info button instead of opening the detail page.
     */
    boolean fastScan = false;
    TextInputLayout barcodeValueInput;
    /**
     * Barcode sent in the most recent request. It is set before the SOAP call, so the detail page
     * still has it when the call throws.
     */
    private String lastBarcode = "";

    /**
     * Translated labels and messages, filled by translateFields from main's string table.
     */
    String yesStr, noStr, errorMessStr, successMessStr, successStr, failStr, closeStr,
            moreInfoStr, noNetworkFoundStr, unexpectedErrorFoundStr, time_limit_exceededStr ,
            exitappStr, restartappStr, okStr, scanInfoStr, quickScanStr, checkinPortStr;


    /**
     * Application-wide state taken from the CHECKIN application. It holds the barcode length,
     * session hours, service endpoint, login data and selected trip used throughout this screen.
     */
    MainClass main;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // main must be fetched before translateFields and the barcode-length check below, because
        // both read from it.
        main = ((CHECKIN) getApplication()).getMain();
        proceedButton = findViewById(R.id.proceedButton);
        summaryButton = findViewById(R.id.summaryButton);
        statusText = findViewById(R.id.statusText);
        selectCheckMode = findViewById(R.id.selectCheckMode);
        barcodeValueInput = findViewById(R.id.barcodeValueInput);
        moreInfoBtn = findViewById(R.id.moreInfoBtn);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        simpleTabLayout = findViewById(R.id.simpleTabLayout);
        checkinPort = findViewById(R.id.checkinPort);
        routeDetails = findViewById(R.id.routeDetails);

         // Runs after the labelled views are looked up and before the tabs are built, because the
         // tab titles use quickScanStr and scanInfoStr set here.
         translateFields();

        TabLayout.Tab quickscan = simpleTabLayout.newTab();
        quickscan.setText(quickScanStr);// set the Text for the first Tab
        // The tab is selected as it is added, but the tab listener is attached later, so
        // handleScanMode does not run here and fastScan stays false. callTicketInfoWS reads the
        // selected tab again before each request anyway.
        simpleTabLayout.addTab(quickscan, true); // add  the tab at in the TabLayout
        TabLayout.Tab infoscan = simpleTabLayout.newTab();
        infoscan.setText(scanInfoStr); // set the Text for the second Tab
        simpleTabLayout.addTab(infoscan); // add  the tab  in the TabLayout

        rootView = findViewById(R.id.rootView);
        keyboardbtn = findViewById(R.id.keyboardbtn);
        barcodeValue = findViewById(R.id.barcodeValue);
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Uses the alarm stream at full volume so the confirmation pip is audible. The generator
        // is released in onDestroy.
        toneG = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        activity = this;
        keyboardOpen = false;

        // A barcode max length of zero means there is no fixed length, so the proceed button is
        // always offered. Otherwise the button stays hidden until enough characters are entered.
        if (main.getBarcodemaxlength()==0){
            proceedButton.setVisibility(View.VISIBLE);
        }else{
            proceedButton.setVisibility(View.INVISIBLE);
        }

        keyboardbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showHideSoftKeyboard();
            }
        });

        // Watches every edit so that scanner input submits itself and typed input reveals the
        // proceed button once it is long enough.
        barcodeValue.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence c, int start, int before, int count) {
                Log.i("OnCreate","onTextChanged called start = " + start + "  before = " + before +"  count = " + count);
                // The button is hidden first and shown again below only when the length test
                // passes.
                if (main.getBarcodemaxlength()!=0) {
                    proceedButton.setVisibility(View.INVISIBLE);
                }
                // Input ending in a line feed, tab or carriage return is submitted at once.
                // Otherwise, with a max length of 12, eleven characters keep the button hidden and
                // the twelfth shows it; with a max length of 0 the length test always passes.
                if(getValue(barcodeValue.getText()).endsWith("\n")
                        || getValue(barcodeValue.getText()).endsWith("\t")
                        || getValue(barcodeValue.getText()).endsWith("\r")
                        ){
                    showBarcodeValue();
                }else if(c.length() >= main.getBarcodemaxlength()){
                    // show checkin button
                    proceedButton.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                Log.i("OnCreate","beforeTextChanged called");
            }

            public void afterTextChanged(Editable s) {
                // this method is called after the text is changed, in case you need access to the final state
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {
            @Override
            public void onGlobalLayout() {
                // The full window is taller than the root layout when the soft keyboard pushes the
                // layout up. A difference of more than 100 pixels is taken to mean the keyboard is
                // open.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 100) {

                    keyboardOpen = true;
                }
                else {
                    keyboardOpen = false;
                }
                Log.e("MainActivity", "rootView.getViewTreeObserver() keyboard is " + (keyboardOpen?"open":"closed"));
            }
        });

        simpleTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                Log.i("MainActivity","simpleTabLayout POSITION = " + pos);
                // Tab 0 turns fast scan on, and tab 1 turns it off.
                handleScanMode(pos);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBarcodeValue();
            }
        });

        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showSummaryInfo();
            }
        });

        moreInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailPage();
            }
        });

        // On API 14 and later, keeps the button labels in their translated casing instead of the
        // theme's all-caps style.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            moreInfoBtn.setAllCaps(false);
            proceedButton.setAllCaps(false);
            summaryButton.setAllCaps(false);
        }
        // Runs last so the trip labels can use checkinPortStr, which translateFields has already
        // loaded.
        setTripDetails();
    }

    /**
     * Looks up each label by key in main's translated string table. The summary button label is
     * fixed text rather than a lookup.
     */
    public void translateFields(){
        errorMessStr =  main.getAppStrings().get("error");
        successMessStr = main.getAppStrings().get("success");
        successStr = main.getAppStrings().get("checkinsuccess");
        failStr = main.getAppStrings().get("checkinfail");
        closeStr = main.getAppStrings().get("close");
        moreInfoStr = main.getAppStrings().get("more_info");
        time_limit_exceededStr = main.getAppStrings().get("time_limit_exceeded");
        exitappStr =  main.getAppStrings().get("exitapp");
        restartappStr =main.getAppStrings().get("restart_app");
        checkinPortStr = main.getAppStrings().get("checkin_port");

        selectCheckMode.setText(main.getAppStrings().get("select_scan_mode"));
        barcodeValueInput.setHint(main.getAppStrings().get("barcodeval"));
        proceedButton.setText(main.getAppStrings().get("proceed"));
        summaryButton.setText("Summary");
        noNetworkFoundStr = main.getAppStrings().get("no_network_found");
        unexpectedErrorFoundStr = main.getAppStrings().get("unexpected_error");
        moreInfoBtn.setText(main.getAppStrings().get("more"));
        yesStr = main.getAppStrings().get("yes");
        noStr = main.getAppStrings().get("no");
        okStr = main.getAppStrings().get("ok");
        quickScanStr = main.getAppStrings().get("quick_scan");
        scanInfoStr = main.getAppStrings().get("scan_info");
    }

    /**
     * Clears the labels first, so they stay empty when there is no login data, no route list or no
     * selected trip. Each selected trip overwrites main's selected trip and the labels, so if
     * several are selected the last one in iteration order wins. If none is selected, main's
     * previous selected trip is left unchanged.
     */
    public void setTripDetails(){
        checkinPort.setText("");
        routeDetails.setText("");
        if(main.getLoginData() != null && main.getLoginData().getRoutes() != null) {
            Iterator<Trip> iter = main.getLoginData().getRoutes().iterator();
            while (iter.hasNext()) {
                Trip trip = iter.next();
                if(trip.isSelected()){
                    main.setSelectedTrip(trip);
                    checkinPort.setText(checkinPortStr + " : " + trip.getPhaDescr());
                    routeDetails.setText(trip.getPhaCode() + " " + trip.getObjDescr() + " " + trip.getSceDescr() + " " + trip.getSepDate());
                }
            }
        }
    }

    /**
     * Hands the latest response, and the barcode that produced it, to the ticket info screen.
     */
    public void showDetailPage(){
        Intent myIntent = new Intent(MainActivity.this, TicketInfoActivity.class);
        myIntent.putExtra("ticketinfo", resp);
        myIntent.putExtra("lastrequest", lastBarcode);
        MainActivity.this.startActivity(myIntent);
    }

    /**
     * Position 0 is quick scan. Any other position, including the info tab at 1, is treated as
     * info scan.
     */
    public void handleScanMode(int pos){
        if(pos ==0){
            fastScan =  true;
        }else{
            fastScan = false;
        }
    }

    /**
     * Relies on the keyboardOpen flag kept by the layout listener. When opening the keyboard, the
     * barcode field takes focus first so the keyboard is attached to it.
     */
    public void showHideSoftKeyboard(){
        if(keyboardOpen){
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }else{
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            barcodeValue.requestFocus();
            imm.showSoftInput(barcodeValue, 0);
        }

    }

    public void hideSoftKeyboard(){
    }

    /**
     * Focus is requested before showing so the input method attaches to this view.
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    @Override
    protected void onDestroy() {
        // Frees the tone generator's audio resources before the activity is torn down.
        toneG.release();
        super.onDestroy();
    }

    /**
     * Replaces the default back behaviour with a yes/no prompt. The screen is left only when the
     * user confirms.
     */
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(exitappStr);
        builder.setCancelable(true);
        builder.setPositiveButton(yesStr,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Clears the activities above IntroActivity and passes an EXIT extra for
                        // IntroActivity to act on.
                        Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        MainActivity.this.startActivity(intent);
                    }
                });

        builder.setNegativeButton(
                noStr,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Type "E" gives the error title, the cancel icon and a close button. Any other type gives the
     * success title, the success icon and a more-info button. For every type the button clears the
     * barcode field, but only type "S" then opens the ticket info screen with the current
     * response.
     */
    public void showMessageDialog(final String message, final String type){
        final String buttonText;
        if(type.equals("E")){
            buttonText = closeStr;
        }else{
            buttonText = moreInfoStr;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(
                MainActivity.this).create();
        final String title = type.equals("E") ? errorMessStr : successMessStr;
        final int icon = type.equals("E") ? R.drawable.cancel : R.drawable.success;
        alertDialog.setCancelable(true);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(icon);
        alertDialog.setButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                barcodeValue.setText("");
                dialog.cancel();
                // if success then redirect to the ticket info activity
                if(type.equals("S")){
                    Intent myIntent = new Intent(MainActivity.this, TicketInfoActivity.class);
                    myIntent.putExtra("ticketinfo", resp);
                    MainActivity.this.startActivity(myIntent);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * A last check-in time of zero means there has been no successful check-in yet, so the session
     * cannot expire. Otherwise it expires once more than the configured hours have passed since
     * that check-in; with 8 hours the limit is 8 * 60 * 60 * 1000 = 28,800,000 ms.
     */
    public boolean sessionExpired(){
        if(main.getLastCheckinMillis()==0){
            return false;
        }
        long now = System.currentTimeMillis();
        return(now - main.getLastCheckinMillis() > main.getHourInterval() * 60 * 60 * 1000);
    }

    /**
     * Opens the summary web view for the selected trip's schedule id, sent as a string extra. With
     * no selected trip it sends 1, and an id that is not a whole number becomes 0 through getInt.
     */
    public void showSummaryInfo(){
        Log.i("Summary", "showSummaryInfo");
        Intent i = new Intent(MainActivity.this, CustomWebView.class);
        int sceid=1;
        if(main.getSelectedTrip()==null) {
            sceid = 1;
            } else {
            sceid = getInt(main.getSelectedTrip().getSceId());
        }
        i.putExtra("pSceid", String.valueOf(sceid));
        MainActivity.this.startActivity(i);
    }

    /**
     * Checks the session and the network on the UI thread before any background work starts. An
     * expired session forces a restart through the intro screen instead of sending the request.
     */
    public void callTicketInfoWS(){
        if(!sessionExpired()){
            // Resets the shared response before the new request fills it.
            resp.empty();
            // Reads the selected tab directly rather than trusting the flag, because the first tab
            // was selected before the tab listener existed.
            fastScan =  (simpleTabLayout.getSelectedTabPosition()==0);
            Log.i("DASTSCAN IS :" , fastScan + "");
            statusText.setVisibility(View.INVISIBLE);
            // Reads the whole field at submit time. trim drops the trailing line feed, tab or
            // carriage return that a scanner appends.
            final String barcodeData = getValue(barcodeValue.getText()).trim();
            if(!main.isNetworkAvailable(this)){
                showMessageDialog(noNetworkFoundStr,"E");
            }else{
                AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        // Runs on the UI thread, so the dialog can be shown here before the
                        // background call begins.
                        pd = MainClass.createProgressDialog(MainActivity.this);
                        pd.show();
                    }
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The SOAP call blocks, so it runs off the UI thread; Android does not
                        // allow network access on the main thread.
                        callCheckinWS(barcodeData);
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        // Setting the reference to null after dismissal keeps a later pass through
                        // this check from dismissing the same dialog again.
                        if (pd != null) { pd.dismiss();progressDialogNull();}
                        Handler handler = new Handler();
                        // The result is evaluated after a 300 ms delay. The network is checked
                        // again, so a failure caused by lost connectivity shows the no-network
                        // message instead of the ticket details.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(main.isNetworkAvailable(MainActivity.this)){
                                    if(resp!=null){
                                        barcodeValue.setText("");
                                        // Status "1" means success and restarts the session window
                                        // by storing the current time. Any other status, including
                                        // the "0" set when the call throws, plays the failure path
                                        // and opens the detail page.
                                        if(getValue(resp.getStatus()).equals("1")){
                                            main.setLastCheckinMillis(System.currentTimeMillis());
                                            createSuccessSound(true);
                                            Log.i("SUCCESS", "SUCCESS " + resp.toString());
                                        }else{
                                            createSuccessSound(false);
                                            showDetailPage();
                                        }
                                    }else{
                                        showMessageDialog(unexpectedErrorFoundStr,"E");
                                    }
                                }else{
                                    showMessageDialog(noNetworkFoundStr,"E");
                                }
                            } }, 300);
                    }
                };
                mTask.execute((Void[])null);
            }
        }else{
            // This dialog cannot be dismissed. OK starts IntroActivity in a fresh task with the
            // activities above it cleared, then closes this screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(time_limit_exceededStr);
            builder.setMessage(restartappStr);
            builder.setCancelable(false);
            builder.setPositiveButton(okStr,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(MainActivity.this, IntroActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                    });
            builder.show();
        }

    }

    /**
     * On success, shows the banner and plays a 200 ms pip; a ticket id of "-2" replaces the banner
     * text with the server's message. In quick scan mode the user stays here with a more-info
     * button, while in info mode the detail page opens at once. On failure, the banner gets the
     * failure text and colour and the more-info button is hidden.
     */
    public void createSuccessSound(boolean success){

        if(success){
            statusText.setText(successStr);
            if(resp.getTicketInfo()!=null && resp.getTicketInfo().getTicid().equals("-2")){
                statusText.setText(resp.getMessage());
            }
            statusText.setBackgroundColor(getResources().getColor(R.color.successcolor));
            statusText.setVisibility(View.VISIBLE);
            toneG.startTone(ToneGenerator.TONE_CDMA_PIP,200);
            // With a fixed barcode length, the proceed button is hidden again, ready for the next
            // scan.
            if (main.getBarcodemaxlength()!=0) {
                proceedButton.setVisibility(View.INVISIBLE);
            }
            if(fastScan){
                moreInfoBtn.setVisibility(View.VISIBLE);
            }else{
                moreInfoBtn.setVisibility(View.INVISIBLE);
                showDetailPage();
            }

        }

        else if(!success){
            statusText.setText(failStr);
            statusText.setBackgroundColor(getResources().getColor(R.color.failcolor));
            statusText.setVisibility(View.INVISIBLE);
            moreInfoBtn.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Runs on the AsyncTask's background thread and reports only through resp. Builds a SOAP 1.1
     * request for the docheckinElement operation with five parameters and posts it to main's URL
     * with the configured SOAP action. It then copies status, message and the JSON data payload
     * from the reply.
     */
    public void callCheckinWS(String data) {
        Log.i("MainActivity","callCheckinWS CALLED");
        // Stored before the call, so the detail page can show the barcode even when the request
        // throws.
        lastBarcode = data;
        try {
            String METHOD_NAME = "docheckinElement";

            SoapObject request = new SoapObject(main.getNAMESPACE(), METHOD_NAME);

            SoapSerializationEnvelope envelope = null;
            HttpTransportSE androidHttpTransport = null;
            PropertyInfo property = new PropertyInfo();
            property.setName("pBtuid");
            property.setNamespace(main.getNAMESPACE());
            property.setType(Integer.class);
            property.setValue(getInt(main.getLoginData().getBtuId()));
            request.addProperty(property);

            property = new PropertyInfo();
            property.setName("pSceid");
            property.setNamespace(main.getNAMESPACE());
            property.setType(Integer.class);
            // Without a selected trip, the schedule id defaults to 1 and the port code to an empty
            // string.
            property.setValue(main.getSelectedTrip()==null?1:getInt(main.getSelectedTrip().getSceId()));
            request.addProperty(property);

            property = new PropertyInfo();
            property.setName("pPhacode");
            property.setNamespace(main.getNAMESPACE());
            property.setType(String.class);
            property.setValue(main.getSelectedTrip()==null?"":main.getSelectedTrip().getPhaCode());
            request.addProperty(property);

            property = new PropertyInfo();
            property.setName("pTicketno");
            property.setNamespace(main.getNAMESPACE());
            property.setType(String.class);
            property.setValue(data);
            request.addProperty(property);

            property = new PropertyInfo();
            property.setName("pCheckinmode");
            property.setNamespace(main.getNAMESPACE());
            property.setType(Integer.class);
            // The check-in mode is taken from the login data as it stands, with no conversion
            // through getInt.
            property.setValue(main.getLoginData().getCheckInMode());
            request.addProperty(property);

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Plain rather than .NET encoding, no xsi:type attributes on parameters, and no id or
            // root attributes added to the envelope.
            envelope.dotNet = false;
            envelope.implicitTypes = true;
            envelope.setAddAdornments(false);
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(main.getURL());
            // Keeps the raw request and response dumps on the transport for inspection.
            androidHttpTransport.debug = true;

            androidHttpTransport.call(main.getSOAP_CHECKIN_ACTION(), envelope);
            Log.i("webservice", "webservice checkin executed");
            // The reply is cast to SoapObject; any other type raises a ClassCastException, which
            // the catch below turns into a failed status.
            SoapObject response = (SoapObject) envelope.getResponse();
            Log.i("webservice", "webservice checkin response = " + response);
            if (response != null) {
                Log.i("webservice", "webservice checkin response found");
                if (response.getProperty("status") != null) {
                    Log.i("webservice", "webservice checkin response found 1");
                    this.resp.setStatus(response.getProperty("status").toString());
                }
                if (response.getProperty("message") != null) {
                    Log.i("webservice", "webservice checkin response found 2");
                    this.resp.setMessage(response.getProperty("message").toString());
                }
                if (response.getProperty("data") != null) {
                    Log.i("webservice", "webservice checkin response found 4");
                    String parseData = response.getProperty("data").toString();
                    // The data property carries JSON text, which main's Gson decodes into a
                    // TicketInfo.
                    TicketInfo tInfo = main.getGs().fromJson(parseData,TicketInfo.class);
                    this.resp.setTicketInfo(tInfo);
                    Log.i("webservice", "webservice checkin response found 5");
                }
            }
        } catch (Exception ex) {
            // Any failure (network, cast or JSON parsing) is recorded as status "0" with the
            // exception message, and the UI treats that as a failed check-in.
            this.resp.setStatus("0");
            this.resp.setMessage(ex.getMessage());
            Log.i("webservice", "webservice checkin exception " + ex.getMessage());
            Log.i("MainActivity", "Could not connect to server");
        }
    }

    /**
     * Called when a scanner terminator arrives or the proceed button is pressed. The three cuts
     * run in sequence, so the result is the text before the earliest terminator: "AB12\tX\n"
     * becomes "AB12\tX" after the line feed cut, then "AB12" after the tab cut.
     */
    public void showBarcodeValue(){
        String text = barcodeValue.getText().toString();
        // keep only the part before the first line feed, tab or carriage return
        if(text.indexOf('\n') > -1){
            int idx = text.indexOf('\n');
            text = text.substring(0, idx);
        }
        if(text.indexOf('\t') > -1){
            int idx = text.indexOf('\t');
            text = text.substring(0, idx);
        }
        if(text.indexOf('\r') > -1){
            int idx = text.indexOf('\r');
            text = text.substring(0, idx);
        }
        Log.i("Text1", "Text1 " + text + "Count of characters:" + text.length());

        text = text.trim();
        Log.i("Text2", "Text2 " + text + "Count of characters:" + text.length());
        callTicketInfoWS();
    }

    /**
     * Turns null into an empty string, so callers can compare and parse without null checks.
     */
    public String getValue(Object o){
        if(o == null) return ("");
        return (o.toString());
    }

    /**
     * Null, empty or non-numeric input gives 0. For example, "42" gives 42, while "4a" and " 42"
     * give 0 because parseInt does not trim.
     */
    public int getInt(Object value){
        if(getValue(value).equals("")) return 0;
        try{
            return Integer.parseInt(getValue(value));
        }catch(NumberFormatException e){
            return 0;
        }
    }

    /**
     * Follows the same rules as getInt but uses parseDouble: "2.5" gives 2.5, and null, "" or "x"
     * give 0.
     */
    public double getDouble(Object value){
        if(getValue(value).equals("")) return 0;
        try{
            return Double.parseDouble(getValue(value));
        }catch(NumberFormatException e){
            return 0;
        }
    }

    /**
     * Called right after the dialog is dismissed in onPostExecute, so a later null check does not
     * act on a stale dialog.
     */
    public void progressDialogNull(){
        pd = null;
    }
}
