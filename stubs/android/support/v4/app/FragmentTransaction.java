// Stand-in for android.support.v4.app.FragmentTransaction (support library, not served here):
// wraps the framework's android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction ft;

    FragmentTransaction(android.app.FragmentTransaction ft) {
        this.ft = ft;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        ft.replace(containerViewId, fragment);
        return this;
    }

    public int commit() {
        return ft.commit();
    }
}
