/*
 * Custom RelativeLayout that inflates instruction_layout into itself and exposes its title text,
 * subtitle text and video child views as public fields. The constructor hands the video a
 * VideoCompletionListener built with this view, so the end of playback is reported through that
 * listener.
 */
package ellezo.com.phocus.ui.instructions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.material.textview.MaterialTextView;

import phocus.app.core.ui.instructions.Instruction;
import phocus.app.core.ui.instructions.VideoCompletionListener;

import ellezo.com.phocus.R;

public class InstructionView extends RelativeLayout {

    public MaterialTextView titleView;
    public MaterialTextView subtitleView;
    public VideoView videoView;

    public InstructionView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);

        // Inflation has to come before the findViewById calls, since the child views exist only
        // once the layout is attached to this view; if an id is missing, the video lookup returns
        // null and setOnCompletionListener throws.
        inflate(getContext(), R.layout.instruction_layout, this);

        titleView = findViewById(R.id.mtv_title);
        subtitleView = findViewById(R.id.mtv_subtitle);

        videoView = findViewById(R.id.video_view);
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
    }

    public void setInstruction(Instruction instruction){
        System.out.println("set inst");
        throw null;
    }
}
