// Plain stand-in, under the obfuscated name the code calls (the library cannot be told from its
// use): the ad consent/initialisation step, which completes at once with nothing to ask.
package c.q.b0;

import android.content.Context;

public class a {
    public static void w(Context context, Runnable onInitialized) {
        onInitialized.run();
    }
}
