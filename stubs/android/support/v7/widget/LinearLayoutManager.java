// Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview, not served here):
// the vertical list layout, which the stand-in RecyclerView always uses.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
