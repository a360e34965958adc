package phocus.app.core.ui.library;

import android.view.View;

import app.photo.editor.fragments.LibraryFragment;
import ellezo.com.phocus.ui.library.UsageViewer;

/**
 * "Get more" on the usage row opens the purchase dialog of the screen that listens to the row.
 */
public class GetMoreClickListener implements View.OnClickListener {
    final UsageViewer usageViewer;

    public GetMoreClickListener(UsageViewer usageViewer) {
        this.usageViewer = usageViewer;
    }

    @Override
    public void onClick(View v) {
        // A listener of any other type, or a null one, fails this test, so the tap does nothing.
        if (usageViewer.listener instanceof LibraryFragment.Listener) {
            ((LibraryFragment.Listener) usageViewer.listener).showDialog();
        }
    }
}
