// Stand-in for Android-PickerView's OptionsPickerView (not served in this package): a dialog with a wheel of the given options; confirm hands the chosen index to the listener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.List;

/**
 * The wheel is a NumberPicker in its own look: the colour, size, divider and title setters are
 * accepted and change nothing.
 */
public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder mBuilder;
    private List<?> mOptions;
    private AlertDialog mDialog;

    private OptionsPickerView(Builder builder) {
        mBuilder = builder;
    }

    public void setPicker(List<?> options) {
        mOptions = options;
    }

    /** The dialog is made once, so a picker shown again opens at the last choice. */
    public void show() {
        if (mDialog == null) {
            final NumberPicker picker = new NumberPicker(mBuilder.context);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            String[] labels = new String[mOptions.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = String.valueOf(mOptions.get(i));
            }
            picker.setMinValue(0);
            picker.setMaxValue(labels.length - 1);
            picker.setDisplayedValues(labels);
            picker.setWrapSelectorWheel(false);
            mDialog = new AlertDialog.Builder(mBuilder.context)
                    .setView(picker)
                    .setNegativeButton(mBuilder.cancelText, null)
                    .setPositiveButton(mBuilder.submitText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBuilder.listener.onOptionsSelect(picker.getValue(), 0, 0, picker);
                        }
                    })
                    .create();
        }
        mDialog.show();
    }

    public static class Builder {

        private final Context context;
        private final OnOptionsSelectListener listener;
        private String cancelText;
        private String submitText;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setCancelColor(int color) {
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setSubmitColor(int color) {
            return this;
        }

        public Builder setContentTextSize(int sp) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder setTextColorOut(int color) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setTitleSize(int sp) {
            return this;
        }

        /** Every caller turns cycling off, and the one wheel here never cycles. */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
