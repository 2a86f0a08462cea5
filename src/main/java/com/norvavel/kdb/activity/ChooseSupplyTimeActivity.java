/*
 * Lets the user tick days of the week for supply and returns the choice. init builds seven
 * TimeBean rows from Monday to Sunday, ticks those named in the "weekdata" extra, and gives the
 * same list to TimeAdapter, so tapping a row changes the bean that getWeeks later reads. "完成"
 * returns the ticked day names under "time" with RESULT_OK, and back leaves through onBackPressed.
 */
package com.norvavel.kdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.kdb.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;

import java.util.ArrayList;
import java.util.List;

public class ChooseSupplyTimeActivity extends BaseActivity implements View.OnClickListener {
    private List<TimeBean> mlist;
    private TimeAdapter adapter;
    private int selectPos = 0;
    private String weeks, weekData;
    private TextView tv_title;
    private TextView tv_right;
    private RecyclerView rv_supply_time;
    @Override
    protected void init(Bundle savedInstanceState) {
        $(R.id.iv_back).setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_right = findViewById(R.id.tv_right);
        rv_supply_time = findViewById(com.norvavel.sxyx.R.id.rv_supply_time);

        tv_title.setText("供应时间");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("完成");
        tv_right.setOnClickListener(this);

        mlist = new ArrayList<>();
        mlist.add(new TimeBean("周一", false));
        mlist.add(new TimeBean("周二", false));
        mlist.add(new TimeBean("周三", false));
        mlist.add(new TimeBean("周四", false));
        mlist.add(new TimeBean("周五", false));
        mlist.add(new TimeBean("周六", false));
        mlist.add(new TimeBean("周日", false));

        adapter = new TimeAdapter();
        rv_supply_time.setLayoutManager(new LinearLayoutManager(this));
        rv_supply_time.setAdapter(adapter);


        // weekdata holds day names separated by spaces that must match a row label exactly. For
        // example, "周一 周三" ticks the first and third rows, and any other token ticks nothing.
        weekData = getIntent().getStringExtra("weekdata");
        if(weekData != null  && weekData.length() != 0){
            for(String week:weekData.split(" ")){
                for(TimeBean timeBean : mlist){
                    if(week.equals(timeBean.getTime())){
                        timeBean.setCheck(true);
                    }
                }
            }
        }
        adapter.setData(mlist);



    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            this.onBackPressed();
        } else if (id == R.id.tv_right) {
            Intent intent = new Intent();
            intent.putExtra("time", getWeeks());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Joins the ticked labels in list order, each followed by a space. Monday and Wednesday give
     * "周一 周三 ", and no ticks give "". Because split drops the trailing empty string, this result
     * can be passed back in as weekdata.
     */
    private String getWeeks() {
        //循环获取被选中的周几
        StringBuilder weeks = new StringBuilder();
        for (TimeBean timeBean : adapter.getMlist()) {
            if (timeBean.isCheck) {
                weeks.append(timeBean.getTime());
                weeks.append(" ");
            }
        }
        return weeks.toString();
    }

    @Override
    protected int getLayout() {
        return com.norvavel.sxyx.R.layout.choose_supplytime_activity;
    }

    /**
     * Keeps the list it is given rather than a copy, so a tick made in a row is seen by the
     * activity through getMlist.
     */
    private static class TimeAdapter extends RecyclerView.Adapter<VH> {
        private List<TimeBean> mlist;

        public void setData(List<TimeBean> mlist) {
            this.mlist = mlist;
            notifyDataSetChanged();

        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.norvavel.sxyx.R.layout.item_supplytime, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // bindData only ever sets the checkbox to ticked, so holders are kept out of
            // recycling; otherwise a reused row could carry another day's tick.
            holder.setIsRecyclable(false);
            try {
                holder.bindData(mlist.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public List<TimeBean> getMlist() {
            return mlist;
        }

        @Override
        public int getItemCount() {
            return mlist == null ? 0 : mlist.size();
        }

        class ViewHolder extends VH {
            private TextView name;
            private CheckBox checkBox;
            private LinearLayout ll_time;

            public ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(com.norvavel.sxyx.R.id.tv_supply_name);
                checkBox = itemView.findViewById(com.norvavel.sxt.R.id.cb_select);
                ll_time = itemView.findViewById(com.norvavel.sxyx.R.id.ll_time);
            }

            @Override
            public void bindData(Object object) {
                itemView.setTag(object);
                final TimeBean timeBean = (TimeBean) object;
                name.setText(timeBean.getTime());
                if (timeBean.isCheck()) {
                    checkBox.setChecked(true);
                }

                // A tap flips the bean and the checkbox together, so the box on screen and the
                // flag getWeeks reads stay the same.
                ll_time.setOnClickListener(v -> {
                    if (checkBox.isChecked()) {
                        timeBean.setCheck(false);
                        checkBox.setChecked(false);
                    } else {
                        timeBean.setCheck(true);
                        checkBox.setChecked(true);
                    }
                });
            }
        }
    }

    /**
     * One row: a day label and whether it is ticked.
     */
    private class TimeBean {
        private String time; // 时间
        private boolean isCheck; // 是否被选中

        private TimeBean(String time, boolean isCheck) {
            setTime(time);
            setCheck(isCheck);
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }
    }
}
