// Stand-in for com.bigkoo.pickerview (Android-PickerView): a bottom dialog with a cancel / title / confirm bar over a row
// of NumberPicker columns; confirm hands the choice to the subclass.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public abstract class BasePickerView {
    private final Dialog dialog;
    final NumberPicker[] columns;

    BasePickerView(PickerOptions<?> o, int count) {
        // Always a Dialog here, whereas the library by default lays the picker over the activity's
        // decor view and uses a dialog only when its dialog option is set.
        dialog = new Dialog(o.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(o.context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(o.context);
        bar.setBackgroundColor(o.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(bar, o.cancelText, o.cancelColor, o.subCalSize, 0);
        text(bar, o.titleText, o.titleColor, o.titleSize, 1).setGravity(Gravity.CENTER);
        TextView submit = text(bar, o.submitText, o.submitColor, o.subCalSize, 0);
        root.addView(bar);
        LinearLayout content = new LinearLayout(o.context);
        content.setBackgroundColor(o.bgColor);
        columns = new NumberPicker[count];
        for (int i = 0; i < count; i++) {
            columns[i] = new NumberPicker(o.context);
            columns[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // NumberPicker.setTextSize exists only from Android Q, so on older devices the content
            // text size has no effect here, while the library's wheels apply it on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) columns[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    o.contentSize, o.context.getResources().getDisplayMetrics()));
            content.addView(columns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(content);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(o.outSideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dialog.dismiss();
            }
        });
    }

    private static TextView text(LinearLayout bar, String s, int color, int sp, int weight) {
        TextView tv = new TextView(bar.getContext());
        tv.setText(s);
        tv.setTextColor(color);
        tv.setTextSize(sp);
        int pad = (int) (12 * bar.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        bar.addView(tv, new LinearLayout.LayoutParams(weight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return tv;
    }

    /** Sets a column's range and value, keeping the value inside the range. */
    static void setColumn(NumberPicker np, int min, int max, int value) {
        np.setDisplayedValues(null);
        np.setMinValue(min);
        np.setMaxValue(Math.max(min, max));
        np.setValue(Math.max(min, Math.min(value, max)));
    }

    abstract void returnData();

    public void show() {
        dialog.show();
    }
}
