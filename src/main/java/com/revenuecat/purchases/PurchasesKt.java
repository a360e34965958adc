/*
 * Maps a Purchases.AttributionNetwork to the b_2 constant whose k equals the network's server
 * value. It checks the first six constants in declaration order, so the earliest match wins, and
 * throws NoSuchElementException when none matches.
 */
package com.revenuecat.purchases;

import d.h.a.a.l0.b_2;

import java.util.NoSuchElementException;

public final class PurchasesKt {
    public static final b_2 convert(Purchases.AttributionNetwork attributionNetwork) {

    	b_2[] values = b_2.values();

    	for (int i = 0; i < 6; i++) {
			b_2 network = values[i];
			boolean condition = network.k == attributionNetwork.getServerValue();
			if (condition) {
				return network;
			}
    	}
    	throw new NoSuchElementException("Array contains no element matching the predicate.");
    }
}
