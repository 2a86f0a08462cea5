/*
 * Collects filter criteria (a start day, an end day and a set of suppliers) and returns them to
 * the calling activity as a result. Tapping either date row opens a picker that shows only year,
 * month and day. That picker's allowed range is narrowed by the other chosen date. Each pick is
 * stored both as the row's text and as a Date in the row's tag. The supplier row launches a list
 * screen for a result, and each returned supplier is appended to the in-page adapter unless its id
 * is already shown. Confirming checks both dates and packs them, with comma-joined supplier ids,
 * into the result intent.
 */
package com.norvavel.kdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.SupplierInfo;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The result carries the extras startTime, endTime and supplier_ids, and is set only when the
 * confirm button passes validation.
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the supplier screen; onActivityResult only handles results that come back
     * under this code.
     */
    public final int REQUEST_CODE_SUPPLIER = 0x06;
    private TextView tv_start;
    private TextView tv_end;
    private TextView tv_supplier;
    private SupplierAdapter adapter;

    /**
     * Uses startActivityForResult so the chosen filters come back to the caller's onActivityResult
     * under the given code.
     */
    public static void start(Activity context, int code) {
        context.startActivityForResult(new Intent(context, FilterActivity.class), code);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tv_start = $(R.id.tv_start);
        tv_end = $(R.id.tv_end);
        RecyclerView recyclerView = $(R.id.rv_supplier);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SupplierAdapter();
        recyclerView.setAdapter(adapter);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.layout_start).setOnClickListener(this);
        $(R.id.layout_end).setOnClickListener(this);
        $(R.id.layout_supplier).setOnClickListener(this);
        $(R.id.tv_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_start:
                // Start picker: the earliest day is fixed below, the latest is the chosen end day
                // or today if none, and the wheel opens on the current start or today.
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                Calendar selectedDate = Calendar.getInstance();
                // Calendar months are zero-based, so 0 is January; only year, month and day are
                // set, so the time of day stays at now.
                startDate.set(2018, 0, 1);
                // The tag holds the Date from an earlier pick; null means this row has never been
                // chosen.
                Date from = (Date) tv_start.getTag();
                if (from != null) {
                    selectedDate.setTime(from);
                }
                Date to = (Date) tv_end.getTag();
                if (to != null) {
                    endDate.setTime(to);
                }
                chooseData("选择起始时间", startDate, endDate, selectedDate, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The Date goes in the tag so the end picker can use it as its lower
                        // bound, and the formatted text is what confirm validates and sends.
                        tv_start.setTag(date);
                        tv_start.setText(format.format(date));
                    }
                });
                break;
            case R.id.layout_end:
                // End picker mirrors the start one: its range runs from the chosen start day, or
                // the fixed earliest day, up to today.
                startDate = Calendar.getInstance();
                endDate = Calendar.getInstance();
                selectedDate = Calendar.getInstance();
                startDate.set(2018, 0, 1);
                from = (Date) tv_start.getTag();
                if (from != null) {
                    startDate.setTime(from);
                }
                to = (Date) tv_end.getTag();
                if (to != null) {
                    selectedDate.setTime(to);
                }
                chooseData("选择终止时间", startDate, endDate, selectedDate, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        tv_end.setTag(date);
                        tv_end.setText(format.format(date));
                    }
                });
                break;
            case R.id.layout_supplier:
                // The picked supplier comes back through onActivityResult, not here.
                SupplierListActivity.start(this, REQUEST_CODE_SUPPLIER);
                break;
            case R.id.tv_ok:
                // Both date texts must be set; each failure shows a toast and keeps the screen
                // open.
                if (isEmpty(tv_start.getText())) {
                    ToastUtil.getInstance().show("请选择起始时间");
                    return;
                }
                if (isEmpty(tv_end.getText())) {
                    ToastUtil.getInstance().show("请选择终止时间");
                    return;
                }
                // Supplier ids are joined with commas in list order, e.g. suppliers with ids 12
                // and 40 give "12,40".
                StringBuilder data = null;
                if (adapter.list != null) {
                    data = new StringBuilder();
                    for (int i = 0; i < adapter.list.size(); i++) {
                        if (i > 0) {
                            data.append(',');
                        }
                        data.append(adapter.list.get(i).id);
                    }
                }
                // Dates leave as the displayed text in the pattern of format, not as Date objects.
                Intent intent = new Intent();
                intent.putExtra("startTime", tv_start.getText().toString());
                intent.putExtra("endTime", tv_end.getText().toString());
                intent.putExtra("supplier_ids", data != null ? data.toString() : null);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Used by both pickers to write the row text, so the sent dates share this one pattern.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Builds a new picker on each call; the three true flags keep only the year, month and day
     * wheels, and the listener is where the caller stores the picked Date.
     */
    private void chooseData(String title, Calendar startDate, Calendar endDate, Calendar selectedDate, TimePickerView.OnTimeSelectListener listener) {
        TimePickerView pvTime = new TimePickerView.Builder(this, listener)
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelText(getString(R.string.cancle))//取消按钮文字
                .setSubmitText(getString(R.string.ok))//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText(title)//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setTitleColor(0xFF1A1A1A)//标题文字颜色
                .setSubmitColor(0xFF1A1A1A)//确定按钮文字颜色
                .setCancelColor(0xFF1A1A1A)//取消按钮文字颜色
                .setTitleBgColor(0xFFF0F0F0)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setDate(selectedDate)// 默认选中时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        pvTime.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SUPPLIER) {
                SupplierInfo supplierInfo = data.getParcelableExtra("supplierInfo");
                adapter.addData(supplierInfo);
            }
        }
    }

    /**
     * Holds the suppliers picked so far; confirm reads this same list to build supplier_ids.
     */
    private class SupplierAdapter extends RecyclerView.Adapter<VH> {

        private List<SupplierInfo> list = new ArrayList<>();

        /**
         * A linear scan by id keeps the list free of duplicates; a new supplier is appended and
         * only its row is announced, e.g. with 2 rows it is inserted at index 2.
         */
        private void addData(SupplierInfo supplierInfo) {
            for (SupplierInfo info : list) {
                if (supplierInfo.id.equals(info.id)) {
                    return;
                }
            }
            int size = list.size();
            list.add(supplierInfo);
            notifyItemInserted(size);
        }

        @Override
        public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SupplierAdapter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kdb_item_supplier_name, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(VH viewHolder, int i) {
            viewHolder.bindData(list.get(i));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH implements View.OnClickListener {

            private TextView tv_supplier_name;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_supplier_name = $(R.id.tv_supplier_name);
                $(R.id.iv_delete).setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // NO_POSITION is returned while the holder is being removed or before layout
                // settles, so a quick second tap cannot remove the wrong row.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Removing by adapter position keeps the list and the shown rows aligned, and the
                // removed id drops out of supplier_ids.
                SupplierAdapter.this.list.remove(position);
                SupplierAdapter.this.notifyItemRemoved(position);
            }

            @Override
            public void bindData(Object object) {
                SupplierInfo supplierInfo = (SupplierInfo) object;
                tv_supplier_name.setText(supplierInfo.name);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_filter;
    }
}
