// Plain stand-in for RevenueCat (not served): a package of the store's offering.
package com.revenuecat.purchases;

public class Package {
    final String identifier;

    public Package(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
