/*
 * Hosts two tabs of review order lists, not yet reviewed and already reviewed. Each tab is a
 * KJDSEvaluteOrderListFragment created with its own type constant. Titles and fragments are paired
 * by index inside PagerViewAdapter. The TabLayout is bound to the ViewPager, and its tab listener
 * is replaced so tapping a tab jumps straight to the page. The first tab is selected at start.
 */
package com.norvavel.kjds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.base.BaseFragment;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.PagerViewAdapter;
import com.norvavel.kjds.fragment.KJDSEvaluteOrderListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *   功能描述：待评价列表
 */
public class KJDSEvaluateActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back;
    private ViewPager vp_order;
    private TabLayout tablayout;
    private TextView tv_title;
    private String[] titles;
    public static void start(Context context){
        context.startActivity(new Intent(context,KJDSEvaluateActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_evaluation;
    }

    @Override
    protected void init(Bundle bundle) {
        $(R.id.iv_back).setOnClickListener(this);
        tv_title = $(R.id.tv_title);
        tablayout = $(R.id.tablayout);
        vp_order = $(R.id.vp_order);

        //设置title
        tv_title.setText(getResources().getString(R.string.evaluation));

        List<BaseFragment> list=new ArrayList<>();
        // titles and list must keep the same length and order, because index 0 of each names and
        // holds the same page.
        titles=new String[2];

        titles[0] = "未评价";
        titles[1] = "已评价";
        list.add(KJDSEvaluteOrderListFragment.newInstance(KJDSEvaluteOrderListFragment.TYPE_NOT_EVALUTEED));
        list.add(KJDSEvaluteOrderListFragment.newInstance(KJDSEvaluteOrderListFragment.TYPE_REVIEWED));

        vp_order.setAdapter(new PagerViewAdapter(titles,list,getSupportFragmentManager()));
        tablayout.setupWithViewPager(vp_order);
        // With two pages this limit is 1, so the other fragment stays alive while one is shown.
        vp_order.setOffscreenPageLimit(list.size()-1);

        // Removes the listeners attached by setupWithViewPager, then adds one that switches pages
        // with smoothScroll false, so tab taps jump without the slide animation.
        tablayout.clearOnTabSelectedListeners();
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab){
                try {
                    int position = tab.getPosition();
                    vp_order.setCurrentItem(position, false);
                }catch (Exception e){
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
        // Selects the first tab explicitly so the not-yet-reviewed list is the one shown first.
        tablayout.getTabAt(0).select();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back){
            onBackPressed();
        }
    }
}
