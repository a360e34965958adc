/*
 * Shows three purchase options (monthly, yearly and lifetime) next to a browsable image carousel,
 * and passes the chosen option back to the host through OnSubsListener. onCreateView inflates the
 * layout and init wires every button. The option buttons only record a choice in the continue
 * button's tag and restyle the screen, and the continue tap acts on that tag. The host supplies
 * prices through the three SkuDetails setters and images through setImageUrlList. Both must be
 * called after the view exists, since they write to views found in init. The arrow buttons move a
 * shared index through imageUriList.
 */
package ellezo.com.phocus.Fragments;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import ellezo.com.phocus.R;

public class SubscriptionFragment extends Fragment {

    /**
     * Selection markers stored as the continue button's tag. The continue handler compares the tag
     * against these same objects.
     */
    public static final String TAG_MONTHLY = "MONTHLY";
    public static final String TAG_YEARLY = "YEARLY";
    public static final String TAG_LIFE_TIME = "LIFETIME";

    View rootView;
    Button subscriptionMonthly;
    Button subscriptionYearly;
    Button lifeTime;
    FloatingActionButton rightButton;
    FloatingActionButton leftButton;
    ImageView imageBig;
    /**
     * Starts empty and stays empty until setImageUrlList replaces it.
     */
    ArrayList<Uri> imageUriList = new ArrayList<Uri>();
    /**
     * Position of the image being shown, shared by setImageUrlList and calculateIndex.
     * setImageUrlList does not reset it when it receives a new list.
     */
    int index = 0;
    ImageButton cancelButton;
    Button continueButton;
    OnSubsListener onSubsListener;

    TextView textYearly;
    TextView textMonthly;

    SkuDetails skuDetailsMonthly;
    SkuDetails skuDetailsYearly;
    SkuDetails skuDetailsLifeTime;


    public interface OnSubsListener {
        void onMonhtlyClicked();

        void onYearlyClicked();

        void onCanceled();

        void onLifeTimeClicked();
    }

    public void setOnSubsListener(OnSubsListener onSubsListener) {
        this.onSubsListener = onSubsListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_subscription, container, false);
        init();
        return rootView;
    }

    public void init() {
        subscriptionMonthly = (Button) rootView.findViewById(R.id.subscriptionMonthly);
        subscriptionYearly = (Button) rootView.findViewById(R.id.subscriptionYearly);
        lifeTime = (Button) rootView.findViewById(R.id.lifeTime);


        rightButton = (FloatingActionButton) rootView.findViewById(R.id.rightButton);
        leftButton = (FloatingActionButton) rootView.findViewById(R.id.leftButton);
        imageBig = (ImageView) rootView.findViewById(R.id.imageBig);
        cancelButton = (ImageButton) rootView.findViewById(R.id.cancelButton);
        continueButton = (Button) rootView.findViewById(R.id.continueButton);
        // Yearly is the default choice, so tapping continue before picking any option calls
        // onYearlyClicked.
        continueButton.setTag(TAG_YEARLY);
        textMonthly = (TextView) rootView.findViewById(R.id.textViewMonthly);
        textYearly = (TextView) rootView.findViewById(R.id.textViewYearly);


        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getTag returns the same object last passed to setTag, which is always one of the
                // three constants here, so comparing references selects the matching branch.
                if (continueButton.getTag() == TAG_MONTHLY) {
                    // onSubsListener is called without a null check, so setOnSubsListener has to
                    // run before continue or cancel can be tapped.
                    onSubsListener.onMonhtlyClicked();
                } else if (continueButton.getTag() == TAG_YEARLY) {
                    onSubsListener.onYearlyClicked();
                } else if (continueButton.getTag() == TAG_LIFE_TIME) {
                    onSubsListener.onLifeTimeClicked();
                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubsListener.onCanceled();
            }
        });


        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculateIndex(1);
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculateIndex(-1);
            }
        });

        subscriptionYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option handler sets the tag, highlights its own button, clears the other
                // option backgrounds and colours continue to match: orange for yearly and
                // lifetime, blue for monthly.
                continueButton.setTag(TAG_YEARLY);
                lifeTime.setBackground(null);
                continueButton.setBackground(getResources().getDrawable(R.drawable.background_text_orange));
                subscriptionMonthly.setBackground(null);
                subscriptionYearly.setBackground(getResources().getDrawable(R.drawable.background_button_orange));
                textYearly.setVisibility(View.VISIBLE);
                textMonthly.setVisibility(View.INVISIBLE);
            }
        });
        subscriptionMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueButton.setTag(TAG_MONTHLY);
                continueButton.setBackground(getResources().getDrawable(R.drawable.background_text_blue));
                lifeTime.setBackground(null);
                subscriptionYearly.setBackground(null);
                subscriptionMonthly.setBackground(getResources().getDrawable(R.drawable.background_button_blue));
                textYearly.setVisibility(View.INVISIBLE);

            }
        });

        lifeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueButton.setTag(TAG_LIFE_TIME);
                continueButton.setBackground(getResources().getDrawable(R.drawable.background_text_orange));
                subscriptionYearly.setBackground(null);
                subscriptionMonthly.setBackground(null);
                textYearly.setVisibility(View.INVISIBLE);
                textMonthly.setVisibility(View.INVISIBLE);
                lifeTime.setBackground(getResources().getDrawable(R.drawable.background_button_orange));

            }
        });


    }


    /**
     * A null argument falls back to the bundled drawables from collectDrawables. The list is
     * stored by reference and the image at the current index is shown at once. This means imageBig
     * must already exist and index must fall inside the list. An empty list makes get throw here,
     * and nothing catches it.
     */
    public void setImageUrlList(ArrayList<Uri> imageUrlList) {
        if (imageUrlList == null) {
            imageUrlList = collectDrawables();
        }
        this.imageUriList = imageUrlList;
        imageBig.setImageURI(imageUriList.get(index));
    }


    /**
     * Builds eight resource URIs in carousel order. color_splash is added twice, so the last two
     * slides show the same picture.
     */
    private ArrayList<Uri> collectDrawables() {
        ArrayList<Integer> drawableList = new ArrayList<Integer>();
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        drawableList.add(R.drawable.portrait_mode);
        drawableList.add(R.drawable.portrait_camera);
        drawableList.add(R.drawable.detail);
        drawableList.add(R.drawable.stylize);
        drawableList.add(R.drawable.stage_lighting);
        drawableList.add(R.drawable.stage_lighting_mono);
        drawableList.add(R.drawable.color_splash);
        drawableList.add(R.drawable.color_splash);

        for (Integer i : drawableList) {
            uriList.add(createImageUri(i));
        }
        return uriList;
    }

    private Uri createImageUri(int drawableId) {

        String uriString = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(getResources().getResourcePackageName(drawableId))
                .appendPath(getResources().getResourceTypeName(drawableId))
                .appendPath(getResources().getResourceEntryName(drawableId))
                .build().toString();

        return Uri.parse(uriString);

    }

    /**
     * Moves index one step in the given direction and keeps it within the list. With eight images,
     * -1 at index 0 stays at 0 and +1 at index 7 stays at 7. Any other adjustmentValue leaves
     * index unchanged and just shows the same image again. Any exception, such as get on an empty
     * list, is swallowed, so the tap has no visible effect.
     */
    private void calculateIndex(int adjustmentValue) {
        try {
            if (adjustmentValue == -1) {
                if (index == 0) {
                    index = 0;
                } else {
                    index--;
                }
            } else if (adjustmentValue == 1) {
                if (index == (imageUriList.size() - 1)) {
                    index = index;
                } else {
                    index++;
                }
            }
            imageBig.setImageURI(imageUriList.get(index));
        } catch (Exception e) {

        }
    }

    /**
     * Stores the details and, when they are non-null, labels the button with the store's formatted
     * price followed by /MONTH. A null argument leaves the button's current text in place.
     */
    public void setSubscriptionDetailsMonthly(SkuDetails skuDetailsMonthly) {
        this.skuDetailsMonthly = skuDetailsMonthly;
        if (skuDetailsMonthly != null) {
            subscriptionMonthly.setText(this.skuDetailsMonthly.getPrice() + "/MONTH");
        }
    }

    /**
     * Works the same way as the monthly setter, but adds /YEAR after the price.
     */
    public void setSubscriptionDetailsYearly(SkuDetails skuDetailsYearly) {
        this.skuDetailsYearly = skuDetailsYearly;
        if (skuDetailsYearly != null) {
            subscriptionYearly.setText(this.skuDetailsYearly.getPrice() + "/YEAR");
        }
    }

    /**
     * Works like the other setters, adding /LIFETIME after the price, and also prints the details
     * object to standard output, even when it is null.
     */
    public void setLifeTimeDetails(SkuDetails skuDetailsLifeTime) {
        this.skuDetailsLifeTime = skuDetailsLifeTime;
        System.out.println("SkuDetails = " + skuDetailsLifeTime);
        if ((this.skuDetailsLifeTime != null)) {
            lifeTime.setText(this.skuDetailsLifeTime.getPrice() + "/LIFETIME");
        }
    }


}
