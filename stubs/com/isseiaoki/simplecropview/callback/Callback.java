// Replacement for SimpleCropView (not served): what every callback hears on failure.
package com.isseiaoki.simplecropview.callback;

public interface Callback {
    void onError(Throwable e);
}
