package gr.lanlaza.amlbarcodehandler;

import android.app.Application;

/**
 * The application: it creates the one MainClass that every activity fetches with getMain().
 */
public class CHECKIN extends Application {

    MainClass main;

    @Override
    public void onCreate() {
        super.onCreate();
        main = new MainClass(this);
    }

    public MainClass getMain() {
        return main;
    }
}
