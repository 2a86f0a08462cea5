/*
 * Fetches the customer service agents from WebAPI.GETCUSTOMERSERVICE, shows each one with its name
 * and a round avatar, and stores the list in UserInfoCache. Tapping a row opens a RongCloud
 * customer service chat with that agent's user_id and user_name, then closes this screen. Each
 * row's data reaches the click handler through the item view's tag, which bindData sets.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.CustomServiceResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.tool.RongCloudHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.List;

public class ChooseCustomServiceActivity extends BaseActivity implements View.OnClickListener{
    private CustomServiceAdapter adapter;
    public static void start(Context context){
        context.startActivity(new Intent(context,ChooseCustomServiceActivity.class));
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_choose_custom_service;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        TextView tv_title = $(R.id.tv_title);
        tv_title.setText("选择客服");
        $(R.id.iv_back).setOnClickListener(this);
        RecyclerView rv_custom_service = $(R.id.rv_custom_service);
        rv_custom_service.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CustomServiceAdapter();
        rv_custom_service.setAdapter(adapter);

        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
        }
    }

    private void getData() {
        HttpManager.post()
                .url(WebAPI.GETCUSTOMERSERVICE)
                .execute(new HttpManager.ResponseCallback<CustomServiceResponse>() {
                    // Network failures and server errors are ignored, so the list simply stays
                    // empty.
                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void onSuccess(CustomServiceResponse t) {
                        // t.data goes to the adapter as it is. A null list shows zero rows because
                        // of the guard in getItemCount.
                        adapter.setData(t.data);

                        // 缓存服务信息
                        UserInfoCache.getInstance().setCustomServiceInfo(t.data);
                    }
                });
    }

    /**
     * Holds the agent list, which is null until the first successful response.
     */
    private class CustomServiceAdapter extends RecyclerView.Adapter<VH> {
        private List<CustomServiceResponse.CustomServiceInfo> list;

        private void setData(List<CustomServiceResponse.CustomServiceInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_service,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.bindData(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list==null?0:list.size();
        }
        private class ViewHolder extends VH {

            ImageView iv_head = $(R.id.iv_head);
            TextView tv_name = $(R.id.tv_name);
            ImageView iv_select = $(R.id.iv_select);
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // The listener is set once for each holder and captures no item. It reads the
                // agent from the tag, so a recycled row opens the chat for whichever item was
                // bound last.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check mark is shown just before finish, so it appears only while the
                        // screen is closing.
                        iv_select.setVisibility(View.VISIBLE);
                        CustomServiceResponse.CustomServiceInfo customServiceInfo = (CustomServiceResponse.CustomServiceInfo) v.getTag();
                        RongCloudHelper.startCustomService(v.getContext(),customServiceInfo.user_id,customServiceInfo.user_name);
                        ChooseCustomServiceActivity.this.finish();

                    }
                });
            }

            @Override
            public void bindData(Object s) {
                CustomServiceResponse.CustomServiceInfo data = (CustomServiceResponse.CustomServiceInfo) s;
                tv_name.setText(data.user_name);
                // The avatar loads only when the agent has a non-empty URL, drawn as a circle into
                // iv_head.
                if (!isEmpty(data.user_headPicture_url)) {
                    ImageLoaderImpl.getInstance().displayCircle(data.user_headPicture_url, iv_head,R.mipmap.iv_head);
                }
                // This must be set on every bind, because the click handler casts this tag back to
                // CustomServiceInfo.
                itemView.setTag(data);
            }
        }
    }
}
