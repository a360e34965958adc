/*
 * Tappable row with an icon and a label that steps the flash mode through AUTO, ON and OFF and
 * back, starting at AUTO. Each tap updates the label and then passes the new mode string to the
 * FlashModeListener.
 */
package ellezo.com.phocus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import ellezo.com.phocus.R;

public class FlashButton extends TableRow {
    ImageView flashButton;
    TextView flashTextView;
    private FlashModeListener flashModeListener;

    public interface FlashModeListener {
        void OnModeChanged(String mode);
    }

    public static final String AUTO_MODE="AUTO";
    public static final String FLASH_ON="ON";
    public static final String FLASH_OFF="OFF";
    private String mode = AUTO_MODE;

    public FlashButton(Context context) {
        super(context);
        init();
    }

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setFlashModeListener(FlashModeListener flashModeListener) {
        this.flashModeListener = flashModeListener;
    }

    private void init(){
        inflate(getContext(), R.layout.flash_button, this);
        flashButton=findViewById(R.id.flash_button);
        flashTextView=findViewById(R.id.flashTextView);
        flashTextView.setText(mode);
        // The whole row takes the click, not only the icon; a listener must be set before the
        // first tap, since it is called without a check.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mode=getNextMode(mode);
                flashTextView.setText(mode);
                flashModeListener.OnModeChanged(mode);
            }
        });
    }

    private String getNextMode(String current) {
        // Any other input gives an empty string, but mode starts at AUTO and only takes values
        // from here, so that case is not reached.
        String nextMode="";
        if (current.equals(AUTO_MODE))
            nextMode=FLASH_ON;
        else if (current.equals(FLASH_ON))
            nextMode=FLASH_OFF;
        else if (current.equals(FLASH_OFF))
            nextMode=AUTO_MODE;
        return nextMode;
    }
}
