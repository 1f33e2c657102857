/*
 * A ScrollView over a column of fixed-height TextViews: the items plus offset blank rows at each
 * end, measured to show exactly 2 × offset + 1 rows. Each scroll change recolours the row nearest
 * the middle and pushes a settle task 100 ms into the future. Releasing a touch schedules it too,
 * and while a finger is down it does nothing. When settle runs, it snaps the scroll to a whole row
 * and reports the index if it changed. setOffset must come before setItems, because the blank rows
 * are built from offset at that point.
 */
package com.solrerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrerex.Dialog.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel of text rows. offset empty rows above and below let any item sit in the
 * middle; when a scroll comes to rest the middle item is selected. The selected index counts the
 * offset rows: item index + offset.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout rows;
    /**
     * 40 dp in pixels; layout, snapping and index arithmetic all use this one height.
     */
    private final int rowHeight;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    /**
     * -1 means nothing has been reported yet, so the first settle reports even index 0. setItems
     * does not reset it, so after new items a settle on the previously selected index reports
     * nothing.
     */
    private int selected = -1;
    /**
     * While true, settle returns early so snapping does not fight the finger.
     */
    private boolean touching;
    private OnWheelViewListener listener;

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (touching || items.isEmpty()) return;
            // Rounds to the nearest row and clamps it to the item range: with rowHeight 100 px and
            // scrollY 260, 2.6 rounds to 3. At scrollY 0, item 0 is in the middle because offset
            // blank rows sit above it.
            int i = Math.max(0, Math.min(items.size() - 1, Math.round(getScrollY() / (float) rowHeight)));
            // scrollTo fires onScrollChanged, which queues settle again; that run finds the scroll
            // aligned and i equal to selected, so it stops.
            if (getScrollY() != i * rowHeight) scrollTo(0, i * rowHeight);
            if (i != selected) {
                selected = i;
                if (listener != null) listener.onSelected(i + offset, items.get(i));
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = DisplayUtils.dp2px(context, 40);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Affects the rows built by the next setItems as well as measurement and highlighting, so
     * changing it after setItems puts these out of step.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        // Copies the list, so later changes to the caller's list do not reach the wheel.
        items = new ArrayList<>(list);
        rows.removeAllViews();
        // Three items with offset 1 give five rows, and rows 0 and 4 are blank.
        for (int i = 0; i < items.size() + 2 * offset; i++) {
            TextView tv = new TextView(getContext());
            tv.setText(i < offset || i >= offset + items.size() ? "" : items.get(i - offset));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(18);
            rows.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        }
        // The new rows start uncoloured, so they are highlighted from the current scroll position;
        // no settle is queued here.
        mark(Math.round(getScrollY() / (float) rowHeight));
        requestLayout();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    /** Darkens the row in the middle, greys the others. */
    private void mark(int index) {
        // index is an item index; its row is index + offset because of the blank rows on top. An
        // index outside the rows greys every row.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i == index + offset ? 0xFF333333 : 0xFFBBBBBB);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 2 × offset + 1 rows whatever the parent asks for: offset 1
        // with 40 dp rows gives 120 dp. The width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Live highlight uses the same rounding as settle but no clamping, so overscrolled
        // positions grey every row.
        mark(Math.round(t / (float) rowHeight));
        // Each scroll event pushes settle back, so it runs once scrolling, fling included, has
        // been quiet for 100 ms.
        removeCallbacks(settle);
        postDelayed(settle, 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) touching = true;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // A tap with no movement produces no scroll event, so the release schedules settle
            // itself.
            removeCallbacks(settle);
            postDelayed(settle, 100);
        }
        // Events still reach ScrollView, so dragging and flinging work.
        return super.onTouchEvent(ev);
    }
}
