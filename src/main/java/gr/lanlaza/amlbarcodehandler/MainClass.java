/*
 * Holds the app-wide state that the activities share, which they reach through the application
 * object's getMain, and it loads the translated UI strings. The constructor opens the private
 * preferences file and reads the stored language. It then parses the bundled label JSON into a
 * StringList, applies that language, and relaxes the thread policy of the thread doing the
 * construction. After that the object mostly carries values between screens: the login data with
 * its routes, the chosen route and company, the service URL, the check-in interval and barcode
 * limit, and fixed SOAP action and namespace strings.
 */
package gr.lanlaza.amlbarcodehandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainClass {

    Context context;
    SharedPreferences mPrefs;
    /**
     * Gson instance that loadStringFile uses to parse the label asset.
     */
    Gson gs = new Gson();
    /**
     * Policy with every StrictMode check switched off. initMainClass installs it on the thread
     * that builds this object, so disk or network work on that thread is not flagged or rejected.
     */
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

    String URL = "";
    String NAMESPACE = "";

    String SOAP_LOGIN_ACTION = "";
    String SOAP_CHECKIN_ACTION = "";

    /**
     * Starts as a fresh LoginData and is replaced as a whole by setLoginData; selectRoute and the
     * route screen read its routes.
     */
    LoginData loginData = new LoginData(); //contains trips

    long lastCheckinMillis = 0;
    /**
     * Check-in interval in hours. It is 0 until set, and the settings screen shows a 0 as 1
     * because its seek bar pushes zero up to one.
     */
    int hourInterval;

    String selectedCompany;

    /**
     * Name of the SharedPreferences file that initPref opens. Changing it later does not affect
     * the mPrefs instance that is already open.
     */
    String PREFS="MyPrefs";

    Trip selectedTrip=null;

    boolean scanWithButton=false;
    /**
     * Zero until set; the settings screen shows it as the text "0".
     */
    int barcodemaxlength=0;

    String language="";
    StringList appStrings=new StringList();

    public MainClass(Context context) {

        this.context=context;
        initMainClass();


    }


    /**
     * Shows the dialog before changing its window and content. If the context's window token is no
     * longer valid, show throws BadTokenException, which is swallowed, so the caller still gets a
     * configured, non-cancelable dialog object.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // A transparent window background means only the custom layout is drawn, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.customprogressdialog);
        return dialog;
    }

    public String getSelectedCompany() {
        return selectedCompany;
    }

    public void setSelectedCompany(String selectedCompany) {
        this.selectedCompany = selectedCompany;
    }

    public String getPREFS() {
        return PREFS;
    }

    public void setPREFS(String PREFS) {
        this.PREFS = PREFS;
    }

    public SharedPreferences getmPrefs() {
        return mPrefs;
    }

    public void setmPrefs(SharedPreferences mPrefs) {
        this.mPrefs = mPrefs;
    }

    /**
     * The language falls back to "EN" when "applang" was never stored, and it must be set before
     * loadStringFile applies it.
     */
    public void initPref()
    {
        // Opens the preference file in private mode. This is the same instance that
        // SettingsActivity edits through getmPrefs.
        this.mPrefs   =context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        language=mPrefs.getString("applang", "EN");

        loadStringFile();
    }

    /**
     * Replaces appStrings with the contents of the bundled adr_labels.json, then applies the
     * current language. Only IOException is caught, which leaves appStrings as it was when the
     * asset cannot be opened or read; a Gson parse error is unchecked and reaches the caller.
     * Because a new StringList is parsed each time, no strings from a previously applied language
     * stay behind.
     */
    public void loadStringFile()
    {

        Log.i("loadStringFile called", "loadStringFile called");
        InputStream is = null;
        AssetManager am = context.getAssets();

        try {
            is=am.open("adr_labels.json");
            // Decodes the asset as UTF-8 explicitly, so non-ASCII labels do not depend on the
            // platform default charset.
            JsonReader reader=new JsonReader(new InputStreamReader(is,"UTF-8"));
            appStrings= gs.fromJson(reader,StringList.class);

            // loadLanguages must run first, because setLanguage looks the code up in the map that
            // loadLanguages builds. With an empty map, every get returns an empty string.
            appStrings.loadLanguages();
            // A null language falls back to "EL", which is a different default from the "EN" that
            // initPref uses.
            if (language==null)
                appStrings.setLanguage("EL");
            else
                appStrings.setLanguage(language);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the stream in finally releases the asset whether parsing succeeded or threw.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public StringList getAppStrings() {
        return appStrings;
    }

    public void setAppStrings(StringList appStrings) {
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Preferences and strings are loaded first. The thread policy is then applied to whichever
     * thread is running the constructor.
     */
    public void initMainClass(){

        initPref();

        StrictMode.setThreadPolicy(policy);



    }

    /**
     * Clears the selected flag on every route, then sets it on the route at index, so afterwards
     * exactly one route is marked. index must be a valid position in the routes list.
     * SelectRouteActivity passes its spinner position, which matches route order because it builds
     * the spinner items in that order.
     */
    public void selectRoute(int index){

        for (int i=0; i<loginData.getRoutes().size() ;i++){
            loginData.getRoutes().get(i).setSelected(false);

        }

        loginData.getRoutes().get(index).setSelected(true);

    }

    /**
     * Returns false both when there is no active network and when one exists but is not connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Checks only whether the GPS provider is enabled, not network-based location and not whether
     * a fix is available.
     */
    public boolean isGPSEnabled (Context mContext){
        LocationManager locationManager = (LocationManager)
                mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Width in raw pixels from the current display metrics, not in density-independent units.
     */
    public int getScreenWidth(Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public int getScreenHeight(Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public Gson getGs() {
        return gs;
    }

    public void setGs(Gson gs) {
        this.gs = gs;
    }

    public StrictMode.ThreadPolicy getPolicy() {
        return policy;
    }

    public void setPolicy(StrictMode.ThreadPolicy policy) {
        this.policy = policy;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    /**
     * Builds the namespace from the fixed Aml_MobCheckIn prefix, so every call returns the same
     * string, ending in .wsdl/types/.
     */
    public String getNAMESPACE() {
        String prefix="Aml_MobCheckIn";
        return "http://mobCheckIn/"+prefix+".wsdl/types/";
    }

    public void setNAMESPACE(String NAMESPACE) {
        this.NAMESPACE = NAMESPACE;
    }

    /**
     * The login and check-in actions share that prefix and differ only in their last path segment,
     * dologin or docheckin.
     */
    public String getSOAP_LOGIN_ACTION() {
        String prefix="Aml_MobCheckIn";
        return "http://mobCheckIn/"+prefix+".wsdl/dologin";
    }

    public void setSOAP_LOGIN_ACTION(String SOAP_LOGIN_ACTION) {
        this.SOAP_LOGIN_ACTION = SOAP_LOGIN_ACTION;
    }

    public String getSOAP_CHECKIN_ACTION() {
        String prefix="Aml_MobCheckIn";
        return "http://mobCheckIn/"+prefix+".wsdl/docheckin";
    }

    public void setSOAP_CHECKIN_ACTION(String SOAP_CHECKIN_ACTION) {
        this.SOAP_CHECKIN_ACTION = SOAP_CHECKIN_ACTION;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public LoginData getLoginData() {
        return loginData;
    }

    public void setLoginData(LoginData loginData) {
        this.loginData = loginData;
    }

    public long getLastCheckinMillis() {
        return lastCheckinMillis;
    }

    public void setLastCheckinMillis(long lastCheckinMillis) {
        this.lastCheckinMillis = lastCheckinMillis;
    }

    public int getHourInterval() {
        return hourInterval;
    }

    public void setHourInterval(int hourInterval) {
        this.hourInterval = hourInterval;
    }

    public Trip getSelectedTrip() {
        return selectedTrip;
    }

    public void setSelectedTrip(Trip selectedTrip) {
        this.selectedTrip = selectedTrip;
    }

    public boolean isScanWithButton() {
        return scanWithButton;
    }

    public void setScanWithButton(boolean scanWithButton) {
        this.scanWithButton = scanWithButton;
    }

    public int getBarcodemaxlength() {
        return barcodemaxlength;
    }

    public void setBarcodemaxlength(int barcodemaxlength) {
        this.barcodemaxlength = barcodemaxlength;
    }
}
