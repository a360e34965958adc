/*
 * A tappable tile for one gallery folder, built from a JSON record. init inflates the tile layout,
 * reads the folder name and cover Uri from the record, loads the cover through Glide as a
 * centre-cropped thumbnail and shows the name under it. Tapping the cover hands the name to the
 * parent view, which must be a FolderView, through its setFolderName. The other accessors read and
 * write the stored folder fields.
 */
package ellezo.com.phocus.GalleryFeatures.FolderFeatures;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import ellezo.com.phocus.R;

public class FolderItem extends RelativeLayout {
    public String folderName;
    public int folderSize;
    public Uri photoUri;
    ImageView folderImage;
    TextView folderNameTV;
    RelativeLayout relativeBigItem;
    private onClickListener onClickListener;

    public interface onClickListener {
        void onClickListened(String bucketName);
    }


    public onClickListener getListener() {
        return onClickListener;
    }

    public void setListener(onClickListener listener) {
        this.onClickListener = listener;
    }


    public FolderItem(Context context) {
        super(context);
    }

    public FolderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called once after construction: the child views exist only after the layout is
     * inflated into this view. The record needs a String under "folder_name" and a Uri object, not
     * a string, under "photo_uri", because the value is cast. A missing key is caught and printed,
     * leaving that field null, but a value of another type makes the cast throw
     * ClassCastException, which this handler does not catch.
     */
    public void init(JSONObject jsonObject) {
        inflate(getContext(), R.layout.folder_item_layout, this);
        folderImage = (ImageView) findViewById(R.id.imageViewFolderItem);
        folderNameTV = (TextView) findViewById(R.id.textViewFolderName);
        relativeBigItem = (RelativeLayout) findViewById(R.id.relativeFolderItem);
        // Clips the item's content to the outline of its background, so the corners follow that
        // shape.
        relativeBigItem.setClipToOutline(true);

        try {
            folderName = jsonObject.getString("folder_name");
            photoUri = (Uri)jsonObject.get("photo_uri");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // thumbnail(0.1f) shows a tenth-size load while the full image loads, and RESULT caches
        // the cropped result on disk rather than the source file.
        Glide.with(getContext())
                .load(photoUri)
                .thumbnail(0.1f)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(folderImage);



        folderImage.setClipToOutline(true);
        folderNameTV.setText(folderName);

        folderImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is cast to FolderView, so a tap only works when this item was added
                // directly to a FolderView, as FolderView.init does.
                FolderView parentView = ((FolderView) getParent());
                parentView.setFolderName(folderName);

            }
        });



    }

    /**
     * init does not set folderSize; it stays 0 unless setFolderSize is called.
     */
    public int getFolderSize() {
        return folderSize;
    }

    public void setFolderSize(int folderSize) {
        this.folderSize = folderSize;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * These read and write folderName, the same value shown in the text view and sent on a tap;
     * setting it after init does not update the text.
     */
    public String getBucketName() {
        return folderName;
    }

    public void setBucketName(String bucketName) {
        this.folderName = bucketName;
    }

}
