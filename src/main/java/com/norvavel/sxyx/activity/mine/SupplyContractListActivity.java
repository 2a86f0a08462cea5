/*
 * Tabbed list of supply contracts: init builds three SupplyContractFragment pages, created with
 * the values 3, 1 and 2, and shows them in a ViewPager linked to a TabLayout. The inner pager
 * adapter returns the pages from that list and takes their titles from three string resources in
 * the same order.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.fragment.SupplyContractFragment;
import com.norvavel.sxyx.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class SupplyContractListActivity extends BaseActivity implements View.OnClickListener{
    public static void start(Context context){
        context.startActivity(new Intent(context,SupplyContractListActivity.class));
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_purchase_order_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);

        ((TextView)$(R.id.tv_title)).setText(R.string.supply_contract);
        $(R.id.iv_back).setOnClickListener(this);
        TabLayout tabLayout = $(R.id.tablayout);
        // Page order must match the title order in SupplyOrderPagerAdapter: index 0 gets
        // all_contract, 1 need_confirm_contract and 2 completed_contract.
        List<BaseFragment> fragmentList = new ArrayList<>(3);
        fragmentList.add(SupplyContractFragment.newInstance(3));
        fragmentList.add(SupplyContractFragment.newInstance(1));
        fragmentList.add(SupplyContractFragment.newInstance(2));
        ViewPager viewPager = $(R.id.vp_purchase_order);
        viewPager.setAdapter(new SupplyOrderPagerAdapter(getSupportFragmentManager(),fragmentList));
        // A limit of 3 covers both other pages from any tab, so all three fragments stay alive
        // while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        // Tabs take their labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back){
            onBackPressed();
        }
    }
    private class SupplyOrderPagerAdapter extends FragmentPagerAdapter{
        private List<BaseFragment> mList;
        private String[] title ;
        SupplyOrderPagerAdapter(FragmentManager fm, List<BaseFragment> data) {
            super(fm);
            mList = data;
            // Fixed at three titles; getPageTitle indexes this array by position, so the fragment
            // list must hold no more than three pages.
            title = new String[3];
            title[0] =getResources().getString(R.string.all_contract);
            title[1] = getResources().getString(R.string.need_confirm_contract);
            title[2] = getResources().getString(R.string.completed_contract);

        }

        @Override
        public Fragment getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }
    }
}
