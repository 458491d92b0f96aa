package gr.lanlaza.amlbarcodehandler;

import static gr.lanlaza.amlbarcodehandler.AppDriver.follow;
import static gr.lanlaza.amlbarcodehandler.AppDriver.launch;
import static gr.lanlaza.amlbarcodehandler.AppDriver.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartAndSettingsTest {

    @Test
    public void launcherOpensLoginWithEnglishLabels() {
        LoginActivity login = launch();
        assertEquals("Please log in", login.statusText.getText().toString());
        assertEquals("User name", login.usernameInputLayout.getHint().toString());
        assertEquals("Log in", login.loginButton.getText().toString());
    }

    @Test
    public void exitExtraClosesTheApp() {
        Intent exit = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("EXIT", true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, exit).setup().get();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void savedSettingsAreLoadedByTheLogin() {
        LoginActivity login = launch();
        login.settingsButton.performClick();
        SettingsActivity settings = follow(login, SettingsActivity.class);
        assertEquals("Settings", settings.statusText.getText().toString());
        assertEquals("Version", settings.varsionLabel.getText().toString());

        settings.seekBar.setProgress(3);
        settings.wsurl.setText("http://127.0.0.1:9/service");
        settings.bcmaxlen.setText("8");
        settings.saveButton.performClick();
        follow(settings, LoginActivity.class);

        assertEquals(3, main().getHourInterval());
        assertEquals("AML", main().getSelectedCompany());
        assertEquals("http://127.0.0.1:9/service", main().getURL());
        assertEquals(8, main().getBarcodemaxlength());
    }

    @Test
    public void resetRestoresDefaultsAndZeroHoursIsRefused() {
        LoginActivity login = launch();
        login.settingsButton.performClick();
        SettingsActivity settings = follow(login, SettingsActivity.class);

        settings.seekBar.setProgress(0);
        assertEquals(1, settings.seekBar.getProgress());
        assertEquals("1 h", settings.hourIndicator.getText().toString());

        settings.seekBar.setProgress(5);
        settings.resetButton.performClick();
        assertEquals(1, settings.seekBar.getProgress());
        assertEquals(0, settings.spinner.getSelectedItemPosition());
    }
}
