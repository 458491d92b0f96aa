package gr.lanlaza.amlbarcodehandler;

/**
 * The version text that the settings screen shows; it matches android:versionName in the
 * manifest.
 */
public class AppVersion {

    private String version = "1.0";

    public String getVersion() {
        return version;
    }
}
