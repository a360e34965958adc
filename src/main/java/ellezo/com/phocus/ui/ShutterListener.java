/*
 * Declares one no-argument callback, onShutterFinished, for implementers to receive.
 */
package ellezo.com.phocus.ui;

public interface ShutterListener {

    void onShutterFinished();
}
