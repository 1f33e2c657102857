// Stand-in for android.support.v7.app.AppCompatActivity (appcompat, not served here).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends FragmentActivity {
    public FragmentManager getSupportFragmentManager() {
        // Wraps the framework manager in a new object on each call, unlike appcompat, which keeps
        // one support manager per activity.
        return new FragmentManager(getFragmentManager());
    }
}
