/*
 * A horizontal strip of labelled thumbnails, one per image in the list given to initializeButtons,
 * labelled in order from the fixed mode names. Each thumbnail stores its index as its tag; a tap
 * copies that index into Mode and passes it to the ModeListener. The row's own layout is inflated
 * into it when it is constructed, before any thumbnails are added.
 */
package ellezo.com.phocus;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.opencv.core.CvException;
import org.opencv.core.Mat;

import ellezo.com.phocus.PhocusMethods.Helper;

public class ThumbnailRow extends LinearLayout{

    /**
     * Index of the last tapped thumbnail; stays 0 until a tap happens.
     */
    int Mode =0;

    ModeListener modeListener;

    /**
     * Labels picked by thumbnail index, so the list passed to initializeButtons may hold at most
     * eight images.
     */
    private String[] modes = new String[] {"Portrait Mode","Stage Lighting","Stage Lighting Mono","Color Splash","Fade","Stylize","Detail","Bokeh"};


    public ThumbnailRow(Context context) {
        super(context);
        initializeLayout();
    }

    public ThumbnailRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public ThumbnailRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    public ThumbnailRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeLayout();
    }

    public void setModeListener(ModeListener modeListener){
        this.modeListener = modeListener;
    }

    private void initializeLayout(){
        inflate(getContext(),R.layout.thumbnail_row,this);
    }

    /**
     * Builds and adds one thumbnail per Mat, in list order.
     */
    public void initializeButtons(ArrayList<Mat> list){
        System.out.println("thumbnail size = "+list.size());
        for(int i=0;i<list.size();i++){
            System.out.println("Creating thumbnail "+i);
            Bitmap bitmap = null;
            try{
                // If conversion fails with either caught exception, bitmap stays null and the
                // thumbnail is still added, just without an image.
                bitmap = Helper.matToBitmap(list.get(i));
            }catch (IllegalArgumentException e)
            {
                System.out.println("e = "+e);
            }
            catch (CvException exception){

            }
            ThumbnailObject thumbnailObject = new ThumbnailObject(getContext());
            if(bitmap !=null)
                thumbnailObject.setBitmap(bitmap);
            thumbnailObject.setText(modes[i]);
            // The index stored here is what the click handler reads back as the mode.
            thumbnailObject.setTag(i);
            thumbnailObject.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Mode =(Integer)thumbnailObject.getTag();
                    // The listener is called without a null check, so it must be set before any
                    // thumbnail is tapped.
                    modeListener.OnModeSelected(Mode);
                }
            });
            // Inserting at index i keeps the thumbnails in the same order as the list.
            addView(thumbnailObject,i);
        }

    }

    public int getMode(){
        return Mode;
    }

    public interface ModeListener{
        void OnModeSelected(int mode);
    }
}
