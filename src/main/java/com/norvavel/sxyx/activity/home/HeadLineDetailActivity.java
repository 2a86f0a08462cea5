/*
 * Shows one news item as a scrolling screen: a WebView holding the article sits as the first row
 * of a RecyclerView, followed by a comment-count header and paged comment rows. An optional video
 * player appears above it when a video URL is passed in. Article loading drives the rest: when the
 * page finishes, images are unblocked, a script binds every image to a native preview, and page 1
 * of the comments is fetched. The `cur` field tracks the last comment page loaded and is shared by
 * load-more, refresh after posting, and the page-finished callback. Posting, the comment field and
 * sharing all go through a login check or the server APIs.
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exoplayer.widget.PlayerView;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.share.ShareHelper;
import com.norvavel.baselibrary.util.share.SharePopupWindow;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.login.LoginActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.HeadLineCommentResponse;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.LanguageHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeadLineDetailActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private SharePopupWindow sharePopupWindow;
    private RecyclerView rv_headline;
    private HeadLineAdapter adapter;
    private InputMethodManager imm;
    private EditText et_comment;
    private int cur;
    /**
     * Set only in initPlayer, so they stay null when no video URL was passed.
     */
    ImageView iv_image, iv_play;
    /**
     * Null unless a video URL was given; onClick, onPause, onDestroy and onBackPressed rely on
     * that null to skip player work.
     */
    SimpleExoPlayer player;
    PlayerView playerView;


    private String news_id;
    private String video_url;
    private String video_thumb;
    private String ad_type;//广告类型

    /**
     * The share title goes under "type" (read back as the share title) and the ad type goes under
     * "ad_type" (used in the share URL). post_time is stored but never read here.
     */
    public static void load(Context context, String language, LoginResponse.UserInfo userInfo, String title, String shareTitle, String news_id, long post_time, @Nullable String video_url, @Nullable String video_thumb, String share_thumb, String adType) {
        // The user info goes into the shared cache before the activity starts, so it is already
        // there when this screen reads login state.
        UserInfoCache.getInstance().setUserInfo(userInfo);
        Intent intent = new Intent(context, HeadLineDetailActivity.class);
        intent.putExtra("language", language);
        intent.putExtra("title", title);
        intent.putExtra("type", shareTitle);
        intent.putExtra("news_id", news_id);
        intent.putExtra("ad_type", adType);
        intent.putExtra("post_date", post_time);
        intent.putExtra("video_url", video_url);
        intent.putExtra("video_thumb", video_thumb);
        intent.putExtra("share_thumb", share_thumb);
        context.startActivity(intent);
    }


    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        // The stored language is applied before the base class finishes its post-create work, so
        // the text it sets uses the chosen locale.
        LanguageHelper.getInstance().setLanguage(getApplicationContext(), Preferences.getLanguage(), false);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        rv_headline = $(R.id.rv_headline);
        et_comment = $(R.id.et_comment);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setAutoMeasureEnabled(true);
        rv_headline.setLayoutManager(lm);
        rv_headline.setHasFixedSize(true);
        adapter = new HeadLineAdapter();
        rv_headline.setAdapter(adapter);
        // Load-more asks for the page after `cur`. `cur` only advances when a page actually
        // returns comments, so an empty or failed page is requested again on the next scroll.
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getComment(cur + 1, false);
            }
        });
        et_comment.setImeOptions(EditorInfo.IME_ACTION_SEND);//软键盘回车键作为发送
        et_comment.setRawInputType(InputType.TYPE_CLASS_TEXT);
        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty field does nothing. Otherwise a logged-out user is sent to login
                // instead of posting. Returning true consumes the send action in every case.
                if (!isEmpty(et_comment.getText())) {
                    if (!AppApplication.isLogin()) {
                        LoginActivity.start(HeadLineDetailActivity.this, false);
                    } else {
                        comment(et_comment.getText().toString());
                    }
                }
                return true;
            }
        });
        et_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field while logged out opens login at once, so the user can't type
                // a comment that would be refused later.
                if (!AppApplication.isLogin()) {
                    LoginActivity.start(HeadLineDetailActivity.this, false);
                }
            }
        });
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.iv_share).setOnClickListener(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        news_id = getIntent().getStringExtra("news_id");
        ad_type = getIntent().getStringExtra("ad_type");
        video_url = getIntent().getStringExtra("video_url");
        video_thumb = getIntent().getStringExtra("video_thumb");
        Log.i("init()", "video_url: " + video_url);
        // The player is built only for a non-empty video URL. With no video, the player views stay
        // hidden and their fields stay null.
        if (video_url != null && video_url.length() > 0) {
            initPlayer();
        }

        // The WebView is built in code with the application context because it is handed to the
        // adapter as the item view of row 0, not inflated from the layout.
        webView = new WebView(getApplicationContext());
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initWebview();
        // Without a news id no page loads, so onPageFinished never fires and the comments are
        // never fetched. The loading indicator shown here is cleared in onPageFinished.
        if (news_id != null && news_id.length() > 0) {
            loading(true);
            webView.loadUrl(String.format(WebAPI.HEADLINA_WEB, news_id));
        }
    }


    /**
     * Requesting focus also triggers the focus listener, so a logged-out user is sent to login
     * instead of getting the keyboard.
     */
    public void showInputer() {
        et_comment.requestFocus();
        if (imm != null) {
            imm.showSoftInput(et_comment, 0);
        }
    }

    private void initPlayer() {
        ViewGroup layout_player = $(R.id.layout_player);
        layout_player.setVisibility(View.VISIBLE);
        playerView = $(R.id.playerView);
        iv_image = $(R.id.iv_image);
        iv_play = $(R.id.iv_play);
        // The parsed video URI is stored as the player view's tag, and onClick reads it back when
        // playback first starts. Nothing is prepared here; only the thumbnail is shown until the
        // overlay is tapped.
        playerView.setShowParent(layout_player);
        playerView.attachToActivity(this);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(new DefaultBandwidthMeter());
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), trackSelector);
        playerView.setPlayer(player);

        final Uri uri = Uri.parse(video_url);
        playerView.setTag(uri);
        ImageLoaderImpl.getInstance().display(video_thumb, iv_image);
        $(R.id.layout_play_overlayer).setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the first touch of a gesture is checked, so dragging or scrolling never hides the
        // keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the comment field has focus and the touch falls strictly outside its
     * on-screen rectangle. Example: a field at left 0, top 1800, 1080 wide and 120 tall gives
     * bounds 0..1080 by 1800..1920, so a tap at y=500 hides the keyboard and a tap at y=1850 keeps
     * it. Any other focused view, or no focus, returns false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v == et_comment)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0],
                    top = leftTop[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return
                    !(event.getX() > left && event.getX() < right
                            && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_share:
                share();
                break;
            case R.id.layout_play_overlayer:
                // A source is prepared only when the player is idle or has finished, so taps while
                // it is buffering or playing do nothing. The overlay is then hidden, so later
                // control goes through the player view itself.
                if (player.getPlaybackState() == Player.STATE_IDLE || player.getPlaybackState() == Player.STATE_ENDED) {
                    Uri uri = (Uri) playerView.getTag();
                    DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getBaseContext(), "o.o");
                    ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                    v.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void initWebview() {
        // The WebView can't take focus, which keeps it from pulling focus away from the comment
        // field when the list scrolls.
        webView.setFocusable(false);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  //支持js
        webSettings.setUseWideViewPort(true);  //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(false);  //不支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(true); // 显示原生的缩放控件
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Image loading is turned off during the first load so text renders first. onPageFinished
        // turns it back on, so page images can't appear before that.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setBlockNetworkImage(true);
        // The name registered here must match `window.imageClickListner` in the script injected by
        // addImageClickListner, or image taps will reach nothing.
        webView.addJavascriptInterface(new JsInterface(), "imageClickListner");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, inside row 0 of the list, rather than
                // handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("onPageStarted()", "url: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Order matters: clear the loading indicator, unblock images, bind image clicks
                // (the img tags must exist by now), then reset `cur` to 1 and fetch the first page
                // of comments. This runs again for every page loaded in the WebView, including
                // followed links.
                Log.e("onPageFinished()", "onPageFinished() " + view);
                loading(false);
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setBlockNetworkImage(false);
                super.onPageFinished(view, url);
                addImageClickListner();
                getComment(cur = 1, false);
            }
        });
    }

    /**
     * Fetches one page of 20 comments. Page 1 replaces the adapter data, and later pages are
     * appended. `isSelf` is true only after this user posts a comment; it scrolls to row 2, the
     * first comment under the article and header.
     */
    private void getComment(final int page, final boolean isSelf) {
        HttpManager.post().url(WebAPI.GETCOMMENT)
                .addParams("news_id", news_id)
                .addParams("orderBy", "1")
                .addParams("page", Integer.toString(page))//页码
                .addParams("pageSize", "20")//一页显示的数量
                .execute(new HttpManager.ResponseCallback<HeadLineCommentResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                        // Both failure paths end the load-more state so the footer can trigger
                        // again. `cur` is unchanged, so the same page is retried.
                        adapter.notifyLoadMoreCompleted();
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.getInstance().show(msg);
                        adapter.notifyLoadMoreCompleted();
                    }

                    @Override
                    public void onSuccess(HeadLineCommentResponse response) {
                        try {
                            HeadLineCommentResponse.HeadLineCommentData data = response.data;
                            if (data != null) {
                                if (page == 1) {//刷新
                                    List list = new ArrayList();
                                    if (data.resultMap != null && data.resultMap.size() > 0) {
                                        // The list keeps the total count at index 0 for the header
                                        // row, then the comments. Example: a total of 35 with 20
                                        // returned gives 21 entries and 22 adapter rows counting
                                        // the WebView.
                                        list.add(data.totalCount);
                                        list.addAll(data.resultMap);
                                        if (isSelf)
                                            rv_headline.scrollToPosition(2);
                                        adapter.setData(list);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // With no comments the list holds only 0, so the header
                                        // row still appears and shows its empty-state view.
                                        list.add(0);
                                        adapter.setData(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {//加载
                                    // `cur` moves on only when the page had comments. An empty or
                                    // null page still goes to addData, which closes the load-more
                                    // state.
                                    if (data.resultMap != null && data.resultMap.size() > 0)
                                        cur++;
                                    adapter.addData(data.resultMap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows the loading indicator for the request, and every callback hides it. On success the
     * field is cleared and the list is reloaded from page 1 with `cur` reset.
     */
    private void comment(String content) {
        loading(true);
        HttpManager.post().url(WebAPI.ADDCOMMENT)
                .addParams("content", content)
                .addParams("news_id", news_id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.comment_success);
                        et_comment.setText(null);
                        getComment(cur = 1, true);
                        //评论成功后，重新拉取评论列表，让其显示最新评论
                    }
                });
    }


    /**
     * Sets a click handler on every img element so it passes its src to the JsInterface. API 19
     * and above use evaluateJavascript and ignore its result; older versions run the same script
     * through a javascript: URL.
     */
    private void addImageClickListner() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 大于等于4.4
                webView.evaluateJavascript("javascript:(function(){"
                        + "var imgs=document.getElementsByTagName('img');"
                        + "for(var i=0;i<imgs.length;i++)imgs[i].onclick=function(){"
                        + "window.imageClickListner.preview(this.src);}})()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            } else {
                webView.loadUrl("javascript:(function(){"
                        + "var imgs=document.getElementsByTagName('img');"
                        + "for(var i=0;i<imgs.length;i++)imgs[i].onclick=function(){"
                        + "window.imageClickListner.preview(this.src);}})()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Bridge reached from page script under the name "imageClickListner". Each tap opens a preview
     * of just the tapped image, at index 0.
     */
    private class JsInterface {
        @JavascriptInterface
        public void preview(String src) {
            try {
                ArrayList list = new ArrayList();
                list.add(src);
                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(list, 0);
                fragment.show(getSupportFragmentManager(), "o.o");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sharing needs a news id. The popup is built once and reused, with fresh share info on each
     * call. The share URL is built from the news id and ad type, the title comes from the "type"
     * extra, and the thumbnail from "share_thumb". It opens anchored at the bottom of the window.
     */
    private void share() {
        try {
            if (news_id != null && news_id.length() > 0) {
                if (sharePopupWindow == null) {
                    sharePopupWindow = new SharePopupWindow(this);
                }
                ShareHelper.ShareInfo info = new ShareHelper.ShareInfo();
                info.title = getIntent().getStringExtra("type");
                info.description = "";
                info.url = String.format("%s%s&ad_type=%s", "http://m.newsportal.example/#/share/newsdetail?id=", news_id, ad_type);
                info.image_url = getIntent().getStringExtra("share_thumb");
                sharePopupWindow.setShareInfo(info);
                sharePopupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to ShareHelper so share flows that return through an activity
        // result can finish.
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first leaves fullscreen video and resets the fullscreen button; the activity
            // finishes only when not fullscreen. If anything throws, it still falls back to the
            // normal back behaviour.
            if (playerView != null && playerView.isFullscreen()) {
                playerView.onFullscreen(false);
                playerView.updateFullscreenButton(false);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from the list before it is destroyed. Scripts are disabled,
        // loading is stopped and a blank page is loaded first so nothing keeps running. The field
        // is nulled afterwards, so nothing may touch it after this point.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.getSettings().setJavaScriptEnabled(false);
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        if (player != null)
            player.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Playback only pauses here. The player keeps its state and is released only in onDestroy.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_headline_detail;
    }

    /**
     * Row 0 is always the WebView, row 1 is the comment header bound to list[0] (the count), and
     * row n ≥ 2 is bound to list[n-1]. Before the first comment fetch, `list` is null and only the
     * WebView row exists.
     */
    private class HeadLineAdapter extends BaseLoadMoreAdapter<VH> {
        private final int TYPE_WEBVIEW = 1,
                TYPE_COMMENT_HEAD = 2,
                TYPE_COMMENT = 3;
        List list;

        private void setData(List data) {
            list = data;
        }

        /**
         * An empty or null page only ends the load-more state, passing whether any data is loaded.
         * Otherwise the comments are appended, the rows are reported inserted, and loading is
         * marked complete.
         */
        private void addData(List data) {
            if (data == null || data.size() == 0) {
                notifyLoadMoreCompleted(list != null && list.size() > 0);
            } else {
                int before = list.size();
                list.addAll(data);
                notifyItemRangeInserted(before + 2, data.size());
                notifyLoadMoreCompleted();
            }
        }

        @Override
        protected int getItemCountImpl() {
            // One more than the list size, for the WebView row. Example: the count plus 20
            // comments is 21 entries, giving 22 rows.
            return list != null ? list.size() + 1 : 1;
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            if (viewType == TYPE_WEBVIEW) {
                // Every WebView-type holder wraps the one activity WebView. Only position 0 has
                // that type, so the view is attached in one place at a time.
                return new WebViewHolder(webView);
            } else if (viewType == TYPE_COMMENT_HEAD) {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_head, parent, false);
                CommentHeadViewHolder h = new CommentHeadViewHolder(inflate);
                return h;
            } else {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
                ViewHolder h = new ViewHolder(inflate);
                return h;
            }
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            Log.e("onBindViewHolder()", "position: " + position + " holder: " + holder);
            // Position 0 has nothing to bind. Bind errors are caught so one bad entry can't break
            // the list.
            if (position > 0) {
                try {
                    holder.bindData(list.get(position - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private class CommentHeadViewHolder extends VH {
            TextView tv_count = $(R.id.tv_count),
                    tv_immediate_comment = $(R.id.tv_immediate_comment);
            LinearLayout ll_empty = $(R.id.ll_empty);

            CommentHeadViewHolder(View itemView) {
                super(itemView);
                // Tapping the "comment now" text focuses the comment field and opens the keyboard,
                // or login when logged out.
                tv_immediate_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInputer();
                    }
                });
            }

            @Override
            public void bindData(Object data) {
                // list[0] holds the count. Above zero, the count text is shown; zero shows the
                // empty-state layout instead.
                int commentCount = (int) data;
                if (commentCount > 0) {
                    ll_empty.setVisibility(View.GONE);
                    tv_count.setVisibility(View.VISIBLE);
                    tv_count.setText(getString(R.string.comment) + "  " + commentCount);
                } else {
                    ll_empty.setVisibility(View.VISIBLE);
                    tv_count.setVisibility(View.GONE);
                }
            }
        }

        private class ViewHolder extends VH {
            ImageView iv_image = $(R.id.iv_image);
            TextView tv_title = $(R.id.tv_title), tv_comment = $(R.id.tv_comment), tv_time = $(R.id.tv_time);

            ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object data) {
                // Each comment row shows the user's name, content, relative post time and a
                // circular avatar.
                HeadLineCommentResponse.HeadLineCommentInfo info = (HeadLineCommentResponse.HeadLineCommentInfo) data;
                tv_title.setText(info.user_name);
                tv_comment.setText(info.content);
                tv_time.setText(convertTime(info.post_time));
                ImageLoaderImpl.getInstance().displayCircle(info.user_headPicture_url, iv_image);
            }
        }

        private class WebViewHolder extends VH {
            WebViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * Nothing to bind: the WebView loads its content on its own through loadUrl.
             */
            @Override
            public void bindData(Object data) {
            }
        }

        /**
         * Turns the comment's millisecond timestamp into text with two leading spaces. Under a day
         * it shows minutes or hours ago; under two days, "yesterday" with hour and zero-padded
         * minute; otherwise the yyyy-MM-dd HH:mm format. Example: 5400 s old gives day 0, hour 1,
         * minute 30, so "1 hour ago". 45 s gives minute 0, so only the minute-ago text. 30 h with
         * a 9:05 post gives "yesterday 9:05". On an exception, the raw millisecond value is
         * appended instead.
         */
        private String convertTime(long time) {
            StringBuilder builder = new StringBuilder();
            try {
                builder.append("  ");
                long between = (System.currentTimeMillis() - time) / 1000;//除以1000是为了转换成秒
                // Seconds split into whole days, then hours and minutes within the day: 93784 s is
                // 1 day, 2 hours, 3 minutes.
                long day = between / (24 * 3600);//需要知道有多少天
                long hour = between % (24 * 3600) / 3600;//需要知道有多少小时
                int minute = (int) (between % (24 * 3600) % 3600 / 60);//需要知道有多少分钟
                if (day < 1) {
                    //当天发表
                    if (hour == 0) {//转成分钟
                        if (minute == 0)//一分钟内
                            builder.append(getString(R.string.minute_ago));
                        else
                            builder.append(minute).append(" ").append(getString(R.string.minute_ago));
                    } else {
                        builder.append(hour).append(" ").append(getString(R.string.hour_ago));//转成小时
                    }
                } else if (day < 2) {
                    Date date = new Date(time);
                    builder.append(getString(R.string.yesterday)).append(" ").append(date.getHours()).append(":");//昨天发表
                    if (date.getMinutes() < 10)
                        builder.append(0);
                    builder.append(date.getMinutes());
                } else {
                    builder.append(format.format(new Date(time)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                builder.append(time);
            }
            return builder.toString();
        }

        @Override
        public int getItemViewTypeImpl(int position) {
            if (position == 0)//webview类型
                return TYPE_WEBVIEW;
            else if (position == 1) {//评论头部类型
                return TYPE_COMMENT_HEAD;
            } else {//评论类
                return TYPE_COMMENT;
            }
        }

        /**
         * Used only for comments two or more days old. It is created once per adapter and shared
         * by every row.
         */
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }


    /**
     * Response shape whose data field is a plain string rather than a nested object.
     */
    private static class HeadlineDetailResponse extends BaseResponse {
        String data;
    }


}
