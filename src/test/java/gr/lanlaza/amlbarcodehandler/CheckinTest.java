/*
 * Robolectric tests of the check-in screens, driven through AppDriver against a local check-in
 * service that the rule starts for each test. Most tests log in as a user with one route, which
 * opens MainActivity directly. They then scan barcodes and follow each activity that a screen
 * starts, checking its texts, colours and visibility. Some tests change main's URL, the stored
 * settings or the network state in between. Robolectric builds a new application for each test, so
 * those changes do not carry over to the next test.
 */
package gr.lanlaza.amlbarcodehandler;

import static gr.lanlaza.amlbarcodehandler.AppDriver.follow;
import static gr.lanlaza.amlbarcodehandler.AppDriver.main;
import static gr.lanlaza.amlbarcodehandler.AppDriver.pressPositive;
import static gr.lanlaza.amlbarcodehandler.AppDriver.mainScreen;
import static gr.lanlaza.amlbarcodehandler.AppDriver.scan;
import static gr.lanlaza.amlbarcodehandler.AppDriver.submit;
import static gr.lanlaza.amlbarcodehandler.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckinTest {

    /**
     * JUnit runs the rule's before and after around every test, so each test gets a new server on
     * a fresh port and its own url.
     */
    @Rule
    public AppDriver.Service service = new AppDriver.Service();

    /**
     * The colour resource value, compared with a status view's background to tell the success look
     * from the failure look.
     */
    static int colour(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    /**
     * The cast fails the test if the view's background is not a plain colour drawable.
     */
    static int background(TextView view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * The default tab shows the result on the main screen itself; the ticket page opens only from
     * the More button, and its retry image stays hidden because the check-in succeeded.
     */
    @Test
    public void quickScanShowsSuccessAndMoreOpensTheTicket() throws Exception {
        MainActivity screen = mainScreen(service.url);
        scan(screen, "T3001");
        assertEquals("Checked in successfully", screen.statusText.getText().toString());
        assertEquals(colour(R.color.successcolor), background(screen.statusText));
        assertEquals(View.VISIBLE, screen.moreInfoBtn.getVisibility());
        // A successful quick scan must not open any screen on its own.
        assertNull(shadowOf(screen).peekNextStartedActivity());

        screen.moreInfoBtn.performClick();
        TicketInfoActivity ticket = follow(screen, TicketInfoActivity.class);
        assertEquals("Ioannou", ticket.surnameView.getText().toString());
        assertEquals("ZKN-9876", ticket.carNoView.getText().toString());
        assertEquals("Checked in", ticket.statusView.getText().toString());
        assertEquals("Check-in port : Rafina", ticket.checkinPort.getText().toString());
        assertEquals(View.INVISIBLE, ticket.checkinImage.getVisibility());
        ticket.backImage.performClick();
        assertTrue(ticket.isFinishing());
    }

    @Test
    public void infoTabScanWithNewlineOpensTheTicketAtOnce() throws Exception {
        MainActivity screen = mainScreen(service.url);
        // Tab 1 is the info tab, where a barcode ending in a newline starts the call without the
        // proceed button and clears the field afterwards.
        screen.simpleTabLayout.getTabAt(1).select();
        screen.barcodeValue.setText("T3002\n");
        waitUntil(() -> screen.pd == null);

        TicketInfoActivity ticket = follow(screen, TicketInfoActivity.class);
        assertEquals("Checked in successfully", ticket.statusText.getText().toString());
        assertEquals("Jansen", ticket.surnameView.getText().toString());
        assertEquals("", screen.barcodeValue.getText().toString());
    }

    @Test
    public void refusedTicketsShowTheServersMessage() throws Exception {
        MainActivity screen = mainScreen(service.url);
        // Checking T3001 in first makes the third case a duplicate refusal; the other cases return
        // no ticket, so the surname stays empty.
        scan(screen, "T3001");
        String[][] cases = {
                {"X999", "Ticket X999 was not found on this route", ""},
                {"", "Please enter a ticket number", ""},
                {"T3001", "Ticket T3001 is already checked in", "Ioannou"}};
        // Every refusal opens the ticket page in the failure colour with the retry image visible.
        for (String[] scanned : cases) {
            scan(screen, scanned[0]);
            TicketInfoActivity ticket = follow(screen, TicketInfoActivity.class);
            assertEquals(scanned[1], ticket.statusText.getText().toString());
            assertEquals(scanned[2], ticket.surnameView.getText().toString());
            assertEquals(colour(R.color.failcolor), background(ticket.statusText));
            assertEquals(View.VISIBLE, ticket.checkinImage.getVisibility());
        }
    }

    @Test
    public void unreachableServiceFailsOnTheTicketPageAndRetrySendsTheSameTicket() throws Exception {
        MainActivity screen = mainScreen(service.url);
        // Nothing listens on port 1 of the loopback address, so the call fails and the result
        // carries status "0".
        main().setURL("http://127.0.0.1:1/");
        scan(screen, "T3002");
        TicketInfoActivity ticket = follow(screen, TicketInfoActivity.class);
        assertEquals("0", ticket.resp.getStatus());
        assertTrue(ticket.statusText.getText().length() > 0);
        assertEquals(colour(R.color.failcolor), background(ticket.statusText));

        main().setURL(service.url);
        // With the URL restored, the retry image sends the same ticket number again; the success
        // then hides the image.
        ticket.checkinImage.performClick();
        waitUntil(() -> ticket.pd == null);
        assertEquals("Checked in successfully", ticket.statusText.getText().toString());
        assertEquals("T3002", ticket.resp.getTicketInfo().getTicno());
        assertEquals(View.INVISIBLE, ticket.checkinImage.getVisibility());
    }

    @Test
    public void summaryLoadsTheSelectedScenariosPage() throws Exception {
        MainActivity screen = mainScreen(service.url);
        screen.summaryButton.performClick();
        CustomWebView summary = follow(screen, CustomWebView.class);
        // The summary page URL is the service URL with the selected route's scenario id appended
        // as pSceid.
        assertEquals(service.url + "?pSceid=3", shadowOf(summary.webView).getLastLoadedUrl());
    }

    @Test
    public void timeLimitRestartsAtTheLoginOnBothScreens() throws Exception {
        MainActivity screen = mainScreen(service.url);
        scan(screen, "T3001");
        screen.moreInfoBtn.performClick();
        TicketInfoActivity ticket = follow(screen, TicketInfoActivity.class);
        // Two hours ago is past the default one-hour interval, so the next check-in attempt on
        // either screen hits the limit.
        main().setLastCheckinMillis(System.currentTimeMillis() - 2 * 60 * 60 * 1000);

        ticket.checkinImage.performClick();
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Time limit exceeded", shadowOf(limit).getTitle().toString());
        // On the ticket page, Yes restarts at IntroActivity, which opens the login again.
        pressPositive(limit);
        follow(ticket, IntroActivity.class);

        // The main screen checks the same limit; after OK it finishes itself and goes back through
        // IntroActivity to a new login screen.
        scan(screen, "T3002");
        limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please log in again.", shadowOf(limit).getMessage().toString());
        pressPositive(limit);
        assertTrue(screen.isFinishing());
        LoginActivity login = follow(follow(screen, IntroActivity.class), LoginActivity.class);

        // The new login resets the window to 0, and the first scan after it records a check-in
        // time above 0.
        submit(login, "nikos", "nikos123");
        assertEquals(0, main().getLastCheckinMillis());
        scan(follow(login, MainActivity.class), "T3002");
        assertTrue(main().getLastCheckinMillis() > 0);
    }

    @Test
    public void backAsksThenExitsThroughIntro() throws Exception {
        MainActivity screen = mainScreen(service.url);
        screen.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit the application?", shadowOf(ask).getMessage().toString());
        // Yes starts IntroActivity with CLEAR_TOP and the exit extra, and IntroActivity finishes
        // at once.
        pressPositive(ask);

        Intent exit = shadowOf(screen).peekNextStartedActivity();
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(follow(screen, IntroActivity.class).isFinishing());
    }

    @Test
    public void noNetworkShowsTheErrorDialogWithoutACall() throws Exception {
        MainActivity screen = mainScreen(service.url);
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the screen shows the error dialog; no progress dialog is
        // created and no screen is started.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.barcodeValue.setText("T3001");
        screen.proceedButton.performClick();

        assertNull(screen.pd);
        assertEquals("No network connection found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void keyboardButtonOpensAndHidesTheSoftKeyboard() throws Exception {
        MainActivity screen = mainScreen(service.url);
        // The first press opens the keyboard and focuses the barcode field; the second press, once
        // the keyboard is open, hides it.
        screen.keyboardbtn.performClick();
        InputMethodManager keyboard = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertTrue(screen.barcodeValue.hasFocus());
        // What a device reports once the keyboard is up: the layout listener's flag and the
        // focused field (Robolectric's window tracks no focus of its own).
        screen.keyboardOpen = true;
        shadowOf(screen).setCurrentFocus(screen.barcodeValue);
        screen.keyboardbtn.performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void maximumLengthHidesProceedUntilTheBarcodeIsLongEnough() throws Exception {
        // Saved before the login so that loadSettings reads 5: the field "T30" (3 characters)
        // keeps proceed hidden, and "T3001" (5 characters) shows it.
        main().getmPrefs().edit().putInt("bcmaxlen", 5).commit();
        MainActivity screen = mainScreen(service.url);
        assertEquals(View.INVISIBLE, screen.proceedButton.getVisibility());
        screen.barcodeValue.setText("T30");
        assertEquals(View.INVISIBLE, screen.proceedButton.getVisibility());
        screen.barcodeValue.setText("T3001");
        assertEquals(View.VISIBLE, screen.proceedButton.getVisibility());

        // A scanner or the keyboard types one character at a time.
        screen.barcodeValue.setText("");
        // After the fourth typed character ("T300") proceed is still hidden; appending the fifth
        // shows it.
        for (char typed : "T300".toCharArray()) {
            screen.barcodeValue.append(String.valueOf(typed));
        }
        assertEquals(View.INVISIBLE, screen.proceedButton.getVisibility());
        screen.barcodeValue.append("1");
        assertEquals(View.VISIBLE, screen.proceedButton.getVisibility());
    }
}
