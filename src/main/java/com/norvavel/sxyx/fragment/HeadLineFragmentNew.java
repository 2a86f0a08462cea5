/*
 * Shows a paged news feed for one news type in a pull-to-refresh RecyclerView and opens detail,
 * web or dialer screens from its rows. newInstance stores the type id and display name as
 * arguments; onViewCreated reads them, sets up the refresh header, handler and adapter, and
 * requests page 1. getHeadline posts the type id, page index and a page size of 50, then either
 * replaces the adapter data (page 1) or appends a later page, advancing the shared page counter
 * cur only when a page comes back non-empty. Page 1 is reloaded on pull, on becoming visible after
 * more than a minute, and on a publish event. The inner adapter picks one of six row layouts from
 * each item's type, and every holder stores its bound item in the row's tag so its click handler
 * can read it back.
 */
package com.norvavel.sxyx.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.share.ShareHelper;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.HeadLineDetailActivity;
import com.norvavel.sxyx.activity.home.WebActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.HeadlineListResponse;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeadLineFragmentNew extends BaseFragment {
    /**
     * Read from Preferences in onViewCreated and passed to the detail screen on every article
     * click.
     */
    private String language;
    private LoginResponse.UserInfo userInfo;
    /**
     * elapsedRealtime of the last reload triggered by visibility; it starts at 0, so the first
     * visible change reloads once the device has been up for more than a minute.
     */
    private long last;
    /**
     * Category name from the arguments, forwarded to the detail screen.
     */
    private String name;
    private String news_type_id;

    /**
     * The bundle keys written here must match the ones read back in onViewCreated.
     */
    public static HeadLineFragmentNew newInstance(String news_type_id, String name) {
        Bundle args = new Bundle();
        args.putString("news_type_id", news_type_id);
        args.putString("name", name);
        HeadLineFragmentNew fragment = new HeadLineFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    private FixPtrFrameLayout ptrFrameLayout;
    private HeadLineAdapter adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Expects the arguments bundle set by newInstance; a fragment built any other way has no
        // bundle here and fails on this call.
        news_type_id = getArguments().getString("news_type_id");
        name = getArguments().getString("name");
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView recyclerView = $(R.id.rv_demand);

        // Lets horizontal drags pass through without starting a pull-to-refresh.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        StoreHouseHeader storeHouseHeader = new StoreHouseHeader(getContext());
        storeHouseHeader.setTextColor(Color.BLACK);
        storeHouseHeader.setPadding(0, 20, 0, 20);
        storeHouseHeader.initWithString("NEWSFEED");
        ptrFrameLayout.setHeaderView(storeHouseHeader);
        // The header is registered both as the header view and as a UI handler so it gets pull
        // progress to drive its animation.
        ptrFrameLayout.addPtrUIHandler(storeHouseHeader);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the adapter reports the list is scrolled to
                // the top.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to 1 makes the response replace the list instead of appending.
                cur = 1;
                getHeadline(cur, true);
            }
        });


        recyclerView.setItemViewCacheSize(10);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        adapter = new HeadLineAdapter();
        recyclerView.setAdapter(adapter);
        // Requests cur + 1 without changing cur; cur only moves in onSuccess when that page is
        // non-empty, so a failed or empty request leaves the next attempt on the same page.
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getHeadline(cur + 1, false);
            }
        });
        // Captured once here, so later clicks pass the user and language as they were when the
        // view was created.
        userInfo = UserInfoCache.getInstance().getUserInfo();
        language = Preferences.getLanguage();

        cur = 1;
        // The initial load is the only one besides a pull that shows the loading indicator.
        getHeadline(cur, true);
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        if (visible) {
            long now = SystemClock.elapsedRealtime();
            if (now - last > 60 * 1000) {
                cur = 1;
                getHeadline(cur, false);
                last = now;
            }
        }
    }

    /**
     * Holds the data of the most recent successful response, whichever page it was.
     */
    private List<HeadlineListResponse.HeadlineInfo> headlineInfoList;
    /**
     * Last page merged into the adapter; set to 1 before any first-page request and raised by one
     * per non-empty later page.
     */
    private int cur;

    /**
     * index is the page to fetch and loading chooses whether the loading indicator is shown; every
     * callback clears the indicator and then ends either the pull refresh (page 1) or the
     * load-more state (later pages).
     */
    private void getHeadline(final int index, boolean loading) {
        loading(loading);
        // Page number and the fixed page size of 50 are sent as strings.
        HttpManager.post().url(WebAPI.GETUSERNEWS).addParams("news_type_id", news_type_id).addParams("page", Integer.toString(index)).addParams("pageSize", "50").execute(new HttpManager.ResponseCallback<HeadlineListResponse>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
                // Ending the matching state lets the user pull or scroll for more again after a
                // network failure.
                if (index == 1) {
                    if (ptrFrameLayout != null) {
                        ptrFrameLayout.refreshComplete();
                    }
                } else {
                    if (adapter != null) {
                        adapter.notifyLoadMoreCompleted();
                    }
                }
            }

            @Override
            public void onError(String error) {
                loading(false);
                // Shows the server's error text instead of the generic network message, then ends
                // the same states as onFail.
                ToastUtil.getInstance().show(error);
                if (index == 1) {
                    if (ptrFrameLayout != null) {
                        ptrFrameLayout.refreshComplete();
                    }
                } else {
                    if (adapter != null) {
                        adapter.notifyLoadMoreCompleted();
                    }
                }
            }

            @Override
            public void onSuccess(HeadlineListResponse response) {
                loading(false);
                headlineInfoList = response.data;
                // Page 1 replaces the whole list; cur stays at 1 here.
                if (index == 1) {
                    if (adapter != null) {
                        adapter.setData(response.data);
                    }
                    if (ptrFrameLayout != null) {
                        ptrFrameLayout.refreshComplete();
                    }
                } else {
                    if (adapter != null) {
                        // A non-empty later page advances cur and is appended; an empty or null
                        // page leaves cur unchanged and ends load-more with the true flag instead.
                        if (response.data != null && response.data.size() > 0) {
                            cur++;
                            adapter.addData(response.data);
                        } else {
                            adapter.notifyLoadMoreCompleted(true);
                        }
                    }

                }
            }
        });
    }


    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // A publish event reloads page 1 without the loading indicator so the new post can appear.
        if (eventCenter.type == EventCenter.EVENT_PUBLISH_NEWS) {
            cur = 1;
            getHeadline(cur, false);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_recyclerview;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }


    /**
     * Feeds rows from an untyped list of HeadlineInfo; the list is null until setData runs, and
     * the item count is 0 while it is null.
     */
    private class HeadLineAdapter extends BaseLoadMoreAdapter<VH> {
        List list;
        /**
         * Used by convertTime for posts two or more days old.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        void setData(List list) {
            // A null response becomes an empty list, so later addData calls always have a list to
            // add to.
            this.list = list != null ? list : new ArrayList();
            notifyDataSetChanged();
        }

        /**
         * Assumes setData has already run, since it adds to the existing list.
         */
        void addData(List list) {
            int srcSize = this.list.size();
            this.list.addAll(list);
            notifyItemRangeInserted(srcSize + 1, list.size());
            // Ends the load-more state after the new rows are announced so the next scroll to the
            // end can request another page.
            notifyLoadMoreCompleted();
        }

        /**
         * Maps the item to a view type, checked in this order: type 1 gives 0 (ad); type 0 with 1
         * or 2 pictures gives 1 and with 3 or more gives 2; type 2 with a non-empty video_url
         * gives 3; type 3 gives 5; anything else, such as type 0 with no pictures or type 2
         * without a video url, gives 4 (text).
         */
        protected int getItemViewTypeImpl(int position) {
            HeadlineListResponse.HeadlineInfo model = (HeadlineListResponse.HeadlineInfo) this.list.get(position);

            if (model.type == 1) {
                return 0;// 广告
            } else if (model.type == 0 && model.pic_urls != null && model.pic_urls.size() > 0) {
                if (model.pic_urls.size() < 3) {
                    return 1;// 一张图片
                } else {
                    return 2;// 多张图片
                }
            } else if (model.type == 2 && model.video_url != null && model.video_url.length() > 0) {
                return 3;   //video
            } else if (model.type == 3) {
                return 5;
            }
            return 4;// 纯文本
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            // Each view type from getItemViewTypeImpl gets its own layout and holder; 4 and any
            // unknown value fall through to the text layout.
            if (viewType == 0) {
                return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_headline_ad, parent, false));
            } else if (viewType == 1) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_headline_single, parent, false));
            } else if (viewType == 2) {
                return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_headline_mulity, parent, false));
            } else if (viewType == 3) {
                return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_headline_video, parent, false));
            } else if (viewType == 5) {
                return new NewAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_headline_ad_new, parent, false));
            }
            return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_headline_text, parent, false));
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            try {
                // A bind that throws is only printed, leaving the row with whatever the holder had
                // shown before.
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected int getItemCountImpl() {
            return list == null ? 0 : list.size();
        }

        //发布时间转为文字描述
        private String convertTime(long timeStamp) {
            StringBuilder builder = new StringBuilder("  ");
            try {
                long curTime = System.currentTimeMillis();
                long elapsedSeconds = (curTime - timeStamp) / 1000;
                // day is fractional, so day < 1 means less than 24 hours have passed.
                double day = elapsedSeconds / (24.0 * 60 * 60);
                final int SECONDS_PER_HOUR = 60 * 60;//1小时
                // minute is the leftover minutes after the whole hours.
                int hours = (int) (elapsedSeconds % (24 * 60 * 60)) / SECONDS_PER_HOUR;
                int minute = (int) ((elapsedSeconds % (24 * 60 * 60)) % SECONDS_PER_HOUR) / 60;

                if (day < 1) {
                    if (hours == 0) {
                        if (minute == 0) {
                            builder.append(HeadLineFragmentNew.this.getString(R.string.minute_ago));
                        } else {
                            builder.append(minute).append(" ").append(HeadLineFragmentNew.this.getString(R.string.minute_ago));
                        }
                    } else {
                        builder.append(hours).append(" ").append(HeadLineFragmentNew.this.getString(R.string.hour_ago));
                    }
                } else if (day < 2) {
                    Date date = new Date(timeStamp);
                    builder.append(HeadLineFragmentNew.this.getString(R.string.yesterday)).append(" ").append(date.getHours()).append(":");
                    if (date.getMinutes() < 10) builder.append(0);
                    builder.append(date.getMinutes());
                } else {
                    builder.append(format.format(new Date(timeStamp)));
                }
            } catch (Exception e) {
                // If anything throws, the raw timestamp follows the two spaces.
                builder.append(timeStamp);
                e.printStackTrace();
            }
            return builder.toString();
        }

        /**
         * Video rows open the detail screen with the video url, so only this holder passes one.
         */
        private class VideoViewHolder extends VH implements View.OnClickListener {
            TextView tv_title = $(R.id.tv_title);
            TextView tv_tag = $(R.id.tv_tag);
            TextView tv_recommend = $(R.id.tv_recommend);
            TextView tv_name = $(R.id.tv_name);
            TextView tv_time = $(R.id.tv_time);
            ImageView iv_video = $(R.id.iv_video);

            private VideoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                HeadlineListResponse.HeadlineInfo info = (HeadlineListResponse.HeadlineInfo) v.getTag();
                if (info == null) return;
                if (info.news_id == null || info.news_id.length() <= 0)
                    return;
                // Cover falls back to the video still when there is no thumbnail.
                String cover = StringUtil.isEmpty(info.img_thumb) ? info.video_pic : info.img_thumb;
                HeadLineDetailActivity.load(itemView.getContext(), language, userInfo, name, info.title, info.news_id,
                        info.post_date, info.video_url, info.video_pic, cover, info.ad_type);
            }

            @Override
            public void bindData(Object object) {
                HeadlineListResponse.HeadlineInfo info = (HeadlineListResponse.HeadlineInfo) object;
                // The click handler reads the item back from this tag.
                itemView.setTag(info);
                tv_title.setText(info.title);
                // hotOrRecommend 1 shows the hot label, any other non-zero value shows the top
                // label, and 0 hides the tag.
                tv_tag.setText(info.hotOrRecommend == 1 ? R.string.hot : R.string.top);
                tv_tag.setVisibility(info.hotOrRecommend == 0 ? View.GONE : View.VISIBLE);
                tv_recommend.setVisibility(info.push_level == 1 ? View.VISIBLE : View.GONE);
                tv_name.setText(info.user_name);
                // Comment count, the comment word, then the relative time, whose leading spaces
                // separate the two.
                tv_time.setText(info.commentsCount + " " + getString(R.string.comment) + convertTime(info.post_date));
                ImageLoaderImpl.getInstance().display(info.video_pic, iv_video);
            }
        }

        private class ImageViewHolder extends VH {
            /**
             * The three slots are the first three children of layout_image, so that layout must
             * hold at least three ImageView children in that order.
             */
            ImageView[] iv_image = new ImageView[3];
            TextView tv_title = $(R.id.tv_title);
            TextView tv_tag = $(R.id.tv_tag);
            TextView tv_recommend = $(R.id.tv_recommend);
            TextView tv_name = $(R.id.tv_name);
            TextView tv_time = $(R.id.tv_time);

            ImageViewHolder(View itemView) {
                super(itemView);
                ViewGroup layout_image = $(R.id.layout_image);
                for (int i = 0; i < iv_image.length; i++) {
                    iv_image[i] = (ImageView) layout_image.getChildAt(i);
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HeadlineListResponse.HeadlineInfo info = (HeadlineListResponse.HeadlineInfo) v.getTag();
                        if (info == null) return;
                        if (info.news_id == null || info.news_id.length() <= 0)
                            return;
                        // Cover falls back to the first picture; items of this view type always
                        // have at least three.
                        String cover = StringUtil.isEmpty(info.img_thumb) ? info.pic_urls.get(0) : info.img_thumb;
                        HeadLineDetailActivity.load(itemView.getContext(), language, userInfo, name, info.title, info.news_id,
                                info.post_date, null, info.video_pic, cover, info.ad_type);
                    }
                });
            }

            @Override
            public void bindData(Object object) {
                HeadlineListResponse.HeadlineInfo info = (HeadlineListResponse.HeadlineInfo) object;
                itemView.setTag(info);
                tv_title.setText(info.title);
                tv_tag.setText(info.hotOrRecommend == 1 ? R.string.hot : R.string.top);
                tv_tag.setVisibility(info.hotOrRecommend == 0 ? View.GONE : View.VISIBLE);
                tv_recommend.setVisibility(info.push_level == 1 ? View.VISIBLE : View.GONE);
                tv_name.setText(info.user_name);
                tv_time.setText(info.commentsCount + " " + getString(R.string.comment) + convertTime(info.post_date));
                // A slot is loaded only when the item has a url for it; items of this view type
                // have at least three, so all three slots load.
                for (int i = 0; i < iv_image.length; i++) {
                    if (info.pic_urls.size() > i) {
                        ImageLoaderImpl.getInstance().display(info.pic_urls.get(i), iv_image[i]);
                    }
                }
            }
        }

        private class ViewHolder extends VH {
            ImageView iv_image = $(R.id.iv_image);
            TextView tv_title = $(R.id.tv_title);
            TextView tv_tag = $(R.id.tv_tag);
            TextView tv_recommend = $(R.id.tv_recommend);
            TextView tv_name = $(R.id.tv_name);
            TextView tv_time = $(R.id.tv_time);

            ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HeadlineListResponse.HeadlineInfo info = (HeadlineListResponse.HeadlineInfo) v.getTag();
                        if (info == null) return;
                        if (info.news_id == null || info.news_id.length() <= 0)
                            return;
                        // Items of this view type have one or two pictures, so the first one is
                        // always there to use as the cover fallback.
                        String cover = StringUtil.isEmpty(info.img_thumb) ? info.pic_urls.get(0) : info.img_thumb;
                        HeadLineDetailActivity.load(itemView.getContext(), language, userInfo, name, info.title, info.news_id,
                                info.post_date, null, info.video_pic, cover, info.ad_type);
                    }
                });
            }

            @Override
            public void bindData(Object object) {
                HeadlineListResponse.HeadlineInfo info = (HeadlineListResponse.HeadlineInfo) object;
                itemView.setTag(info);
                tv_title.setText(info.title);
                tv_tag.setText(info.hotOrRecommend == 1 ? R.string.hot : R.string.top);
                tv_tag.setVisibility(info.hotOrRecommend == 0 ? View.GONE : View.VISIBLE);
                tv_recommend.setVisibility(info.push_level == 1 ? View.VISIBLE : View.GONE);
                tv_name.setText(info.user_name);
                tv_time.setText(info.commentsCount + " " + getString(R.string.comment) + convertTime(info.post_date));
                // Only the first picture is shown even when the item has two.
                ImageLoaderImpl.getInstance().display(info.pic_urls.get(0), iv_image);
            }
        }

        private class TextViewHolder extends VH {

            TextView tv_title = $(R.id.tv_title);
            TextView tv_tag = $(R.id.tv_tag);
            TextView tv_recommend = $(R.id.tv_recommend);
            TextView tv_name = $(R.id.tv_name);
            TextView tv_time = $(R.id.tv_time);

            TextViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HeadlineListResponse.HeadlineInfo info = (HeadlineListResponse.HeadlineInfo) v.getTag();
                        if (info == null) return;
                        if (info.news_id == null || info.news_id.length() <= 0)
                            return;
                        // Text rows pass no video url and no cover.
                        HeadLineDetailActivity.load(itemView.getContext(), language, userInfo, name, info.title, info.news_id,
                                info.post_date, null, info.video_pic, null, info.ad_type);
                    }
                });
            }

            @Override
            public void bindData(Object object) {
                HeadlineListResponse.HeadlineInfo info = (HeadlineListResponse.HeadlineInfo) object;
                itemView.setTag(info);
                tv_title.setText(info.title);
                tv_tag.setText(info.hotOrRecommend == 1 ? R.string.hot : R.string.top);
                tv_tag.setVisibility(info.hotOrRecommend == 0 ? View.GONE : View.VISIBLE);
                tv_recommend.setVisibility(info.push_level == 1 ? View.VISIBLE : View.GONE);
                tv_name.setText(info.user_name);
                tv_time.setText(info.commentsCount + " " + getString(R.string.comment) + convertTime(info.post_date));
            }
        }

        /**
         * Ad rows keep only the h5 url in the tag, not the item, and open it in a web screen
         * titled with the promotion string.
         */
        private class AdViewHolder extends VH implements View.OnClickListener {
            ImageView iv_image = $(R.id.iv_image);
            TextView tv_title = $(R.id.tv_title);

            AdViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                String url = (String) v.getTag();
                // A null or empty url makes the click do nothing.
                if (url != null && url.length() > 0) {
                    WebActivity.start(itemView.getContext(), getString(R.string.promotion), url);
                }
            }

            @Override
            public void bindData(Object object) {
                HeadlineListResponse.HeadlineInfo info = (HeadlineListResponse.HeadlineInfo) object;
                tv_title.setText(info.title);
                ImageLoaderImpl.getInstance().display(info.pic_urls.get(0), iv_image);
                itemView.setTag(info.h5_url);
            }
        }

        private class NewAdViewHolder extends VH implements View.OnClickListener {
            ImageView iv_image = $(R.id.iv_image);
            TextView tv_title = $(R.id.tv_title);

            public NewAdViewHolder(View itemView) {
                super(itemView);
                // The free-call button and the whole row share this listener and are told apart by
                // view id in onClick.
                $(R.id.tv_free_call).setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The item comes from the row's tag, not the clicked view, because the button
                // itself carries no tag.
                final HeadlineListResponse.HeadlineInfo info = (HeadlineListResponse.HeadlineInfo) itemView.getTag();
                switch (view.getId()) {
                    case R.id.tv_free_call:
                        // Opens the dialer only after the user confirms; cancelling does nothing.
                        DialogHelper.show(itemView.getContext(), R.string.call_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                try {
                                    // ACTION_DIAL opens the dialer with the number filled in
                                    // instead of placing the call; any exception from
                                    // startActivity, such as no app handling the intent, is only
                                    // printed.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.telphone));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        break;
                    default:
                        // A row click does nothing when the item has no h5 url; otherwise it opens
                        // that url with share info attached.
                        if (info.h5_url != null && info.h5_url.length() > 0) {
                            ShareHelper.ShareInfo shareInfo = new ShareHelper.ShareInfo();
                            shareInfo.title = info.title;
                            shareInfo.description = "";
                            // The two %s placeholders are filled with news_id and then ad_type, in
                            // that order.
                            String sharUrl = "http://m.newsshare.example/#/share/newsdetail?id=" + "%s&ad_type=%s";
                            sharUrl = String.format(sharUrl, info.news_id, info.ad_type);
                            shareInfo.url = sharUrl;
                            // The share image is the first picture when there is one; otherwise it
                            // is left unset.
                            if (info.pic_urls != null && info.pic_urls.size() > 0) {
                                shareInfo.image_url = info.pic_urls.get(0);
                            }
                            WebActivity.start(itemView.getContext(), getString(R.string.ad_title), info.h5_url, shareInfo);
                        }
                        break;
                }
            }

            @Override
            public void bindData(Object object) {
                HeadlineListResponse.HeadlineInfo info = (HeadlineListResponse.HeadlineInfo) object;
                // Stored so onClick can read the whole item for both the call and the share
                // actions.
                itemView.setTag(info);
                tv_title.setText(info.title);
                ImageLoaderImpl.getInstance().display(info.pic_urls.get(0), iv_image, R.mipmap.bg_img);
            }
        }
    }
}
