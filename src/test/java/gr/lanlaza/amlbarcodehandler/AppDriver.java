package gr.lanlaza.amlbarcodehandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import checkinserver.CheckinServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: runs the app from its launcher, screen by screen as it starts them.
 */
final class AppDriver {

    private AppDriver() {
    }

    /** The service stand-in, started afresh from its data file for each test on a free port. */
    static class Service extends ExternalResource {
        CheckinServer server;
        String url;

        @Override
        protected void before() throws Exception {
            server = new CheckinServer("stubs/server/checkin-data.tsv");
            url = server.start(0);
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    static MainClass main() {
        return ((CHECKIN) RuntimeEnvironment.getApplication()).getMain();
    }

    /**
     * Runs the activity that `from` started last, after checking that it is of that class; the
     * intent goes through a Parcel, as it does between activities on a device.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        delivered.setExtrasClassLoader(type.getClassLoader());
        return Robolectric.buildActivity(type, delivered).setup().get();
    }

    /** Starts the launcher activity that the package manager names, and follows it to the login. */
    static LoginActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(IntroActivity.class.getName(), launcher.getComponent().getClassName());
        return follow(Robolectric.buildActivity(IntroActivity.class, launcher).setup().get(), LoginActivity.class);
    }

    /** Lets background calls and the main looper's posts run until done holds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Presses the dialog's Yes or OK button; the dialog runs its listener from the main looper. */
    static void pressPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in from the start with the service URL stored as the settings screen stores it. */
    static LoginActivity login(String url, String user, String password) throws InterruptedException {
        main().getmPrefs().edit().putString("wsurl", url).commit();
        LoginActivity login = launch();
        return submit(login, user, password);
    }

    static LoginActivity submit(LoginActivity login, String user, String password) throws InterruptedException {
        login.username.setText(user);
        login.password.setText(password);
        login.loginButton.performClick();
        waitUntil(() -> login.pd == null);
        return login;
    }

    /** The main screen after a login with one route. */
    static MainActivity mainScreen(String url) throws InterruptedException {
        return follow(login(url, "nikos", "nikos123"), MainActivity.class);
    }

    static void scan(MainActivity screen, String barcode) throws InterruptedException {
        screen.barcodeValue.setText(barcode);
        screen.proceedButton.performClick();
        waitUntil(() -> screen.pd == null);
    }
}
