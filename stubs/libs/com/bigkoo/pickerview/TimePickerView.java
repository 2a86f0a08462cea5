// Stand-in for com.bigkoo.pickerview (Android-PickerView): a date/time picker dialog with one NumberPicker column per
// field chosen by setType, kept inside the range; confirm passes the picked Date to the listener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Builder builder;
    private final Calendar start, end, current;

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private TimePickerView(Builder b) {
        super(b, FIELDS.length);
        builder = b;
        start = Calendar.getInstance();
        start.set(1900, 0, 1, 0, 0, 0);
        if (b.startDate != null) start.setTimeInMillis(b.startDate.getTimeInMillis());
        end = Calendar.getInstance();
        end.set(2100, 11, 31, 23, 59, 59);
        if (b.endDate != null) end.setTimeInMillis(b.endDate.getTimeInMillis());
        current = Calendar.getInstance();
        if (b.date != null) current.setTimeInMillis(b.date.getTimeInMillis());
        for (int i = 0; i < FIELDS.length; i++) {
            final int index = i;
            columns[i].setVisibility(b.type[i] ? View.VISIBLE : View.GONE);
            columns[i].setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (index == 1 ? value + 1 : value) + builder.labels[index];
                }
            });
            columns[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    current.clear();
                    current.set(columns[0].getValue(), columns[1].getValue(), 1, columns[3].getValue(),
                            columns[4].getValue(), columns[5].getValue());
                    current.set(Calendar.DAY_OF_MONTH, Math.min(columns[2].getValue(),
                            current.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    refresh();
                }
            });
        }
        refresh();
    }

    /** Clamps the date into the range and gives every column the range left by the fields before it. */
    private void refresh() {
        if (current.before(start)) current.setTimeInMillis(start.getTimeInMillis());
        if (current.after(end)) current.setTimeInMillis(end.getTimeInMillis());
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int f = FIELDS[i];
            int value = current.get(f);
            setColumn(columns[i], atStart ? start.get(f) : current.getActualMinimum(f),
                    atEnd ? end.get(f) : current.getActualMaximum(f), value);
            atStart &= value == start.get(f);
            atEnd &= value == end.get(f);
        }
    }

    @Override
    void returnData() {
        current.set(Calendar.MILLISECOND, 0);
        // The view argument is always null here, whereas the library passes the clicked confirm
        // view.
        builder.listener.onTimeSelect(current.getTime(), null);
    }

    public static class Builder extends PickerOptions<Builder> {
        private final OnTimeSelectListener listener;
        /**
         * All six fields show by default here, whereas the library's default type shows only year,
         * month and day.
         */
        private boolean[] type = {true, true, true, true, true, true};
        private Calendar date, startDate, endDate;
        private String[] labels = {"", "", "", "", "", ""};

        public Builder(Context context, OnTimeSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setContentSize(int size) {
            contentSize = size;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
