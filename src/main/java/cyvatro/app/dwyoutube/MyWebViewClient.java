/*
 * Makes every link tapped in a WebView load inside that same view.
 */
package cyvatro.app.dwyoutube;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyWebViewClient extends WebViewClient {
	
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
            return true;
    }
}
