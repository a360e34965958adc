/*
 * Shows a row of share buttons that send the photo URI given through setURI to another app with an
 * ACTION_SEND chooser, either pinned to one app package or open to all. onCreateView inflates the
 * layout and then init finds the buttons and wires their click handlers. setURI has to be called
 * before a tap so the intent carries a stream. The Instagram, WhatsApp and more buttons also
 * report the tap to the host through ButtonListeners after the chooser starts. The cancel button
 * calls cancelListener only if one was set.
 */
package ellezo.com.phocus.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import ellezo.com.phocus.R;

public class ShareFragment extends Fragment {
    View rootView;
    ImageButton cancelButton;
    cancelListener cancelListener;

    ImageButton instagramButton;
    ImageButton facebookButton;
    ImageButton whatsappButton;
    ImageButton twitterButton;
    ImageButton youtubeButton;
    ImageButton moreButton;
    ButtonListeners buttonListeners;

    Uri photoUri;
    Uri videoUri;

    /**
     * MIME type sent by every button, including the YouTube button, because all of them pass
     * photoUri.
     */
    private String INTENT_TYPE = "image/jpg";
    /**
     * Package names that createIntent passes to setPackage, so the send intent resolves only to
     * activities inside that app.
     */
    private String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private String FACEBOOK_PACKAGE_NAME = "com.facebook";
    private String TWITTER_PACKAGE_NAME = "com.twitter";
    private String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
    private String WHATSAPP_PACKAGE_NAME = "com.whatsapp";

    /**
     * Host callbacks fired right after the chooser is started. The handlers call them without a
     * null check, so setButtonListeners must run before the Instagram, WhatsApp or more buttons
     * can be tapped.
     */
    public interface ButtonListeners {
        void onInstagramClicked();

        void onWhatsAppClicked();

        void onOthersClicked();
    }

    public void setButtonListeners(ButtonListeners buttonListeners) {
        this.buttonListeners = buttonListeners;
    }

    public void setCancelListener(cancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface cancelListener {
        void onCancelClicked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container, and the fragment manager adds
        // the returned view. init must run after this line because it looks up every button in
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_share, container, false);
        init();
        return rootView;
    }

    public void init() {
        instagramButton = (ImageButton) rootView.findViewById(R.id.instagramButton);
        facebookButton = (ImageButton) rootView.findViewById(R.id.facebookButton);
        whatsappButton = (ImageButton) rootView.findViewById(R.id.whatsappButton);
        twitterButton = (ImageButton) rootView.findViewById(R.id.twitterButton);
        youtubeButton = (ImageButton) rootView.findViewById(R.id.youtubeButton);
        moreButton = (ImageButton) rootView.findViewById(R.id.moreButton);


        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser is requested first, and then the host is told which target was
                // picked.
                createIntent(INTENT_TYPE, photoUri, INSTAGRAM_PACKAGE_NAME);
                buttonListeners.onInstagramClicked();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createIntent(INTENT_TYPE, photoUri, FACEBOOK_PACKAGE_NAME);
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createIntent(INTENT_TYPE, photoUri, WHATSAPP_PACKAGE_NAME);
                buttonListeners.onWhatsAppClicked();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createIntent(INTENT_TYPE, photoUri, TWITTER_PACKAGE_NAME);
            }
        });

        youtubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createIntent(INTENT_TYPE, photoUri, YOUTUBE_PACKAGE_NAME);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null package leaves the intent unrestricted, so the chooser lists every app
                // that accepts the image type.
                createIntent(INTENT_TYPE, photoUri, null);
                buttonListeners.onOthersClicked();
            }
        });

        cancelButton = (ImageButton) rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel is optional for the host: with no listener set, the tap does nothing.
                if (cancelListener != null) {
                    cancelListener.onCancelClicked();
                }

            }
        });
    }

    /**
     * Sets the stream for every later share. Until this is called, photoUri is null and the intent
     * is sent with a null EXTRA_STREAM.
     */
    public void setURI(Uri uri) {
        photoUri = uri;
    }


    /**
     * Builds an ACTION_SEND intent of the given type with the URI as EXTRA_STREAM. It restricts
     * the intent to nameApp when that is non-null and wraps it in a chooser titled "Share to". It
     * uses the fragment's own startActivity, so it only works while the fragment is attached to an
     * activity.
     */
    private void createIntent(String type, Uri uri, String nameApp) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        if (nameApp != null) {
            share.setPackage(nameApp);
        }
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share to"));
    }


}
