// Stand-in for android.support.v4.widget.SwipeRefreshLayout (support library, not served here):
// a FrameLayout around one child; pulling down 64dp from the child's top calls the listener, and
// while refreshing an arc in the scheme's first colour is drawn at the top.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int slop, trigger;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (64 * getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF33B5E5);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setColorSchemeResources(int... colorResIds) {
        // Only the first colour is used, while the library's spinner cycles through every colour
        // given.
        if (colorResIds.length > 0) paint.setColor(getContext().getColor(colorResIds[0]));
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    private boolean childAtTop() {
        return getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && ev.getY() - downY > slop && childAtTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        // The child never moves and no spinner follows the pull, unlike the library's view; a
        // refresh starts only on release past 64dp.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing
                && ev.getY() - downY > trigger && childAtTop()) {
            setRefreshing(true);
            if (listener != null) listener.onRefresh();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing) {
            float r = 12 * getResources().getDisplayMetrics().density, cx = getWidth() / 2f;
            canvas.drawArc(cx - r, r, cx + r, 3 * r, -90, 270, false, paint);
        }
    }
}
