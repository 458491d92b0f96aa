package gr.lanlaza.amlbarcodehandler;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

/**
 * The launcher. It opens the login screen and stays at the bottom of the task, so that the
 * CLEAR_TOP intents of MainActivity and TicketInfoActivity come back here: the time-limit restart
 * opens the login again, and EXIT=true closes the app.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }
        startActivity(new Intent(IntroActivity.this, LoginActivity.class));
    }
}
