/*
 * Builds a horizontal strip of filter previews for one image. setImageFile decodes and shrinks the
 * image on the calling thread, then starts a BackgroundTask. The task tells the listener it is
 * starting, applies each filter in the pack off the UI thread, then on the UI thread installs a
 * new adapter over the thumbnails and reports that it is done. A tapped thumbnail comes back from
 * the adapter as a position, which is looked up in filterList and sent to onFilterSelected.
 */
package ellezo.com.phocus.ui.EditView;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

import ellezo.com.phocus.R;
import ellezo.com.phocus.crop.ImageUtils;

public class FilterView extends RelativeLayout {

    Uri imageFile;
    RecyclerView mRecyclerView;
    FilterAdapter mAdapter;
    /**
     * The thumbnails of the current image; each image gets a new list, so the strip never holds
     * two sets.
     */
    ArrayList<ThumbnailImage> filterList = new ArrayList<>();
    /**
     * Shrunken source for all thumbnails; readAndResize must set it before the task starts,
     * because doInBackground reads it.
     */
    Bitmap resizedBitmap;

    /**
     * Optional; every call site checks it for null.
     */
    FilterListener mListener;

    public void setFilterListener(FilterListener mListener) {
        this.mListener = mListener;
    }

    public interface FilterListener {
        void onPreFilterApply();
        void onPostFilterAppy();
        void onFilterSelected(ThumbnailImage filterImage);
    }


    public FilterView(Context context) {
        super(context);
        init();
    }

    public FilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.filter_view, this);

        mRecyclerView = findViewById(R.id.recycler_view);
        // Thumbnails sit left to right in one scrolling row.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(horizontalLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Only onPostExecute calls this, after applyFilters has replaced filterList, so the new
     * adapter gets the full set.
     */
    private void updateAdapter() {
        mAdapter = new FilterAdapter(filterList);
        mAdapter.setAdapterListener(new FilterAdapter.AdapterListener() {
            @Override
            public void onThumbnailSelected(int position) {
                if (mListener != null) {
                    // The position indexes filterList as read at tap time, so it must match the
                    // list this adapter was built with.
                    mListener.onFilterSelected(filterList.get(position));
                }
            }
        });
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setImageFile(Uri imageFile) {
        this.imageFile = imageFile;

        // This must finish before execute, or the task would filter a previous image or a null
        // bitmap.
        readAndResize(imageFile);

        new BackgroundTask().execute();
    }

    // Filter thumbnails are rendered from a copy scaled down to 10% of the original size
    private void readAndResize(Uri imageFile) {
        resizedBitmap = ImageUtils.getBitmapFromUri(getContext(), imageFile);
        // Converts to a mutable ARGB_8888 copy so every filter starts from the same pixel format.
        resizedBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // For a 4000x3000 image this gives 400x300; the cast truncates, so a side under 10 pixels
        // becomes 0, which createScaledBitmap rejects.
        int width = (int) (resizedBitmap.getWidth() * 0.1f);
        int height = (int) (resizedBitmap.getHeight() * 0.1f);

        resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, width, height, true);
        System.out.println("resizedBitmap = " + resizedBitmap.getWidth());
    }

    public class BackgroundTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onPreFilterApply();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread, so nothing here touches views.
            applyFilters(resizedBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // onPostExecute runs on the UI thread, which is where the adapter may be swapped.
            updateAdapter();

            if (mListener != null) {
                mListener.onPostFilterAppy();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }
    }

    /**
     * Each filter works on its own copy because processFilter may change the bitmap it receives;
     * a new list is filled off the UI thread, so the list the shown adapter reads is left alone,
     * and it replaces that list once it is full.
     */
    private void applyFilters(Bitmap bitmap) {
        // One thumbnail is made per filter, in pack order, so adapter positions follow the pack's
        // order.
        List<Filter> mFilters = FilterPack.getFilterPack(getContext());
        ArrayList<ThumbnailImage> thumbnails = new ArrayList<>();
        for (Filter f : mFilters) {
            ThumbnailImage filterImage;
            Bitmap bitmapFilter = f.processFilter(bitmap.copy(Bitmap.Config.ARGB_8888, true));
            filterImage = new ThumbnailImage(bitmapFilter, f);
            thumbnails.add(filterImage);
        }
        filterList = thumbnails;
    }


}
