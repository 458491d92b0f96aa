/*
 * Shows the result of a ticket scan and lets the operator retry check-in for the same ticket.
 * onCreate reads the ResponseData ("ticketinfo") and the scanned barcode ("lastrequest") from the
 * launching Intent, labels the screen with strings from the shared MainClass, and renders the trip
 * and ticket fields. Tapping the check-in image runs forcecallTicketInfoWS, which sends a SOAP
 * check-in on a background AsyncTask. That call writes its outcome into the shared resp, and the
 * UI thread then shows it with a coloured banner and a tone. A session time limit, kept in
 * MainClass as the millis of the last successful check-in, can block the retry and send the user
 * back to IntroActivity.
 */
package gr.lanlaza.amlbarcodehandler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TicketInfoActivity extends AppCompatActivity{

    MainClass main;
    ImageView backImage, checkinImage;
    /**
     * Response shown on this screen; the background check-in writes into it and the UI thread
     * reads it afterwards, so both paths share this one object.
     */
    ResponseData resp;
    TextView statusText, surnameLabel, firstnameLabel, ticketNoLabel, carNoLabel, genderLabel, ageCategoryLabel;
    TextView nationalityLabel, discountLabel, statusLabel;
    TextView surnameView, firstnameView, ticketNoView, carNoView, genderView, ageCategoryView, nationalityView, discountView, statusView, amlCompanyView;
    LinearLayout amlCompanySection;
    TextView checkinPort, routeDetails;
    /**
     * Ticket number resent as pTicketno on a retry; replaced in onCreate by the "lastrequest"
     * extra.
     */
    private String lastBarcode = "";

    /**
     * Alarm-stream tone played on a successful retry; released in onDestroy.
     */
    ToneGenerator toneG;
    /**
     * Progress dialog shown while the check-in call runs; set back to null once dismissed.
     */
    ProgressDialog pd;
    String successStr, errorMessStr, successMessStr, closeStr, moreInfoStr, okStr, time_limit_exceededStr, restartappStr, checkinPortStr;
    private String noNetworkFoundStr, unexpectedErrorFoundStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ticket_info);

        // main must be set before translateFields, which reads every label and message from
        // main.getAppStrings().
        main = ((CHECKIN)getApplication()).getMain();

        surnameLabel = findViewById(R.id.surnameLabel);
        firstnameLabel = findViewById(R.id.firstnameLabel);
        ticketNoLabel = findViewById(R.id.ticketNoLabel);
        carNoLabel = findViewById(R.id.carNoLabel);
        genderLabel = findViewById(R.id.genderLabel);
        ageCategoryLabel = findViewById(R.id.ageCategoryLabel);
        nationalityLabel = findViewById(R.id.nationalityLabel);
        discountLabel = findViewById(R.id.discountLabel);
        statusLabel = findViewById(R.id.statusLabel);

        // Runs after the label views are found above, because it sets their text.
        translateFields();

        toneG = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);

        // initComponents must come before initListeners, which attaches click handlers to
        // backImage and checkinImage.
        initComponents();
        initListeners();

        Intent i = getIntent();
        resp = i.getParcelableExtra("ticketinfo");
        lastBarcode = i.getExtras().getString("lastrequest");

        // Needs resp, the views and main to be ready, so it runs last.
        fillData();
    }

    @Override
    protected void onDestroy() {
        toneG.release();
        super.onDestroy();
    }

    /**
     * Copies the localized strings used later by dialogs and banners into fields, then labels the
     * static captions; each value is looked up by a fixed key.
     */
    public void translateFields(){
        successStr = main.getAppStrings().get("checkinsuccess");
        errorMessStr = main.getAppStrings().get("error");
        successMessStr = main.getAppStrings().get("success");
        closeStr = main.getAppStrings().get("close");
        moreInfoStr = main.getAppStrings().get("more_info");
        okStr = main.getAppStrings().get("ok");
        time_limit_exceededStr = main.getAppStrings().get("time_limit_exceeded");
        restartappStr = main.getAppStrings().get("restart_app");
        noNetworkFoundStr = main.getAppStrings().get("no_network_found");
        unexpectedErrorFoundStr = main.getAppStrings().get("unexpected_error");
        checkinPortStr = main.getAppStrings().get("checkin_port");

        surnameLabel.setText(main.getAppStrings().get("surname"));
        firstnameLabel.setText(main.getAppStrings().get("firstname"));
        ticketNoLabel.setText(main.getAppStrings().get("ticketno"));
        carNoLabel.setText(main.getAppStrings().get("carlabel"));
        genderLabel.setText(main.getAppStrings().get("gender"));
        ageCategoryLabel.setText(main.getAppStrings().get("agecategory"));
        nationalityLabel.setText(main.getAppStrings().get("nationality"));
        discountLabel.setText(main.getAppStrings().get("discount"));
        statusLabel.setText(main.getAppStrings().get("status"));
    }

    public void initListeners(){
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass back handling directly, so this image closes the screen the
                // same way the system back action does.
                TicketInfoActivity.super.onBackPressed();
            }
        });

        checkinImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("checkInImage", "CheckInImage");
                forcecallTicketInfoWS();
            }
        });
    }

    /**
     * Returns true only when a check-in time is recorded and more than getHourInterval hours have
     * passed since it. Example: an interval of 8 gives 8*60*60*1000 = 28,800,000 ms, so a last
     * check-in 9 hours ago (32,400,000 ms) is expired, while exactly 8 hours is not. A stored time
     * of 0 means no successful check-in yet, which never counts as expired.
     */
    public boolean sessionExpired(){
        long timeIntervalMillis = 0;
        if (main.getLastCheckinMillis() == 0){
            return false;
        }else{
            long now = System.currentTimeMillis();
            timeIntervalMillis = now - main.getLastCheckinMillis();
            if (timeIntervalMillis > (main.getHourInterval() * 60 * 60 * 1000)){
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * Converts any value to an int and falls back to 0 instead of throwing: null becomes "" and
     * gives 0, "42" gives 42, and "abc" or " 42" fail parsing and give 0.
     */
    public int getInt(Object s){
        if(getValue(s).equals("")){
            return 0;
        }
        try {
            return Integer.parseInt(getValue(s));
        }catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Runs on the AsyncTask worker thread and sends five parameters to the docheckinElement
     * operation. It writes status, message and ticket data into resp only for the properties the
     * reply contains. Any failure sets status to "0" and copies the exception message into resp,
     * so the caller always finds a non-success status to report.
     */
    public void forcecallCheckinWS(){
        Log.i("TicketInfoActivity", "forcecallCheckinWS CALLED");
        try {
            //Create request
            String methodName = "docheckinElement";
            SoapObject request = new SoapObject(main.getNAMESPACE(), methodName);

            //Property which holds input parameters
            PropertyInfo btuIdPI = new PropertyInfo();
            btuIdPI.setName("pBtuid");
            // Set Namespace
            btuIdPI.setNamespace(main.getNAMESPACE());
            // set type
            btuIdPI.setType(Integer.class);
            // The login's btuId goes through getInt, so a missing or non-numeric value is sent as
            // 0.
            btuIdPI.setValue(getInt(main.getLoginData().getBtuId()));
            // Adding the above object to the
            // request object

            request.addProperty(btuIdPI);

            //Property which holds input parameters
            PropertyInfo sceIdPI = new PropertyInfo();
            sceIdPI.setName("pSceid");
            // Set Namespace
            sceIdPI.setNamespace(main.getNAMESPACE());
            // set type
            sceIdPI.setType(Integer.class);
            // With no selected trip, sceId falls back to 1 and phaCode (below) to an empty string.
            sceIdPI.setValue(main.getSelectedTrip() == null ? 1 : getInt(main.getSelectedTrip().getSceId()));
            // Adding the above object to the
            // request object

            request.addProperty(sceIdPI);

            //Property which holds input parameters
            PropertyInfo phaCodePI = new PropertyInfo();
            phaCodePI.setName("pPhacode");
            // Set Namespace
            phaCodePI.setNamespace(main.getNAMESPACE());
            // set type
            phaCodePI.setType(String.class);
            phaCodePI.setValue(main.getSelectedTrip() == null ? "" : main.getSelectedTrip().getPhaCode());
            // Adding the above object to the
            // request object

            request.addProperty(phaCodePI);

            //Property which holds input parameters
            PropertyInfo tkNumberPI = new PropertyInfo();
            tkNumberPI.setName("pTicketno");
            // Set Namespace
            tkNumberPI.setNamespace(main.getNAMESPACE());
            // set type
            tkNumberPI.setType(String.class);
            tkNumberPI.setValue(lastBarcode);
            // Adding the above object to the
            // request object

            request.addProperty(tkNumberPI);

            //Property which holds input parameters
            PropertyInfo checkinModePI = new PropertyInfo();
            checkinModePI.setName("pCheckinmode");
            // Set Namespace
            checkinModePI.setNamespace(main.getNAMESPACE());
            // set type
            checkinModePI.setType(Integer.class);
            checkinModePI.setValue(main.getLoginData().getCheckInMode());
            // Adding the above object to the
            // request object

            request.addProperty(checkinModePI);

            //Create envelope
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // These settings keep the request body plain: no .NET-style encoding and no type or
            // extra adornment attributes on elements.
            soapEnvelope.dotNet = false;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setAddAdornments(false);
            soapEnvelope.setOutputSoapObject(request);
            //Create HTTP call object
            HttpTransportSE androidHttpTransport = new HttpTransportSE(main.getURL());
            // debug keeps the raw request and response XML on the transport for inspection.
            androidHttpTransport.debug = true;

            try {
                //Invoke web service
                androidHttpTransport.call(main.getSOAP_CHECKIN_ACTION(), soapEnvelope);
                Log.i("webservice", "webservice checkin executed");
                //Get the response
                SoapObject response = (SoapObject) soapEnvelope.getResponse();
                Log.i("webservice", "webservice checkin response = " + response);
                if (response != null) {
                    Log.i("webservice", "webservice checkin response found");
                    if (response.getProperty("status") != null) {
                        Log.i("webservice", "webservice checkin response found 1");
                        resp.setStatus(response.getProperty("status").toString());
                    }
                    if (response.getProperty("message") != null) {
                        Log.i("webservice", "webservice checkin response found 2");
                        resp.setMessage(response.getProperty("message").toString());
                    }
                    if (response.getProperty("data") != null) {
                        Log.i("webservice", "webservice checkin response found 4");
                        String parseData = response.getProperty("data").toString();
                        // The data property carries JSON text, parsed into a TicketInfo through
                        // main.getGs().
                        TicketInfo tInfo = main.getGs().fromJson(parseData, TicketInfo.class);
                        resp.setTicketInfo(tInfo);
                        Log.i("webservice", "webservice checkin response found 5");
                    }
                }
            } catch (Exception ee) {
                resp.setStatus("0");
                resp.setMessage(ee.getMessage());
                Log.i("webservice", "webservice checkin exception " + ee.getMessage());
                Log.i("MESSAGE :", "Could not connect to server");
            }
        }catch(Exception ex){
            resp.setStatus("0");
            resp.setMessage(ex.getMessage());
            Log.i("webservice", "webservice checkin exception "+ex.getMessage());
            Log.i("MESSAGE :", "Could not connect to server");
        }
    }

    /**
     * Starts a retry only when the session has not expired and a network is available. The SOAP
     * call runs in doInBackground, and the result is shown on the UI thread afterwards. An expired
     * session instead shows a non-cancelable dialog that restarts at IntroActivity.
     */
    public void forcecallTicketInfoWS(){
        if (!sessionExpired()) {
            // resp is emptied before the call because forcecallCheckinWS overwrites only the
            // properties present in the reply.
            resp.empty();

            if (!main.isNetworkAvailable(this)) {
                showMessageDialog(noNetworkFoundStr, "E");
            } else {
                AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        // before starting background task
                        pd = MainClass.createProgressDialog(TicketInfoActivity.this);
                        pd.show();
                    }

                    @Override
                    protected Void doInBackground(Void... arg0) {
                        Log.i("forcecallTicketInfoWS", "public void forcecallTicketInfoWS - forcecallTicketInfoWS");
                        forcecallCheckinWS();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // after the background task is completed
                        if (pd != null) {
                            pd.dismiss();
                            // Clears the field so that a later onPostExecute does not dismiss an
                            // old dialog.
                            progressDialogNull();
                        }
                        // Created in onPostExecute, so it posts to the UI thread; after a 300 ms
                        // delay the network is checked again before the result is shown.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (main.isNetworkAvailable(TicketInfoActivity.this)) {
                                    if (resp != null) {
                                        // getValue turns a null status into "", so a missing
                                        // status counts as failure; only "1" counts as success.
                                        if (getValue(resp.getStatus()).equals("1")) {
                                            // This timestamp starts the window checked by
                                            // sessionExpired on later retries.
                                            main.setLastCheckinMillis(System.currentTimeMillis()); //SET FOR TIME LIMIT EXCEEED
                                            createSuccessSound(true);
                                            Log.i("SUCCESS", "SUCCESS "+resp.toString());
                                        } else {
                                            createSuccessSound(false);
                                        }
                                    }else{
                                        showMessageDialog(unexpectedErrorFoundStr, "E");
                                    }
                                }else{
                                    showMessageDialog(noNetworkFoundStr, "E");
                                }
                            }
                        }, 300);
                    }
                };
                mTask.execute((Void[])null);
            }
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(TicketInfoActivity.this);
            builder.setTitle(time_limit_exceededStr);
            builder.setMessage(restartappStr);
            builder.setCancelable(false);
            builder.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(TicketInfoActivity.this, IntroActivity.class);
                    // Clears activities above IntroActivity and starts it in a new task, then this
                    // screen finishes so the user cannot go back to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    //Kill the activity from which you will go to next activity
                    finish();
                }
            });
            builder.show();
        }
    }



    /**
     * Updates only the status banner. On success it hides the check-in image so the ticket cannot
     * be retried and plays a 200 ms tone. On failure it shows resp's message in the failure colour
     * and leaves the image visible. The detail fields drawn by fillData are not redrawn.
     */
    public void createSuccessSound(boolean success){
        statusText.setVisibility(View.VISIBLE);
        if(success) {
            statusText.setText(successStr);
            statusText.setBackgroundColor(getResources().getColor(R.color.successcolor));
            checkinImage.setVisibility(View.INVISIBLE);
            toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
        }else{
            statusText.setText(resp.getMessage());
            statusText.setBackgroundColor(getResources().getColor(R.color.failcolor));
        }
    }

    /**
     * Type "E" gives an error title, cancel icon and close button; any other type gives the
     * success title, icon and more-info button. Only "S" reopens this activity with resp when the
     * button is pressed, so "X", for example, looks like success but just dismisses.
     */
    public void showMessageDialog(String message, final String type){

        String buttonText = "";
        if (type.equals("E")){
            buttonText = closeStr;
        }else{
            buttonText = moreInfoStr;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        String title = type.equals("E") ? errorMessStr : successMessStr;
        int icon = type.equals("E") ? R.drawable.cancel : R.drawable.success;

        alertDialog.setCancelable(true);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(icon);
        alertDialog.setButton(buttonText, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (type.equals("S")) {
                    Intent intent = new Intent(TicketInfoActivity.this, TicketInfoActivity.class);
                    intent.putExtra("ticketinfo", resp);
                    startActivity(intent);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Binds the remaining views; must run before initListeners and fillData, which use them.
     */
    public void initComponents(){
        backImage = findViewById(R.id.backImage);
        checkinImage = findViewById(R.id.checkinImage);
        statusText = findViewById(R.id.statusText);

        surnameView = findViewById(R.id.surnameView);
        firstnameView = findViewById(R.id.firstnameView);
        ticketNoView = findViewById(R.id.ticketNoView);
        carNoView = findViewById(R.id.carNoView);
        genderView = findViewById(R.id.genderView);
        ageCategoryView = findViewById(R.id.ageCategoryView);
        nationalityView = findViewById(R.id.nationalityView);
        discountView = findViewById(R.id.discountView);
        statusView = findViewById(R.id.statusView);
        amlCompanyView = findViewById(R.id.amlCompanyView);

        amlCompanySection = findViewById(R.id.amlCompanySection);
        checkinPort = findViewById(R.id.checkinPort);
        routeDetails = findViewById(R.id.routeDetails);
    }

    /**
     * Clears both trip texts first, so they stay blank when there is no login data, no routes or
     * no selected trip. Every route is scanned, and if several are selected the last one's text
     * remains.
     */
    public void setTripDetails(){
        checkinPort.setText("");
        routeDetails.setText("");

        if (main.getLoginData() != null && main.getLoginData().getRoutes() != null){
            Iterator<Trip> iter = main.getLoginData().getRoutes().iterator();
            while(iter.hasNext()){
                Trip trip = iter.next();
                if (trip.isSelected()){
                    checkinPort.setText(checkinPortStr+ " : " + trip.getPhaDescr());
                    routeDetails.setText(trip.getPhaCode() + " " + trip.getObjDescr() + " " + trip.getSceDescr() + " " + trip.getSepDate());
                }
            }
        }
    }

    /**
     * Only status "1" counts as success. A ticid of "-2" keeps the success colour but shows the
     * server message instead. The check-in button is hidden on success and stays visible on
     * failure for a retry.
     */
    public void fillData(){
        setTripDetails();

        if (resp != null) {
            // Passes the ticket details to the display below.
            if (resp.getStatus().equals("1")) {
                checkinImage.setVisibility(View.INVISIBLE);
                statusText.setText(successStr);
                statusText.setBackgroundColor(getResources().getColor(R.color.successcolor));

                if (resp.getTicketInfo() != null && resp.getTicketInfo().getTicid().equals("-2")) {
                    statusText.setText(resp.getMessage());
                }
            } else {
                checkinImage.setVisibility(View.VISIBLE);
                statusText.setText(resp.getMessage());
                statusText.setBackgroundColor(getResources().getColor(R.color.failcolor));
            }

            // Detail fields are filled only when ticket data exists, and each value goes through
            // getValue so nulls show as empty text.
            if (resp.getTicketInfo() != null) {
                surnameView.setText(getValue(resp.getTicketInfo().getSurname()));
                firstnameView.setText(getValue(resp.getTicketInfo().getName()));
                ticketNoView.setText(getValue(resp.getTicketInfo().getTicno()));
                carNoView.setText(getValue(resp.getTicketInfo().getPlate()));
                genderView.setText(getValue(resp.getTicketInfo().getGender()));
                ageCategoryView.setText(getValue(resp.getTicketInfo().getAgecat()));
                nationalityView.setText(getValue(resp.getTicketInfo().getNationality()));
                discountView.setText(getValue(resp.getTicketInfo().getDiscounts()));
                statusView.setText(getValue(resp.getTicketInfo().getTicstatus()));
                amlCompanyView.setText(getValue(resp.getTicketInfo().getCompany()));
            }
        }
    }

    /**
     * Null-safe toString used for display and comparisons: null gives "", anything else its
     * toString.
     */
    public String getValue(Object o){
        if (o == null)
            return "";
        else
            return o.toString();
    }

    /**
     * Lets onPostExecute's null check skip dismissal once the dialog is gone.
     */
    public void progressDialogNull(){
        pd = null;
    }
}
