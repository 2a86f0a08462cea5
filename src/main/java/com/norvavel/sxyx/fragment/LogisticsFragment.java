/*
 * Shows the logistics records of one state as a stack of swipeable cards. It requests up to 1000
 * records for that state with the current user's token, keeps the response in data, and copies it
 * into list, which the adapter displays. The same list object is handed to
 * CardLayoutManager.CardCallback, which an ItemTouchHelper drives on swipes. The btn_go button
 * refills list from data so that every card comes back; an empty-state layout appears when the
 * response has no records.
 */
package com.norvavel.sxyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.LogisticsResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.widget.CardLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class LogisticsFragment extends BaseFragment {
    /**
     * Record state sent with the request, read from the arguments in onViewCreated.
     */
    private String state;
    private View layout_empty;
    private LogisticsAdapter adapter;
    /**
     * The list is shared by reference with the card callback, so it is only ever cleared and
     * refilled, never replaced; a new object would leave the callback working on a list the
     * adapter no longer shows.
     */
    private List list = new ArrayList();
    /**
     * Last fetched records, null before the first successful response; the displayed list is
     * rebuilt from it.
     */
    private List data;

    public LogisticsFragment() {
    }

    public static LogisticsFragment newInstance(String state) {
        Bundle args = new Bundle();
        args.putString("state", state);
        LogisticsFragment fragment = new LogisticsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        state = getArguments().getString("state");
        layout_empty = $(R.id.layout_empty);
        RecyclerView rv_logistics = $(R.id.rv_logistics);
        // Keeps up to six off-screen card views ready for rebinding.
        rv_logistics.setItemViewCacheSize(6);
        rv_logistics.setLayoutManager(new CardLayoutManager());
        adapter = new LogisticsAdapter();
        rv_logistics.setAdapter(adapter);
        CardLayoutManager.CardCallback callback = new CardLayoutManager.CardCallback(rv_logistics, adapter, list);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rv_logistics);
        // restore all swiped-away cards from the last loaded data
        $(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    // Copying into the existing list keeps the reference held by the callback
                    // valid.
                    list.clear();
                    list.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        getData();
    }

    private void getData() {
        // A page size of 1000 asks for all records in one request.
        HttpManager.post().url(WebAPI.GETLOGISTICLIST)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .addParams("state", state)
                .addParams("pageSize", "1000")
                .addParams("bnote_del", "all")
                .execute(new HttpManager.ResponseCallback<LogisticsResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(LogisticsResponse logisticsResponse) {
                        data = logisticsResponse.data.data;
                        // When the response is empty only the empty view changes and list is not
                        // touched; otherwise the empty view is hidden and list is refilled.
                        if (data == null || data.size() == 0) {
                            layout_empty.setVisibility(View.VISIBLE);
                        } else {
                            layout_empty.setVisibility(View.GONE);
                            list.clear();
                            list.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private class LogisticsAdapter extends RecyclerView.Adapter<VH> {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logistics, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                // A binding failure is logged and the card keeps whatever it showed before.
                Object o = list.get(position);
                holder.bindData(o);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Binds one LogisticsInfo record to its text views; a null item leaves the views as they
         * are.
         */
        private class ViewHolder extends VH {
            TextView tv_from = $(R.id.tv_from);
            TextView tv_to = $(R.id.tv_to);
            TextView tv_lading_bill = $(R.id.tv_lading_bill);
            TextView tv_wrap_date = $(R.id.tv_wrap_date);
            TextView tv_start_date = $(R.id.tv_start_date);
            TextView tv_end_date = $(R.id.tv_end_date);
            TextView tv_box_number = $(R.id.tv_box_number);
            TextView tv_ship_company = $(R.id.tv_ship_company);
            TextView tv_container_type = $(R.id.tv_container_type);
            TextView tv_container_count = $(R.id.tv_container_count);
            TextView tv_business_nature = $(R.id.tv_business_nature);
            TextView tv_customer_service = $(R.id.tv_customer_service);
            TextView tv_phone = $(R.id.tv_phone);

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object data) {
                if (data != null) {
                    // The cast assumes every item in list is a LogisticsInfo, as the fetched data
                    // provides.
                    LogisticsResponse.LogisticsInfo info = (LogisticsResponse.LogisticsInfo) data;
                    tv_from.setText(info.bnote_sport);
                    tv_to.setText(info.bnote_eport);
                    tv_lading_bill.setText(info.bnote_billnum);
                    tv_wrap_date.setText(info.bnote_rloaddate);
                    tv_start_date.setText(info.bnote_fsailingdate);
                    tv_end_date.setText(info.bnote_fportdate);
                    tv_box_number.setText(info.bnote_sealingnum);
                    tv_ship_company.setText(info.bnote_shipcompany);
                    tv_container_type.setText(info.bnote_boxtype);
                    tv_container_count.setText(info.bnote_arktype);
                    tv_business_nature.setText(info.bnote_busfeature);
                    tv_customer_service.setText(info.bnote_service);
                    tv_phone.setText(info.u_tel);
                }
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_logistics;
    }
}
