/*
 * Callback that receives the newly chosen mode as an Integer.
 */
package ellezo.com.phocus.ui;

public interface ModeListener {
     void onModeChanged(Integer mode);
}
