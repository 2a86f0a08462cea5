/*
 * Builds a vertical recommendation list: row 0 is a four-column grid of apps, row 1 is a
 * horizontal strip of top products, and each later row is a card for one bottom product. All rows
 * read from the shared data field. setAppData and setShopData fill it independently, and the app
 * row is refreshed through a payload rather than a full rebind. Tapping an app launches it if
 * installed, otherwise a download dialog opens. Tapping a product image opens the goods detail
 * screen with that product's id.
 */
package com.norvavel.sxyx.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.member.GoodsDetailActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.RecommendAppResponse;
import com.norvavel.sxyx.bean.RecommendResponse;
import com.norvavel.sxyx.util.dialog.DownloadDialog;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<VH> {
    /**
     * Starts as an empty RecommendData so that setAppData can store apps before the shop data
     * arrives. getItemCount still reports 0 while bottom is null, so apps alone show no rows.
     */
    private RecommendResponse.RecommendData data = new RecommendResponse.RecommendData();

    public RecommendAdapter() {

    }

    /**
     * A null list is ignored. The list is passed as the payload for row 0, so the payload overload
     * of onBindViewHolder binds it straight into the app holder without touching other rows.
     */
    public void setAppData(List<RecommendAppResponse.RecommendAppInfo> appInfoList) {
        if (appInfoList != null) {
            data.appInfoList = appInfoList;
            notifyItemChanged(0, appInfoList);
        }
    }

    /**
     * Copies only top and bottom, so an app list stored earlier by setAppData is kept. A full
     * refresh is used because the row count depends on bottom. The argument must not be null.
     */
    public void setShopData(RecommendResponse.RecommendData data) {
        this.data.top = data.top;
        this.data.bottom = data.bottom;
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the position (see getItemViewType), so 0 and 1 pick the app and top
        // rows and every higher value gets a bottom card.
        if (viewType == 0)
            return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_app, parent, false));
        else if (viewType == 1)
            return new TopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_top, parent, false));
        else
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_image, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        // Only bottom cards get a margin: 20 px above cards at adapter position 2 or more. Any
        // other position, including NO_POSITION (-1), resets it to 0, because the layout params
        // may come from an earlier attach.
        if (holder instanceof RecommendAdapter.ViewHolder) {
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (holder.getAdapterPosition() > 1) {
                params.topMargin = 20;
            } else {
                params.topMargin = 0;
            }
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        try {
            // With no payload, super routes to the two-argument onBindViewHolder. Otherwise the
            // first payload, which is the app list from setAppData, is bound directly. Exceptions
            // are printed and swallowed in both paths.
            if (payloads == null || payloads.size() == 0) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.bindData(payloads.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        try {
            if (data != null) {
                // Rows 0 and 1 get their own lists. Every card row gets the whole bottom list and
                // picks its own element by adapter position in ViewHolder.bindData.
                if (position == 0) {
                    holder.bindData(data.appInfoList);
                } else if (position == 1) {
                    holder.bindData(data.top);
                } else {
                    holder.bindData(data.bottom);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Rows are the app row, the top row and at most five bottom cards. Example: 3 bottom items
        // give 5 rows; 8 items are capped at 7 rows, so only the first five are shown.
        if (data == null || data.bottom == null)
            return 0;
        else {
            if (data.bottom.size() > 5)
                return 7;
            else
                return data.bottom.size() + 2;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own type, so a holder is never recycled into a different position.
        // This keeps the position-based indexing in the card holder consistent.
        return position;
    }

    private class AppViewHolder extends VH {
        RecyclerView rv_app = $(R.id.rv_app);
        AppAdapter adapter;

        AppViewHolder(View view) {
            super(view);
            // Four columns per grid row.
            rv_app.setLayoutManager(new GridLayoutManager(view.getContext(), 4));
            adapter = new AppAdapter();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void bindData(Object data) {
            if (data == null)
                return;
            // setData does not notify, so the adapter is set again on every bind to make the inner
            // list reload.
            adapter.setData((List<RecommendAppResponse.RecommendAppInfo>) data);
            rv_app.setAdapter(adapter);
        }
    }

    private class AppAdapter extends RecyclerView.Adapter<VH> {
        private List<RecommendAppResponse.RecommendAppInfo> appInfoList;

        void setData(List<RecommendAppResponse.RecommendAppInfo> appInfoList) {
            AppAdapter.this.appInfoList = appInfoList;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(appInfoList.get(position));
        }

        @Override
        public int getItemCount() {
            return appInfoList == null ? 0 : appInfoList.size();
        }

        private class ViewHolder extends VH {
            ImageView iv_icon = $(R.id.iv_icon);
            TextView tv_name = $(R.id.tv_name);

            ViewHolder(final View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The tag holds the info stored by bindData for the item currently
                            // shown, so the click acts on the current binding.
                            RecommendAppResponse.RecommendAppInfo info = (RecommendAppResponse.RecommendAppInfo) itemView.getTag();
                            if (info == null)
                                return;
                            // An installed app is launched through its launch intent.
                            // FLAG_ACTIVITY_NEW_TASK is added because the view's context is not
                            // guaranteed to be an activity. Any exception, including a null
                            // intent, is caught below.
                            if (isInstall(v.getContext(), info.package_name)) {
                                //三方应用
                                Intent intent = v.getContext().getPackageManager().getLaunchIntentForPackage(info.package_name);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                v.getContext().startActivity(intent);
                            } else {
                                // For an app that is not installed, the dialog receives the whole
                                // info object.
                                DownloadDialog dialog = new DownloadDialog(v.getContext());
                                dialog.setData(info);
                                dialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            /**
             * The lookup uses flags 0 and reports a package as installed only when it resolves;
             * NameNotFoundException yields false.
             */
            private boolean isInstall(Context context, String packageName) {
                ApplicationInfo info;
                try {
                    info = context.getPackageManager().getApplicationInfo(
                            packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    info = null;
                }
                return info != null;
            }

            @Override
            public void bindData(Object data) {
                try {
                    RecommendAppResponse.RecommendAppInfo info = (RecommendAppResponse.RecommendAppInfo) data;
                    itemView.setTag(info);
                    tv_name.setText(info.app_name);
                    // The icon is loaded only for a non-empty URL.
                    if (!BaseActivity.isEmpty(info.icon_url))
                        ImageLoaderImpl.getInstance().display(info.icon_url, iv_icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class TopViewHolder extends VH {
        ImageView iv_image = $(R.id.iv_image);
        RecyclerView rv_top = $(R.id.rv_top);
        ImageAdapter adapter;

        TopViewHolder(View view) {
            super(view);
            // The strip scrolls horizontally. Its adapter is attached once here, so later binds
            // only swap the list, and ImageAdapter.setData notifies by itself.
            rv_top.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new ImageAdapter();
            rv_top.setAdapter(adapter);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void bindData(Object data) {
            adapter.setData((List<RecommendResponse.RecommendInfo>) data);
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<VH> {
        private List<RecommendResponse.RecommendInfo> recommendInfoList;

        private void setData(List<RecommendResponse.RecommendInfo> recommendInfoList) {
            this.recommendInfoList = recommendInfoList;
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            int position = holder.getAdapterPosition();
            // The first item gets a 30 px left inset, the last 16 left and 30 right, and the
            // others 16 left. Example with 3 items: 30/0, 16/0, 16/30. A single item takes the
            // first branch, so it gets no right margin.
            if (position == 0) {
                params.leftMargin = 30;
                params.rightMargin = 0;
            } else if (position == getItemCount() - 1) {
                params.leftMargin = 16;
                params.rightMargin = 30;
            } else {
                params.leftMargin = 16;
                params.rightMargin = 0;
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_top_image, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(recommendInfoList.get(position));
        }

        @Override
        public int getItemCount() {
            return recommendInfoList == null ? 0 : recommendInfoList.size();
        }

        private class ViewHolder extends VH {
            ImageView iv_image = $(R.id.iv_image);
            TextView tv_name = $(R.id.tv_name);

            ViewHolder(View view) {
                super(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards against taps that arrive while the item is removed or the layout
                        // is pending, when no adapter position exists.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION)
                            return;
                        //跳转到商品详情
                        GoodsDetailActivity.start(v.getContext(), recommendInfoList.get(position).product_id, 0);
                    }
                });
            }

            @Override
            public void bindData(Object data) {
                RecommendResponse.RecommendInfo info = (RecommendResponse.RecommendInfo) data;
                tv_name.setText(info.product_name);
                ImageLoaderImpl.getInstance().display(info.product_picture_one, iv_image);
            }
        }
    }

    /**
     * Card for one bottom product. Only the product image is clickable, not the whole row.
     */
    private class ViewHolder extends VH implements View.OnClickListener {
        ImageView iv_image = $(R.id.iv_image);
        ImageView iv_head = $(R.id.iv_head);
        TextView tv_name = $(R.id.tv_name);
        TextView tv_title = $(R.id.tv_title);

        ViewHolder(View view) {
            super(view);
            iv_image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_image) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                //跳转到商品详情
                GoodsDetailActivity.start(v.getContext(), data.bottom.get(position - 2).product_id, 0);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void bindData(Object data) {
            // Uses the same offset of two as onClick, so this relies on getAdapterPosition being
            // valid during binding. Example: row 4 shows bottom[2].
            RecommendResponse.RecommendInfo info = ((List<RecommendResponse.RecommendInfo>) data).get(getAdapterPosition() - 2);
            tv_name.setText(info.user_name);
            tv_title.setText(info.product_name);
            // The avatar is drawn as a circle, using R.mipmap.iv_head as the default image, and
            // the product picture is loaded; each only when its URL is non-empty.
            if (!BaseActivity.isEmpty(info.user_headPicture_url))
                ImageLoaderImpl.getInstance().displayCircle(info.user_headPicture_url, iv_head, R.mipmap.iv_head);
            if (!BaseActivity.isEmpty(info.product_picture_one))
                ImageLoaderImpl.getInstance().display(info.product_picture_one, iv_image);
        }
    }
}
