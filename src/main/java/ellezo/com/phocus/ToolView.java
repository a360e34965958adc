/*
 * A reusable tile that inflates an image, a title and a description into itself and looks up those
 * three child views once at construction. Each setter stores its value and shows it in the
 * matching child view; the getters return the stored values, which are null until set.
 */
package ellezo.com.phocus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ToolView extends RelativeLayout {

    ImageView imageView;
    TextView tvTitle;
    TextView tvDescription;

    String title;
    String description;
    Integer drawableId;

    public ToolView(Context context) {
        super(context);
        init();
    }

    public ToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ToolView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs from every constructor, so the child views exist before any setter is called.
     */
    private void init(){
        inflate(getContext(), R.layout.tool_view,this);

        imageView = findViewById(R.id.image_view);
        tvTitle = findViewById(R.id.tv_title);
        tvDescription = findViewById(R.id.tv_description);
    }

    public void setTitle(String title){
        this.title = title;
        tvTitle.setText(title);
    }
    public void setDescription(String description){
        this.description = description;
        tvDescription.setText(description);
    }
    /**
     * The Integer is unboxed when passed to setImageResource, so it must not be null.
     */
    public void setDrawableId(Integer  drawableId){
        this.drawableId = drawableId;
        imageView.setImageResource(drawableId);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDrawableId() {
        return drawableId;
    }
}
