/*
 * Loads the saved settings into the shared MainClass, sends the typed user name and password to
 * the SOAP service and, on success, hands the reply's login data to main and opens the next
 * screen. onCreate fetches main before translateFields and loadSettings, which both read from it.
 * login() checks the network, then runs an AsyncTask: the progress dialog is shown first,
 * callLoginWS runs off the main thread, and onPostExecute reads loginStatus, loginMessage and
 * loginData. Those three fields are the only channel between the two threads. openRoutes picks the
 * route choice or the main screen by the number of routes.
 */
package gr.lanlaza.amlbarcodehandler;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Loads the stored settings into main, logs the user in at the service and opens the route
 * choice, or the main screen when there is only one route.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * The app-wide MainClass from CHECKIN; it holds the settings, the labels and the login data
     * that later screens read.
     */
    MainClass main;
    TextView statusText;
    TextInputLayout usernameInputLayout, passwordInputLayout;
    EditText username, password;
    Button loginButton, settingsButton;
    /**
     * Created in onPreExecute and set back to null once dismissed, so a null value means no call
     * is running; the test driver waits on this.
     */
    ProgressDialog pd;

    /**
     * Written by callLoginWS on the worker thread and read by onPostExecute on the main thread;
     * callLoginWS resets them first, so a previous attempt's result cannot be mistaken for the
     * current one.
     */
    String loginStatus = "";
    String loginMessage = "";
    LoginData loginData;
    /**
     * Kept from translateFields because login() shows it without starting a call.
     */
    String noNetworkFoundStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        main = ((CHECKIN) getApplication()).getMain();

        statusText = findViewById(R.id.statusText);
        usernameInputLayout = findViewById(R.id.usernameInputLayout);
        passwordInputLayout = findViewById(R.id.passwordInputLayout);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        loginButton = findViewById(R.id.loginButton);
        settingsButton = findViewById(R.id.settingsButton);

        translateFields();
        loadSettings();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SettingsActivity.class));
            }
        });
    }

    /**
     * Each label is looked up by its key in main's label map, so the texts follow whichever
     * language main has loaded.
     */
    public void translateFields() {
        noNetworkFoundStr = main.getAppStrings().get("no_network_found");

        statusText.setText(main.getAppStrings().get("login_prompt"));
        usernameInputLayout.setHint(main.getAppStrings().get("username"));
        passwordInputLayout.setHint(main.getAppStrings().get("password"));
        loginButton.setText(main.getAppStrings().get("login"));
        settingsButton.setText(main.getAppStrings().get("settings"));
    }

    /**
     * Reads what SettingsActivity saved; the defaults are those of its reset.
     */
    public void loadSettings() {
        // The keys and defaults must match what SettingsActivity writes: an interval of 1 hour, a
        // maximum barcode length of 0, and an empty service URL until one is saved.
        SharedPreferences prefs = main.getmPrefs();
        main.setHourInterval(prefs.getInt("hourinterval", 1));
        main.setSelectedCompany(prefs.getString("selectedcompany", "AML"));
        main.setURL(prefs.getString("wsurl", ""));
        main.setBarcodemaxlength(prefs.getInt("bcmaxlen", 0));
    }

    public void login() {
        // Only the user name is trimmed; a password is sent exactly as typed, including spaces.
        final String user = username.getText().toString().trim();
        final String pass = password.getText().toString();
        // Checked before the task is built, so with no network there is no progress dialog and no
        // call, only the message in the status text.
        if (!main.isNetworkAvailable(this)) {
            statusText.setText(noNetworkFoundStr);
            return;
        }
        // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so
        // the blocking SOAP call never runs on the UI thread.
        AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                pd = MainClass.createProgressDialog(LoginActivity.this);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                callLoginWS(user, pass);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }
                // Success needs both status "1" and parsed data; a "1" reply without data shows
                // the message instead of opening a screen.
                if (loginStatus.equals("1") && loginData != null) {
                    openRoutes();
                } else {
                    statusText.setText(loginMessage);
                }
            }
        };
        mTask.execute((Void[]) null);
    }

    /**
     * A new login starts a new time-limit window. With one route it is selected at once.
     */
    public void openRoutes() {
        // Later screens read the login data from main; resetting the last check-in time to 0
        // starts a fresh time-limit window for this login.
        main.setLoginData(loginData);
        main.setLastCheckinMillis(0);
        // With 2 routes the user chooses on SelectRouteActivity; with 1, route 0 is selected here
        // and the main screen opens directly; with 0, the main screen opens with no route
        // selected.
        if (loginData.getRoutes().size() > 1) {
            startActivity(new Intent(LoginActivity.this, SelectRouteActivity.class));
        } else {
            if (loginData.getRoutes().size() == 1) {
                main.selectRoute(0);
            }
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        }
    }

    /**
     * Blocking SOAP call, run only from doInBackground. Any exception gives status "0" with its
     * message.
     */
    public void callLoginWS(String user, String pass) {
        // Cleared so that a failure part way through leaves no values from the previous attempt.
        loginStatus = "";
        loginMessage = "";
        loginData = null;
        try {
            // The request element carries two string properties, pUsername and pPassword, each in
            // the same namespace as the element.
            SoapObject request = new SoapObject(main.getNAMESPACE(), "dologinElement");

            PropertyInfo pLogin = new PropertyInfo();
            pLogin.setName("pUsername");
            pLogin.setNamespace(main.getNAMESPACE());
            pLogin.setType(String.class);
            pLogin.setValue(user);
            request.addProperty(pLogin);

            pLogin = new PropertyInfo();
            pLogin.setName("pPassword");
            pLogin.setNamespace(main.getNAMESPACE());
            pLogin.setType(String.class);
            pLogin.setValue(pass);
            request.addProperty(pLogin);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.implicitTypes = true;
            envelope.setAddAdornments(false);
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(main.getURL());
            androidHttpTransport.debug = true;
            androidHttpTransport.call(main.getSOAP_LOGIN_ACTION(), envelope);

            // A reply that is not a SoapObject makes this cast throw, which the catch turns into
            // status "0".
            SoapObject response = (SoapObject) envelope.getResponse();
            if (response != null) {
                // Each field is set only from a non-null property value; otherwise it keeps the
                // value it was reset to above.
                if (response.getProperty("status") != null) {
                    loginStatus = response.getProperty("status").toString();
                }
                if (response.getProperty("message") != null) {
                    loginMessage = response.getProperty("message").toString();
                }
                if (response.getProperty("data") != null) {
                    // The data property holds JSON text, which main's Gson instance turns into
                    // LoginData.
                    loginData = main.getGs().fromJson(response.getProperty("data").toString(), LoginData.class);
                }
            }
        } catch (Exception ex) {
            // Any failure, such as an unreachable URL, ends with status "0", so onPostExecute
            // shows this message instead of opening a screen.
            loginStatus = "0";
            loginMessage = ex.getMessage();
            Log.i("LoginActivity", "webservice login exception " + ex.getMessage());
        }
    }
}
