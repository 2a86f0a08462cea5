/*
 * Hosts three contract list pages in a swipeable ViewPager linked to a TabLayout, with a back
 * arrow that acts like the system back key. init builds the fragments in a fixed order and hands
 * them to an inner FragmentPagerAdapter, which matches titles to pages purely by index.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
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
import com.norvavel.sxyx.fragment.PurchaseContractFragment;
import com.norvavel.sxyx.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class PurchaseContractListActivity extends BaseActivity implements View.OnClickListener{
    public static void start(Context context){
        Intent intent = new Intent(context,PurchaseContractListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this,0);

        ((TextView)$(R.id.tv_title)).setText(R.string.sales_contract);
        $(R.id.iv_back).setOnClickListener(this);

        TabLayout tabLayout = $(R.id.tablayout);
        // Page order matters: index 0 gets argument 3, index 1 gets 1 and index 2 gets 2, and the
        // adapter pairs them by position with the all, going and complete titles.
        List<BaseFragment> list = new ArrayList<>(3);
        list.add(PurchaseContractFragment.newInstance(3));
        list.add(PurchaseContractFragment.newInstance(1));
        list.add(PurchaseContractFragment.newInstance(2));
        ViewPager vp = $(R.id.vp_purchase_order);
        vp.setAdapter(new PurchaseOrderPagerAdapter(getSupportFragmentManager(), list));
        // With only three pages, a limit of 3 keeps every fragment alive once it is created, so
        // swiping between tabs does not rebuild them.
        vp.setOffscreenPageLimit(3);
        // Tab labels are read from the adapter set just above, through its count and getPageTitle.
        tabLayout.setupWithViewPager(vp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_purchase_order_list;
    }

    private class PurchaseOrderPagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> mList;

        private String[] title;

        PurchaseOrderPagerAdapter(FragmentManager fm, List<BaseFragment> list) {
            super(fm);
            this.mList = list;
            // The title array is fixed at three entries, so a list longer than three would make
            // getPageTitle throw for positions past 2.
            title = new String[3];
            title[0] = getResources().getString(R.string.all_contract);
            title[1] = getResources().getString(R.string.going_contract);
            title[2] = getResources().getString(R.string.complete_contract);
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
