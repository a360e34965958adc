package ellezo.com.phocus;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the pages shown in WebViewFragment inside its web view.
 */
public class RayWebClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets this web view load the link itself instead of handing it to another
        // app.
        return false;
    }
}
