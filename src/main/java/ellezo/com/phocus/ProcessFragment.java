/*
 * Holds a ProcessingView and passes it the photo to analyse, either as a Bitmap or as a Uri read
 * through ImageUtils. Either init overload must run after onCreateView, because processingView is
 * only assigned there. The Uri overload does nothing while the fragment has no context or the Uri
 * is null.
 */
package ellezo.com.phocus;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ellezo.com.phocus.crop.ImageUtils;

public class ProcessFragment extends Fragment {
    View rootView;
    ProcessingView processingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_process, container, false);

        processingView = rootView.findViewById(R.id.processingView);

        return rootView;
    }

    public void init(Bitmap bitmap) {
        processingView.setBitmap(bitmap);
    }

    public void init(Uri imageUri) {
        if (getContext() != null) {
            if (imageUri != null) {
                // The loaded bitmap is passed on as is; ProcessingView scales it to the screen
                // itself.
                Bitmap bitmap = ImageUtils.getBitmapFromUri(getContext(), imageUri);
                processingView.setBitmap(bitmap);
            }
        }
    }
}
