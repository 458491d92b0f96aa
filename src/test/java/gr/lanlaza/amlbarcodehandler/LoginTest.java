/*
 * Robolectric tests of the login screen against the local check-in service that the rule starts
 * for each test. They cover three outcomes. A refused or failed login, or no network, keeps the
 * user on the login screen. A user with one route goes straight to the main screen with that route
 * selected. A user with two routes chooses one, confirms it, and then reaches the main screen.
 */
package gr.lanlaza.amlbarcodehandler;

import static gr.lanlaza.amlbarcodehandler.AppDriver.follow;
import static gr.lanlaza.amlbarcodehandler.AppDriver.login;
import static gr.lanlaza.amlbarcodehandler.AppDriver.main;
import static gr.lanlaza.amlbarcodehandler.AppDriver.pressPositive;
import static gr.lanlaza.amlbarcodehandler.AppDriver.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public AppDriver.Service service = new AppDriver.Service();

    @Test
    public void refusalUnreachableServerAndNoNetworkKeepTheUserThere() throws Exception {
        // A refused login shows the service's message and starts no screen.
        LoginActivity login = login(service.url, "anna", "wrong");
        assertEquals("Wrong user name or password", login.statusText.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        // An address where the connection fails; the exception message appears and the user stays
        // on the login screen.
        main().setURL("http://127.0.0.1:1/");
        submit(login, "anna", "anna123");
        assertTrue(login.statusText.getText().length() > 0);
        assertNull(shadowOf(login).getNextStartedActivity());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the message is set at once, before any task starts, so no wait is
        // needed before the assertions.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main().setURL(service.url);
        login.loginButton.performClick();
        assertEquals("No network connection found", login.statusText.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void oneRouteIsSelectedAndTheMainScreenOpens() throws Exception {
        // The single route is selected during the login, so the main screen shows its port and
        // details straight away.
        MainActivity screen = follow(login(service.url, "nikos", "nikos123"), MainActivity.class);
        assertEquals("102", main().getLoginData().getBtuId());
        assertEquals("Check-in port : Rafina", screen.checkinPort.getText().toString());
        assertEquals("RAF Superferry II RAF-AND 2026-12-21 08:00", screen.routeDetails.getText().toString());
    }

    @Test
    public void severalRoutesAreOfferedAndTheChosenOneIsConfirmed() throws Exception {
        // Two routes fill the spinner; choosing index 1 asks for confirmation, and Yes marks that
        // route as selected and opens the main screen.
        SelectRouteActivity choice = follow(login(service.url, "anna", "anna123"), SelectRouteActivity.class);
        assertEquals(2, choice.spinner.getCount());
        choice.spinner.setSelection(1);
        choice.proceedButton.performClick();

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("You have chosen: Heraklion - HER"));
        pressPositive(confirm);

        MainActivity screen = follow(choice, MainActivity.class);
        assertTrue(main().getLoginData().getRoutes().get(1).isSelected());
        assertEquals("Check-in port : Heraklion", screen.checkinPort.getText().toString());
        assertEquals("HER Festos Palace HER-PIR 2026-12-20 21:00", screen.routeDetails.getText().toString());
    }
}
