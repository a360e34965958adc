/*
 * Supplies the library's view pager with one three-column grid per page. Page 1 lists the photos
 * under Pictures/Phocus. Every other position lists the JPEG and PNG files found recursively under
 * the public Pictures and DCIM folders, with any Phocus folder skipped. Folders are scanned each
 * time a page is instantiated, so a rebuilt page reflects the files present at that moment. Each
 * cell decodes a 200x200 thumbnail, and a tap hands the cell's MediaItem to listener.
 */
package app.photo.editor.ui.library;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.photo.editor.ui.library.model.MediaItem;
import ellezo.com.phocus.R;
import ellezo.com.phocus.crop.ImageUtils;

/**
 * The library's pages: the gallery (the photos in the device's Pictures and DCIM folders) and the
 * work (the photos the editor saved in Pictures/Phocus), each a grid; a tap opens the photo.
 */
public class LibraryPagerAdapter extends PagerAdapter {
    public static final int PAGE_GALLERY = 0;
    public static final int PAGE_WORK = 1;
    static final String WORK_FOLDER = "Phocus";
    /**
     * Target width and height passed to the thumbnail decoder for each grid cell.
     */
    static final int THUMBNAIL_SIZE = 200;

    public interface Listener {
        void openMainActivity(MediaItem item);
    }

    public Listener listener;
    final Context context;
    /**
     * Number of pages, fixed at construction; positions other than PAGE_WORK all show the gallery.
     */
    final int count;

    public LibraryPagerAdapter(Context context, FragmentManager fragmentManager, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the grid view itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, 3));
        grid.setAdapter(new MediaAdapter(position == PAGE_WORK ? workItems() : galleryItems()));
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view that instantiateItem added, so it can be removed directly.
        container.removeView((View) object);
    }

    static File pictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static List<MediaItem> galleryItems() {
        List<MediaItem> items = new ArrayList<>();
        addImages(pictures(), items);
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), items);
        return items;
    }

    public static List<MediaItem> workItems() {
        List<MediaItem> items = new ArrayList<>();
        addImages(new File(pictures(), WORK_FOLDER), items);
        return items;
    }

    /** The images in the folder and its subfolders, but for the work folder. */
    static void addImages(File folder, List<MediaItem> items) {
        // listFiles gives null for a missing or unreadable folder, such as Pictures/Phocus before
        // anything is saved, so that case yields no items instead of an error.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            // The check uses the name in its original case, so only a subfolder named exactly
            // Phocus is skipped, at any depth; this keeps saved work out of the gallery list.
            if (file.isDirectory() && !file.getName().equals(WORK_FOLDER)) {
                addImages(file, items);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                items.add(new MediaItem(Uri.fromFile(file)));
            }
        }
    }

    class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<MediaItem> items;

        MediaAdapter(List<MediaItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MediaItem item = items.get(position);
            ImageView image = holder.itemView.findViewById(R.id.item_img);
            image.setImageBitmap(ImageUtils.decodeBitmapFromUri(item.uri, THUMBNAIL_SIZE, THUMBNAIL_SIZE));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap made before a listener is set does nothing.
                    if (listener != null) {
                        listener.openMainActivity(item);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
