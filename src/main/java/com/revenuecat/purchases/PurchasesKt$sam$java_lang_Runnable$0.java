/*
 * Wraps a value of type a as a Runnable whose run calls that value's invoke with no arguments.
 */
package com.revenuecat.purchases;

import g.l.a.a;

public final class PurchasesKt$sam$java_lang_Runnable$0 implements Runnable {

	private final a function;

	public PurchasesKt$sam$java_lang_Runnable$0(a function) {
		this.function = function;
	}

	@Override
	public final void run() {
		function.invoke();
	}
}
