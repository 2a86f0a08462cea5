/*
 * Lists goods categories fetched from the server and returns the one picked. init sets up the
 * list, starts syncData, and registers a callback that puts the chosen name and id in the result
 * with RESULT_OK and finishes. The add button opens AddTypeActivity, and an EVENT_ADDTYPE event
 * fetches the list again so it picks up the added category.
 */
package com.norvavel.kdb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.GoodsTypeBean;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;

import java.util.List;

public class ChooseTypeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout add_type;
    private RecyclerView recyclerView;
    private TextView tv_title;
    private ImageView iv_back;
    private SimpleAdapter adapter;
    @Override
    protected int getLayout() {
        return com.norvavel.sxyx.R.layout.activity_choose_type;
    }



    @Override
    protected void init(Bundle savedInstanceState) {
        iv_back = $(R.id.iv_back);
        tv_title = $(R.id.tv_title);
        add_type = $(com.norvavel.sxyx.R.id.add_type);
        recyclerView = $(com.norvavel.sxyx.R.id.rv_type_list);
        tv_title.setText("分类");
        iv_back.setOnClickListener(this);
        add_type.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SimpleAdapter();
        recyclerView.setAdapter(adapter);
        syncData();

        // A tap on any row ends here, returning the row's name under "name" and its id under "id".
        adapter.setOnChoose((name, id) -> {
            Intent intent = new Intent();
            intent.putExtra("name", name);
            intent.putExtra("id", id);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    private void syncData() {
        // The request sends the cached user's token as a query parameter, so user info must
        // already be in UserInfoCache.
        String url = KdbAPI.GETGOODSTYPE + "?token=" + UserInfoCache.getInstance().getUserInfo().token;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<GoodsTypeBean>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.getInstance().show(errorMsg);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(List<GoodsTypeBean> goodsTypeBeans) {
                // A null or empty response leaves the list as it was, so a refresh never blanks
                // rows already shown.
                if(goodsTypeBeans != null && goodsTypeBeans.size() != 0){
                    adapter.setData(goodsTypeBeans);
                }
            }

        });
    }

    @Override
    protected boolean needEventBus() {
        return super.needEventBus();
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);

        // Only EVENT_ADDTYPE triggers a refetch; other events get just the base handling.
        switch (eventCenter.type){
            case EventCenter.EVENT_ADDTYPE:
                syncData();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.norvavel.sxyx.R.id.add_type) {
            AddTypeActivity.start(this);
        } else if (id == R.id.iv_back) {
            this.onBackPressed();
        }

    }

    /**
     * Keeps the list it is given and a Choose callback that the activity sets; each row hands its
     * choice to that callback.
     */
    private static class SimpleAdapter extends RecyclerView.Adapter<VH> {
        private Context context;
        private List<GoodsTypeBean> mList;
        private Choose choose;

        public void setData(List<GoodsTypeBean> mList) {
            this.mList = mList;
            notifyDataSetChanged();
        }

        public void setOnChoose(Choose choose) {
            this.choose = choose;
        }

        /**
         * Receives the chosen category's name and id.
         */
        interface Choose {
            void Choose(String name, int id);
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            context = parent.getContext();
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            if (holder instanceof ViewHolder) {
                holder.bindData(mList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        class ViewHolder extends VH {
            private TextView tv_name;
            private LinearLayout ll_choose;
            private View line;
            public ViewHolder(View itemView) {
                super(itemView);
                ll_choose = itemView.findViewById(R.id.ll_choose);
                tv_name = itemView.findViewById(com.norvavel.sxt.R.id.tv_name);
                line = itemView.findViewById(R.id.line);
            }

            @Override
            public void bindData(Object object) {
                final GoodsTypeBean bean = (GoodsTypeBean) object;
                tv_name.setText(bean.getName());
                ll_choose.setOnClickListener(v -> {
                    // Sends the name as displayed, trimmed, together with the bean's id.
                    choose.Choose(tv_name.getText().toString().trim(), bean.getId());
                });

                // only the last row hides its divider; rebound rows get it back
                if(getAdapterPosition() == mList.size() - 1){
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
            }
        }

    }



}
