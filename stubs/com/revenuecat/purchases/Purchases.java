// Plain stand-in for RevenueCat (not served): no store answers here, so the offering has no
// packages, the customer has no active entitlement, and every purchase ends with an error.
package com.revenuecat.purchases;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Purchases {
    private static Purchases sharedInstance;
    /** The packages a purchase was started for, newest last. */
    public final List<Package> purchasesStarted = new ArrayList<>();

    public static synchronized Purchases getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Purchases();
        }
        return sharedInstance;
    }

    public List<Package> getAvailablePackages() {
        return new ArrayList<>();
    }

    public boolean isEntitlementActive() {
        return false;
    }

    public void purchasePackage(Activity activity, Package pkg, PurchaseResultListener listener) {
        purchasesStarted.add(pkg);
        listener.onError("The store is not available", false);
    }
}
