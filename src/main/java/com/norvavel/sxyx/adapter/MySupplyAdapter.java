/*
 * Shows a load-more RecyclerView of supply records. Each row has a title, end time, publish date,
 * status label and a three-column grid of thumbnails. setData hands in the list reference and
 * addData grows it in place. Each bound row stores its supply_id in the item view's tag, and the
 * click handler reads it to open the detail screen or to close the record. A successful close
 * removes the row locally and posts a close event on the default EventBus.
 */
package com.norvavel.sxyx.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.SupplyDetailActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MySupplyResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.SpacingDecoration;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.SquareImageView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MySupplyAdapter extends BaseLoadMoreAdapter<VH> {

    /**
     * Fixed at construction; holders show the close button only when it is 0.
     */
    private int mType;
    /**
     * Shared with the caller: setData keeps the given list itself and addData appends into it, so
     * the caller's list changes too. It is null until setData runs, which getItemCountImpl treats
     * as empty.
     */
    private List<MySupplyResponse.MySupplyInfo> mList;

    public MySupplyAdapter(int type) {
        mType = type;
    }

    /**
     * Only swaps the reference; no change notification is sent.
     */
    public void setData(List<MySupplyResponse.MySupplyInfo> list) {
        mList = list;
    }

    public void addData(List<MySupplyResponse.MySupplyInfo> list) {
        // Needs setData to have been given a non-null list, or size() throws. The inserted range
        // starts at start + 1 because adapter positions here run one ahead of list indexes, the
        // offset the click handler undoes with getAdapterPosition() - 1. For example, 10 existing
        // rows plus 5 new ones notifies positions 11 to 15.
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start + 1, list.size());
        notifyLoadMoreCompleted();
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @NonNull
    @Override
    protected VH onCreateViewHolderImpl(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_demand, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(@NonNull VH holder, int position) {
        // Binding errors are printed and swallowed, so that row keeps whatever its recycled views
        // last showed.
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position is a list index, already shifted back by one in the click handler. It is read only
     * when the reply succeeds, so it must still point at the same record by then.
     */
    private void close(String id, final int position) {
        HttpManager.post().url(WebAPI.CLOSEMYSUPPLY)
                .addParams("supply_id", id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().show(R.string.close_fail);
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // Removes by index (the int overload), then redraws every row before other
                        // screens are told through the event.
                        mList.remove(position);
                        notifyDataSetChanged();
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_CLOSE_SUPPLY));
                    }
                });
    }

    @Override
    protected int getItemViewTypeImpl(int i) {
        return 0;
    }

    private class ViewHolder extends VH implements View.OnClickListener {
        TextView tv_title, tv_end, tv_time_publish, tv_state;
        Button btn_close;
        RecyclerView rv_image;
        ImageAdapter adapter;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_state = $(R.id.tv_state);
            tv_title = $(R.id.tv_title);
            tv_time_publish = $(R.id.tv_time_publish);
            tv_end = $(R.id.tv_end);
            btn_close = $(R.id.btn_close);
            // The mode is fixed for the adapter, so visibility is set once per holder rather than
            // on every bind.
            btn_close.setVisibility(mType == 0 ? View.VISIBLE : View.GONE);
            btn_close.setOnClickListener(this);

            rv_image = $(R.id.rv_image);
            // Each row owns its own nested image adapter, laid out in three columns.
            rv_image.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            rv_image.addItemDecoration(new SpacingDecoration(10, 10));
            adapter = new ImageAdapter();
            rv_image.setAdapter(adapter);
            // The row and the close button share this listener; onClick tells them apart by view
            // id.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close:
                    // The tag is the supply_id set in bindData; subtracting one turns the adapter
                    // position into the list index close expects.
                    close((String) itemView.getTag(), getAdapterPosition() - 1);
                    break;
                default:
                    // Any other click, here the row itself, opens the detail screen for that
                    // supply_id.
                    SupplyDetailActivity.start(itemView.getContext(), (String) itemView.getTag());
            }
        }

        @Override
        public void bindData(Object o) {
            try {
                MySupplyResponse.MySupplyInfo info = (MySupplyResponse.MySupplyInfo) o;
                tv_title.setText(info.supply_title);
                tv_end.setText(info.end_time);
                adapter.setData(info.arrayList);
                // This raw text is shown only if the date parse below throws; the rest of the bind
                // still runs.
                tv_time_publish.setText(info.start_time);
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // DateFormat.parse reads only a leading year-month-day part and ignores what
                    // follows, so a start time that carries a clock time is shown as its date
                    // alone.
                    tv_time_publish.setText(sdf.format(sdf.parse(info.start_time)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Tags are refreshed on every bind so a recycled holder acts on its new record.
                itemView.setTag(info.supply_id);
                btn_close.setTag(info.supply_id);
                // type and checkType together pick the status label and its colour. Any pair not
                // listed sets nothing, so the label keeps the text and colour from the holder's
                // previous bind.
                if (info.type == 0) {
                    if (info.checkType == 0) { //审核中
                        tv_state.setText("审核中");
                        tv_state.setTextColor(0xFFFF9900);
                    } else if (info.checkType == 1) { //审核通过
                        tv_state.setText("审核通过");
                        tv_state.setTextColor(0xFF00C62F);
                    }
                } else if (info.type == 1) {
                    if (info.checkType == 0) {
                        tv_state.setText("已取消");
                        tv_state.setTextColor(0xFFCE50D0);
                    } else if (info.checkType == 1) {
                        tv_state.setText("已关闭");
                        tv_state.setTextColor(0xFFCE50D0);
                    } else if (info.checkType == 2) { //审核失败
                        tv_state.setText("审核失败");
                        tv_state.setTextColor(0xFFFC2818);
                    }
                } else if (info.type == 2) { //已过期
                    tv_state.setText("已过期");
                    tv_state.setTextColor(0xFFCE50D0);
                } else if (info.type == 3) { //审核失败
                    tv_state.setText("审核失败");
                    tv_state.setTextColor(0xFFFC2818);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Binds one record's thumbnails into a row's grid; setData replaces the list and redraws it,
     * and a null list yields no cells.
     */
    private class ImageAdapter extends RecyclerView.Adapter<VH> {

        private List<MySupplyResponse.ImageInfo> images;

        private void setData(List<MySupplyResponse.ImageInfo> list) {
            images = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SquareImageView iv_image = new SquareImageView(parent.getContext());
            iv_image.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, 0));
            return new ViewHolder(iv_image);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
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
                // Relies on onCreateViewHolder always passing its SquareImageView as the item
                // view.
                iv_image = (ImageView) itemView;
            }

            @Override
            public void bindData(Object o) {
                MySupplyResponse.ImageInfo image = (MySupplyResponse.ImageInfo) o;
                ImageLoaderImpl.getInstance().display(image.thumbnail_pic, iv_image);
            }
        }
    }
}
