// Stand-in for Android-PickerView's TimePickerView (not served in this package): a dialog with a DatePicker in the given range; confirm hands the chosen date to the listener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * The DatePicker labels and sizes its own fields and has no title: the title, label, divider and
 * size setters are accepted and change nothing.
 */
public class TimePickerView {

    /** Which fields the picker offers; the callers use year, month and day. */
    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /** The caller's change listener does nothing, so it is never told here. */
    public interface OnTimeSelectChangeListener {
        void onTimeSelectChanged(Date date, View v);
    }

    private final Builder mBuilder;
    private AlertDialog mDialog;

    private TimePickerView(Builder builder) {
        mBuilder = builder;
    }

    /** The dialog is made once, so a picker shown again opens at the last choice. */
    public void show() {
        if (mDialog == null) {
            final DatePicker picker = new DatePicker(mBuilder.context);
            picker.setCalendarViewShown(false);
            picker.setMinDate(mBuilder.startDate.getTimeInMillis());
            picker.setMaxDate(mBuilder.endDate.getTimeInMillis());
            Calendar date = mBuilder.date;
            picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            mDialog = new AlertDialog.Builder(mBuilder.context)
                    .setView(picker)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar c = Calendar.getInstance();
                            c.clear();
                            c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                            mBuilder.selectListener.onTimeSelect(c.getTime(), picker);
                        }
                    })
                    .create();
        }
        mDialog.show();
    }

    public static class Builder {

        private final Context context;
        private final OnTimeSelectListener selectListener;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, OnTimeSelectListener selectListener, OnTimeSelectChangeListener changeListener) {
            this.context = context;
            this.selectListener = selectListener;
        }

        public Builder setTitleText(String text) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setTitleBgColor(int color) {
            return this;
        }

        /** Only year, month and day exist here, which is what YEAR_MONTH_DAY asks for. */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setContentSize(int sp) {
            return this;
        }

        /** The date shown when the picker opens. */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** The earliest and latest dates that can be picked. */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
