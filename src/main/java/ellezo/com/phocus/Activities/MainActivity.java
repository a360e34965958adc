/*
 * Runs the photo-editing screen: the image from the launching intent is decoded, turned into a
 * three-channel OpenCV Mat, and handed to the MaskViewGroup, whose listener callbacks drive the
 * progress and subscription fragments. When the AI mask finishes on an image with no face for the
 * first time, BackgroundAllEffects renders three effect previews, writes them to storage and shows
 * them in the subscription fragment. Later finishes only show that fragment. Google Play Billing
 * is connected at start: SKU details give subscription windows, and purchase history checked
 * against those windows decides isSubscribed, which is stored in the "SubscriptionStatus"
 * preferences. Saving writes the processed bitmap as a JPEG under Pictures/Phocus, has the media
 * scanner index it, and then opens ShareActivity on it.
 */
package ellezo.com.phocus.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import ellezo.com.phocus.DeeplabProcessor;
import ellezo.com.phocus.FragmentUtils;
import ellezo.com.phocus.crop.ImageUtils;
import ellezo.com.phocus.MaskFeatures.MaskViewFeatures.MaskViewGroup;
import ellezo.com.phocus.Phocus;
import ellezo.com.phocus.PhocusMethods.PhocusEffect;
import ellezo.com.phocus.R;
import ellezo.com.phocus.Fragments.SubscriptionFragment;

/**
 * Registered as the billing client's purchases listener in initializeBillingClient, so results of
 * every launched billing flow arrive in onPurchasesUpdated.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * The same tag is used to add the subscription fragment and to find it again in show and hide.
     * If the two disagree, the lookups return null and the fragment is silently neither shown nor
     * hidden.
     */
    public static String SUBSCRIPTION_FRAGMENT_TAG = "SUBSCRIPTION";

    /**
     * These ids are matched by exact string equality against both SKU details and purchases, so
     * they must equal the store's subscription ids.
     */
    private static final String SKU_PHOCUS_MONTHLY = "phocus_ai_subscription";
    private static final String SKU_PHOCUS_YEARLY = "phocus_ai_subscription_yearly";
    Uri imageUri;
    /**
     * Set by onPurchasesUpdated or checkPurchases, or restored from preferences when the history
     * query gives nothing usable.
     */
    public boolean isSubscribed = false;
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Holds the URIs of the saved previews in render order: portrait mode, portrait lighting,
     * mono. A failed write drops its entry.
     */
    ArrayList<Uri> imageList = new ArrayList<>();
    /**
     * Becomes true only after the previews are saved and shown. It decides whether a later AI
     * finish reruns the effects or just shows the paywall, and whether a grabcut finish hides the
     * progress fragment.
     */
    public boolean isBackgroundEffectsApplied = false;
    Activity mActivity;
    Bitmap mBitmapOriginal;
    ImageView imageBig;
    MaskViewGroup maskViewGroup;
    FragmentManager manager;
    SkuDetails skuDetailsMonthly, skuDetailsYearly;
    private FirebaseAnalytics mFirebaseAnalytics;
    BillingClient mBillingClient;
    /**
     * Purchase-validity windows in milliseconds, filled by the SKU details callback. Until that
     * callback runs they are 0, so checkPurchases compares purchase times against the current time
     * itself.
     */
    long subscriptionPeriodMonthly, subscriptionPeriodYearly;

    /**
     * originalMat is the RGB image from pickImage. The two masks come from MaskViewGroup callbacks
     * and are read by BackgroundAllEffects when it runs.
     */
    Mat originalMat, maskMat, featherMask;
    BackgroundAllEffects backgroundAllEffects;

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        System.out.println("PurchaseUpdated = " + responseCode + " Purchaces : " + purchases);
        // A non-OK code or a null list leaves the subscription state unchanged.
        if (purchases != null && responseCode == BillingClient.BillingResponse.OK) {
            for (Purchase purchase : purchases) {
                // Each purchase of either subscription stores the status and hides the paywall.
                // Purchases of other SKUs are ignored.
                if (purchase.getSku().equals(SKU_PHOCUS_MONTHLY) || purchase.getSku().equals(SKU_PHOCUS_YEARLY)) {
                    isSubscribed = true;
                    changeSubscriptionStatus(isSubscribed);
                    hideSubscriptionFragment(manager);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        // init also creates the billing client and the fragments, so everything else in this
        // activity depends on it running here.
        init();

    }

    /**
     * Requests details for both subscriptions at once. Until the callback stores them, the detail
     * fields stay null, so subscribe falls back to the id-based flow and showSubscriptionFragment
     * leaves the fragment's data unset.
     */
    private void getSkuDetails() {
        System.out.println("SkuDetails has been arrived!");
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_PHOCUS_MONTHLY);
        skuList.add(SKU_PHOCUS_YEARLY);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // The query type must be SUBS for subscription products to be returned.
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                System.out.println("skuDetailsList : " + skuDetailsList + " responseCode : " + responseCode);
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        System.out.println("skuDetailsList = " + skuDetailsList.toString());
                        // SKUs other than the two known ids are skipped, and each match also sets
                        // its validity window.
                        if (skuDetails.getSku().equals(SKU_PHOCUS_MONTHLY)) {
                            skuDetailsMonthly = skuDetails;
                            subscriptionPeriodMonthly = calculateRequiredTime(skuDetailsMonthly);
                            System.out.println("SkuDetailsMonthly : " + skuDetailsMonthly);
                        } else if (skuDetails.getSku().equals(SKU_PHOCUS_YEARLY)) {
                            skuDetailsYearly = skuDetails;
                            subscriptionPeriodYearly = calculateRequiredTime(skuDetailsYearly);
                            System.out.println("SkuDetailsYearly : " + skuDetailsYearly);
                        }
                    }
                }
            }
        });
    }

    private void initializeBillingClient() {
        // Passing this activity as listener routes purchase results to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this)
                .setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                // Only a successful setup queries details and purchases. A failed setup reads
                // neither the store nor the saved preference, so isSubscribed keeps its field
                // value.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    getSkuDetails();
                    checkIfPurchased();
                    System.out.println("BillingSetupFinished");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with the same listener, so a successful reconnection runs the detail
                // and purchase queries again.
                mBillingClient.startConnection(this);
            }
        });
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
            }

            @Override
            public void onBillingServiceDisconnected() {
                mBillingClient.startConnection(this);
            }
        });
    }

    public void init() {

        String versionName;

        // The version name is only printed, and a lookup failure is just logged.
        try {
            versionName = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
            System.out.println("Phocus Version : " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            System.out.println("VersionName could not gotten ! ");
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mActivity = this;

        initializeBillingClient();

        manager = getSupportFragmentManager();
        // The progress fragment is added into root_layout here and later shown or hidden through
        // FragmentUtils with this same manager.
        FragmentUtils.addProcessFragment(MainActivity.this, manager, R.id.root_layout);

        maskViewGroup = (MaskViewGroup) findViewById(R.id.maskViewGroup);
        // Moves the mask view to the front of its parent's drawing order, above the fragments
        // added to the same layout.
        maskViewGroup.bringToFront();

        // The segmentation model loads on a background thread while the image is decoded on this
        // one.
        new InitializeModelAsyncTask().execute();

        try {
            pickImage();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Added last and hidden, so it exists under its tag before any callback tries to show it.
        addSubscriptionFragment(this, manager, R.id.root_layout);

    }
    /**
     * OpenCV must be loaded before any Mat is created. initDebug loads the bundled native library
     * synchronously, and only if it fails is the OpenCV Manager asked to load it asynchronously.
     */
    private void pickImage() throws FileNotFoundException {
        // OpenCV Stuff
        if (!OpenCVLoader.initDebug()) {
            Log.d("OpenCV", "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_3_0, this, mLoaderCallback);
        } else {
            Log.d("OpenCV", "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        imageUri = getIntent().getData();
        mBitmapOriginal =  ImageUtils.getBitmapFromUri(MainActivity.this, imageUri);
        originalMat = new Mat();
        // bitmapToMat produces a four-channel RGBA Mat, and the conversion below drops alpha so
        // the effect methods get three channels.
        Utils.bitmapToMat(mBitmapOriginal, originalMat);
        Imgproc.cvtColor(originalMat, originalMat, Imgproc.COLOR_RGBA2RGB);
        maskViewGroup.setListener(new MaskViewGroup.OnListener() {
            @Override
            public void onMaskChanged(Mat mat) {
                // Keeps the latest mask so the effects use the user's most recent edit.
                maskMat = mat;
            }

            @Override
            public void onPhocusAIStarted(boolean hasImageFace) {
                FragmentUtils.showProcessFragment(manager, mBitmapOriginal, null);
            }

            @Override
            public void onPhocusAIFinished(Mat fMask, Mat mask, boolean hasImageFace) {
                featherMask = fMask;
                maskMat = mask;
                // An image with a face only has its progress fragment hidden, and no previews are
                // made. Without a face, the first finish renders previews and later ones reuse the
                // saved imageList.
                if (hasImageFace) {
                    FragmentUtils.hideProcessFragment(manager);
                } else {
                    if (!isBackgroundEffectsApplied) {
                        backgroundAllEffects = new BackgroundAllEffects();
                        backgroundAllEffects.execute();

                    } else {
                        showSubscriptionFragment(manager, imageList, skuDetailsMonthly, skuDetailsYearly);
                    }
                }
            }

            @Override
            public void onPhocusGrabcutStarted() {
                FragmentUtils.showProcessFragment(manager, mBitmapOriginal, null);
            }

            @Override
            public void onPhocusGrabcutFinished() {
                // Before the previews have been applied, the progress fragment is left showing
                // here.
                if (isBackgroundEffectsApplied) {
                    FragmentUtils.hideProcessFragment(manager);
                }
            }

            @Override
            public void onSaveFinished() {
                saveBitmap(maskViewGroup.getProcessedBitmap());
            }
        });
        maskViewGroup.setOriginalBitmap(mBitmapOriginal);
    }
    /**
     * Reloads only the bitmap from the intent URI. It does not rebuild originalMat or pass the
     * bitmap to the mask view.
     */
    public void prepareBitmap() {
        imageUri = getIntent().getData();
        mBitmapOriginal =  ImageUtils.getBitmapFromUri(MainActivity.this, imageUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. On success the loader callback only logs.
        if (!OpenCVLoader.initDebug()) {
            Log.d("OpenCV", "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_3_0, this, mLoaderCallback);
        } else {
            Log.d("OpenCV", "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (backgroundAllEffects != null) {
            // cancel(true) interrupts the effect thread, and a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so the paywall is not shown after leaving.
            backgroundAllEffects.cancel(true);
        }
    }

    /**
     * File names are "Phocus-" plus a random number from 0 to 9999, e.g. a draw of 42 gives
     * Phocus-42.jpg inside Pictures/Phocus.
     */
    private void saveBitmap(Bitmap bitmaps) {
        System.out.println("save process has been started ! ");
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + "/Phocus");

        // The result of mkdirs is not checked. An existing directory returns false and is fine,
        // and a failed creation surfaces as an exception when the stream opens below.
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        // A name already taken is drawn again, so no earlier photo is overwritten.
        while (new File(myDir, "Phocus-" + n + ".jpg").exists()) {
            n = generator.nextInt(10000);
        }
        String fname = "Phocus-" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists()) {
            System.out.println("file exists ");
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. The output is still lossy, and any alpha is
            // discarded.
            bitmaps.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            System.out.println("catche d\u00fc\u015ft\u00fc ");
            e.printStackTrace();
            // Nothing was written, so there is nothing to share.
            Toast.makeText(mActivity, "Something went wrong!", Toast.LENGTH_LONG).show();
            return;
        }
        // The share screen opens only from the scan-completion callback, so the file is indexed by
        // the media store before being shared.
        MediaScannerConnection.scanFile(mActivity, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Intent intent = new Intent(mActivity, ShareActivity.class);
                intent.setData(Uri.fromFile(file));

                mActivity.startActivity(intent);
            }
        });
        System.out.println("Intent has been fired bitch !");
    }


    /**
     * Builds the paywall fragment and wires its buttons. Monthly and yearly each log a
     * SELECT_CONTENT analytics event before starting billing, cancel hides the fragment, and
     * lifetime does nothing.
     */
    public void addSubscriptionFragment(Context context, FragmentManager manager, int container) {
        SubscriptionFragment subscriptionFragment = new SubscriptionFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        subscriptionFragment.setOnSubsListener(new SubscriptionFragment.OnSubsListener() {
            @Override
            public void onMonhtlyClicked() {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Monthly_Subscription_Button");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                // Passes the details when they have arrived. Otherwise subscribe uses the id
                // alone.
                subscribe(skuDetailsMonthly, SKU_PHOCUS_MONTHLY);
            }

            @Override
            public void onYearlyClicked() {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Yearly_Subscription_Button");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                subscribe(skuDetailsYearly, SKU_PHOCUS_YEARLY);
            }

            @Override
            public void onCanceled() {
                hideSubscriptionFragment(manager);
            }

            @Override
            public void onLifeTimeClicked() {
            }
        });
        // Adding and hiding in one transaction makes the fragment findable by tag without being
        // visible until showSubscriptionFragment runs.
        transaction.add(container, subscriptionFragment, SUBSCRIPTION_FRAGMENT_TAG);
        transaction.hide(subscriptionFragment);
        transaction.commit();
    }

    /**
     * A purchase outcome is delivered to onPurchasesUpdated, not returned here.
     */
    private void subscribe(SkuDetails skuDetails, String subsId) {
        System.out.println("Buraya geldi" + skuDetails);
        // Null details mean the SKU query has not answered or failed, so the flow is built from
        // the raw id with type SUBS instead.
        if (skuDetails != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails).build();
            mBillingClient.launchBillingFlow(this, flowParams);
        } else {

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSku(subsId)
                    .setType(BillingClient.SkuType.SUBS)
                    .build();
            mBillingClient.launchBillingFlow(this, flowParams);

        }
    }

    public static void showSubscriptionFragment(FragmentManager manager, ArrayList<Uri> imageUrlList, SkuDetails monthlyDetails, SkuDetails yearlyDetails) {
        SubscriptionFragment subscriptionFragment = (SubscriptionFragment) manager.findFragmentByTag(SUBSCRIPTION_FRAGMENT_TAG);
        FragmentTransaction transaction = manager.beginTransaction();
        // Data is pushed only when all four values are present. Otherwise the fragment is shown
        // with whatever it already holds.
        if (imageUrlList != null && subscriptionFragment != null && monthlyDetails != null && yearlyDetails != null) {
            subscriptionFragment.setImageUrlList(imageUrlList);
            subscriptionFragment.setSubscriptionDetailsMonthly(monthlyDetails);
            subscriptionFragment.setSubscriptionDetailsYearly(yearlyDetails);

        }
        // Animations must be set before show for them to apply to it.
        transaction.setCustomAnimations(R.anim.open_row, R.anim.close_row);
        if (subscriptionFragment != null) {
            transaction.show(subscriptionFragment);
        }
        // commit throws IllegalStateException once the activity has saved its state. Here that is
        // caught, and the fragment is simply not shown.
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            e.toString();
        }
    }

    public static void hideSubscriptionFragment(FragmentManager manager) {
        SubscriptionFragment subscriptionFragment = (SubscriptionFragment) manager.findFragmentByTag(SUBSCRIPTION_FRAGMENT_TAG);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.open_row, R.anim.close_row);

        // If nothing is found under the tag, an empty transaction is committed.
        if (subscriptionFragment != null) {
            transaction.hide(subscriptionFragment);
        }
        transaction.commit();
    }

    private void checkIfPurchased() {

        mBillingClient.queryPurchases(SKU_PHOCUS_MONTHLY);
        // History for all subscriptions is queried independently of the SKU details query, and
        // neither callback waits for the other. If history answers first, the windows are still 0.
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                System.out.println("onPurchaseHistoryResponse a geldi + purchasesList : " + purchasesList);
                // An OK response with purchases recomputes and stores the status. Any other
                // outcome restores the last stored value, defaulting to false, without notifying
                // the mask view.
                if (responseCode == BillingClient.BillingResponse.OK && purchasesList.size() > 0) {
                    checkPurchases(purchasesList);
                    changeSubscriptionStatus(isSubscribed);
                } else {
                    SharedPreferences sp = getSharedPreferences("SubscriptionStatus", MODE_PRIVATE);
                    isSubscribed = sp.getBoolean("isSubscribed", false);
                }
            }
        });

    }

    /**
     * A purchase counts as active when its time lies within the window before now. The last
     * matching purchase in the list decides the result. For yearly, 365 days is 31,536,000,000 ms,
     * so a purchase 100 days ago (8,640,000,000 ms) is active. For monthly with a one-week trial,
     * 37 days is 3,196,800,000 ms, so one 40 days ago is not.
     */
    private void checkPurchases(List<Purchase> purchasesList) {

        long refCurrentTimeMillis = System.currentTimeMillis();

        // Purchases of other SKUs leave isSubscribed as it was. If none match, the prior value
        // stands.
        for (Purchase purchase : purchasesList) {
            if (purchase.getSku().equals(SKU_PHOCUS_YEARLY)) {
                if (purchase.getPurchaseTime() > refCurrentTimeMillis - subscriptionPeriodYearly) {
                    isSubscribed = true;
                    System.out.println("isSubscribed = true");
                } else {
                    isSubscribed = false;
                    System.out.println("isSubscribed = false");
                }
            } else if (purchase.getSku().equals(SKU_PHOCUS_MONTHLY)) {
                if (purchase.getPurchaseTime() > refCurrentTimeMillis - subscriptionPeriodMonthly) {
                    isSubscribed = true;
                    System.out.println("isSubscribed = true");
                } else {
                    isSubscribed = false;
                    System.out.println("isSubscribed = false");
                }

            }
        }
    }

    /**
     * Reads the ISO 8601 period strings from the SKU details. Only P1W and P1M trials and P1M and
     * P1Y periods are recognised, and any other string adds 0. Example: a P1W trial with P1Y gives
     * 7 + 365 = 372 days, 32,140,800,000 ms.
     */
    private long calculateRequiredTime(SkuDetails skuDetails) {
        long requiredTime = 0;
        long freeTrialPeriodMilis = 0;
        long subscriptionPeriod = 0;
        String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
        String subscriptionPeriodString = skuDetails.getSubscriptionPeriod();
        if (freeTrialPeriod.equals("P1W")) {
            freeTrialPeriodMilis = toMilliSeconds(7);
        } else if (freeTrialPeriod.equals("P1M")) {
            freeTrialPeriodMilis = toMilliSeconds(30);
        }

        if (subscriptionPeriodString.equals("P1M")) {
            subscriptionPeriod = toMilliSeconds(30);
        } else if (subscriptionPeriodString.equals("P1Y")) {
            subscriptionPeriod = toMilliSeconds(365);
        }

        requiredTime = freeTrialPeriodMilis + subscriptionPeriod;

        return requiredTime;
    }

    /**
     * Multiplies days by 86,400,000 in double and truncates to long. For example, 30 days is
     * 2,592,000,000, which is already beyond int range.
     */
    public static long toMilliSeconds(double days) {
        return (long) (days * 24 * 60 * 60 * 1000);
    }


    /**
     * apply updates the in-memory preferences at once and writes to disk later, so any read of
     * this key during the following mask view call already sees the new value.
     */
    private void changeSubscriptionStatus(boolean status) {
        SharedPreferences sp = getSharedPreferences("SubscriptionStatus", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isSubscribed", status);
        System.out.println("checkIfPurchased" + status);
        editor.apply();
        maskViewGroup.checkSubscriptionStatus();
    }

    //OpenCV Callback
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(MainActivity.this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                {
                    Log.i("OpenCV", "OpenCV loaded successfully");
                }
                break;
                default:
                {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    /**
     * Inputs are cloned, so the effect cannot alter originalMat or the masks that the other two
     * renders use. The result is converted to 8-bit three-channel, with no channel swap.
     */
    public Mat monoLightingOperation(Mat imgMat, Mat farMask, Mat featherMask, int strength) {
        PhocusEffect phocusEffect = new PhocusEffect(MainActivity.this);
        Mat monoMat = phocusEffect.monoEffect(imgMat.clone(), farMask.clone(), featherMask.clone(), strength, MainActivity.this);
        monoMat = phocusEffect.curveEffect(monoMat);
        monoMat.convertTo(monoMat, CvType.CV_8UC3);
        return monoMat;
    }

    /**
     * Same pipeline as the mono render, plus a BGR-to-RGB swap at the end.
     */
    public Mat portraitLightingOperation(Mat imgMat, Mat farMask, Mat featherMask, int strength) {
        PhocusEffect phocusEffect = new PhocusEffect(MainActivity.this);
        Mat portraitMat = phocusEffect.lightingEffect(imgMat.clone(), farMask.clone(), featherMask.clone(), strength, MainActivity.this);
        portraitMat = phocusEffect.curveEffect(portraitMat);
        portraitMat.convertTo(portraitMat, CvType.CV_8UC3);
        Imgproc.cvtColor(portraitMat, portraitMat, Imgproc.COLOR_BGR2RGB);
        return portraitMat;
    }


    /**
     * Unlike the other two renders, the Mats are passed without cloning, and the result is
     * converted to 8-bit and swapped from BGR to RGB.
     */
    public Mat portraitModeOperation(Mat image, Mat mask, Mat featherMask, int xfactor) {
        PhocusEffect opr = new PhocusEffect(MainActivity.this);
        Mat result = opr.portraitEffect(image, mask, featherMask, xfactor);
        result.convertTo(result, CvType.CV_8UC3);
        Imgproc.cvtColor(result, result, Imgproc.COLOR_BGR2RGB);
        return result;
    }

    /**
     * Files go to the external storage root as Phocus0.jpg, Phocus1.jpg and so on, so each run
     * overwrites the previous previews. A failed write is skipped, which makes the list shorter
     * and shifts later positions. Uri.parse on a plain path yields a URI with no scheme.
     */
    private ArrayList<Uri> saveMats(ArrayList<Mat> matArrayList) {
        ArrayList<Uri> uList = new ArrayList<>();
        int i = 0;
        for(Mat mat : matArrayList) {
            Bitmap bitmap = Phocus.matToBitmap(mat);
            String path = Environment.getExternalStorageDirectory() + "/Phocus" + i + ".jpg";
            // try-with-resources closes the stream even when compression or writing fails.
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                uList.add(Uri.parse(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
            i++;
        }
        return uList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Renders all three previews at strength 50 from whatever originalMat, maskMat and featherMask
     * hold when doInBackground starts. The list order is portrait mode, portrait lighting, mono,
     * so they become Phocus0, Phocus1 and Phocus2.
     */
    private class BackgroundAllEffects extends AsyncTask<Void, Void, Void> {
        Mat monoLightingMat, portraitLightingMat, portraitModeMat;
        boolean isCanceled = false;
        ArrayList<Mat> matList = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... params) {

            monoLightingMat = monoLightingOperation(originalMat, maskMat, featherMask, 50);
            portraitLightingMat =  portraitLightingOperation(originalMat, maskMat, featherMask, 50);
            portraitModeMat =  portraitModeOperation(originalMat, maskMat, featherMask, 50);
            matList.add(portraitModeMat); matList.add(portraitLightingMat); matList.add(monoLightingMat);
            // imageList is replaced on the background thread and read on the UI thread in
            // onPostExecute, which runs after this method returns.
            imageList = saveMats(matList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isCanceled) {
                showSubscriptionFragment(manager, imageList, skuDetailsMonthly, skuDetailsYearly);
                FragmentUtils.hideProcessFragment(manager);
                // Set last, so from here on an AI finish goes straight to the paywall and a
                // grabcut finish hides the progress fragment.
                isBackgroundEffectsApplied = true;
            }
        }
    }

    /**
     * Initializes the Deeplab model only if it is not ready yet. It returns true when it already
     * was, otherwise the result of initialize.
     */
    private class InitializeModelAsyncTask extends AsyncTask<Void, Void, Boolean> {
            @Override
            protected Boolean doInBackground(Void... params) {
                if(!DeeplabProcessor.isInitialized()) {
                    return DeeplabProcessor.initialize(MainActivity.this);
                } else {
                    return true;
                }
            }
    }
}
