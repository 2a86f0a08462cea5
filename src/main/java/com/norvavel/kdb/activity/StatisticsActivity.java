/*
 * Screen with a title, a back button and three tabs, each tab a fragment shown by a ViewPager that
 * the TabLayout follows.
 */
package com.norvavel.kdb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norvavel.kdb.R;
import com.norvavel.kdb.fragment.SaleGoodsFragment;
import com.norvavel.kdb.fragment.SaleMoneyFragment;
import com.norvavel.kdb.fragment.TurnoverFragment;
import com.norvavel.sxyx.adapter.MyPagerAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's monthly sales statistics: sales, products and customers, one tab each.
 */
public class StatisticsActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, StatisticsActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_kdb_order;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText("统计");
        $(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        TabLayout tablayout = $(R.id.tablayout);
        ViewPager vp_recommend = $(R.id.vp_recommend);
        // Titles pair with fragments by index, so both lists must stay in the same order and the
        // same length.
        String[] titles = {"销售额", "产品", "客户"};
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(SaleMoneyFragment.newInstance());
        fragments.add(SaleGoodsFragment.newInstance());
        fragments.add(TurnoverFragment.newInstance());
        vp_recommend.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), titles, fragments));
        // A limit of size minus one keeps every page alive once it is created: with three
        // fragments the limit is 2, so switching tabs never destroys one.
        vp_recommend.setOffscreenPageLimit(fragments.size() - 1);
        // Called after setAdapter so that the tabs are built from the adapter already in place.
        tablayout.setupWithViewPager(vp_recommend);
    }
}
