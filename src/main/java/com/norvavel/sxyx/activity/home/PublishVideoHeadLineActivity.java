/*
 * Screen for composing and publishing a headline news item with a title, a news type, an optional
 * publisher name, a rich HTML body with inline images, and an optional video. Publishing starts in
 * publish(), which checks the form fields and asks the web-based editor for its HTML. The answer
 * arrives in onGetContent, which either calls submit() directly or runs the chain uploadVideo,
 * then uploadThumb, then submit(). The upload callbacks fill video_url, video_length and
 * video_thumb, and submit() then reads them. Picking images or video goes from a click through
 * requestPermission to onPermissionsGranted, which uses the request code and the is_video flag to
 * open the right picker.
 */
package com.norvavel.sxyx.activity.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.MainActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.bean.UserNewsTypeResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.ProgressRequestBody;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.AppUtil;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.LanguageHelper;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;
import com.norvavel.sxyx.widget.CircleProgressBar;
import com.richeditor.RichEditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the toolbar and media buttons, gets the editor's HTML back through
 * RichEditor.JsCallback.onGetContent, and checks for Chinese text when the title or publisher
 * field loses focus.
 */
public class PublishVideoHeadLineActivity extends BaseActivity implements View.OnClickListener, RichEditor.JsCallback, View.OnFocusChangeListener {

    /**
     * Used for the storage permission request for both images and video; is_video decides which
     * picker opens once the permission is granted.
     */
    private static final int REQUEST_CODE_SELECT = 6;
    /**
     * Used both as the camera permission request code and as the startActivityForResult code for
     * the capture intent, so onPermissionsGranted and onActivityResult each branch on it.
     */
    private static final int REQUEST_CODE_CAMERA = 8;
    /**
     * Used both for the camera plus audio permission request and for the VideoRecordActivity
     * result.
     */
    private static final int REQUEST_CODE_RECORD_VIDEO = 10;
    private InputMethodManager imm;
    private RichEditor editor;
    private List<UserNewsTypeResponse.UserNewsTypeInfo> newsTypeInfos;
    /**
     * Source of local placeholder ids for inserted images; each compressed image takes the next
     * value so its upload result can replace the right placeholder in the editor.
     */
    private int nextImageId = 0;
    private ViewGroup layout_content;
    private ProgressRequestBody.ProgressListener listener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Set when a video upload starts and cleared in each upload callback; onBackPressed reads it
     * to offer cancelling the upload instead of leaving the screen.
     */
    private boolean is_uploading;
    private View layout_progress;
    /**
     * Records whether the pending storage permission request came from the video button or the
     * image button.
     */
    private boolean is_video;
    /**
     * Output file for the camera capture; saved in onSaveInstanceState so the path survives if the
     * activity is recreated while the camera app is open.
     */
    private File image_temp;
    private ImageView iv_play;
    private ImageView iv_thumbnail;
    private ImageView iv_camera;
    private CircleProgressBar progressBar;
    private TextView tv_wait;
    /**
     * HTML body passed from onGetContent to submit(), which runs later after any uploads.
     */
    private String content;
    private HttpManager.SimpleResponseCallback uploadVideoCallback;
    /**
     * Filled in only when the thumbnail upload succeeds, and cleared by the delete button.
     */
    private String video_thumb;
    /**
     * Set from the video upload response; submit() derives the post type from whether this is
     * null.
     */
    private String video_url;
    private String video_length;
    private ImageView iv_delete;
    private EditText cur_focus;
    private EditText et_publisher;
    private SelectPopupWindow video_popupWindow;
    private SelectPopupWindow popupWindow;
    private TextView tv_type;
    private EditText et_title;

    /**
     * Stores the user in the shared cache instead of in an intent extra, then launches this
     * screen.
     */
    public static void start(Context context, LoginResponse.UserInfo userInfo) {
        UserInfoCache.getInstance().setUserInfo(userInfo);
        Intent intent = new Intent(context, PublishVideoHeadLineActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Applies the saved language to the application context before the base class finishes
        // post-create handling.
        LanguageHelper.getInstance().setLanguage(getApplicationContext(), Preferences.getLanguage(), false);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_publish_video_headline;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        layout_content = (ViewGroup) $(R.id.layout_content);
        layout_progress = $(R.id.layout_progress);
        progressBar = (CircleProgressBar) $(R.id.progressBar);
        et_title = (EditText) $(R.id.et_title);
        et_publisher = (EditText) $(R.id.et_publisher);
        tv_type = (TextView) $(R.id.tv_type);
        editor = (RichEditor) $(R.id.editor);
        iv_camera = (ImageView) $(R.id.iv_camera);
        iv_play = (ImageView) $(R.id.iv_play);
        iv_thumbnail = (ImageView) $(R.id.iv_thumbnail);
        iv_delete = (ImageView) $(R.id.iv_delete);
        tv_wait = (TextView) $(R.id.tv_wait);
        Space space = (Space) $(R.id.space);
        TextView tv_count = (TextView) $(R.id.tv_count);

        // Styles the circular upload indicator with a translucent dark ring, white progress and
        // white percentage text.
        progressBar.setRoundWidth(6);
        progressBar.setShowText(true);
        progressBar.setTextSize(15);
        progressBar.setTextColor(Color.WHITE);
        progressBar.setCricleColor(0xBF252525);
        progressBar.setCricleProgressColor(Color.WHITE);

        $(R.id.tv_publish).setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.layout_type).setOnClickListener(this);
        $(R.id.iv_close).setOnClickListener(this);
        $(R.id.iv_add_image).setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_thumbnail.setOnClickListener(this);
        iv_delete.setOnClickListener(this);

        editor.setJsCallback(this);
        editor.setPlaceholder(getString(R.string.detail_content));
        et_title.setRawInputType(InputType.TYPE_CLASS_TEXT);
        et_title.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Caps the title at 60 characters, which matches the remaining-characters counter below.
        et_title.setFilters(new InputFilter[] {new InputFilter.LengthFilter(60)});
        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many characters are left; for example, 45 typed characters display
                // "15/60".
                tv_count.setText(60 - s.length() + "/60");
            }
        });
        et_title.setOnFocusChangeListener(this);
        et_publisher.setOnFocusChangeListener(this);
        // Loads news types in the background without opening the picker, so a later tap on the
        // type row can show the list at once.
        getNewsType(false);

        // Restores the camera output path, because onActivityResult needs it once the capture
        // returns.
        if (savedInstanceState != null && savedInstanceState.getString("image_temp") != null) {
            image_temp = new File(savedInstanceState.getString("image_temp"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (image_temp != null) {
            outState.putString("image_temp", image_temp.getAbsolutePath());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            cur_focus = (EditText) v;
        } else {
            EditText editText = (EditText) v;
            checkChinese(editText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_publish:
                publish();
                break;

            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.layout_type:
                // When types are missing because the first load failed or came back empty, this
                // loads them again with show set, so the picker opens once the data arrives.
                if (newsTypeInfos == null || newsTypeInfos.size() == 0) {
                    getNewsType(true);
                } else {
                    selectType(newsTypeInfos, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            // options1 indexes the filtered type list; the id stored in the tag is
                            // what submit() sends as news_type.
                            UserNewsTypeResponse.UserNewsTypeInfo info = newsTypeInfos.get(options1);
                            tv_type.setText(info.news_type_name);
                            tv_type.setTag(info.news_type_id);
                        }
                    });
                }
                break;

            case R.id.iv_close:
                // Cancelling uses the callback object as the request tag, and drops the callback
                // and listener so later progress or results are no longer tied to this upload.
                DialogHelper.show(this, R.string.sure_to_cancle_upload, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        layout_progress.setVisibility(View.GONE);
                        HttpManager.getInstance().cancelTag(uploadVideoCallback);
                        uploadVideoCallback = null;
                        listener = null;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;

            case R.id.iv_add_image:
                Log.e("onClick()", "focus : " + (editor.hasFocus()));
                // Cleared before the permission request so onPermissionsGranted opens the image
                // picker rather than the video one.
                is_video = false;
                // Gives the editor focus so that inserted images go into the body.
                if (!editor.hasFocus()) {
                    editor.focus();
                }
                // Above API 16 the picker opens only after the permission callback; older versions
                // open it straight away.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(REQUEST_CODE_SELECT, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    });
                } else {
                    selectImage();
                }
                break;

            case R.id.iv_camera:
                // Set before the permission request so the granted callback calls selectVideo.
                is_video = true;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(REQUEST_CODE_SELECT, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    });
                } else {
                    selectVideo();
                }
                break;

            case R.id.iv_play:
                // The play button's tag holds the local path of the chosen video.
                play((String) iv_play.getTag());
                break;

            case R.id.iv_delete:
                // Clears the selected video and any upload results; with the tag null,
                // onGetContent skips the video upload and submit() sends type "0".
                iv_delete.setVisibility(View.GONE);
                iv_play.setVisibility(View.GONE);
                iv_thumbnail.setVisibility(View.GONE);
                iv_play.setTag(null);
                video_url = null;
                video_thumb = null;
                video_length = null;
                break;

            default:
                break;
        }
    }

    private void play(String path) {
        // With no video selected there is nothing to play, so this returns without starting the
        // player.
        if (path == null || path.length() == 0)
            return;
        PlayerActivity.start(this, path);
    }

    /**
     * Fetches the news types and keeps them in newsTypeInfos, dropping the first entry whose id is
     * "0"; the loop stops after one removal. The list is shown only when show is true and some
     * entries remain.
     */
    private void getNewsType(final boolean show) {
        loading(true);
        HttpManager.post().url(WebAPI.GETUSERNEWSTYPE).execute(new HttpManager.ResponseCallback<UserNewsTypeResponse>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String error) {
                loading(false);
                ToastUtil.getInstance().show(error);
            }

            @Override
            public void onSuccess(UserNewsTypeResponse response) {
                loading(false);
                newsTypeInfos = response.data;
                if (newsTypeInfos == null || newsTypeInfos.size() <= 0)
                    return;

                for (int i = 0; i < newsTypeInfos.size(); i++) {
                    UserNewsTypeResponse.UserNewsTypeInfo info = newsTypeInfos.get(i);
                    if ("0".equals(info.news_type_id)) {
                        newsTypeInfos.remove(i);
                        break;
                    }
                }

                if (!show || newsTypeInfos.size() <= 0)
                    return;

                selectType(newsTypeInfos, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        UserNewsTypeResponse.UserNewsTypeInfo info = newsTypeInfos.get(options1);
                        tv_type.setText(info.news_type_name);
                        tv_type.setTag(info.news_type_id);
                    }
                });
            }
        });
    }

    /**
     * Logs long strings in 2000-character chunks. For example, 4500 characters give div 2 and mod
     * 500, so three lines cover 0 to 2000, 2000 to 4000 and 4000 to 4500. Exactly 2000 characters
     * take the else branch and log one chunk.
     */
    public void print(String msg) {
        int max_length = 2000;
        int count = msg.length();
        if (count < max_length) {
            Log.i("html", msg);
        } else {
            int div = count / max_length;
            int mod = count % max_length;
            for (int i = 0; i < div; i++) {
                int start = i * max_length;
                int end = start + max_length;
                Log.i("html", msg.substring(start, end));
            }
            if (mod > 0) {
                Log.i("html", msg.substring(div * max_length));
            }
        }
    }

    /**
     * Checks the title, then the type, then the optional publisher, stopping at the first failure
     * with a toast. getContent returns nothing here; the HTML arrives later in onGetContent.
     */
    private void publish() {
        if (isEmpty(et_title.getText())) {
            ToastUtil.getInstance().show(R.string.input_title);
            return;
        }

        if (isEmpty(tv_type.getText())) {
            ToastUtil.getInstance().show(R.string.please_select_news_type);
            return;
        }

        // The publisher is optional, but when one is entered it must pass the same language check
        // as on blur.
        if (!isEmpty(et_publisher.getText())) {
            if (checkChinese(et_publisher))
                return;
        }
        editor.getContent();
    }

    private boolean checkChinese(EditText editText) {
        // The check applies only when the app language is not Chinese; a true result means the
        // text was rejected and the toast was shown.
        boolean isChinese = !AppApplication.getInstance().isChinese && AppUtil.containChinese(editText.getText().toString());
        if (isChinese) {
            ToastUtil.getInstance().show(R.string.please_input_english);
        }
        return isChinese;
    }

    @Override
    public void onGetContent(final String html) {
        // An empty body stops publishing here; the body then gets the same Chinese-text check as
        // the publisher field.
        if (isEmpty(html)) {
            ToastUtil.getInstance().show(R.string.please_input_detail);
            return;
        }
        if (!AppApplication.getInstance().isChinese && AppUtil.containChinese(html)) {
            ToastUtil.getInstance().show(R.string.please_input_english);
            return;
        }
        // Posting through a view puts the rest of the publish flow on the UI thread's message
        // queue, where it touches views and starts requests.
        layout_content.post(new Runnable() {
            @Override
            public void run() {
                PublishVideoHeadLineActivity.this.content = html;
                Object tag = iv_play.getTag();
                // A tag means a local video was chosen, so the video is uploaded first and
                // submit() runs at the end of that chain.
                if (tag != null) {
                    File video = new File((String) tag);
                    uploadVideo(video);
                } else {
                    submit();
                }
            }
        });
    }

    private void submit() {
        layout_progress.setVisibility(View.GONE);
        // Wraps the editor HTML in a div with id "news" before sending it.
        String news = String.format("<div id=\"news\">%s</div>", content);
        Log.e("publish()", "news " + news);
        // The post type is "2" when a video URL was obtained and "0" otherwise; the video fields
        // go up even when they are null.
        HttpManager.post().url(WebAPI.PUBLISHNEWS)
                .addParams("title", et_title.getText().toString())
                .addParams("news_type", (String) tv_type.getTag())
                .addParams("content", news)
                .addParams("video_url", video_url)
                .addParams("type", video_url == null ? "0" : "2")
                .addParams("video_pic", video_thumb)
                .addParams("time_stamp", video_length)
                .addParams("publisher", et_publisher.getText().toString())
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        layout_progress.setVisibility(View.GONE);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        layout_progress.setVisibility(View.GONE);

                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        layout_progress.setVisibility(View.GONE);
                        ToastUtil.getInstance().show(R.string.publish_headline_success);
                        Intent intent = new Intent(PublishVideoHeadLineActivity.this, MainActivity.class);
                        intent.putExtra("news", true);
                        // CLEAR_TOP with SINGLE_TOP goes back to an existing MainActivity instance
                        // instead of stacking a new one, and the "news" extra is passed to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Hides the soft keyboard first so it does not cover the picker, and ignores any failure while
     * doing so. The picker opens with index 1 preselected and closes on an outside tap.
     */
    private void selectType(List<?> ops, OptionsPickerView.OnOptionsSelectListener optionsSelectListener) {
        try {
            if (imm == null)
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                IBinder windowToken = currentFocus.getWindowToken();
                if (windowToken != null)
                    imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        OptionsPickerView pickerView = new OptionsPickerView.Builder(this, optionsSelectListener)
                //选项的确定
                .setSubmitText(getString(R.string.ok))
                //选项的取消
                .setCancelText(getString(R.string.cancle))
                //标题
                .setTitleText(getString(R.string.please_select))
                //标题文字大小
                .setTitleSize(20)
                //副标题文字大小
                .setSubCalSize(18)
                //文字的大小
                .setContentTextSize(18)
                //标题文字颜色
                .setTitleColor(0xff1a1a1a)
                //确定按钮文字颜色
                .setSubmitColor(0xff1a1a1a)
                //取消按钮文字颜色
                .setCancelColor(0xff1a1a1a)
                //标题背景颜色
                .setTitleBgColor(0xfff0f0f0)
                //滚轮背景颜色
                .setBgColor(0xffffffff)
                //单位
                .setLabels("", "", "")
                .isCenterLabel(true)
                //循环滚动
                .setCyclic(false, false, false)
                //初始项
                .setSelectOptions(1, 1, 1)
                //点击外部取消
                .setOutSideCancelable(true)
                .build();

        // Fills the single wheel with the list and shows it; choosing an item calls the given
        // listener with its index.
        pickerView.setPicker(ops);//添加数据源
        pickerView.show();
    }

    /**
     * Creates the video source popup once and reuses it. The gallery choice shows the play,
     * thumbnail and delete views, keeps the first selected path in the play button's tag and takes
     * a frame as the thumbnail. The camera choice asks for camera and audio permission, and
     * granting it leads to recordVideo.
     */
    private void selectVideo() {
        is_video = true;
        try {
            if (imm == null)
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                IBinder windowToken = currentFocus.getWindowToken();
                if (windowToken != null)
                    imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (video_popupWindow == null) {
            video_popupWindow = new SelectPopupWindow(PublishVideoHeadLineActivity.this);
            video_popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().selectVideo(PublishVideoHeadLineActivity.this, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> result) {
                            iv_play.setVisibility(View.VISIBLE);
                            iv_thumbnail.setVisibility(View.VISIBLE);
                            iv_delete.setVisibility(View.VISIBLE);
                            String path = result.get(0);
                            iv_play.setTag(path);
                            Bitmap thumbnail = getVideoThumbnail(path);
                            iv_thumbnail.setImageBitmap(thumbnail);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                @Override
                public void onCamera() {
                    requestPermission(REQUEST_CODE_RECORD_VIDEO, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
                }
            });
        }

        video_popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Reads a frame from the local video with MediaMetadataRetriever; with no time argument the
     * retriever picks a representative frame. setDataSource throws if the path cannot be opened.
     */
    public Bitmap getVideoThumbnail(final String videoPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);//videoPath 本地视频的路径
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
        return bitmap;
    }

    /**
     * Works like selectVideo, but the gallery picker allows up to 20 images, which go to
     * showAndUpload, and the camera choice asks only for camera permission before camera() runs.
     */
    private void selectImage() {
        is_video = false;

        try {
            if (imm == null)
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                IBinder windowToken = currentFocus.getWindowToken();
                if (windowToken != null)
                    imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().select(PublishVideoHeadLineActivity.this, 20, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> result) {
                            showAndUpload(result);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                @Override
                public void onCamera() {
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }
            });
        }
        popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * For each path, compresses the image into a uniquely named JPEG in the external cache,
     * inserts it into the editor under a fresh local id, uploads it, then points that id at the
     * remote URL. The spinner cannot be dismissed and closes when all uploads have succeeded or
     * when any step fails. For example, three images starting from nextImageId 0 get ids 0, 1 and
     * 2, and the third success brings count to 3, which scrolls to the bottom.
     */
    private void showAndUpload(final List<String> result) {
        loading(true).setCancelable(false);

        // A one-element array, because the anonymous callbacks need an effectively final reference
        // to a counter they can change.
        final int[] count = {0};
        for (String path : result) {
            File out = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            final File in = new File(path);
            ImageCompressHelper.process(in, out, new ImageCompressHelper.OnCompletionListener() {
                @Override
                public void onSuccess(final File compressed) {
                    final String image_id = Integer.toString(nextImageId++);
                    editor.insertImageFile(image_id, compressed);
                    HttpManager.getInstance().uploadFile("http://img.examplesoft.example/", compressed, new HttpManager.ResponseCallback() {
                        @Override
                        public void onFail() {
                            loading(false);
                            ToastUtil.getInstance().show(R.string.upload_fail);
                        }

                        @Override
                        public void onError(String error) {
                            loading(false);
                            ToastUtil.getInstance().show(error);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            count[0]++;
                            // The upload response is joined to the image host base URL to form the
                            // image's final address.
                            editor.updateImage(image_id, "http://img.examplesoft.example/" + response);
                            if (count[0] == result.size()) {
                                editor.scrollBottom();
                                loading(false);
                            }
                        }
                    });
                }

                @Override
                public void onFail() {
                    loading(false);
                    ToastUtil.getInstance().show(R.string.upload_fail);
                }
            });
        }
    }

    /**
     * Starts the recorder for a result; onActivityResult reads the recorded file from the "video"
     * extra.
     */
    private void recordVideo() {
        VideoRecordActivity.start(this, REQUEST_CODE_RECORD_VIDEO);
    }

    /**
     * Shows the progress overlay at zero and starts a multipart video upload whose callback object
     * also serves as the cancel tag.
     */
    private void uploadVideo(final File video) {
        is_uploading = true;
        layout_progress.setVisibility(View.VISIBLE);
        layout_progress.requestFocus();
        tv_wait.setText(R.string.upload_wait);
        progressBar.setProgress(0L);

        listener = null;
        listener = new ProgressRequestBody.ProgressListener() {
            long progress;
            Runnable runnable;

            // On the first call this sets the maximum to totalBytes and creates one reusable
            // runnable. Each call stores the latest byte count and posts that runnable, which
            // reads the field when it runs, so the bar shows the most recent value rather than the
            // value at posting time.
            @Override
            public void update(long curBytes, long totalBytes) {
                if (runnable == null) {
                    progressBar.setMax(totalBytes);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                        }
                    };
                }
                progress = curBytes;
                progressBar.post(runnable);
            }
        };

        uploadVideoCallback = new HttpManager.SimpleResponseCallback() {
            @Override
            public void onFail() {
                is_uploading = false;
                layout_progress.setVisibility(View.GONE);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(int code, String error) {
                is_uploading = false;
                // A 201 Created result produces no toast, but the overlay is still hidden and no
                // video fields are set.
                if (code != HttpURLConnection.HTTP_CREATED) {
                    ToastUtil.getInstance().show(error);
                }
                layout_progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object response) {
                is_uploading = false;
                // Expects JSON with a data object holding md5path for the video URL and time_stamp
                // for the length; a parse failure hides the overlay and stops before submitting.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        video_url = data.optString("md5path");
                        video_length = data.optString("time_stamp");

                        uploadThumb();
                    } catch (JSONException e) {
                        layout_progress.setVisibility(View.GONE);
                        ToastUtil.getInstance().show(getString(R.string.upload_fail));
                        e.printStackTrace();
                    }
                }
            }
        };
        HttpManager.getInstance().uploadVideo(WebAPI.UPLOADVIDEO, video, uploadVideoCallback, listener);
    }

    /**
     * Compresses the thumbnail view's bitmap to JPEG at quality 100 and uploads the bytes. Every
     * outcome, including a missing bitmap, a failed upload or an exception such as a failed cast,
     * calls submit(), so a thumbnail problem never blocks publishing; only a successful upload
     * sets video_thumb.
     */
    private void uploadThumb() {
        ByteArrayOutputStream out = null;
        try {
            Drawable drawable = iv_thumbnail.getDrawable();
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                out = new ByteArrayOutputStream(100);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                HttpManager.getInstance().uploadFile("http://img.examplesoft.example/", out.toByteArray(), new HttpManager.ResponseCallback() {
                    @Override
                    public void onFail() {
                        submit();
                    }

                    @Override
                    public void onError(String error) {
                        submit();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        video_thumb = (String) response;
                        submit();
                    }
                });
            } else {
                submit();
            }

            // Runs right after the thumbnail upload starts, not when it finishes, changing the
            // overlay text to the success message for the video.
            showUploadResult(true);
        } catch (Exception e) {
            e.printStackTrace();
            submit();
        } finally {
            // Closes the byte stream whatever happens; the bytes were already copied by
            // toByteArray.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Changes the overlay text only when passed true; false leaves the current label as it is.
     */
    private void showUploadResult(boolean video_uploaded) {
        if (video_uploaded) {
            tv_wait.setText(R.string.upload_success);
        }
    }

    private void camera() {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            image_temp = File.createTempFile("examplesoft_image_" + timeStamp, ".jpg", dir);
            Uri image_uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                image_uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
            } else {
                image_uri = Uri.fromFile(image_temp);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == REQUEST_CODE_SELECT) {
            if (is_video) {
                selectVideo();
            } else {
                selectImage();
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            camera();
        } else if (requestCode == REQUEST_CODE_RECORD_VIDEO) {
            recordVideo();
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == REQUEST_CODE_CAMERA) {
            DialogHelper.show(this, R.string.request_camera_permission_tip, R.string.ok, R.string.empty, new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (requestCode == REQUEST_CODE_SELECT) {
            DialogHelper.show(this, R.string.please_allow_storage, R.string.ok, R.string.empty, new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(REQUEST_CODE_SELECT, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    });
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (requestCode == REQUEST_CODE_RECORD_VIDEO) {
            DialogHelper.show(this, R.string.please_allow_record, R.string.ok, R.string.empty, new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(REQUEST_CODE_RECORD_VIDEO, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK)
            return;

        if (requestCode == REQUEST_CODE_CAMERA) {
            final List<String> images = new ArrayList<>();
            images.add(image_temp.getAbsolutePath());
            showAndUpload(images);
        } else if (requestCode == REQUEST_CODE_RECORD_VIDEO) {
            Log.e("onActivityResult()", "Intent: " + data);
            // The recorder returns the video as a Serializable File; only an existing file updates
            // the preview views and the tag that publishing reads.
            File video = (File) data.getSerializableExtra("video");
            if (video != null && video.exists()) {
                iv_play.setVisibility(View.VISIBLE);
                iv_thumbnail.setVisibility(View.VISIBLE);
                iv_delete.setVisibility(View.VISIBLE);
                String path = video.getAbsolutePath();
                Log.e("onActivityResult()", "video: " + path);
                iv_play.setTag(path);
                Bitmap thumbnail = getVideoThumbnail(path);
                iv_thumbnail.setImageBitmap(thumbnail);
            }
        }
    }

    @Override
    public void onBackPressed() {

        if (is_uploading) {
            DialogHelper.show(this, R.string.sure_to_cancle_upload, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    layout_progress.setVisibility(View.GONE);
                    HttpManager.getInstance().cancelTag(uploadVideoCallback);
                    uploadVideoCallback = null;
                    listener = null;
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            DialogHelper.show(this, R.string.quit_edit_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    onBackPressedSuper();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Inside the dialog callback, super would refer to the anonymous class, so this helper lets it
     * reach the activity's own Back handling.
     */
    private void onBackPressedSuper() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // detach and tear down the WebView-based editor before destroying it
        ((ViewGroup) editor.getParent()).removeAllViews();
        // Scripts are turned off and a blank page is loaded before destroy, so nothing keeps
        // running in the editor's page.
        editor.getSettings().setJavaScriptEnabled(false);
        editor.stopLoading();
        editor.loadUrl("about:blank");
        editor.removeAllViews();
        editor.destroy();
        editor = null;

        // Drops the upload callback; no cancelTag call is made here.
        uploadVideoCallback = null;

        super.onDestroy();
    }
}
