/*
 * Shows live exchange-rate data in two lists filled from the same endpoint: a three-column grid
 * loaded by a request with type "0" and a vertical list loaded by a request with type "1". Both
 * requests start from init, and each response goes to its adapter according to the type it was
 * sent with. The bottom list's data is also kept in dataBeansSort, which the sort header reorders
 * in place. The header cycles through three states held in type, and the two arrow images show
 * which order is active.
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.DisplayUtil;
import com.norvavel.kjds.utils.UIHelper;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.ExchangeRateTopAdapter;
import com.norvavel.sxyx.adapter.RealTimeExchangeRateAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.ExchangeTopBean;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealTimeExchangeRateActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ExchangeRateTopAdapter rateadapter;
    private RealTimeExchangeRateAdapter adapter;
    private RelativeLayout ll_sort;
    /**
     * Starts empty, so a sort tap before the bottom response arrives sorts nothing. After the
     * response it holds the same list object that was passed to the bottom adapter.
     */
    private List<ExchangeTopBean.DataBean> dataBeansSort = new ArrayList<ExchangeTopBean.DataBean>();
    private ImageView iv_search_top;
    private ImageView iv_search_bottom;


    public static void start(Context context) {
        context.startActivity(new Intent(context, RealTimeExchangeRateActivity.class));
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        recyclerView = $(R.id.rv_top_module);
        ll_sort = $(R.id.ll_sort);

        iv_search_top = $(R.id.iv_search_top);
        iv_search_bottom = $(R.id.iv_search_bottom);

        ((TextView) $(R.id.tv_title)).setText(getString(R.string.realtime_exchangerate));
        ll_sort.setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        initTopAdapter();
        initBottomAdapter();

    }

    private void initTopAdapter() {
        rateadapter = new ExchangeRateTopAdapter();
        // Three columns, and MarginDecoration gives each cell a 10dp margin on every side.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new MarginDecoration(this));
        recyclerView.setAdapter(rateadapter);
        getModuleData("0");
    }


    private void initBottomAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = $(R.id.rv_exchangerate);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RealTimeExchangeRateAdapter();
        recyclerView.setAdapter(adapter);
        getModuleData("1");
    }


    /**
     * type selects the data set: "0" fills the top grid and any other value fills the bottom list.
     * Responses whose code is not 200 are ignored, and the error and failure callbacks leave the
     * current data as it was.
     */
    private void getModuleData(final String type) {
        HttpManager.post().url(WebAPI.REALTIMEEXCHANGERATE)
                .addParams("type", type)
                .execute(new HttpManager.ResponseCallback<ExchangeTopBean>() {
                    @Override
                    public void onSuccess(ExchangeTopBean exchangeTopBean) {
                        if (exchangeTopBean != null && exchangeTopBean.getCode() == 200) {
                            if (type.equals("0")) {
                                rateadapter.setData(exchangeTopBean.getData());
                            } else if (adapter != null) {
                                adapter.setData(exchangeTopBean.getData());
                                dataBeansSort = exchangeTopBean.getData();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onFail() {

                    }
                });
    }

    private final int type_nomal = 0;
    private final int type_up = 1;
    private final int type_down = 2;

    /**
     * Starts at type_down, so the first tap on the sort header sorts descending. Taps cycle from
     * type_down to type_up (descending sort), then to type_nomal (ascending sort), then back to
     * type_down (reloads the server's order).
     */
    private int type = type_down;
    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps, so a double tap does not advance the sort cycle twice.
        if (UIHelper.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_sort:
                if (type == type_nomal) {
                    type = type_down;
                    iv_search_top.setBackground(getResources().getDrawable(R.mipmap.price_up));
                    iv_search_bottom.setBackground(getResources().getDrawable(R.mipmap.price_down));
                    // Refetches instead of re-sorting because the in-place sorts have overwritten
                    // the server's order. The response replaces dataBeansSort.
                    getModuleData("1");
                } else if (type == type_down) {
                    type = type_up;
                    //下降箭头高亮，按降序排列
                    iv_search_top.setBackground(getResources().getDrawable(R.mipmap.price_up));
                    iv_search_bottom.setBackground(getResources().getDrawable(R.mipmap.price_down_pre));
                    sortDown();
                } else if (type == type_up) {
                    type = type_nomal;
                    //上升箭头高亮，按升序排列
                    iv_search_top.setBackground(getResources().getDrawable(R.mipmap.price_up_pre));
                    iv_search_bottom.setBackground(getResources().getDrawable(R.mipmap.price_down));
                    sortUp();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    private void sortDown() {
        // Compares the second item's rate with the first's, which puts the largest first: rates
        // 1.5, -0.2, 3 become 3, 1.5, -0.2. Collections.sort is stable, so items with equal rates
        // keep their relative order.
        Collections.sort(dataBeansSort, (m1, m2) -> {
            Float   num1  = new Float(m2.getChange_rate());
            Float   num2 = new Float(m1.getChange_rate());
            return num1.compareTo(num2);
        });

        adapter.setData(dataBeansSort);
    }

    private void sortUp() {
        // Natural order, smallest first: rates 1.5, -0.2, 3 become -0.2, 1.5, 3.
        Collections.sort(dataBeansSort, (m1, m2) -> {
            Float   num1  = new Float(m1.getChange_rate());
            Float   num2 = new Float(m2.getChange_rate());
            return num1.compareTo(num2);
        });

        adapter.setData(dataBeansSort);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_realtimeexchangerate;
    }

    class MarginDecoration extends RecyclerView.ItemDecoration {
        private int margin;

        private MarginDecoration(Context context) {
            margin = DisplayUtil.dp2px(context, 10);
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets the same margin on all four sides, so neighbouring cells end up 20dp
            // apart while the outer edges get 10dp.
            outRect.set(margin, margin, margin, margin);
        }
    }
}
