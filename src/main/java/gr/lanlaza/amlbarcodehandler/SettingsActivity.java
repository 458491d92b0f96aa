/*
 * Edits the check-in settings: hour interval, company, service URL and barcode maximum length.
 * onCreate fills the widgets from the shared MainClass after translateFields has loaded the
 * labels. Save writes the values to the shared preferences under hourinterval, selectedcompany,
 * wsurl and bcmaxlen, commits them and opens LoginActivity; the MainClass fields are not changed
 * here. Reset only puts the seek bar and company back to their defaults on screen.
 */
package gr.lanlaza.amlbarcodehandler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    SeekBar seekBar;
    Button saveButton,resetButton;
    TextView statusText,hourIndicator,hourintervalView,companyView;
    MainClass main;

    TextView varsionValue,varsionLabel;

    Spinner spinner;
    /**
     * The company choices. Only "AML" is added, so the spinner has a single entry.
     */
    List<String> companies;

    EditText wsurl;
    EditText bcmaxlen;

    TextInputLayout wsurlInputLayout,bcmaxlenInputLayout;

    /**
     * Unit suffix appended to the hour count. It is null until translateFields runs.
     */
    String hour_indicator;

    AppVersion version=new AppVersion();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);

        main=((CHECKIN)getApplication()).getMain();

        seekBar=findViewById(R.id.seekBar);
        saveButton=findViewById(R.id.saveButton);
        resetButton=findViewById(R.id.resetButton);

        hourIndicator=findViewById(R.id.hourIndicator);

        varsionValue=findViewById(R.id.varsionValue);
        hourintervalView=findViewById(R.id.hourintervalView);
        varsionLabel=findViewById(R.id.varsionLabel);
        companyView=findViewById(R.id.companyView);

        bcmaxlenInputLayout=findViewById(R.id.bcmaxlenInputLayout);
        wsurlInputLayout=findViewById(R.id.wsurlInputLayout);

        spinner=findViewById(R.id.companySpinner);

        spinner.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        wsurl=findViewById(R.id.wsurl);
        bcmaxlen=findViewById(R.id.bcmaxlen);
        statusText=findViewById(R.id.statusText);

        spinner.setOnItemSelectedListener(this);

        varsionValue.setText(version.getVersion());

        companies =new ArrayList<>();
        companies.add("AML");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.company_spinner_item_top, companies);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.company_spinner_item_dropdown);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        // The seek bar spans 0 to 6, but the listener pushes 0 back to 1, so the usable interval
        // is 1 to 6 hours. This first setProgress runs before the listener is attached, so it
        // triggers no callback.
        seekBar.setMax(6);
        seekBar.setProgress(1);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // an interval of zero hours is not allowed
                if (progress==0){
                    // Setting 1 fires onProgressChanged again with progress 1, which updates the
                    // indicator and ends the recursion.
                    seekBar.setProgress(1);
                }
                updateHourIndicator();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            saveButton.setAllCaps(false);
            resetButton.setAllCaps(false);

        }

        // Must run before the setProgress below, whose callback builds the indicator text from
        // hour_indicator. Run any later, and a progress of 1 would show as "1null".
        translateFields();

        saveButton.setAllCaps(false);
        //button listeners
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveSettings();

            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                resetSettings();
            }
        });

        // Loads the stored interval. A 0 becomes 1 through the listener, and values above 6 are
        // clamped to 6 by the seek bar. When the value equals the current progress no callback
        // fires, which is why updateHourIndicator is called again below.
        seekBar.setProgress(main.getHourInterval());
        spinner.setSelection(getCompanyPosition());
        // getValue boxes the int, so a limit of 0 appears as the text "0".
        bcmaxlen.setText(getValue(main.getBarcodemaxlength()));
        wsurl.setText(main.getURL());

        updateHourIndicator();

    }

    public void translateFields(){

        statusText.setText(main.getAppStrings().get("settings_prompt"));
        hourintervalView.setText(main.getAppStrings().get("hour_interval"));
        hour_indicator=main.getAppStrings().get("hour_indicator");
        companyView.setText(main.getAppStrings().get("company"));
        wsurlInputLayout.setHint(main.getAppStrings().get("prompt_ws_url"));
        bcmaxlenInputLayout.setHint(main.getAppStrings().get("prompt_bc_len"));
        saveButton.setText(main.getAppStrings().get("save"));
        resetButton.setText(main.getAppStrings().get("restore_defaults"));
        varsionLabel.setText(main.getAppStrings().get("version"));

    }

    /**
     * Returns the list index of MainClass's selected company, or -1 when it is not in the list,
     * including when it is null.
     */
    public int getCompanyPosition(){

        for (int i=0; i<companies.size(); i++){
            if (companies.get(i).equals(main.getSelectedCompany()))
                return i;
        }

        return -1;
    }

    public void updateHourIndicator(){

        hourIndicator.setText(seekBar.getProgress()+hour_indicator);
    }

    /**
     * Resets only the on-screen interval and company. The URL and barcode length fields keep their
     * text, and nothing is stored until Save.
     */
    public void resetSettings(){

        seekBar.setProgress(1);
        spinner.setSelection(0);
    }

    public void saveSettings(){

        // Values are read straight from the widgets. commit writes synchronously, so they are
        // stored before LoginActivity is started.
        SharedPreferences.Editor peditor=main.getmPrefs().edit();
        peditor.putInt("hourinterval",seekBar.getProgress());
        peditor.putString("selectedcompany",spinner.getSelectedItem().toString());
        peditor.putString("wsurl",wsurl.getText().toString());
        peditor.putInt("bcmaxlen",getInt(bcmaxlen.getText()));
        peditor.commit();

        Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
        startActivity(intent);
    }


    /**
     * Parses the text of o as an int and returns 0 for null, empty or unparsable input. For
     * example, "12" gives 12, while "abc", " 12" and "99999999999" (beyond the int range) all give
     * 0.
     */
    public int getInt(Object o){

        if (getValue(o).equals(""))
            return 0;

        try{
            return Integer.parseInt(getValue(o));
        }catch(NumberFormatException e){
            return 0;
        }
    }

    /**
     * Null-safe toString: null becomes the empty string.
     */
    public String getValue(Object o){

        if (o==null)
            return "";
        else
            return o.toString();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
