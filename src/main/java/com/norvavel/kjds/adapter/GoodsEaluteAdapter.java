/*
 * Shows a paged list of product reviews. Each row fills in the star rating, the text, the
 * attributes, the date and an optional merchant reply from an EvaluteBean.DataBean, then requests
 * the reviewer's name and avatar over HTTP and writes them when the response arrives. setData
 * replaces the list, and addData appends a loaded page and reports load-more completion to
 * BaseLoadMoreAdapter. Each row's photos go to a nested three-column grid adapter, and tapping a
 * photo opens ImagePreviewFragment through the FragmentManager given to the constructor.
 */
package com.norvavel.kjds.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.baselibrary.widget.RoundedImageView;
import com.norvavel.kjds.R;
import com.norvavel.kjds.bean.EvaluteBean;
import com.norvavel.kjds.bean.SxyxUserInfoBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.DateUtils;
import com.norvavel.kjds.utils.ImagePreviewFragment;
import com.norvavel.kjds.widget.RatingBar;

import java.util.ArrayList;
import java.util.List;

public class GoodsEaluteAdapter extends BaseLoadMoreAdapter<VH> {
    /**
     * Passed to the user-info request, the avatar loader and the photo grid's layout manager.
     */
    private Context context;
    /**
     * Null until setData runs. addData appends to this same list, so setData must run first with a
     * list that supports addAll.
     */
    private List<EvaluteBean.DataBean> dataList;
    /**
     * Host for the photo preview dialog opened from a row's grid.
     */
    private FragmentManager fragmentManager;

    public GoodsEaluteAdapter(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public void setData(List<EvaluteBean.DataBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }


    public void addData(List<EvaluteBean.DataBean> list) {
        // A null or empty page ends paging through notifyLoadMoreCompleted(true). A non-empty page
        // is appended and then reported with the no-argument form.
        if (list == null || list.size() == 0) {
            notifyLoadMoreCompleted(true);
        } else {
            // Read before addAll so the insert notification is based on the old length.
            int size = dataList.size();
            dataList.addAll(list);
            notifyItemRangeInserted(size + 1, list.size());
            notifyLoadMoreCompleted();
        }
    }

    @Override
    protected int getItemCountImpl() {
        // A null list before setData counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        return new GoodsEvaluteHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_kjds_goods_evalute, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        if (holder instanceof GoodsEvaluteHolder) {
            holder.bindData(dataList.get(position));
        }
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        // Every row uses the same view type.
        return 0;
    }


    /**
     * Binds one review row. It keeps a per-holder request counter so that a late user-info
     * response cannot overwrite a row that has since been rebound to another review.
     */
    private class GoodsEvaluteHolder extends VH {
        private ImageView iv_head;
        private TextView tv_name;
        private RatingBar rb_star;
        private TextView tv_date;
        private TextView tv_goods_type;
        private TextView tv_content;
        private RecyclerView rv_goods_pic;
        private EvaluteGoodsPicAdapter adapter;
        private TextView tv_reply;
        private LinearLayout ll_reply;
        /**
         * Holds the last span built by getReplyText and is replaced on each call.
         */
        private SpannableString sStr;
        /**
         * Raised by each getUserInfo call and compared in its callback.
         */
        private int userInfoSeq;


        GoodsEvaluteHolder(View itemView) {
            super(itemView);
            iv_head = $(R.id.iv_head);
            tv_name = $(R.id.tv_name);
            rb_star = $(R.id.rb_star);
            tv_date = $(R.id.tv_date);
            tv_goods_type = $(R.id.tv_goods_type);
            tv_content = $(R.id.tv_content);
            tv_reply = $(R.id.tv_reply);
            ll_reply = $(R.id.ll_reply);
            rv_goods_pic = $(R.id.rv_goods_pic);
        }


        @Override
        public void bindData(Object object) {
            EvaluteBean.DataBean data = (EvaluteBean.DataBean) object;
            // An anonymous flag of "1" masks the fetched name, and any other value shows it in
            // full. Either way, each bind issues exactly one user-info request.
            if (data.getAnonymous().equals("1")){
                getUserInfo(data.getUcenterid(), true);
            }else {
                getUserInfo(data.getUcenterid(), false);
            }

            // The star value is parsed as a float here, so a non-numeric string throws
            // NumberFormatException.
            rb_star.setStar(Float.valueOf(data.getStar()));
            // Null or empty content is replaced by a fixed placeholder text.
            if(data.getContent() == null || data.getContent().equals("")){
                tv_content.setText("该用户未填写评价");
            }else {
                tv_content.setText(data.getContent());
            }
            tv_goods_type.setText(data.getAttrs());
            tv_date.setText(DateUtils.toYMD(data.getAddtime()));
            //商家回复
            if (data.getReply() != null) {
                ll_reply.setVisibility(View.VISIBLE);
                tv_reply.setText(getReplyText(data.getReply()));
            } else {
                ll_reply.setVisibility(View.GONE);
            }
            // A new grid adapter is made on every bind and starts with no bean, so it shows zero
            // cells until setData. Photos of a previously bound review therefore never carry over.
            adapter = new EvaluteGoodsPicAdapter();
            rv_goods_pic.setLayoutManager(new GridLayoutManager(context, 3));
            rv_goods_pic.setAdapter(adapter);
            // getPhotos must be non-null here. When it is empty, no click listener is installed
            // and the grid's visibility is left as it was.
            if (data.getPhotos().size() != 0) {
                rv_goods_pic.setVisibility(View.VISIBLE);
                adapter.setData(data);
                adapter.setOnImageViewClickListener(new EvaluteGoodsPicAdapter.ImageClickListener() {
                    @Override
                    public void click(int position) {
                        // Opens the preview on all of this review's photos, starting at the tapped
                        // cell's index.
                        ImagePreviewFragment.newInstance((ArrayList<String>) data.getPhotos(), position).show(fragmentManager, "o.o");
                    }
                });
            }

        }

        /**
         * The response arrives asynchronously and writes to this holder's views; a response that
         * arrives after the holder has been rebound is ignored. Errors and
         * failures leave the views untouched.
         */
        private void getUserInfo(String userCenterId, boolean isAnonymous) {
            // Example: two quick binds make seq 1, then 2. If response 1 arrives last, 1 != 2, so
            // it returns before touching the views.
            final int seq = ++userInfoSeq;
            HttpManager.post(context)
                    .url(KjdsAPI.GETSXXYUSERINFO)
                    .addParams("userCenterId", userCenterId)
                    .execute(new HttpManager.ResponseCallback<SxyxUserInfoBean>() {
                        @Override
                        public void onSuccess(SxyxUserInfoBean bean) {
                            if (seq != userInfoSeq) {
                                return;
                            }
                            if (isAnonymous) {
                                tv_name.setText(getAnonymousName(bean.getData().getUser_name()));
                            } else {
                                tv_name.setText(bean.getData().getUser_name());
                            }
                            // The avatar is drawn as a circle whether or not the name is masked.
                            ImageLoaderImpl.getInstance().displayCircle(context, bean.getData().getUser_headPicture_url(), iv_head, R.mipmap.iv_head);
                        }

                        @Override
                        public void onError(String message) {

                        }

                        @Override
                        public void onFail() {

                        }
                    });
        }

        /**
         * Keeps the first character and appends three asterisks, so "abc" becomes "a***". An empty
         * name throws StringIndexOutOfBoundsException.
         */
        private String getAnonymousName(String name) {
            return name.substring(0, 1) + "***";
        }

        /**
         * Prefixes the reply with a fixed label and colours characters 0–3 black, which is the
         * four-character label before the colon. The colon and the reply keep the TextView's own
         * colour.
         */
        private SpannableString getReplyText(String reply) {
            String text = String.format("商翔回复:%s", reply);
            sStr = new SpannableString(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
            sStr.setSpan(colorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sStr;
        }

    }


    /**
     * Grid adapter for one review's photo URLs. Each cell reports a tap to ImageClickListener with
     * its adapter position.
     */
    public static class EvaluteGoodsPicAdapter extends RecyclerView.Adapter<VH> {
        private Context context;
        private EvaluteBean.DataBean bean;
        public ImageClickListener listener;

        public void setData(EvaluteBean.DataBean bean) {
            this.bean = bean;
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // The Context is captured when a holder is created so that picHolder.bindData can pass
            // it to the image loader. Creation always comes before binding.
            context = viewGroup.getContext();
            return new picHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_goods_pic, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH viewHolder, int i) {
            if (viewHolder instanceof picHolder) {
                // Cell i shows the photo URL at index i.
                viewHolder.bindData(bean.getPhotos().get(i));
            }
        }


        public void setOnImageViewClickListener(ImageClickListener listener){
            this.listener=listener;
        }


        @Override
        public int getItemCount() {
            // A missing bean or a null photo list gives an empty grid.
            if (bean == null)
                return 0;
            else
                return bean.getPhotos() == null ? 0 : bean.getPhotos().size();
        }

        private class picHolder extends VH implements View.OnClickListener {
            private RoundedImageView iv_icon;

            picHolder(View itemView) {
                super(itemView);
                iv_icon = (RoundedImageView) itemView.findViewById(R.id.iv_icon);
                iv_icon.setOnClickListener(this);
            }

            @Override
            public void bindData(Object object) {
                String url = (String) object;
                ImageLoaderImpl.getInstance().display(context, url, iv_icon);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.iv_icon){
                    // The listener must be set before a tap. getAdapterPosition gives the cell's
                    // current index in the photo list.
                    listener.click(getAdapterPosition());
                }

            }
        }

        interface ImageClickListener{
            void click(int position);
        }

    }


}
