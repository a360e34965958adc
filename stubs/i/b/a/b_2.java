// Plain stand-in, under the obfuscated name the code calls (the library cannot be told from its
// use): the listener of the app-update check, told the check's status.
package i.b.a;

import android.app.Activity;

public class b_2 {
    protected final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    public void a(int status) {
        System.out.println("update check status " + status);
    }
}
