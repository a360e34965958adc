/*
 * Inflates the library's upgrade card and forwards taps on its go-pro button to the showDialog
 * method of the Listener set by the host.
 */
package app.photo.editor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ellezo.com.phocus.R;

/**
 * The free plan's card above the library, offering the full plan.
 */
public class LibraryFragment extends Fragment {

    public interface Listener {
        void showDialog();
    }

    /**
     * Must be set before the button is tapped, because the click handler calls it directly.
     */
    public Listener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library, container, false);
        rootView.findViewById(R.id.bttn_go_pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showDialog();
            }
        });
        return rootView;
    }
}
