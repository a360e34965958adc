/*
 * Shows a web page in a WebView with a cancel button that reports back to the host through
 * WebFragmentListener. init runs from onCreateView. It configures the WebView with a RayWebClient,
 * turns on automatic image loading and JavaScript, and loads a fixed start page. setURL later
 * replaces that page with any address the host passes.
 */
package ellezo.com.phocus.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import ellezo.com.phocus.R;
import ellezo.com.phocus.RayWebClient;

public class WebViewFragment extends Fragment {
    View rootView;
    ImageButton cancelButton;
    WebView webView;
    ScrollView scrollWeb;
    String webURL;
    WebFragmentListener webFragmentListener;

    public interface WebFragmentListener {
        void onCancelTapped();

    }

    public void setWebFragmentListener(WebFragmentListener webFragmentListener) {
        this.webFragmentListener = webFragmentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        init();
        return rootView;

    }

    private void init() {
        cancelButton = (ImageButton) rootView.findViewById(R.id.cancelButton);
        scrollWeb = (ScrollView) rootView.findViewById(R.id.scrollWeb);
        webView = (WebView) rootView.findViewById(R.id.webView);
        // The client is attached before the first loadUrl, so its callbacks apply from the start
        // page onward.
        webView.setWebViewClient(new RayWebClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl("https://studio.example/projects");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so setWebFragmentListener must run
                // before cancel can be tapped.
                webFragmentListener.onCancelTapped();
            }
        });


    }

    /**
     * webView is only assigned in init, so this must be called after onCreateView. The new page
     * replaces whatever is loading.
     */
    public void setURL(String url) {
        webURL = url;
        webView.loadUrl(webURL);
    }

}
