package ellezo.com.phocus;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Adds the processing fragment hidden under its tag, then finds it by that tag to show it over a
 * photo or hide it again.
 */
public class FragmentUtils {
    public static final String PROCESS_FRAGMENT_TAG = "PROCESS";

    public static void addProcessFragment(Context context, FragmentManager manager, int containerId) {
        ProcessFragment processFragment = new ProcessFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerId, processFragment, PROCESS_FRAGMENT_TAG);
        // It is hidden in the same transaction, so it is never visible before a photo is set.
        transaction.hide(processFragment);
        // commitNow, so findFragmentByTag finds the fragment as soon as this returns.
        transaction.commitNow();
    }

    /**
     * Shows the bitmap, or the photo behind the Uri when there is no bitmap.
     */
    public static void showProcessFragment(FragmentManager manager, Bitmap bitmap, Uri imageUri) {
        // Without a prior addProcessFragment there is nothing to find, and this does nothing.
        ProcessFragment processFragment = (ProcessFragment) manager.findFragmentByTag(PROCESS_FRAGMENT_TAG);
        if (processFragment == null) {
            return;
        }
        if (bitmap != null) {
            processFragment.init(bitmap);
        } else {
            processFragment.init(imageUri);
        }
        // commitAllowingStateLoss lets this run after state is saved; the change may then be lost
        // when the state is restored.
        manager.beginTransaction().show(processFragment).commitAllowingStateLoss();
    }

    public static void hideProcessFragment(FragmentManager manager) {
        ProcessFragment processFragment = (ProcessFragment) manager.findFragmentByTag(PROCESS_FRAGMENT_TAG);
        if (processFragment != null) {
            manager.beginTransaction().hide(processFragment).commitAllowingStateLoss();
        }
    }
}
