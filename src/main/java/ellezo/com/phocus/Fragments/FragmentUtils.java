/*
 * Manages the overlay fragments of one activity through its support FragmentManager. Each overlay
 * is first added to a container in a hidden state under a fixed tag, then later found by that tag
 * and shown or hidden, with open and close animations in most cases, so an add method has to run
 * before the matching show. Callbacks from the curve and subscription fragments go through
 * anonymous bridges to the listener set on this object. The bridge reads the field when the
 * callback fires, so the listener must be set before the user acts, not before the add. Several
 * commits catch IllegalStateException, which FragmentManager throws when a commit comes after the
 * activity state has been saved.
 */
package ellezo.com.phocus.Fragments;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

import org.opencv.core.Point;

import ellezo.com.phocus.R;

public  class FragmentUtils {
    private FragmentActivity activity;
    private FragmentManager manager;
    private static String EDIT_FRAGMENT_TAG="EDIT";
    private static String PREPARE_FRAGMENT_TAG="PREPARE";
    public static String PROCESS_FRAGMENT_TAG="PROCESS";
    public static String SUBSCRIPTION_FRAGMENT_TAG="SUBSCRIPTION";
    private static String LOADING_FRAGMENT_TAG="LOADING";
    private static String CURVE_FRAGMENT_TAG="CURVE";
    private static final String WEBVIEW_FRAGMENT_TAG ="WEBVIEW" ;


    private EditFragmentListener editFragmentListener;
    private PrepareFragmentListener prepareFragmentListener;
    private CurveFragmentListener curveFragmentListener;
    private SubscriptionFragmentListener subscriptionFragmentListener;

    /**
     * Callbacks meant for the caller; the subscription and curve bridges in this class forward the
     * fragments' own callbacks to these interfaces.
     */
    public interface PrepareFragmentListener{
        void onOkClicked(Uri uri);
        void onCancelClicked();
    }
    public interface SubscriptionFragmentListener{
        void onLifeTimeClicked();
        void onYearlyClicked();
        void onMonthlyClicked();
        void onCancelClicked();
    }

    public  interface  CurveFragmentListener{
        void onPointChanged(ArrayList<Point> pointArrayList,int color);
    }

    public void setSubscriptionFragmentListener(SubscriptionFragmentListener subscriptionFragmentListener) {
        this.subscriptionFragmentListener = subscriptionFragmentListener;
    }

    public FragmentUtils(FragmentActivity activity) {
        this.activity = activity;
        manager=activity.getSupportFragmentManager();
    }

    public void setCurveFragmentListener(CurveFragmentListener curvelistener){
        this.curveFragmentListener=curvelistener;
    }

    public void setEditFragmentListener(EditFragmentListener listener){
        this.editFragmentListener=listener;
    }
    public void setPrepareFragmentListener(PrepareFragmentListener listener){
        this.prepareFragmentListener=listener;
    }

    /**
     * Adds the loading overlay hidden, so showLoadingFragment can later find it by tag.
     */
    public void addLoadingFragment(int containerID){
        LoadingFragment loadingFragment=new LoadingFragment();
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.add(containerID,loadingFragment,LOADING_FRAGMENT_TAG);
        transaction.hide(loadingFragment);
        try{
            transaction.commit();
        }catch (IllegalStateException e){
            e.toString();
        }
    }
    /**
     * Returns false when no loading fragment has been added, because the null lookup fails on
     * start() and the NullPointerException is caught. A NullPointerException from inside start()
     * also gives false. Otherwise it restarts the video, commits the show and returns true.
     */
    public boolean showLoadingFragment(){
        System.out.println("showloading e geldi");
        boolean successStatus=false;
        try{
            LoadingFragment loadingFragment=(LoadingFragment) manager.findFragmentByTag(LOADING_FRAGMENT_TAG);
            loadingFragment.start();
            FragmentTransaction transaction=manager.beginTransaction();
            transaction.show(loadingFragment);
            transaction.commit();
            successStatus=true;
            return  successStatus;
        }catch (NullPointerException e){
            return successStatus;
        }
    }


    /**
     * Stops the video before hiding the overlay. With no loading fragment added, an empty
     * transaction is still committed.
     */
    public void hideLoadingFragment(){
        LoadingFragment loadingFragment=(LoadingFragment) manager.findFragmentByTag(LOADING_FRAGMENT_TAG);
        if(loadingFragment!=null&&loadingFragment instanceof LoadingFragment){
            loadingFragment.stop();
        }
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.open_row, R.anim.close_row);
        if(loadingFragment!=null){
            transaction.hide(loadingFragment);
        }
        try{
            transaction.commit();
        }catch (IllegalStateException e){
        }
    }



    /**
     * The fragment's cancel callback is wired back to hideWebViewFragment, so cancelling closes
     * the overlay without involving the caller.
     */
    public void addWebViewFragmet(Context context,int containerId){
        WebViewFragment webViewFragment=new WebViewFragment();
        FragmentTransaction transaction=manager.beginTransaction();
        webViewFragment.setWebFragmentListener(new WebViewFragment.WebFragmentListener() {
            @Override
            public void onCancelTapped() {
                hideWebViewFragment();
            }
        });

        transaction.add(containerId,webViewFragment,WEBVIEW_FRAGMENT_TAG);
        transaction.hide(webViewFragment);
        try{
            transaction.commit();
        }catch (IllegalStateException e){
            e.toString();
        }
    }

    /**
     * Sets the address before the show is committed, so the overlay appears with the new URL. If
     * the fragment was never added, only an empty transaction is committed.
     */
    public void showWebViewFragment(String url){
        WebViewFragment webViewFragment=(WebViewFragment) manager.findFragmentByTag(WEBVIEW_FRAGMENT_TAG);
        FragmentTransaction transaction=manager.beginTransaction();
        if(webViewFragment!=null&&webViewFragment instanceof  WebViewFragment){
            webViewFragment.setURL(url);
        }
        transaction.setCustomAnimations(R.anim.open_row,R.anim.close_row);
        if(webViewFragment!=null){
            transaction.show(webViewFragment);
        }
        try {
            transaction.commit();
        }catch (IllegalStateException e){
            e.toString();
        }
    }
    public void hideWebViewFragment(){
        WebViewFragment webViewFragment=(WebViewFragment) manager.findFragmentByTag(WEBVIEW_FRAGMENT_TAG);
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.open_row,R.anim.close_row);
        if(webViewFragment!=null){
            transaction.hide(webViewFragment);
        }
        try{
            transaction.commit();
        }catch (IllegalStateException e){
            e.toString();
        }
    }


    /**
     * The bridge reads curveFragmentListener when a point changes, so setCurveFragmentListener
     * must have been called before the user edits the curve.
     */
    public void addCurveFragment(int containerId){
        CurveFragment curveFragment=new CurveFragment();
        curveFragment.setCurveViewListener(new CurveFragment.CurveViewListener() {
            @Override
            public void onPointChanged(ArrayList<Point> pointArrayList,int color) {
                curveFragmentListener.onPointChanged(pointArrayList,color);
            }
        });
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.add(containerId,curveFragment, CURVE_FRAGMENT_TAG);
        transaction.hide(curveFragment);
        // This commit and the curve show and hide commits do not catch IllegalStateException, so
        // they fail if called after the activity state has been saved.
        transaction.commit();
    }

    public void showCurveFragment(){
        CurveFragment curveFragment=(CurveFragment) manager.findFragmentByTag(CURVE_FRAGMENT_TAG);
        FragmentTransaction transaction=manager.beginTransaction();
        if(curveFragment!=null&&curveFragment instanceof  CurveFragment){
            System.out.println("we are showing it baby");
            transaction.show(curveFragment);

        }
        transaction.commit();
    }
    public void hideCurveFragment(){
        CurveFragment curveFragment=(CurveFragment) manager.findFragmentByTag(CURVE_FRAGMENT_TAG);
        FragmentTransaction transaction=manager.beginTransaction();
        if(curveFragment!=null&&curveFragment instanceof  CurveFragment){
            transaction.hide(curveFragment);

        }
        transaction.commit();
    }



    /**
     * Maps the fragment's four callbacks onto the caller's listener; the fragment's cancel becomes
     * onCancelClicked. The listener must be set before any of them fires.
     */
    public void addSubscriptionFragment(Integer containerId){
        SubscriptionFragment subscriptionFragment=new SubscriptionFragment();
        FragmentTransaction transaction=manager.beginTransaction();
        subscriptionFragment.setOnSubsListener(new SubscriptionFragment.OnSubsListener() {
            @Override
            public void onLifeTimeClicked() {
                subscriptionFragmentListener.onLifeTimeClicked();
            }

            @Override
            public void onMonhtlyClicked() {
                subscriptionFragmentListener.onMonthlyClicked();
            }

            @Override
            public void onYearlyClicked() {
                subscriptionFragmentListener.onYearlyClicked();
            }

            @Override
            public void onCanceled() {
                subscriptionFragmentListener.onCancelClicked();
            }
        });

        transaction.add(containerId,subscriptionFragment,SUBSCRIPTION_FRAGMENT_TAG);
        transaction.hide(subscriptionFragment);
        transaction.commit();
    }
    /**
     * Needs addSubscriptionFragment to have run first, because the lookup result is used without a
     * null check. Image list and the monthly, yearly and lifetime product details are pushed into
     * the fragment before it is shown.
     */
    public void showSubscriptionFragment(ArrayList<Uri> urLArray, SkuDetails monthlyDetails, SkuDetails yearlyDetails, SkuDetails lifeTimeDetails){
        SubscriptionFragment subscriptionFragment=(SubscriptionFragment) manager.findFragmentByTag(SUBSCRIPTION_FRAGMENT_TAG);
        FragmentTransaction transaction=manager.beginTransaction();
        subscriptionFragment.setImageUrlList(urLArray);
        subscriptionFragment.setSubscriptionDetailsMonthly(monthlyDetails);
        subscriptionFragment.setSubscriptionDetailsYearly(yearlyDetails);
        subscriptionFragment.setLifeTimeDetails(lifeTimeDetails);
        transaction.setCustomAnimations(R.anim.open_row,R.anim.close_row);
        transaction.show(subscriptionFragment);
        try{
            transaction.commit();
        }catch (IllegalStateException e){
            e.toString();
        }
    }
    /**
     * Unlike the other hide methods, this one lets an IllegalStateException from commit reach the
     * caller.
     */
    public void hideSubscriptionFragment() throws IllegalStateException{
        SubscriptionFragment subscriptionFragment=(SubscriptionFragment) manager.findFragmentByTag(SUBSCRIPTION_FRAGMENT_TAG);
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.open_row,R.anim.close_row);
        if(subscriptionFragment!=null){
            transaction.hide(subscriptionFragment);
        }
        transaction.commit();
    }
}
