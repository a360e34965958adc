// Plain stand-in for Play billing (the served versions have another API): no store answers here,
// so nothing is bought.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
