// Stand-in for com.xw.repo.BubbleSeekBar (not served here): a SeekBar whose range comes from
// android:min / android:max in the layout. The listener hears every change while it moves and,
// when the finger lifts, getProgressOnActionUp then getProgressOnFinally.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {
    public interface OnProgressChangedListener {
        void onProgressChanged(int progress, float progressFloat);

        void getProgressOnActionUp(int progress, float progressFloat);

        void getProgressOnFinally(int progress, float progressFloat);
    }

    /** The bar's range and position; build() applies them to the bar. */
    public class ConfigBuilder {
        public int min = getMin(), max = getMax(), progress = getProgress();

        public void build() {
            setMin(min);
            setMax(max);
            setProgress(progress);
        }
    }

    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) listener.onProgressChanged(progress, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener == null) return;
                listener.getProgressOnActionUp(getProgress(), getProgress());
                listener.getProgressOnFinally(getProgress(), getProgress());
            }
        });
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    public void setProgress(float progress) {
        // Rounds to a whole step. The library keeps a fractional progress for float ranges.
        setProgress(Math.round(progress));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }
}
