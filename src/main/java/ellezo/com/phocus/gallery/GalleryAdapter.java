/*
 * Shows a list of ImageModel entries as RecyclerView rows: each row is inflated from gallery_item,
 * and binding has Picasso load the entry's Uri into that row's ImageView. The adapter keeps the
 * list it was given, so the row count follows that list's current size.
 */
package ellezo.com.phocus.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ellezo.com.phocus.R;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private List<ImageModel> imageList;
    Boolean isSmall = false;
    Context mContext;

    public GalleryAdapter(List<ImageModel> imageList, Boolean isSmall, Context mContext) {

        // listInit returns the same list object, so entries the caller adds later show up once the
        // adapter is told of the change.
        this.imageList=listInit(imageList);
        this.isSmall = isSmall;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;

    }


    @Override
    public void onBindViewHolder(@NonNull GalleryAdapter.ViewHolder holder, int position) {

            // fit() defers the load until the ImageView has a size and scales the image to it;
            // centerCrop keeps the aspect ratio and trims the overflow.
            Picasso.get().load(imageList.get(position).getUri()).fit().centerCrop().into(holder.img);
            System.out.println("photo loaded = " + imageList.get(position).getUri());



    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            img = (ImageView) itemView.findViewById(R.id.item_img);
        }
    }

    public List<ImageModel> listInit( List<ImageModel> imageList) {
        return imageList;
    }

}
