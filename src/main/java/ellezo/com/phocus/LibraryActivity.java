/*
 * Runs the library screen. onCreate loads a banner and initializes ads for non-subscribers, or
 * hides the usage viewer for subscribers, then asks Dexter for both storage permissions. Only when
 * every permission is granted, and only once per instance thanks to initialized, does it build the
 * screen: an analytics event, the usage viewer, a library fragment for non-subscribers, the
 * purchase dialog, two tabs bound to a pager, and a DelayedStartRunnable posted after 1500 ms. The
 * purchase dialog reports back through onPackageSelected, and onResume refreshes
 * SubscriptionManager state each time the screen returns.
 */
package ellezo.com.phocus;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.photo.editor.DelayedStartRunnable;
import app.photo.editor.InitializationCallback;
import app.photo.editor.TabSelectedListener;
import app.photo.editor.account.AdsManager;
import app.photo.editor.account.PurchaseCallback;
import app.photo.editor.account.SubscriptionManager;
import app.photo.editor.fragments.LibraryFragment;
import app.photo.editor.fragments.PurchaseDialogFragment;
import app.photo.editor.ui.library.LibraryPagerAdapter;
import app.photo.editor.ui.library.model.MediaItem;


import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;

import java.util.List;

import ellezo.com.phocus.Activities.MainActivity;
import ellezo.com.phocus.ui.library.UsageViewer;

public class LibraryActivity extends AppCompatActivity implements LibraryPagerAdapter.Listener, UsageViewer.UsageListener, LibraryFragment.Listener, PurchaseDialogFragment.Listener {

	public static final int INITIAL_TAB_INDEX = 0;

	public  AdView adView;
	public  FirebaseAnalytics firebaseAnalytics;

	public  RelativeLayout progressLayout;
	public  RelativeLayout containerLayout;
	public UsageViewer usageViewer;
	/**
	 * Set to true only at the end of the permission callback's setup block, so a later callback in
	 * the same instance rebuilds nothing.
	 */
	public Boolean initialized = false;

	public ViewPager viewPager;
	public TabLayout tabLayout;

//	Refers to Payment Pop-up
	public PurchaseDialogFragment dialogFragment;

//	Tab Names
	public String galleryTabTitle, workTabTitle;

//	Library Fragments
	public LibraryFragment libraryFragment = null;

    /**
     * a(int) forwards to the superclass only for nonzero values, so the a(0) call in onResume has
     * no effect.
     */
    public final i.b.a.b_2 updateListener = new i.b.a.b_2(this) {
		@Override
		public void a(int i) {
			if (i != 0) {
				super.a(i);
			}
		}
	};

	@Override
	public void onPackageSelected(Package pkg) {
		// A null package closes the purchase flow: the library fragment is removed if one was
		// created, and the dialog is dismissed if one exists.
		if (pkg == null) {
			if (libraryFragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(libraryFragment);
				fragmentTransaction.commit();
			}
			if (dialogFragment != null) {
				dialogFragment.dismiss();
			}
		} else {
			// Subscription state is refreshed before purchasePackage starts, and the outcome goes
			// to a new PurchaseCallback.
			SubscriptionManager.refresh(this);
			Purchases.getSharedInstance().purchasePackage(this, pkg, new PurchaseCallback());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library);

		// Reads isActive as it stands before any refresh in this method; subscribers get no banner
		// and a hidden usage viewer.
		if (!SubscriptionManager.isActive) {
            c.q.b0.a.w(this, new InitializationCallback(this));

			adView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			// AdsManager.initialize runs before preload here, and for non-subscribers it runs
			// again at the end of onCreate.
			AdsManager.initialize(this);
			AdsManager.preload();
		} else {
			usageViewer = findViewById(R.id.usage_viewer);
			usageViewer.setVisibility(View.GONE);
		}

		// The check reports back through the listener. Nothing in the setup below runs unless
		// areAllPermissionsGranted is true, and the rationale callback does nothing with its
		// token.
		Dexter.withContext(this)
				.withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.withListener(new MultiplePermissionsListener() {
					@Override
					public void onPermissionsChecked(MultiplePermissionsReport report) {
						if (report.areAllPermissionsGranted()) {

							// Guards against building tabs, adapters and listeners twice when the
							// callback fires again.
							if (!initialized) {

								SubscriptionManager.refresh(LibraryActivity.this);

								firebaseAnalytics = FirebaseAnalytics.getInstance(LibraryActivity.this);
								Bundle bundle = new Bundle();
								bundle.putBoolean("is_active_user", SubscriptionManager.isActive);
								firebaseAnalytics.logEvent("user", bundle);

								usageViewer = findViewById(R.id.usage_viewer);
								// The plan label is always "Free"; the viewer's visibility then
								// depends on isActive after the refresh above.
								usageViewer.setPlan("Free");
								usageViewer.setListener(LibraryActivity.this);

								if (SubscriptionManager.isActive) {
									usageViewer.setVisibility(View.GONE);
								} else {
									usageViewer.setVisibility(View.VISIBLE);
									// An existing fragment is reused and its listener reset.
									// replace is committed only when the fragment is not yet
									// added, so it is never added twice.
									if (libraryFragment == null) {
										libraryFragment = new LibraryFragment();
									}


									libraryFragment.listener = LibraryActivity.this;

									FragmentManager fragmentManager = getSupportFragmentManager();
									FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
									if (!libraryFragment.isAdded()) {
										fragmentTransaction.replace(R.id.container, libraryFragment, null);
										fragmentTransaction.commit();
									}
								}

								// Progress is shown and the container hidden; nothing in this
								// class switches them back.
								progressLayout = findViewById(R.id.rl_progress);
								progressLayout.setVisibility(View.VISIBLE);
								containerLayout = findViewById(R.id.rl_container);
								containerLayout.setVisibility(View.GONE);


								// A new dialog is created on each setup, replacing any one made
								// earlier by showDialog.
								dialogFragment = new PurchaseDialogFragment();
								dialogFragment.listener = LibraryActivity.this;

								//	Setup Tabs
								galleryTabTitle = getResources().getString(R.string.tab_gallery);
								workTabTitle = getResources().getString(R.string.tab_work);
								SubscriptionManager.refresh(LibraryActivity.this);
								System.out.println("isActiveSub = " + SubscriptionManager.isActive);

								viewPager = findViewById(R.id.viewPager);
								tabLayout = findViewById(R.id.tabLayout);

								TabLayout.Tab galleryTab = tabLayout.newTab();
								galleryTab.setText(galleryTabTitle);
								// The second argument selects the tab only when the layout is
								// empty. With no tabs, gallery is added with true and becomes
								// selected; work then sees a count of 1 and is added with false.
								tabLayout.addTab(galleryTab, tabLayout.getTabCount() == 0);
								TabLayout.Tab workTab = tabLayout.newTab();
								workTab.setText(workTabTitle);
								tabLayout.addTab(workTab, tabLayout.getTabCount() == 0);
								tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
								// The adapter's page count is the tab count, which is 2 when the
								// layout started empty.
								LibraryPagerAdapter adapter = new LibraryPagerAdapter(LibraryActivity.this,
										getSupportFragmentManager(),
										tabLayout.getTabCount());
								adapter.listener = LibraryActivity.this;
								viewPager.setAdapter(adapter);

								// keep the tabs in sync with the pager
								TabLayout.TabLayoutOnPageChangeListener pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
								viewPager.addOnPageChangeListener(pageChangeListener);
								TabSelectedListener tabSelectedListener = new TabSelectedListener(LibraryActivity.this);
								// Tab selections go to TabSelectedListener, the reverse direction
								// of the page listener above.
								tabLayout.addOnTabSelectedListener(tabSelectedListener);

								// initialized is set before DelayedStartRunnable is posted, 1500
								// ms later, on a Handler for the current thread's looper.
								initialized = true;
								new Handler().postDelayed(new DelayedStartRunnable(LibraryActivity.this), 1500);
							}

						}
					}

					@Override
					public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
					}
				}).check();


		// Non-subscribers reach AdsManager.initialize a second time here, right after the
		// permission request has been started.
		if (!SubscriptionManager.isActive) {
			AdsManager.initialize(this);
		}
	}


	//Remove Library Fragment
    public void removeLibraryFragment() {
        // Removal is committed only when a fragment exists; SubscriptionManager is refreshed
        // either way.
        if (libraryFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(libraryFragment);
			fragmentTransaction.commit();
        }
        SubscriptionManager.refresh(this);
	}

	public final void openMainActivity(MediaItem item) {
		Intent intent = new Intent(this, MainActivity.class);

		// The chosen item's uri becomes the intent data that MainActivity is started with.
		intent.setData(item.uri);

		startActivity(intent);
	}


    public void showDialog(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The dialog is created lazily if the permission setup has not made one, and isAdded keeps
        // it from being shown twice while attached.
        if (dialogFragment == null) {
            dialogFragment = new PurchaseDialogFragment();
            dialogFragment.listener = this;
        }
        if (!dialogFragment.isAdded()) {
            dialogFragment.show(fragmentManager, null);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
        SubscriptionManager.refresh(this);
		// When c0() is false, b0 is called with "4.5.1", this activity and updateListener.
		// Otherwise updateListener.a(0) is called, which its override ignores.
		if (!d.e.b.c.u.d_2.c0()) {
            d.e.b.c.u.d_2.b0("4.5.1", this, updateListener);
		} else {
            updateListener.a(0);
		}
	}
}
