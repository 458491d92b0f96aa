/*
 * Lets the user pick one of the routes from the shared login data and confirm the choice before
 * moving on. onCreate builds one spinner line per route, in route order, loads the translated
 * labels and wires up the proceed button. Proceeding opens a confirmation dialog. Yes marks the
 * chosen route as selected in MainClass and starts MainActivity; No only dismisses the dialog.
 */
package gr.lanlaza.amlbarcodehandler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SelectRouteActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Spinner spinner;
    Button proceedButton;
    MainClass main;
    TextView statusText;

    /**
     * Translated dialog texts filled in by translateFields. onCreate sets them before the proceed
     * button can be pressed.
     */
    String yesStr,noStr;
    String route_choiceStr;
    String youchoseStr;
    String want_to_proceedStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_route);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        main=((CHECKIN)getApplication()).getMain();
        Log.i("webservice response", "webservice response SelectRouteActivity = lang = " + main.getLanguage());

        // Logs the stored language read straight from preferences; the placeholder default appears
        // when the applang key is missing.
        Log.i("webservice response", "webservice response SelectRouteActivity SESSION = lang = "+main.getmPrefs().getString("applang", "aaaaaa"));

        spinner=findViewById(R.id.routeSpinner);
        statusText=findViewById(R.id.statusText);

        // Tints the spinner background with the primary color. SRC_ATOP keeps the drawable's shape
        // and replaces its color.
        spinner.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        proceedButton=findViewById(R.id.proceedButton);

        spinner.setOnItemSelectedListener(this);

        List<String> categories = new ArrayList<String>();

        // Items are added in route order, so spinner position i is route i, which selectRoute
        // relies on. For example, a trip with description A, code 1, object B, schedule C and date
        // D shows as "A - 1 - B" with "C - D" on a second line.
        for (int i=0; i<main.getLoginData().getRoutes().size(); i++){
            Trip trip=main.getLoginData().getRoutes().get(i);
            String itemStr=trip.getPhaDescr()+" - "+trip.getPhaCode()
                    + " - " + trip.getObjDescr()+ "\n" + trip.getSceDescr()
                    + " - " + trip.getSepDate();
            categories.add(i,itemStr);
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_top, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        translateFields();

        //button listeners
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Final so that the Yes callback can read the position taken when Proceed was
                // clicked.
                final int selectedSpinnerPosition=spinner.getSelectedItemPosition();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SelectRouteActivity.this);

                alertDialogBuilder.setTitle(route_choiceStr);

                alertDialogBuilder.setMessage(youchoseStr+spinner.getSelectedItem().toString()+". "+want_to_proceedStr);
                // The dialog is not cancelable, so Back does not dismiss it and the user must
                // answer Yes or No.
                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.setPositiveButton(yesStr, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // The route is marked before MainActivity starts. This activity is not
                        // finished, so Back returns to it.
                        main.selectRoute(selectedSpinnerPosition);

                        Intent intent=new Intent(SelectRouteActivity.this,MainActivity.class);
                        startActivity(intent);

                    }
                });
                alertDialogBuilder.setNegativeButton(noStr, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });

                alertDialogBuilder.show();

            }
        });

        // setAllCaps exists only from API 14 onward, hence the version check; turning it off keeps
        // the translated label as written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            proceedButton.setAllCaps(false);

    }


    public void translateFields(){

        statusText.setText(main.getAppStrings().get("manyroutesfound"));
        proceedButton.setText(main.getAppStrings().get("proceed"));

        yesStr=main.getAppStrings().get("yes");
        noStr=main.getAppStrings().get("no");
        route_choiceStr=main.getAppStrings().get("route_choice");
        youchoseStr=main.getAppStrings().get("have_chosen");
        want_to_proceedStr=main.getAppStrings().get("want_to_proceed");

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
