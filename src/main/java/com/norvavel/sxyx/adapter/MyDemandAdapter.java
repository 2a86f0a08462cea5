/*
 * Lists the user's posted demands with load-more support. Each row shows a title, publish and
 * deadline times, a status label and a three-column grid of thumbnails. Adapter positions run one
 * ahead of list indices, as both addData (start + 1) and the close click (position - 1) assume.
 * Tapping a row opens the demand detail for its post_id. The close button is shown only when the
 * adapter was built with type 0; it posts a close request and, on success, drops the post from the
 * list and broadcasts EVENT_CLOSE_DEMAND on EventBus.
 */
package com.norvavel.sxyx.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.DemandDetailActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MyDemandResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.SpacingDecoration;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.SquareImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyDemandAdapter extends BaseLoadMoreAdapter<VH> {

    private List<MyDemandResponse.MyDemandInfo> mList;
    /**
     * Set at construction; 0 makes each row's close button visible.
     */
    private int mType;

    public MyDemandAdapter(int type) {
        this.mType=type;
    }

    /**
     * Stores the list without notifying, so the caller must refresh the adapter itself.
     */
    public void setData(List<MyDemandResponse.MyDemandInfo> list) {
        mList = list;
    }

    /**
     * Appends in place; with 4 entries, the new ones are reported from position 5 because of the
     * one-position offset.
     */
    public void addData(List<MyDemandResponse.MyDemandInfo> list) {
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start + 1, list.size());
        notifyLoadMoreCompleted();
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        return 0;
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_demand, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        // Hands the entry object itself to bindData.
        holder.bindData(mList.get(position));
    }

    private class ViewHolder extends VH implements View.OnClickListener {
        TextView tv_state;
        RecyclerView rv_image;
        TextView tv_title;
        TextView tv_time_publish;
        TextView tv_end;
        ImageAdapter adapter;
        Button btn_close;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_state = $(R.id.tv_state);
            tv_title = $(R.id.tv_title);
            tv_time_publish = $(R.id.tv_time_publish);
            tv_end = $(R.id.tv_end);
            btn_close = $(R.id.btn_close);
            btn_close.setVisibility(mType==0? View.VISIBLE:View.GONE);
            btn_close.setOnClickListener(this);
            rv_image = $(R.id.rv_image);
            // Each row owns its own image adapter in a three-column grid decorated with
            // SpacingDecoration(10, 10).
            rv_image.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            rv_image.addItemDecoration(new SpacingDecoration(10, 10));
            adapter = new ImageAdapter();
            rv_image.setAdapter(adapter);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(Object data) {
            MyDemandResponse.MyDemandInfo info = (MyDemandResponse.MyDemandInfo) data;
            tv_title.setText(info.post_title);
            tv_time_publish.setText(info.postTime);
            tv_end.setText(info.deliverTime);
            adapter.setData(info.pic_urls);
            // post_id is stored on both the button and the row, so onClick can read it back
            // without looking in the list.
            btn_close.setTag(info.post_id);
            itemView.setTag(info.post_id);
            // type and checkType together pick the label and ARGB colour: type 0 gives under
            // review (orange) or approved (green); type 1 gives cancelled, closed or review failed
            // (red); type 2 gives expired; type 3 gives review failed.
            if (info.type==0){
                if (info.checkType==0){
                    tv_state.setText("审核中");
                    tv_state.setTextColor(0xFFFF9900);
                }else if (info.checkType==1){
                    tv_state.setText("审核通过");
                    tv_state.setTextColor(0xFF00C62F);
                }
            }else if (info.type==1){
                if (info.checkType==0){
                    tv_state.setText("已取消");
                    tv_state.setTextColor(0xFFCE50D0);
                }else if (info.checkType==1){
                    tv_state.setText("已关闭");
                    tv_state.setTextColor(0xFFCE50D0);
                }else if (info.checkType==2){
                    tv_state.setText("审核失败");
                    tv_state.setTextColor(0xFFFC2818);
                }
            }else if (info.type==2){
                tv_state.setText("已过期");
                tv_state.setTextColor(0xFFCE50D0);
            }else if (info.type==3){
                tv_state.setText("审核失败");
                tv_state.setTextColor(0xFFFC2818);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close:
                    // Subtracts one to turn the adapter position into a list index.
                    close((String) v.getTag(), getAdapterPosition() - 1);
                    break;
                default:
                    // Any click not on the close button opens the detail screen for this row's
                    // post.
                    DemandDetailActivity.start(itemView.getContext(), (String) itemView.getTag());
            }
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<VH> {
        private List<MyDemandResponse.ImageInfo> images;

        /**
         * Each row bind replaces the image list and refreshes the whole nested grid.
         */
        private void setData(List<MyDemandResponse.ImageInfo> list) {
            this.images = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new SquareImageView(parent.getContext());
            // Full width and a height of 0 in the layout params; the view itself is a
            // SquareImageView.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(images.get(position));
        }

        @Override
        public int getItemCount() {
            return images == null ? 0 : images.size();
        }

        private class ViewHolder extends VH {
            ImageView iv_image;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_image = (ImageView) itemView;
            }

            @Override
            public void bindData(Object data) {
                // A null entry or one that is not an ImageInfo throws here and is only logged, so
                // the view keeps whatever it showed before.
                try {
                    ImageLoaderImpl.getInstance().display(((MyDemandResponse.ImageInfo) data).thumbnail_pic, iv_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface EventListener {
        void onPreview(ArrayList<String> list);
    }

    /**
     * The position is captured at click time. The entry removed on success is found by post_id,
     * so changes to the list before the response comes back do not matter.
     */
    private void close(String post_id, int position) {
        // Sends post_id as a POST parameter to CLOSEREQUIREMENT; onFail shows the fixed close_fail
        // text, while onError shows the text it receives.
        HttpManager.post().url(WebAPI.CLOSEREQUIREMENT).addParams("post_id", post_id).execute(new HttpManager.ResponseCallback<BaseResponse>() {
            @Override
            public void onFail() {
                ToastUtil.getInstance().show(R.string.close_fail);
            }

            @Override
            public void onError(String error) {
                ToastUtil.getInstance().show(error);
            }

            @Override
            public void onSuccess(BaseResponse bean) {
                // Removes only the first entry with a matching post_id; a null list or no match
                // removes nothing, and the refresh and event below still run.
                for (int i = 0; mList != null && i < mList.size(); i++) {
                    if (TextUtils.equals(post_id, mList.get(i).post_id)) {
                        mList.remove(i);
                        break;
                    }
                }
                // A full refresh, since the removed index is not tracked as an adapter position.
                notifyDataSetChanged();
                // Tells EventBus subscribers that a demand was closed.
                EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_CLOSE_DEMAND));
            }
        });
    }
}
