/*
 * Robolectric tests of the photo library screen, each starting from open(). open() copies a 60 by
 * 40 PNG made by Photos into the public Pictures folder as holiday.png, grants both storage
 * permissions, shows the activity and runs the looper until its initialized flag is set. The tests
 * check the two tabs and the free plan, the loading layout giving way to the content after 1.5
 * seconds, and tabs and pager following each other. They also check the purchase dialog, the
 * editor intent sent for a gallery item, and a start with storage denied that sets nothing up.
 */
package ellezo.com.phocus;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

import app.photo.editor.account.SubscriptionManager;
import ellezo.com.phocus.Activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** The library of a user who allows storage, with one photo on the device. */
    static LibraryActivity open() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The file must exist before the activity is built so the gallery can list it; its name is
        // what the editor intent is later checked against.
        try (InputStream in = new FileInputStream(Photos.make(60, 40).getPath()); OutputStream out = new FileOutputStream(new File(pictures, "holiday.png"))) {
            in.transferTo(out);
        }
        // Granted before setup, so the activity finds storage allowed instead of starting the
        // permission screen that the last test goes through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().visible().get();
        Photos.waitFor(() -> library.initialized);
        return library;
    }

    @Test
    public void showsTheTabsTheFreePlanAndAfterTheDelayedStartTheContent() throws Exception {
        LibraryActivity library = open();
        assertEquals(2, library.tabLayout.getTabCount());
        assertEquals("Gallery", library.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Work", library.tabLayout.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, library.usageViewer.getVisibility());
        assertEquals("Free", ((TextView) library.findViewById(R.id.tv_plan)).getText().toString());
        assertEquals(View.VISIBLE, library.progressLayout.getVisibility());
        // Moving the looper clock on by 1500 ms runs the delayed start; before that the progress
        // layout is still showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, library.progressLayout.getVisibility());
        assertEquals(View.VISIBLE, library.containerLayout.getVisibility());
    }

    @Test
    public void tabsAndPagerStayInStep() throws Exception {
        LibraryActivity library = open();
        library.tabLayout.getTabAt(1).select();
        assertEquals(1, library.viewPager.getCurrentItem());
        library.viewPager.setCurrentItem(0);
        // idle runs whatever the page change posted before the tab position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, library.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void getMoreOpensThePurchaseDialogAPickStaysUnpaidAndClosingDismisses() throws Exception {
        LibraryActivity library = open();
        library.findViewById(R.id.bttn_getmore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(library.dialogFragment.isAdded());

        Package monthly = new Package("monthly");
        library.onPackageSelected(monthly);
        Purchases store = Purchases.getSharedInstance();
        // The shared Purchases instance records each started purchase; the last one must be the
        // picked package, while the subscription stays inactive because nothing completes it.
        assertEquals(monthly, store.purchasesStarted.get(store.purchasesStarted.size() - 1));
        assertFalse(SubscriptionManager.isActive);

        library.dialogFragment.getDialog().findViewById(R.id.bttn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(library.dialogFragment.isAdded());
        assertFalse(library.libraryFragment.isAdded());
    }

    @Test
    public void aMediaItemOpensTheEditorWithItsUri() throws Exception {
        final LibraryActivity library = open();
        Photos.waitFor(() -> library.containerLayout.getVisibility() == View.VISIBLE);
        // Two frames let the pager and then the gallery lay out, so that the RecyclerView has item
        // views before getChildAt(0) is clicked.
        Start.frame(library.getWindow().getDecorView());
        Start.frame(library.getWindow().getDecorView());
        RecyclerView gallery = (RecyclerView) library.viewPager.getChildAt(0);
        gallery.getChildAt(0).performClick();
        Intent main = shadowOf(library).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The Uri's last segment matches the file open() copied, tying the click to that photo.
        assertEquals("holiday.png", main.getData().getLastPathSegment());
    }

    @Test
    public void withStorageDeniedNoTabsAreSetUp() throws Exception {
        final LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        Photos.waitFor(() -> shadowOf(library).peekNextStartedActivity() != null);
        // Dexter asks in its own screen; the user denies both permissions there.
        Intent ask = shadowOf(library).getNextStartedActivity();
        // The started intent names the permission screen's class, and building it with that intent
        // lets the denial arrive as the system would deliver it.
        Activity asking = Robolectric.buildActivity(Class.forName(ask.getComponent().getClassName()).asSubclass(Activity.class), ask).setup().get();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // -1 is the denied result, one for each of the two permissions.
        asking.onRequestPermissionsResult(42, storage, new int[]{-1, -1});
        // A condition that never holds turns this into a fixed wait of 20 steps of 25 ms, letting
        // the denial's callbacks run.
        Photos.waitFor(() -> false, 500);
        assertNull(library.tabLayout);
        assertFalse(library.initialized);
    }
}
