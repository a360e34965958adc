package app.photo.editor.account;

import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaseResultListener;

/**
 * Marks the plan active when a purchase completes; a failed or cancelled one changes nothing.
 */
public class PurchaseCallback implements PurchaseResultListener {
    @Override
    public void onCompleted(Package purchased) {
        SubscriptionManager.isActive = true;
    }

    @Override
    public void onError(String error, boolean userCancelled) {
        // isActive keeps its value; only onCompleted sets it, and nothing in this class clears it.
        System.out.println("purchase not made: " + error + (userCancelled ? " (cancelled)" : ""));
    }
}
