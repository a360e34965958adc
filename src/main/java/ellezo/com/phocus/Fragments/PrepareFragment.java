/*
 * Lets the user crop and rotate a photo before editing. setPhotoUri loads the image into a
 * CropImageView and hands the uri to an EditView. The OK button crops the image, saves the bitmap
 * through ImageUtils and passes the saved uri to the ButtonListener. Cancel notifies the listener
 * and resets the crop toggle. The crop toggle keeps its state in the button's tag and switches the
 * edit view between its default and crop modes.
 */
package ellezo.com.phocus.Fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.util.Objects;

import ellezo.com.phocus.crop.ImageUtils;
import ellezo.com.phocus.R;

public class PrepareFragment extends Fragment {
    //define views
    View rootLayout;
    CropImageView cropImageView;
    ImageButton cancelButton;
    ImageButton okButton;
    ImageButton rotateLeftButton;
    ImageButton rotateRightButton;
    ImageButton cropButton;
    ImageButton mirrorButton;
    public EditView editView;
    Uri uri;
    ButtonListener buttonListener;


    public void setButtonListener(ButtonListener listener) {
        buttonListener = listener;
    }

    /**
     * Callbacks for the bottom buttons. onOkClicked receives the uri of the saved cropped image,
     * not the uri given to setPhotoUri.
     */
    public interface ButtonListener{
        void onOkClicked(Uri uri);
        void onCancelClicked();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout
        rootLayout = inflater.inflate(R.layout.fragment_prepare, container, false);
        //init views
        init();
        return rootLayout;
    }

    /**
     * Needs cropImageView and editView, so this must be called after onCreateView. Both views
     * receive the uri, as init hands it to the edit view.
     */
    public void setPhotoUri(Uri uri) {
        this.uri = uri;
        editView.setUri(uri);
        // Loading runs asynchronously. A failure only shows a toast, and the uri stays stored for
        // the later crop.
        cropImageView.load(uri).execute(new LoadCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void init() {
        cropImageView = rootLayout.findViewById(R.id.cropImageView);
        // FREE lets the crop frame take any aspect ratio.
        cropImageView.setCropMode(CropImageView.CropMode.FREE);
        cancelButton = rootLayout.findViewById(R.id.cancel_button);
        okButton = rootLayout.findViewById(R.id.ok_button);
        rotateLeftButton = rootLayout.findViewById(R.id.flip_to_left);
        rotateRightButton = rootLayout.findViewById(R.id.flip_to_right);
        //crop
        cropButton = rootLayout.findViewById(R.id.crop);
        cropButton.setTag("NOT_CLICKED");
        //mirror
        mirrorButton = rootLayout.findViewById(R.id.mirror);
        editView = rootLayout.findViewById(R.id.edit_view);
        editView.setMODE(EditView.DEFAULT_MODE);
        // Only the edit view receives the stored uri here; the crop view's image comes from the
        // load in setPhotoUri.
        if (uri!= null)
            editView.setUri(uri);





        // buttons listeners
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onCancelClicked();
                }
                // Returns the edit view and the crop button to the state set up in init, even if
                // the user entered crop mode without confirming.
                editView.setMODE(EditView.DEFAULT_MODE);
                editView.setMODE(EditView.DEFAULT_MODE);
                cropButton.animate().scaleY(1).scaleX(1);
                // requireNonNull throws if the fragment is no longer attached to an activity at
                // click time.
                Drawable drawable = Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_crop);
                cropButton.setImageDrawable(drawable);
                cropButton.setTag("NOT_CLICKED");
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored uri is passed to the crop request. The cropped bitmap arrives on
                // success and is written out by ImageUtils before the listener sees the new uri.
                cropImageView.crop(uri).execute(new CropCallback() {
                    @Override
                    public void onSuccess(Bitmap cropped) {
                        Uri photoUri = ImageUtils.saveImage(cropped, getContext());
                        buttonListener.onOkClicked(photoUri);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the image in the crop view by +90 degrees; the edit view is not told about
                // the rotation.
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);

            }
        });

        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the right button, with -90 degrees.
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);

            }
        });

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is compared by identity, which matches because every setTag call here
                // passes one of two string literals and Java interns identical literals. The first
                // click enlarges the button, shows the check icon and enters crop mode. The second
                // click applies cropOperation before setting the mode back to default and
                // restoring the button's look.
                if (cropButton.getTag() == "NOT_CLICKED") {
                    cropButton.animate().scaleX(1.5f).scaleY(1.5f);
                    Drawable drawable = Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_checked);
                    cropButton.setImageDrawable(drawable);
                    editView.setMODE(EditView.CROP_MODE);
                    cropButton.setTag("CLICKED");
                }
                else {
                    editView.cropOperation();
                    editView.setMODE(EditView.DEFAULT_MODE);
                    cropButton.animate().scaleY(1).scaleX(1);
                    Drawable drawable = Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_crop);
                    cropButton.setImageDrawable(drawable);
                    cropButton.setTag("NOT_CLICKED");
                }

            }
        });

        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

    }





}
