package gr.lanlaza.amlbarcodehandler;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.webkit.WebView;

/**
 * Shows the service's summary page of one route's scenario, given as the "pSceid" extra, at the
 * stored service URL.
 */
public class CustomWebView extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        MainClass main = ((CHECKIN) getApplication()).getMain();

        webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Uri.parse(main.getURL()).buildUpon()
                .appendQueryParameter("pSceid", getIntent().getStringExtra("pSceid"))
                .build().toString());
    }
}
