/*
 * Shows goods reviews in a RecyclerView. Each row prints the review text and fetches the
 * reviewer's name and avatar by posting the review's ucenterid to KjdsAPI.GETSXXYUSERINFO through
 * HttpManager. Anonymous reviews show only the first character of the fetched user name followed
 * by three asterisks.
 */
package com.norvavel.kjds.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.bean.EvaluteBean;
import com.norvavel.kjds.bean.SxyxUserInfoBean;
import com.norvavel.kjds.http.KjdsAPI;

import java.util.List;

@SuppressLint("SetTextI18n")
public class GoodsDetailComentAdapter extends RecyclerView.Adapter<VH> {

    /**
     * This constructor-supplied context is used both for the HTTP request and for loading the
     * avatar.
     */
    private Context context;
    private List<EvaluteBean.DataBean> list;

    public GoodsDetailComentAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<EvaluteBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CommentsViewHolder commentsViewHolder = new CommentsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_comments, parent, false));
        return commentsViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        try {
            holder.bindData(list.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private class CommentsViewHolder extends VH {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_content;

        CommentsViewHolder(@NonNull View view) {
            super(view);
            iv_head = view.findViewById(R.id.iv_head);
            tv_name = view.findViewById(R.id.tv_name);
            tv_content = view.findViewById(R.id.tv_content);
        }

        @Override
        public void bindData(Object data) {
            // The tag must be set before getUserInfo runs, because the request captures it to
            // recognise a stale reply.
            itemView.setTag(data);
            EvaluteBean.DataBean commentsBean = (EvaluteBean.DataBean) data;
            // Only the exact string "1" marks a review as anonymous. Any other value, including
            // null, shows the full name.
            getUserInfo(commentsBean.getUcenterid(), "1".equals(commentsBean.getAnonymous()));
            // Empty content is replaced with a fixed placeholder message instead of leaving the
            // row blank.
            if (StringUtil.isEmpty(commentsBean.getContent())) {
                tv_content.setText("该用户未填写评价");
            } else {
                tv_content.setText(commentsBean.getContent());
            }
        }

        private void getUserInfo(String USER_CENTER_ID, boolean isAnonymous) {
            // A request goes out on every bind, so scrolling repeats it; a reply that arrives after
            // the row has been bound to another comment is ignored.
            final Object boundData = itemView.getTag();
            // The request runs asynchronously, so this bind returns before the name and avatar are
            // set.
            HttpManager.post(context)
                    .url(KjdsAPI.GETSXXYUSERINFO)
                    .addParams("userCenterId", USER_CENTER_ID)
                    .execute(new HttpManager.ResponseCallback<SxyxUserInfoBean>() {
                        @Override
                        public void onSuccess(SxyxUserInfoBean sxyxUserInfoBean) {
                            if (itemView.getTag() != boundData) {
                                return;
                            }
                            // isAnonymous is the value captured when the request started, so the
                            // reply uses the flag of the review it was fetched for.
                            if (isAnonymous) {
                                tv_name.setText(getAnonymousName(sxyxUserInfoBean.getData().getUser_name()));
                            } else {
                                tv_name.setText(sxyxUserInfoBean.getData().getUser_name());
                            }
                            ImageLoaderImpl.getInstance().displayCircle(context, sxyxUserInfoBean.getData().getUser_headPicture_url(), iv_head, R.mipmap.iv_head);
                        }

                        // Errors and failures leave the name and avatar views unchanged.
                        @Override
                        public void onError(String message) {

                        }

                        @Override
                        public void onFail() {

                        }
                    });
        }

        /**
         * Keeps the first character and masks the rest, so "abc" becomes "a***". An empty name
         * throws from substring.
         */
        private String getAnonymousName(String name) {
            return name.substring(0, 1) + "***";
        }
    }

}
