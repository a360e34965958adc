/*
 * A vertical or horizontal container that builds one FolderItem per JSON folder record and passes
 * taps on them on as a folder name. init keeps the list, then creates, initialises and adds a tile
 * for each record in list order. A tapped tile calls setFolderName, which stores the name and
 * forwards it to the registered onItemClickListener.
 */
package ellezo.com.phocus.GalleryFeatures.FolderFeatures;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class FolderView extends LinearLayout {
    public String folderName;
    ArrayList<JSONObject> folderPropertyList = new ArrayList<>();
    private onItemClickListener onItemClickListener;

    public interface onItemClickListener {
        void onItemClicked(String bucketName);
    }

    public onItemClickListener getListener() {
        return onItemClickListener;
    }

    public void setListener(onItemClickListener listener) {
        this.onItemClickListener = listener;
    }


    public FolderView(Context context) {
        super(context);
    }

    public FolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tiles are appended without removing existing children, so a second init shows each folder
     * again; an empty list adds nothing.
     */
    public void init(ArrayList<JSONObject> folderNameList) {
        this.folderPropertyList = folderNameList;
        int size = folderNameList.size();
        for (int i = 0; i < size; i++) {
            FolderItem folder = new FolderItem(getContext());
            folder.init(folderNameList.get(i));
            addView(folder);
        }

    }


    public String getFolderName() {
        return folderName;
    }

    /**
     * The listener is called without a null check, so setListener must run before any tile is
     * tapped.
     */
    public void setFolderName(String folderName) {
        this.folderName = folderName;
        onItemClickListener.onItemClicked(this.folderName);
    }
}
