/*
 * Builds a dialog that lists the packages offered by the shared RevenueCat Purchases instance, one
 * button per package, each labelled with the package's identifier, and reports the user's choice
 * through the Listener. A package button passes its package; the close button passes null, so a
 * null argument tells a dismissal apart from a choice. Nothing here dismisses the dialog itself.
 */
package app.photo.editor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;

import ellezo.com.phocus.R;

/**
 * Lists the store's packages; picking one reports it, closing reports null.
 */
public class PurchaseDialogFragment extends DialogFragment {

    public interface Listener {
        void onPackageSelected(Package pkg);
    }

    /**
     * Must be set before any button is tapped, because both click handlers call it directly.
     */
    public Listener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_purchase, container, false);
        LinearLayout packages = rootView.findViewById(R.id.ll_packages);
        // Packages are read once, when the view is created, so later changes in the offerings show
        // only after the view is rebuilt.
        for (final Package pkg : Purchases.getSharedInstance().getAvailablePackages()) {
            Button button = new Button(getContext());
            button.setText(pkg.getIdentifier());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPackageSelected(pkg);
                }
            });
            packages.addView(button);
        }
        // Only package buttons have been added at this point, so zero children means the store
        // offered none, and a text line takes their place.
        if (packages.getChildCount() == 0) {
            TextView none = new TextView(getContext());
            none.setText(R.string.no_packages);
            packages.addView(none);
        }
        rootView.findViewById(R.id.bttn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPackageSelected(null);
            }
        });
        return rootView;
    }
}
