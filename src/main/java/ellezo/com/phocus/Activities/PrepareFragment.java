/*
 * Shows a photo in an EditView with buttons to rotate it either way, mirror it, crop it, and
 * accept or discard the result. The host registers a ButtonListener and hands in the photo Uri. OK
 * asks EditView for a saved bitmap and passes the Uri it returns to the listener, while cancel
 * notifies the listener and resets the crop state. The crop button's tag holds a two-state toggle
 * that the crop and cancel handlers share, so whenever it goes back to NOT_CLICKED the default
 * mode and normal icon must be restored with it.
 */
package ellezo.com.phocus.Activities;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.Objects;

import ellezo.com.phocus.Fragments.EditView;
import ellezo.com.phocus.R;

public class PrepareFragment extends Fragment {


    /**
     * Callbacks to the host; the listener must be set before OK or cancel is tapped, since both
     * handlers call it without a null check.
     */
    public interface ButtonListener {

        public void onOkClicked(Uri uri);

        public void onCancelClicked();
    }


    ButtonListener buttonListener;

    ImageButton cancelButton, okButton;
    ImageButton rotateLeftButton, rotateRightButton;
    ImageButton cropButton, mirrorButton;
    public EditView editView;

    Uri uri;
    View rootLayout;

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public PrepareFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = inflater.inflate(R.layout.fragment_prepare, container, false);
        init();
        return rootLayout;
    }

    /**
     * Stores the Uri and loads it into EditView at once, so onCreateView must already have run;
     * init applies the stored Uri again whenever the view is rebuilt.
     */
    public void setPhotoUri(Uri uri) {
        this.uri = uri;
        editView.setUri(uri);
    }

    public void init(){
        cancelButton = (ImageButton) rootLayout.findViewById(R.id.cancel_button);
        okButton = (ImageButton) rootLayout.findViewById(R.id.ok_button);
        rotateLeftButton = rootLayout.findViewById(R.id.flip_to_left);
        rotateRightButton = rootLayout.findViewById(R.id.flip_to_right);
        cropButton = rootLayout.findViewById(R.id.crop);
        // The tag starts as NOT_CLICKED, meaning the editor is outside crop mode.
        cropButton.setTag("NOT_CLICKED");
        mirrorButton = rootLayout.findViewById(R.id.mirror);
        editView = (EditView) rootLayout.findViewById(R.id.edit_view);
        editView.setMODE(EditView.DEFAULT_MODE);

        if (uri != null)
            editView.setUri(uri);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonListener.onCancelClicked();
                editView.setMODE(EditView.DEFAULT_MODE);
                editView.setMODE(EditView.DEFAULT_MODE);
                // Restores the normal crop icon, size and tag, so the next tap on crop starts a
                // fresh crop.
                cropButton.animate().scaleY(1).scaleX(1);
                final Drawable myDrawable =  Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_crop);
                cropButton.setImageDrawable(myDrawable);
                cropButton.setTag("NOT_CLICKED");
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host receives the Uri returned by saveBitmap, not the Uri it originally
                // passed in.
                Uri Converted_Uri = editView.saveBitmap();
                buttonListener.onOkClicked(Converted_Uri);

            }
        });

        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editView.flipToRight();
            }
        });

        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editView.flipToLeft();
            }
        });

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap enlarges the button 1.5 times, shows the check icon and switches
                // EditView to crop mode. The second tap applies the crop, returns to default mode
                // and restores the button.
                if (cropButton.getTag() == "NOT_CLICKED"){
                    cropButton.animate().scaleX(1.5f).scaleY(1.5f);
                    final Drawable myDrawable =  Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_checked);
                    cropButton.setImageDrawable(myDrawable);
                    editView.setMODE(EditView.CROP_MODE);
                    cropButton.setTag("CLICKED");

                }else {
                    // cropOperation runs while EditView is still in CROP_MODE, before the mode is
                    // switched back.
                    editView.cropOperation();
                    editView.setMODE(EditView.DEFAULT_MODE);
                    cropButton.animate().scaleY(1).scaleX(1);
                    final Drawable myDrawable =  Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_crop);
                    cropButton.setImageDrawable(myDrawable);
                    cropButton.setTag("NOT_CLICKED");
                }
            }
        });

        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editView.applyMirror();
            }
        });

    }

}
