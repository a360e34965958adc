// Plain stand-in for Play billing (the served versions have another API): no store answers here,
// so nothing is bought: what a billing flow is started for.
package com.android.billingclient.api;

public class BillingFlowParams {
    String sku;
    String skuType;

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails details) {
            params.sku = details.getSku();
            // Always subscription here; Play billing takes the details' own type.
            params.skuType = BillingClient.SkuType.SUBS;
            return this;
        }

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
