// Plain stand-in for RevenueCat (not served): hears how a purchase ended.
package com.revenuecat.purchases;

public interface PurchaseResultListener {
    void onCompleted(Package purchased);

    void onError(String error, boolean userCancelled);
}
