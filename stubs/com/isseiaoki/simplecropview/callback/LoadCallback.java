// Replacement for SimpleCropView (not served): told when the image is loaded.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback extends Callback {
    void onSuccess();
}
