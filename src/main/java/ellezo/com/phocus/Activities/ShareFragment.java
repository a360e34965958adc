/*
 * Offers share buttons that send the current photo Uri to other apps through ACTION_SEND intents
 * shown in a chooser. Every button goes through createIntent. Each named-app button pins the
 * intent to one package, while the more button leaves it open to any app that accepts the type.
 * The Instagram, WhatsApp and more buttons also report the click to the registered
 * ButtonListeners, and cancel reports to a separate cancelListener. setURI must be called before a
 * share button is tapped, or the intent carries a null stream.
 */
package ellezo.com.phocus.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import ellezo.com.phocus.R;

public class ShareFragment extends Fragment {

    /**
     * Kept apart from ButtonListeners and checked for null before use, so cancel works even when
     * no listener is set.
     */
    public interface cancelListener {
        void onCancelClicked();
    }

    cancelListener cancelListener;

    public void setCancelListener(ShareFragment.cancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }


    /**
     * Must be set before the Instagram, WhatsApp or more button is tapped, because those handlers
     * call it without a null check, after the share chooser has started.
     */
    public interface ButtonListeners {

        void onInstagramClicked();

        void onWhatsAppClicked();

        void onOthersClicked();

    }

    ImageButton instagramButton, facebookButton, whatsappButton, twitterButton, youtubeButton, moreButton, cancelButton;

    ButtonListeners buttonListeners;
    Uri photoUri;
    Uri videoUri;

    View rootView;

    /**
     * MIME type sent with every share; each package name below picks which app receives the
     * intent.
     */
    private String INTENT_TYPE = "image/jpg";
    private String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private String FACEBOOK_PACKAGE_NAME = "com.facebook";
    private String TWITTER_PACKAGE_NAME = "com.twitter";
    private String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
    private String WHATSAPP_PACKAGE_NAME = "com.whatsapp";


    public void setButtonListeners(ButtonListeners buttonListeners) {
        this.buttonListeners = buttonListeners;
    }

    public ShareFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_share, container, false);

        init();
        return rootView;
    }

    public void init(){

        instagramButton = (ImageButton) rootView.findViewById(R.id.instagramButton);
        facebookButton = (ImageButton) rootView.findViewById(R.id.facebookButton);
        whatsappButton = (ImageButton) rootView.findViewById(R.id.whatsappButton);
        twitterButton = (ImageButton) rootView.findViewById(R.id.twitterButton);
        youtubeButton = (ImageButton) rootView.findViewById(R.id.youtubeButton);
        moreButton = (ImageButton) rootView.findViewById(R.id.moreButton);


        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("instagram clicked");
                createIntent(INTENT_TYPE, photoUri, INSTAGRAM_PACKAGE_NAME);
                // Only Instagram, WhatsApp and more notify buttonListeners; Facebook, Twitter and
                // YouTube start the share without a callback.
                buttonListeners.onInstagramClicked();

            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("facebook clicked");
                createIntent(INTENT_TYPE, photoUri, FACEBOOK_PACKAGE_NAME);
            }
        });


        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("whatsapp clicked");
                createIntent(INTENT_TYPE, photoUri, WHATSAPP_PACKAGE_NAME);
                buttonListeners.onWhatsAppClicked();

            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("twitter clicked");
                createIntent(INTENT_TYPE, photoUri, TWITTER_PACKAGE_NAME);
            }
        });


        youtubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("youtube clicked");
                createIntent(INTENT_TYPE, photoUri, YOUTUBE_PACKAGE_NAME);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null package leaves the intent unpinned, so the chooser lists every app that
                // accepts the type.
                createIntent(INTENT_TYPE, photoUri, null);
                buttonListeners.onOthersClicked();
            }
        });

        cancelButton = (ImageButton) rootView.findViewById(R.id.cancelButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cancelListener != null)
                    cancelListener.onCancelClicked();
            }
        });
    }

    public void setURI(Uri uri) {
        this.photoUri = uri;
    }

    /**
     * Builds an ACTION_SEND intent carrying the Uri as EXTRA_STREAM and pins it to packageName
     * when one is given. It then starts the intent wrapped in a chooser titled "Share to", so the
     * user still confirms the target.
     */
    private void createIntent(String type, Uri uri, @Nullable String packageName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        if (packageName != null)
            shareIntent.setPackage(packageName);

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

}
