// Stand-in for android.support.v4.app.Fragment (support library, not served here): the
// framework's android.app.Fragment, whose getContext, getActivity, arguments,
// startActivity(ForResult) and onActivityResult the fragments use.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
