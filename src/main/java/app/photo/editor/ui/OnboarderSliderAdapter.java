/*
 * Feeds the onboarding slider: each OnboarderItem in items becomes one page, inflated from
 * onboarder_item and bound by position. The shared OnboarderClickListener is attached to every
 * page's button. Each button is tagged with its page index, so the listener can tell which page
 * was tapped and whether it was the last one. The host fills items and clickListener, both public,
 * before the slider shows pages.
 */
package app.photo.editor.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;

import app.photo.editor.OnboarderClickListener;
import ellezo.com.phocus.R;

/**
 * The onboarding pages: the photo with its effect (the original where there is none), the
 * effect's label, the texts and a button tagged with its page.
 */
public class OnboarderSliderAdapter extends SliderViewAdapter<OnboarderSliderAdapter.ItemHolder> {
    /**
     * Read at bind time, so it must be set before pages are bound; if it is null, the page buttons
     * get no click handler.
     */
    public OnboarderClickListener clickListener;
    public ArrayList<OnboarderItem> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.onboarder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        OnboarderItem item = items.get(position);
        // Shows the processed photo when there is one and falls back to the original, so a page
        // with no effect still shows its photo.
        holder.image.setImageBitmap(item.processedBitmap != null ? item.processedBitmap : item.originalBitmap);
        holder.effect.setText(item.effectText);
        // A page with null effect text hides the label entirely instead of showing an empty one.
        holder.effect.setVisibility(item.effectText == null ? View.GONE : View.VISIBLE);
        holder.title.setText(item.title);
        holder.subtitle.setText(item.subtitle);
        holder.button.setText(item.buttonText);
        // OnboarderClickListener casts this Integer tag back to find the page the button belongs
        // to.
        holder.button.setTag(position);
        holder.button.setOnClickListener(clickListener);
    }

    static class ItemHolder extends SliderViewAdapter.ViewHolder {
        final ImageView image;
        final TextView effect, title, subtitle;
        final Button button;

        ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_onboarder);
            effect = itemView.findViewById(R.id.tv_effect);
            title = itemView.findViewById(R.id.mtv_title);
            subtitle = itemView.findViewById(R.id.mtv_subtitle);
            button = itemView.findViewById(R.id.bttn_onboarder);
        }
    }
}
