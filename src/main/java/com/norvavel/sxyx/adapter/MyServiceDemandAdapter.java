/*
 * Backs a paged list of the user's service demands, where each row shows a title, an end time, a
 * publish date, a status label and a three-column grid of thumbnails fed to a nested ImageAdapter.
 * setData must run before addData, because addData reads mList without a null check; addData
 * appends a page and reports load-more completion. Tapping a row opens the detail screen using the
 * id that bindData stores as the row's tag. When the constructor type is 0, a close button posts a
 * close request; on success it removes the row and broadcasts a close event on EventBus.
 */
package com.norvavel.sxyx.adapter;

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
import com.norvavel.sxyx.activity.home.ServiceDemandDetailActivity;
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

public class MyServiceDemandAdapter extends BaseLoadMoreAdapter<VH> {

    /**
     * Mode fixed at construction; in the ViewHolder only the value 0 shows the close button.
     */
    private int mType;
    /**
     * Null until setData runs; after that it is the caller's own list object, since setData stores
     * the reference and addData appends into it.
     */
    private List<MyServiceResponse.MyServiceInfo> mList;


    public MyServiceDemandAdapter(int type) {
        mType = type;
    }


    /**
     * No notify call is made here, so the view changes only when something else notifies the
     * adapter.
     */
    public void setData(List<MyServiceResponse.MyServiceInfo> list) {
        mList = list;
    }

    /**
     * With 5 rows listed and 3 new ones, the insert is reported at positions 6 to 8, one past the
     * list index; this is the same one-position offset that onClick removes with
     * getAdapterPosition() - 1.
     */
    public void addData(List<MyServiceResponse.MyServiceInfo> list) {
        int temp = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(temp+1,list.size());
        notifyLoadMoreCompleted();
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        // Every row uses the same layout, so a single view type is returned.
        return 0;
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_demand, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        // Binding failures are printed and swallowed, so the row keeps whatever its recycled
        // holder showed before.
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the close request for one demand id. position is the list index worked out at click
     * time and is read only when the server reports success; that index is then removed, the whole
     * list is redrawn, and the close event is posted.
     */
    private void close(String id,final int position) {
        HttpManager.post().url(WebAPI.CLOSESERVICEREQUIRE).
                addParams("serviceId", id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().show(R.string.close_fail);
                    }

                    @Override
                    public void onError(String err) {
                        ToastUtil.getInstance().show(err);
                    }

                    @Override
                    public void onSuccess(BaseResponse data) {
                        mList.remove(position);
                        notifyDataSetChanged();
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_CLOSE_SERVICE));
                    }
                });

    }

    /**
     * Finds its views once and sends both the close button and the whole row to one click handler.
     * Each holder owns its own ImageAdapter, so every row's thumbnail grid is independent.
     */
    private class ViewHolder extends VH implements View.OnClickListener {

        RecyclerView rv_image;
        TextView tv_state;
        TextView tv_title;
        TextView tv_time_publish;
        TextView tv_end;
        Button btn_close;

        ImageAdapter adapter;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_state = (TextView) $(R.id.tv_state);
            tv_title = (TextView) $(R.id.tv_title);
            tv_time_publish = (TextView) $(R.id.tv_time_publish);
            tv_end = (TextView) $(R.id.tv_end);
            btn_close = (Button) $(R.id.btn_close);
            // mType is read from the enclosing adapter when the holder is created, so the close
            // button's visibility stays fixed for the holder's lifetime.
            btn_close.setVisibility(mType == 0 ? View.VISIBLE : View.GONE);
            btn_close.setOnClickListener(this);

            rv_image = (RecyclerView) $(R.id.rv_image);
            // Thumbnails lay out three per row; with 7 images the grid has three rows of 3, 3 and
            // 1.
            rv_image.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            rv_image.addItemDecoration(new SpacingDecoration(10, 10));

            adapter = new ImageAdapter();
            rv_image.setAdapter(adapter);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the close button is singled out; any other clicked view, which here can only be
            // the row itself, opens the detail screen.
            int id = v.getId();
            switch (id){
                case R.id.btn_close :
                    // The id comes from the row tag set in bindData. Subtracting 1 turns the
                    // adapter position into a list index, so a tap at adapter position 2 closes
                    // mList index 1.
                    close((String) itemView.getTag(), getAdapterPosition() - 1);
                    break;
                    default:
                        ServiceDemandDetailActivity.start(itemView.getContext(), ((String) itemView.getTag()));
                        break;
            }
        }

        @Override
        public void bindData(Object data) {
            try {
                // An argument that is not a MyServiceInfo throws ClassCastException here; the
                // outer catch prints it and the row's views are not updated.
                MyServiceResponse.MyServiceInfo temp = (MyServiceResponse.MyServiceInfo) data;
                tv_title.setText(temp.title);
                tv_end.setText(temp.end_time);
                adapter.setData(temp.pic_urls);
                // The raw post_time is shown first, so if the reformat below throws, the row still
                // shows the unformatted time and the rest of the bind still runs.
                tv_time_publish.setText(temp.post_time);
                // The parse-then-format round trip keeps only the date. parse reads a leading
                // year-month-day and ignores any time after it, so only that date part is shown.
                SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
                try {
                    tv_time_publish.setText(sdf.format(sdf.parse(temp.post_time)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both tags carry the id; onClick reads only the row's tag.
                itemView.setTag(temp.id);
                btn_close.setTag(temp.id);

                // status picks the label family, and checkType refines it for status 0 and 1.
                // Pairs not matched here leave tv_state as it was on the recycled view.
                if (temp.status == 0) {
                    if (temp.checkType == 0) {
                        tv_state.setText("审核中");
                        tv_state.setTextColor(0xFFFF9900);
                    } else if (temp.checkType == 1) {
                        tv_state.setText("审核通过");
                        tv_state.setTextColor(0xFF00C62F);
                    }
                } else if (temp.status == 1) {
                    if (temp.checkType == 0) {  // 已取消
                        tv_state.setText("已取消");
                        tv_state.setTextColor(0xFFCE50D0);
                    } else if (temp.checkType == 1) {  // 已关闭
                        tv_state.setText("已关闭");
                        tv_state.setTextColor(0xFFCE50D0);
                    } else if (temp.checkType == 2) {  // 审核失败
                        tv_state.setText("审核失败");
                        tv_state.setTextColor(0xFFFC2818);
                    }
                } else if (temp.status == 2) {
                    tv_state.setText("已过期");
                    tv_state.setTextColor(0xFFCE50D0);
                } else if (temp.status == 3) {
                    tv_state.setText("审核失败");
                    tv_state.setTextColor(0xFFFC2818);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Adapter for one row's thumbnails; setData replaces the list and redraws the whole grid on
     * every parent bind.
     */
    private class ImageAdapter extends RecyclerView.Adapter<VH> {

        private List<MyServiceResponse.ImageInfo> images;

        private void setData(List<MyServiceResponse.ImageInfo> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            SquareImageView view = new SquareImageView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                holder.bindData(images.get(position));
            }catch (Exception e){
                e.printStackTrace();
            }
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
                // A null or empty thumbnail URL skips loading, so a recycled image view keeps the
                // picture it showed before.
                String url = ((MyServiceResponse.ImageInfo) data).thumbnail_pic;
                if (!BaseActivity.isEmpty(url)) {
                    ImageLoaderImpl.getInstance().display(url, iv_image);
                }
            }

        }

    }

}
