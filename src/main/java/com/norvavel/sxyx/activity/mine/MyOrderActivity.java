/*
 * Builds a four-tab order screen in which a ViewPager of fragments is bound to a TabLayout through
 * MyPagerAdapter. The tab titles and fragments are built side by side in init, so title i labels
 * fragment i. The static starters either open the screen on its own or first bring a home activity
 * forward with CLEAR_TOP, so that going back from the orders lands on that home screen. Selecting
 * a tab jumps straight to its page without a scroll animation.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norvavel.kdb.activity.yxsc.SCHomeAct;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.MainActivity;
import com.norvavel.sxyx.adapter.MyPagerAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.fragment.MyOrderCustomerFragment;
import com.norvavel.sxyx.fragment.MyOrderSupplyFragment;
import com.norvavel.sxyx.fragment.ScOrderListFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager vp_recommend;
    private TextView tv_title;
    private TabLayout tablayout;
    private String[] titles;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called from a Context that is not an Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyOrderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts SCHomeAct with CLEAR_TOP first, which removes anything above an existing SCHomeAct in
     * the task, and then stacks this screen on top, so back returns to SCHomeAct.
     */
    public static void startFinishOther(Context context) {
        Intent intent = new Intent(context, SCHomeAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        Intent orderIntent = new Intent(context, MyOrderActivity.class);
        orderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(orderIntent);
    }

    /**
     * Same two-step launch with MainActivity as the base, but without NEW_TASK, so the context
     * passed in should be an Activity.
     */
    public static void startFinishHomeOther(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        context.startActivity(new Intent(context, MyOrderActivity.class));
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tablayout = (TabLayout) $(R.id.tablayout);
        vp_recommend = (ViewPager) $(R.id.vp_recommend);
        tv_title = (TextView) $(R.id.tv_title);
        tv_title.setText(getString(R.string.min_order));
        $(R.id.iv_back).setOnClickListener(this);
        // Titles and fragments are filled in the same index order and passed to the adapter
        // together; when adding a tab, grow the array and keep both lists the same length and
        // order.
        titles = new String[4];
        Resources res = getResources();
        List<BaseFragment> fragments = new ArrayList<>();
        titles[0] = "餐单";
        titles[1] = res.getString(R.string.order_logistics);
        titles[2] = res.getString(R.string.order_purchase);
        titles[3] = res.getString(R.string.supply_purchase);
        fragments.add(ScOrderListFragment.newInstance());
        fragments.add(MyOrderCustomerFragment.newInstance(MyOrderCustomerFragment.TYPE_LOGISTICS));
        fragments.add(MyOrderCustomerFragment.newInstance(MyOrderCustomerFragment.TYPE_CUSTOMER));
        fragments.add(MyOrderSupplyFragment.newInstance());
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), titles, fragments);
        vp_recommend.setAdapter(adapter);
        tablayout.setupWithViewPager(vp_recommend);
        // With 4 fragments the limit is 3, which keeps every page alive on both sides of the
        // current one, so switching tabs does not rebuild fragments.
        vp_recommend.setOffscreenPageLimit(fragments.size() - 1);
        // Removes the listener that setupWithViewPager added, which scrolls smoothly, and replaces
        // it with one that jumps; swiping still updates the tabs through the pager's own listener.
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

    @Override
    protected int getLayout() {
        return R.layout.acativity_myorder;
    }
}
