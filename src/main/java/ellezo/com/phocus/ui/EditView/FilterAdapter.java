/*
 * Binds a list of ThumbnailImage entries to RecyclerView rows, each showing the preview bitmap and
 * its filter's name. A row click reports only the row's position to the one AdapterListener, which
 * has to look the entry up itself. The constructor stores the caller's list itself, so the
 * caller's later changes reach the rows only after the adapter is notified.
 */
package ellezo.com.phocus.ui.EditView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ellezo.com.phocus.R;

/**
 * Filter strip items: each shows its preview and name, and a tap reports its position.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    ArrayList<ThumbnailImage> thumbnails;
    /**
     * May stay null; clicks are then ignored.
     */
    AdapterListener mListener;

    public interface AdapterListener {
        void onThumbnailSelected(int position);
    }

    public FilterAdapter(ArrayList<ThumbnailImage> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public void setAdapterListener(AdapterListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ThumbnailImage thumbnail = thumbnails.get(position);
        holder.imageView.setImageBitmap(thumbnail.image);
        holder.textView.setText(thumbnail.filter.getName());
        // A fresh listener is set on every bind, replacing the one left from the row's earlier
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at click time instead of capturing the bound one, so it
                    // stays right after items move; it can be RecyclerView.NO_POSITION (-1) while
                    // a layout is pending.
                    mListener.onThumbnailSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_thumbnail);
            textView = itemView.findViewById(R.id.tv_thumbnail);
        }
    }
}
