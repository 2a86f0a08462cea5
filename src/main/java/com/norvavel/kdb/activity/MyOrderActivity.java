/*
 * Hosts two order lists, merchant-created and customer-placed, as ViewPager pages linked to a
 * TabLayout. Tab taps switch pages without the scroll animation, and the back icon closes the
 * screen.
 */
package com.norvavel.kdb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norvavel.kdb.R;
import com.norvavel.kdb.fragment.CustomerOrderFragment;
import com.norvavel.kdb.fragment.MerchantFragment;
import com.norvavel.sxyx.adapter.MyPagerAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TabLayout tablayout;
    private ViewPager vp_recommend;
    private String[] titles;
    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * Activity.
     */
    public static void start(Context context){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, MyOrderActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_kdb_order;
    }

    private void initView() {
        tv_title = ((TextView) $(R.id.tv_title));
        tablayout = $(R.id.tablayout);
        vp_recommend = $(R.id.vp_recommend);
        tv_title.setText(getString(com.norvavel.sxyx.R.string.min_order));
        $(R.id.iv_back).setOnClickListener(this);
        // Titles pair with fragments by index in MyPagerAdapter, so index 0 is the merchant list
        // and index 1 is the customer list.
        titles = new String[2];
        titles[0] = "商家开单";
        titles[1] = "客户下单";
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(MerchantFragment.newInstance());
        fragments.add(CustomerOrderFragment.newInstance());
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), titles, fragments);
        // With two fragments the offscreen limit set below is 1, so both pages stay created while
        // either is shown.
        vp_recommend.setAdapter(adapter);
        //将TabLayout与ViewPager关联
        tablayout.setupWithViewPager(vp_recommend);
        //设置viewpager加载的值
        vp_recommend.setOffscreenPageLimit(fragments.size()-1);

        // Removes the tab listener that setupWithViewPager added, so tab taps go only through the
        // listener below. That listener jumps pages with smooth scroll off, while swipes still
        // move the selected tab.
        tablayout.clearOnTabSelectedListeners();
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    int position = tab.getPosition();
                    vp_recommend.setCurrentItem(position, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

        }
    }
}
