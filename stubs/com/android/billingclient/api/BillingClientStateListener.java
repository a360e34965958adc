// Plain stand-in for Play billing (the served versions have another API): no store answers here,
// so nothing is bought.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode);

    void onBillingServiceDisconnected();
}
