// Stand-in for Android-PickerView's TimePickerView (not served in this package): a dialog with a DatePicker in the given range; confirm hands the chosen date to the listener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    /** Which fields the picker offers; the callers use year, month and day. */
    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /** Told every time the date on the wheels changes, before any confirm. */
    public interface OnTimeSelectChangeListener {
        void onTimeSelectChanged(Date date, View v);
    }

    private final Builder mBuilder;
    private DatePicker mDatePicker;
    private AlertDialog mDialog;

    private TimePickerView(Builder builder) {
        mBuilder = builder;
    }

    /** The dialog is made once, so a picker shown again opens at the last choice. */
    public void show() {
        if (mDialog == null) {
            Context context = mBuilder.context;
            mDatePicker = new DatePicker(context);
            mDatePicker.setCalendarViewShown(false);
            if (mBuilder.startDate != null) {
                mDatePicker.setMinDate(mBuilder.startDate.getTimeInMillis());
            }
            if (mBuilder.endDate != null) {
                mDatePicker.setMaxDate(mBuilder.endDate.getTimeInMillis());
            }
            Calendar initial = mBuilder.date != null ? mBuilder.date : Calendar.getInstance();
            mDatePicker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            if (mBuilder.changeListener != null) {
                                mBuilder.changeListener.onTimeSelectChanged(pickedDate(), view);
                            }
                        }
                    });

            TextView title = new TextView(context);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            title.setPadding(pad, pad, pad, pad);
            title.setGravity(Gravity.CENTER);
            title.setText(mBuilder.titleText);
            title.setTextColor(mBuilder.titleColor);
            title.setBackgroundColor(mBuilder.titleBgColor);

            mDialog = new AlertDialog.Builder(context)
                    .setCustomTitle(title)
                    .setView(mDatePicker)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBuilder.selectListener.onTimeSelect(pickedDate(), mDatePicker);
                        }
                    })
                    .create();
        }
        mDialog.show();
    }

    private Date pickedDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        return c.getTime();
    }

    public static class Builder {

        private final Context context;
        private final OnTimeSelectListener selectListener;
        private final OnTimeSelectChangeListener changeListener;
        private String titleText = "";
        private int titleColor = 0xFF000000;
        private int titleBgColor = 0xFFF5F5F5;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, OnTimeSelectListener selectListener, OnTimeSelectChangeListener changeListener) {
            this.context = context;
            this.selectListener = selectListener;
            this.changeListener = changeListener;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        /** Only year, month and day exist here, which is what YEAR_MONTH_DAY asks for. */
        public Builder setType(Type type) {
            return this;
        }

        /** DatePicker labels its own fields. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        /** DatePicker has no public divider colour. */
        public Builder setDividerColor(int color) {
            return this;
        }

        /** DatePicker sizes its own text. */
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
