// Stand-in for com.bigkoo.pickerview.OptionsPickerView (Android-PickerView, not served here): a
// dialog listing the first list's items with the selected one checked; OK hands its index to
// onOptionsSelect (the other two levels are always 0).
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

public class OptionsPickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int submitColor, cancelColor, selected;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        /** The dialog keeps the system's list text size. */
        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setSelectOptions(int option1) {
            selected = option1;
            return this;
        }

        /** A list dialog does not wrap around. */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private List<?> items;
    private int selected;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        this.selected = builder.selected;
    }

    /**
     * Only the first list is kept and the second and third are ignored, unlike Android-PickerView,
     * whose setNPicker shows one wheel for each list it is given.
     */
    public void setNPicker(List<?> options1, List<?> options2, List<?> options3) {
        items = options1;
    }

    public void setSelectOptions(int option1) {
        selected = option1;
    }

    public void show() {
        CharSequence[] labels = new CharSequence[items == null ? 0 : items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        final int[] choice = {selected};
        final AlertDialog dialog = new AlertDialog.Builder(builder.context)
                .setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        choice[0] = which;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, builder.context.getText(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (choice[0] < 0) return;
                        selected = choice[0];
                        builder.listener.onOptionsSelect(selected, 0, 0, dialog.getListView());
                    }
                });
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.submitColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.cancelColor);
    }
}
