/*
 * Shows a MaskViewGroup for brushing a mask over an image, passes each changed mask to an
 * EditFragmentListener and keeps the latest one for getMask. The view group exists only after
 * onCreateView has run init, so setMask and setOriginalBitmap must be called after that.
 */
package ellezo.com.phocus.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.opencv.core.Mat;

import ellezo.com.phocus.MaskFeatures.MaskViewGroup;
import ellezo.com.phocus.ModeShower;
import ellezo.com.phocus.R;

public class EditFragment extends Fragment {
    View rootView;
    Mat mask;
    MaskViewGroup maskViewGroup;
    EditFragmentListener editFragmentListener ;

    public void setEditFragmentListener(EditFragmentListener listener) {
        editFragmentListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit, container, false);
        init();
        return rootView;
    }

    public void init() {
        maskViewGroup = rootView.findViewById(R.id.maskViewGroup);
        // Sets the seek bar to brush mode before any interaction.
        maskViewGroup.seekBar.setMode(ModeShower.BRUSH);
        maskViewGroup.setListener(new MaskViewGroup.OnListener() {
            @Override
            public void onMaskChanged(Mat mask) {
                // The mask is stored before the listener call, so getMask already returns it
                // inside that callback. The listener is called without a null check and must be
                // set first.
                EditFragment.this.mask = mask;
                editFragmentListener.onMaskChanged(EditFragment.this.mask);
            }

            @Override
            public void onSizeChanged(Integer size) {

            }
        });
    }

    public void setMask(Mat mask) {
        this.mask = mask;
        // The fragment keeps its own reference, and later edits in the view group replace it
        // through onMaskChanged.
        maskViewGroup.setMask(mask);
    }

    public Mat getMask() {
        return this.mask;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        maskViewGroup.setOriginalBitmap(originalBitmap);
    }
}
