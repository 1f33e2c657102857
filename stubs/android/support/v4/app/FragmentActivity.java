// Stand-in for android.support.v4.app.FragmentActivity (support library, not served here):
// a plain framework Activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
