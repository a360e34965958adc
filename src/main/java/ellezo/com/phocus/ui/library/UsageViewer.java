/*
 * Table row that inflates usage_viewer into itself, shows a plan string in its text view and sends
 * get-more button taps to a GetMoreClickListener that receives this row. The UsageListener given
 * to setListener is only stored in a public field; this class never calls it, and the interface
 * declares no methods.
 */
package ellezo.com.phocus.ui.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import phocus.app.core.ui.library.GetMoreClickListener;

import ellezo.com.phocus.R;

public class UsageViewer extends TableRow {
    public UsageListener listener;
    public TextView planView;
    public Button getMoreButton;

    public interface UsageListener{

    }

    public UsageViewer(Context context, AttributeSet attributeSet){
        super(context, attributeSet);

        inflate(getContext(), R.layout.usage_viewer, this);

        planView = findViewById(R.id.tv_plan);
        getMoreButton = findViewById(R.id.bttn_getmore);

        getMoreButton.setOnClickListener(new GetMoreClickListener(this));

    }

    public void setListener(UsageListener listener) {
        this.listener = listener;
    }

    public void setPlan(String plan) {
        planView.setText(plan);
    }
}
