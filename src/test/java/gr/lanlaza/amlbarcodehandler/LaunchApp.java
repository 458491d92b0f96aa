/*
 * Starts the app from its launcher under Robolectric, through AppDriver, and prints the view tree
 * of the screen it reaches, which is the login screen. The class has no service rule, so no server
 * runs and the test only renders the first screen. main runs the class through JUnitCore, so it
 * works outside a test runner and reports through its exit code.
 */
package gr.lanlaza.amlbarcodehandler;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, from its launcher and prints the screen it shows:
 * mvn -B test-compile exec:exec (Surefire skips this class by its name).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /**
     * Runs this class's one test, prints the trace of each failure, and exits with 0 on success
     * and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        LoginActivity screen = AppDriver.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.findViewById(android.R.id.content), "  ");
    }

    /**
     * Depth-first walk of the view tree, with each level indented two spaces more than its parent.
     * Only ids above 0 are looked up, since views without an id return a negative value. EditText
     * is a TextView and prints its text. TextInputLayout is not a TextView, so the else branch
     * prints its hint.
     */
    static void print(View view, String indent) {
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = " text=\"" + textView.getText() + "\"";
        } else if (view instanceof TextInputLayout) {
            text = " hint=\"" + ((TextInputLayout) view).getHint() + "\"";
        }
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
