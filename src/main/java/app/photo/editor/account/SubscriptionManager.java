package app.photo.editor.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.revenuecat.purchases.Purchases;

/**
 * The user's plan as the store reports it, and the app's preferences.
 */
public class SubscriptionManager {
    public static Context context;
    public static SharedPreferences preferences;
    public static Boolean isFirst = true;
    public static boolean isActive = false;

    /**
     * Remembers the context and asks the store whether a subscription is active.
     */
    public static void refresh(Context context) {
        // Kept as the application context so that the static field holds no activity.
        SubscriptionManager.context = context.getApplicationContext();
        // This overwrites any value PurchaseCallback set with what the store reports now.
        isActive = Purchases.getSharedInstance().isEntitlementActive();
    }
}
