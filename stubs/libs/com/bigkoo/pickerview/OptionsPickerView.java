// Stand-in for com.bigkoo.pickerview (Android-PickerView): a picker dialog with up to three linked NumberPicker columns
// (each list item shown by its IPickerViewData text or toString); confirm passes the three indexes to the listener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView extends BasePickerView {
    private final Builder builder;
    private List<?> items1;
    private List<? extends List<?>> items2;
    private List<? extends List<? extends List<?>>> items3;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private OptionsPickerView(Builder b) {
        super(b, 3);
        builder = b;
        for (NumberPicker np : columns) {
            np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    refresh(columns[0].getValue(), columns[1].getValue(), columns[2].getValue());
                }
            });
        }
    }

    public void setPicker(List<?> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        columns[1].setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        columns[2].setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        refresh(builder.select[0], builder.select[1], builder.select[2]);
    }

    /** Fills each column from the lists picked in the columns before it. */
    private void refresh(int i1, int i2, int i3) {
        i1 = fill(0, items1, i1);
        List<?> l2 = items2 != null && i1 < items2.size() ? items2.get(i1) : null;
        i2 = fill(1, l2, i2);
        List<? extends List<?>> l3a = items3 != null && i1 < items3.size() ? items3.get(i1) : null;
        fill(2, l3a != null && i2 < l3a.size() ? l3a.get(i2) : null, i3);
    }

    private int fill(int column, List<?> items, int index) {
        int n = items == null || items.isEmpty() ? 1 : items.size();
        String[] texts = new String[n];
        for (int i = 0; i < n; i++) {
            Object item = items == null || items.isEmpty() ? "" : items.get(i);
            texts[i] = (item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : String.valueOf(item)) + builder.labels[column];
        }
        NumberPicker np = columns[column];
        setColumn(np, 0, n - 1, index);
        np.setDisplayedValues(texts);
        np.setWrapSelectorWheel(builder.cyclic[column]);
        return np.getValue();
    }

    @Override
    void returnData() {
        // The view argument is always null here, whereas the library passes the clicked confirm
        // view.
        builder.listener.onOptionsSelect(columns[0].getValue(), columns[1].getValue(), columns[2].getValue(), null);
    }

    public static class Builder extends PickerOptions<Builder> {
        private final OnOptionsSelectListener listener;
        private String[] labels = {"", "", ""};
        private boolean[] cyclic = {false, false, false};
        private int[] select = {0, 0, 0};

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        public Builder setSubCalSize(int size) {
            subCalSize = size;
            return this;
        }

        public Builder setContentTextSize(int size) {
            contentSize = size;
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            labels = new String[]{label1, label2, label3};
            return this;
        }

        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            cyclic = new boolean[]{cyclic1, cyclic2, cyclic3};
            return this;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            select = new int[]{option1, option2, option3};
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
