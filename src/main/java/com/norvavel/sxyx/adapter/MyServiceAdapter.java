/*
 * Shows the user's services in a load-more list, one card layout per item, and each card has its
 * own three-column grid of thumbnails. setData installs the list and addData appends a page; the
 * base adapter's Impl hooks then read mList by index. Each card keeps its service id in its view
 * tag. A tap on the card opens the detail screen. The close button, shown only when the type is 0,
 * posts a close request; on success the row is removed by id and a close event goes out on
 * EventBus. Bind errors are printed and left partly drawn rather than thrown.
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
import com.norvavel.sxyx.activity.home.ServiceDetailActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MyServiceResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.SpacingDecoration;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.SquareImageView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyServiceAdapter extends BaseLoadMoreAdapter<VH> {
    /**
     * Shares the caller's list, since setData stores the reference itself. It is null until
     * setData runs, and getItemCountImpl then reports 0.
     */
    private List<MyServiceResponse.MyServiceInfo> mList;
    /**
     * Fixed at construction. Only 0 makes the close button visible on every card.
     */
    private int mType;

    public MyServiceAdapter(int type) {
        mType = type;
    }

    /**
     * Replaces the list without sending any change notice, so the caller has to refresh the
     * adapter.
     */
    public void setData(List<MyServiceResponse.MyServiceInfo> list) {
        mList = list;
    }

    /**
     * Needs setData to have run with a non-null list. The page is appended in place, which also
     * grows the list the caller passed in. Example: with 10 items and 5 more, start is 10 and rows
     * 11 to 15 are announced. The base adapter is then told that loading has finished.
     */
    public void addData(List<MyServiceResponse.MyServiceInfo> list) {
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start + 1, list.size());// adapter positions are offset by one
        notifyLoadMoreCompleted();
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        // Every row uses the same card layout.
        return 0;
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false, because RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_demand, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        // A failed bind is only logged, so one bad item does not stop the list from drawing.
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it can read mType and call close on the adapter.
     */
    private class ViewHolder extends VH implements View.OnClickListener {
        TextView tv_title, tv_state, tv_time_publish, tv_end;
        Button btn_close;
        ImageAdapter adapter;
        RecyclerView rv_image;

        public ViewHolder(View view) {
            super(view);
            tv_state = (TextView) $(R.id.tv_state);
            btn_close = (Button) $(R.id.btn_close);
            // Visibility is set once per holder, which is enough because mType never changes.
            btn_close.setVisibility(mType == 0 ? View.VISIBLE : View.GONE);
            btn_close.setOnClickListener(this);
            tv_title = (TextView) $(R.id.tv_title);
            tv_time_publish = (TextView) $(R.id.tv_time_publish);
            tv_end = (TextView) $(R.id.tv_end);

            rv_image = (RecyclerView) $(R.id.rv_image);
            // Each card gets its own grid and ImageAdapter. On every bind only the image list is
            // swapped, not the grid.
            rv_image.setLayoutManager(new GridLayoutManager(view.getContext(),3));
            rv_image.addItemDecoration(new SpacingDecoration(10, 10));
            adapter = new ImageAdapter();
            rv_image.setAdapter(adapter);
            // The whole card and the close button share this listener, and onClick tells them
            // apart by view id.
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Both branches read the id from itemView's tag set in bindData. Subtracting one turns
            // the adapter position into an mList index, so adapter row 3 becomes index 2.
            if (v.getId() == R.id.btn_close) {
                close((String) itemView.getTag(), getAdapterPosition()-1);
            } else {
                ServiceDetailActivity.start(itemView.getContext(), (String) itemView.getTag());
            }
        }

        /**
         * The whole bind is wrapped, so a bad cast or null field stops at that point and leaves
         * the later views as they were.
         */
        @Override
        public void bindData(Object o) {
            try {
                MyServiceResponse.MyServiceInfo info = (MyServiceResponse.MyServiceInfo) o;
                tv_title.setText(info.title);
                tv_end.setText(info.end_time);
                // ImageAdapter.setData calls notifyDataSetChanged, so a recycled card shows the
                // new pictures.
                adapter.setData(info.pic_urls);
                tv_time_publish.setText(info.post_time);
                // post_time is parsed and formatted again with the same yyyy-MM-dd pattern, so any
                // time part is dropped; if parsing fails, the raw text from the previous line
                // stays and the rest of the bind still runs.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    tv_time_publish.setText(dateFormat.format(dateFormat.parse(info.post_time)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // onClick reads this tag to know which service the card shows.
                itemView.setTag(info.id);
                btn_close.setTag(info.id);
                // status picks the branch and checkType refines it. Any pair not listed here
                // leaves tv_state with the text and color from its last bind.
                if (info.status == 0) {
                    if (info.checkType == 0) {
                        tv_state.setText("审核中");
                        tv_state.setTextColor(0xffff9900);
                    } else if (info.checkType == 1) {
                        tv_state.setText("审核通过");
                        tv_state.setTextColor(0xff00c62f);
                    }
                } else if (info.status == 1) {
                    if (info.checkType == 0) {
                        tv_state.setText("已取消");
                        tv_state.setTextColor(0xffce50d0);
                    } else if (info.checkType == 1) {
                        tv_state.setText("已关闭");
                        tv_state.setTextColor(0xffce50d0);
                    }else if (info.checkType == 2) {
                        tv_state.setText("审核失败");
                        tv_state.setTextColor(0xfffc2818);
                    }
                } else if (info.status == 2) {
                    tv_state.setText("已过期");
                    tv_state.setTextColor(0xffce50d0);
                } else if (info.status == 3) {
                    tv_state.setText("审核失败");
                    tv_state.setTextColor(0xfffc2818);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A plain adapter with no load-more offset, so positions index images directly.
     */
    private class ImageAdapter extends RecyclerView.Adapter<VH> {
        private List<MyServiceResponse.ImageInfo> images;
        private void setData(List<MyServiceResponse.ImageInfo> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cells are built in code rather than inflated; the width fills the grid column.
            ImageView imageView = new SquareImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0));
            return new ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                holder.bindData(images.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null image list shows an empty grid.
            return images == null ? 0 : images.size();
        }

        private class ViewHolder extends VH{

            ImageView iv_image;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_image = (ImageView) itemView;
            }

            @Override
            public void bindData(Object o) {
                String url = ((MyServiceResponse.ImageInfo) o).thumbnail_pic;
                // An empty thumbnail URL skips the load call.
                if (!BaseActivity.isEmpty(url)) {
                    ImageLoaderImpl.getInstance().display(url, iv_image);
                }
            }
        }
    }

    /**
     * Posts serviceId to CLOSESERVICE. onFail shows the close_fail string and onError shows the
     * server's message; in both cases the list is left untouched.
     */
    private void close(String id, final int position) {
        HttpManager.post()
                .url(WebAPI.CLOSESERVICE)
                .addParams("serviceId", id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().show(R.string.close_fail);
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // The row is found by its id, so changes to the list before the response
                        // arrives do not matter.
                        for (int i = 0; mList != null && i < mList.size(); i++) {
                            if (TextUtils.equals(id, mList.get(i).id)) {
                                mList.remove(i);
                                break;
                            }
                        }
                        // A full refresh is used rather than a removal notice, so no load-more
                        // offset has to be worked out. It also runs when the id was not found.
                        MyServiceAdapter.this.notifyDataSetChanged();
                        // Broadcast after the list is updated, so listeners can react to the
                        // close.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_CLOSE_SERVICE));
                    }
                });
    }
}
