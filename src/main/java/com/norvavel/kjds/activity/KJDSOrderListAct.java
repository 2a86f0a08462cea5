/*
 * Hosts the user's order list as five tabs: all, awaiting payment, awaiting shipment, awaiting
 * receipt and finished. Each tab is a KJDSOrderListFrament of the matching type inside a
 * ViewPager. The starting tab comes from the "currentPositon" extra, and choosing a tab jumps
 * straight to its page without animation.
 */
package com.norvavel.kjds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.base.BaseFragment;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.PagerViewAdapter;
import com.norvavel.kjds.fragment.KJDSOrderListFrament;
import com.norvavel.kjds.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class KJDSOrderListAct extends BaseActivity implements View.OnClickListener {
    private TabLayout tablayout;
    private ViewPager vp_order;
    private String[] titles;//标题数组

    /**
     * currentPositon is a tab index from 0 to 4 in the titles order; 0 opens the all tab.
     */
    public static void start(Context context, int currentPositon) {
        Intent intent = new Intent(context, KJDSOrderListAct.class);
        intent.putExtra("currentPositon", currentPositon);
        context.startActivity(intent);
    }
    /**
     * First brings KJDSHomeAct to the front with CLEAR_TOP and NEW_TASK, which finishes any
     * activities stacked above it, then opens the order list on top, so pressing back on the list
     * returns to home.
     */
    public static void startFishOther(Context context, int currentPositon) {
        Intent intent1 = new Intent(context, KJDSHomeAct.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent1);

        Intent intent = new Intent(context, KJDSOrderListAct.class);
        intent.putExtra("currentPositon", currentPositon);
        context.startActivity(intent);

    }

    @Override
    protected int getLayout() {
        return R.layout.act_kjds_order_list;
    }

    @Override
    protected void init(Bundle bundle) {
        ((TextView) $(R.id.tv_title)).setText(R.string.kjds_order_my);
        tablayout = (TabLayout) $(R.id.tablayout);
        vp_order = (ViewPager) $(R.id.vp_order);
        $(R.id.iv_back).setOnClickListener(this);
        // Titles and fragments are filled in the same order, so index 1, for example, is awaiting
        // payment in both.
        titles = new String[5];
        final List<BaseFragment> list = new ArrayList<>();
        titles[0] = getString(R.string.kjds_order_all);
        titles[1] = getString(R.string.kjds_order_to_payment);
        titles[2] = getString(R.string.kjds_order_to_send);
        titles[3] = getString(R.string.kjds_order_wait_goods);
        titles[4] = getString(R.string.kjds_order_finish);
        list.add(KJDSOrderListFrament.newInstance(KJDSOrderListFrament.TYPE_ALL));
        list.add(KJDSOrderListFrament.newInstance(KJDSOrderListFrament.TYPE_TO_PAYMENT));
        list.add(KJDSOrderListFrament.newInstance(KJDSOrderListFrament.TYPE_TO_SEND));
        list.add(KJDSOrderListFrament.newInstance(KJDSOrderListFrament.TYPE_WAIT_GOODS));
        list.add(KJDSOrderListFrament.newInstance(KJDSOrderListFrament.TYPE_FINISH));
        vp_order.setAdapter(new PagerViewAdapter(titles, list, getSupportFragmentManager()));
        tablayout.setupWithViewPager(vp_order);
        // With five pages the limit is 4, so every tab's fragment stays alive while switching
        // tabs.
        vp_order.setOffscreenPageLimit(list.size()-1);
        // Removes the listener that setupWithViewPager added, so only the listener below reacts,
        // and it changes page without smooth scrolling.
        tablayout.clearOnTabSelectedListeners();
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    int position = tab.getPosition();
                    vp_order.setCurrentItem(position, false);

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
        // When the extra is absent, tab 0 is selected.
        tablayout.getTabAt(getIntent().getIntExtra("currentPositon", 0)).select();
    }

    @Override
    public void onClick(View v) {
        // A click that UIHelper reports as a fast repeat is ignored.
        if (UIHelper.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
