// Plain stand-in, under the obfuscated name the code calls (the library cannot be told from its
// use): the app-update check. There is no store here, so the installed version counts as current.
package d.e.b.c.u;

import android.content.Context;

import i.b.a.b_2;

public class d_2 {
    public static boolean c0() {
        return true;
    }

    public static void b0(String version, Context context, b_2 listener) {
        listener.a(0);
    }
}
