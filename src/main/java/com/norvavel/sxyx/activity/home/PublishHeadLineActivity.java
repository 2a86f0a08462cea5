/*
 * Screen where a user writes a headline news item and publishes it: a title, a news type picked
 * from a list fetched from the server, an optional publisher, and a rich HTML body that can hold
 * images. The publish button only checks the plain fields and then asks the editor for its HTML.
 * The editor returns that HTML asynchronously through onGetContent, which checks it again and
 * posts everything. Adding an image runs through a permission request, a gallery-or-camera popup,
 * then showAndUpload, which compresses each image, inserts a local preview and swaps it for the
 * uploaded URL. The fields image_temp, nextImageId, newsTypeInfos and the tag on tv_type carry
 * state between these asynchronous steps.
 */
package com.norvavel.sxyx.activity.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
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
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.AppUtil;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.LanguageHelper;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;
import com.richeditor.RichEditor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Implements RichEditor.JsCallback so that editor.getContent() can deliver its HTML back to
 * onGetContent. Implements the focus listener so it can check the language of the title and
 * publisher fields.
 */
public class PublishHeadLineActivity extends BaseActivity implements View.OnClickListener, RichEditor.JsCallback,
        View.OnFocusChangeListener {

    private EditText et_title;
    private EditText et_publisher;
    private TextView tv_type;
    private RichEditor editor;
    private ViewGroup layout_content;

    /**
     * The same code is used to request camera permission and to start the camera for a result, so
     * both callbacks recognise it.
     */
    private static final int REQUEST_CODE_CAMERA = 8;
    /**
     * Used as the permission request code for storage access before the image source popup opens.
     */
    private static final int REQUEST_CODE_SELECT = 6;

    private InputMethodManager imm;
    /**
     * Filled by getNewsType with the entry whose id is "0" removed. A picker index chosen by the
     * user points into this list.
     */
    private List<UserNewsTypeResponse.UserNewsTypeInfo> newsTypeInfos;
    private SelectPopupWindow popupWindow;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Output file for the camera. It is written to the saved state and restored in init so that
     * onActivityResult can still find it if the activity is recreated while the camera app is
     * open.
     */
    private File image_temp;
    /**
     * Holds the last title or publisher field that gained focus.
     */
    private EditText cur_focus;

    /**
     * Counter that gives each inserted image a distinct id. The upload callback later uses that id
     * to find the matching preview and give it its remote URL.
     */
    private int nextImageId = 0;

    /**
     * The user info travels through the UserInfoCache singleton rather than as intent extras, so
     * it is stored before the activity is launched.
     */
    public static void start(Context context, LoginResponse.UserInfo userInfo) {
        UserInfoCache.getInstance().setUserInfo(userInfo);
        context.startActivity(new Intent(context, PublishHeadLineActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_publish_headline;
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Applies the stored language preference to the application context before the base class
        // finishes post-creation.
        LanguageHelper.getInstance().setLanguage(getApplicationContext(), Preferences.getLanguage(), false);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        layout_content = (ViewGroup) $(R.id.layout_content);
        et_title = (EditText) $(R.id.et_title);
        et_publisher = (EditText) $(R.id.et_publisher);
        tv_type = (TextView) $(R.id.tv_type);
        editor = (RichEditor) $(R.id.editor);
        final Space space = (Space) $(R.id.space);
        final TextView tv_count = (TextView) $(R.id.tv_count);
        $(R.id.tv_publish).setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.layout_type).setOnClickListener(this);
        $(R.id.iv_add_image).setOnClickListener(this);

        editor.setJsCallback(this);
        editor.setPlaceholder(getString(R.string.detail_content));

        et_title.setRawInputType(InputType.TYPE_CLASS_TEXT);
        et_title.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The 60-character limit matches the counter below, which shows characters remaining: with
        // 15 typed it reads "45/60".
        et_title.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_count.setText((60 - s.length()) + "/60");
            }
        });

        // A visible frame shrunk by more than a third of the screen means the soft keyboard is shown
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                layout_content.getWindowVisibleDisplayFrame(r);
                int screenHeight = layout_content.getRootView().getHeight();
                int diff = screenHeight - r.bottom;
                // Worked example: with a root height of 1920 and r.bottom of 1100, diff is 820,
                // which exceeds 640. The spacer is then given a height of 820 so the content can
                // sit above the keyboard.
                boolean visible = diff > screenHeight / 3;
                Log.e("onGlobalLayout()", r.bottom + "#" + screenHeight + "#" + visible + "#" + diff);
                if (visible) {
                    // Changing the layout params in place and then switching visibility makes the
                    // spacer lay out again with the new height.
                    space.getLayoutParams().height = diff;
                    space.setVisibility(View.VISIBLE);
                } else {
                    space.getLayoutParams().height = 0;
                    space.setVisibility(View.GONE);
                }
            }
        };

        et_title.setOnFocusChangeListener(this);
        et_publisher.setOnFocusChangeListener(this);
        // Registered on the content view's observer and removed in onDestroy.
        layout_content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Fetches the types quietly (show is false) so the picker can open at once on the first
        // tap.
        getNewsType(false);

        // Restores the camera output path saved by onSaveInstanceState.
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
        // On losing focus, checkChinese shows its toast if needed. Its return value is not used
        // here, so focus still moves on.
        if (hasFocus) {
            cur_focus = (EditText) v;
        } else {
            checkChinese((EditText) v);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_type:
                // If the types never loaded or came back empty, they are fetched again with show
                // set to true, so the picker opens as soon as they arrive.
                if (newsTypeInfos == null || newsTypeInfos.size() == 0) {
                    getNewsType(true);
                } else {
                    selectType(newsTypeInfos, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            // options1 is the index in the first picker column. The visible name
                            // tells publish that a type was chosen, and the tag holds the id that
                            // onGetContent sends as news_type.
                            UserNewsTypeResponse.UserNewsTypeInfo newsType = newsTypeInfos.get(options1);
                            tv_type.setText(newsType.news_type_name);
                            tv_type.setTag(newsType.news_type_id);
                        }
                    });
                }
                break;
            case R.id.tv_publish:
                publish();
                break;
            case R.id.iv_add_image:
                Log.e("onClick()", "focus : " + editor.hasFocus());
                if (!editor.hasFocus()) {
                    editor.focus();
                }
                // Above JELLY_BEAN, storage permissions are requested first and selectImage runs
                // from onPermissionsGranted. On older versions the popup opens directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(REQUEST_CODE_SELECT, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    });
                } else {
                    selectImage();
                }
                break;
        }
    }

    /**
     * Shows the loading indicator and posts to the news type endpoint. Every outcome hides the
     * indicator, including a null or empty list, which simply leaves nothing to pick.
     */
    private void getNewsType(final boolean show) {
        loading(true);
        HttpManager.post().url(WebAPI.GETUSERNEWSTYPE).execute(new HttpManager.ResponseCallback<UserNewsTypeResponse>() {
            @Override
            public void onSuccess(UserNewsTypeResponse userNewsTypeResponse) {
                loading(false);
                newsTypeInfos = userNewsTypeResponse.data;
                if (newsTypeInfos == null || newsTypeInfos.size() <= 0) {
                    return;
                }
                // Removes only the first entry whose id is "0". The break ends the loop, so
                // removing during iteration never shifts indices that are still to be visited.
                for (int i = 0; i < newsTypeInfos.size(); i++) {
                    if ("0".equals(newsTypeInfos.get(i).news_type_id)) {
                        newsTypeInfos.remove(i);
                        break;
                    }
                }
                // When show is false (the call from init), the list is only cached. When it is
                // true (the call from a click), the picker opens straight away.
                if (show && newsTypeInfos.size() > 0) {
                    selectType(newsTypeInfos, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            UserNewsTypeResponse.UserNewsTypeInfo newsType = newsTypeInfos.get(options1);
                            tv_type.setText(newsType.news_type_name);
                            tv_type.setTag(newsType.news_type_id);
                        }
                    });
                }
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String message) {
                loading(false);
                ToastUtil.getInstance().show(message);
            }
        });
    }

    /**
     * Logs long text in chunks of 2000 characters. For 4500 characters, loop is 2 and left is 500,
     * so it logs 0–2000, 2000–4000 and then 4000 to the end. For under 2000 characters it logs
     * once.
     */
    public void print(String msg) {
        if (msg.length() < 2000) {
            Log.i("html", msg);
            return;
        }
        int loop = msg.length() / 2000;
        int left = msg.length() % 2000;
        for (int i = 0; i < loop; i++) {
            Log.i("html", msg.substring(i * 2000, 2000 * (i + 1)));
        }
        if (left > 0) {
            Log.i("html", msg.substring(loop * 2000));
        }
    }

    /**
     * Checks run in order: title present, type chosen, publisher not in Chinese when the app is
     * not in Chinese mode. The publisher may be left blank. Passing all three only asks the editor
     * for its HTML; the request itself is sent from onGetContent.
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

        // checkChinese has already shown the toast when it returns true, so this just stops.
        if (!isEmpty(et_publisher.getText()) && checkChinese(et_publisher)) {
            return;
        }

        editor.getContent();
    }

    /**
     * Returns true, and shows a toast asking for English, only when the app is not in Chinese mode
     * and the field's text contains Chinese characters. Otherwise it returns false.
     */
    private boolean checkChinese(EditText editText) {
        boolean isChineseNoSupport = true;
        if (!AppApplication.getInstance().isChinese && AppUtil.containChinese(editText.getText().toString())) {
            isChineseNoSupport = true;
        } else {
            isChineseNoSupport = false;
        }
        if(isChineseNoSupport){
            ToastUtil.getInstance().show(R.string.please_input_english);
        }
        return isChineseNoSupport;
    }

    /**
     * Called by the editor with its HTML after publish calls getContent. Its body gets the same
     * empty and language checks as the plain fields.
     */
    @Override
    public void onGetContent(String content) {
        if (isEmpty(content)) {
            ToastUtil.getInstance().show(R.string.please_input_detail);
            return;
        }
        if (!AppApplication.getInstance().isChinese && AppUtil.containChinese(content)) {
            ToastUtil.getInstance().show(R.string.please_input_english);
            return;
        }

        // Wraps the body in a div with id "news" before sending.
        content = String.format("<div id=\"news\">%s</div>", content);
        Log.e("publish()", "news " + content);
        HttpManager.post()
                .url(WebAPI.PUBLISHNEWS)
                .addParams("title", et_title.getText().toString())
                .addParams("news_type", (String) tv_type.getTag())
                .addParams("content", content)
                .addParams("type", "0")
                .addParams("publisher", et_publisher.getText().toString())
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        ToastUtil.getInstance().show(R.string.publish_headline_success);
                        Intent intent = new Intent(PublishHeadLineActivity.this, MainActivity.class);
                        intent.putExtra("news", true);
                        // If MainActivity is already in the task, CLEAR_TOP with SINGLE_TOP brings
                        // back that instance and finishes the activities above it, this one
                        // included. The "news" extra reaches it through onNewIntent.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtil.getInstance().show(message);
                    }
                });
    }

    /**
     * Hides the soft keyboard of whichever view has focus so it does not cover the picker. A
     * failure there is only logged and the picker still opens.
     */
    private void selectType(List<?> datas, OptionsPickerView.OnOptionsSelectListener listener) {
        try {
            if (imm == null) {
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            }
            View view = getCurrentFocus();
            if (view != null) {
                IBinder token = view.getWindowToken();
                if (token != null) {
                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        OptionsPickerView pickerView = new OptionsPickerView.Builder(this, listener)
                .setSubmitText(getString(R.string.ok))
                .setCancelText(getString(R.string.cancle))
                .setTitleText(getString(R.string.please_select))
                .setTitleSize(20)
                .setSubCalSize(18)
                .setContentTextSize(18)
                .setTitleColor(0xFF1A1A1A)
                .setSubmitColor(0xFF1A1A1A)
                .setCancelColor(0xFF1A1A1A)
                .setTitleBgColor(0xFFF0F0F0)
                .setBgColor(0xFFFFFFFF)
                .setLabels("", "", "")
                .isCenterLabel(true)
                .setCyclic(false, false, false)
                .setSelectOptions(1, 1, 1)
                .setOutSideCancelable(true)
                .build();
        // The list is passed as it is, so picker index options1 lines up with newsTypeInfos.
        pickerView.setPicker(datas);
        pickerView.show();
    }

    /**
     * The popup is built once and reused. Gallery picks up to 20 images and passes them to
     * showAndUpload. Camera first asks for camera permission, and camera() runs from
     * onPermissionsGranted.
     */
    private void selectImage() {
        try {
            if (imm == null) {
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            }
            View view = getCurrentFocus();
            if (view != null) {
                IBinder token = view.getWindowToken();
                if (token != null) {
                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (popupWindow == null) {
            popupWindow = new SelectPopupWindow(this);
            popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
                @Override
                public void onGallery() {
                    ImageSelectHelper.getInstance().select(PublishHeadLineActivity.this, 20, new ImageSelectHelper.OnSelectListener() {
                        @Override
                        public void onComplete(List<String> paths) {
                            showAndUpload(paths);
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
     * Starts one compression per path. The loading dialog cannot be cancelled and closes only
     * after every upload succeeds, or at the first upload failure.
     */
    private void showAndUpload(final List<String> imagePaths) {
        loading(true).setCancelable(false);
        // A one-element array is used because the anonymous callbacks cannot change a local int.
        // It counts successful uploads: with three paths, the dialog closes on the third success.
        final int[] count = {0};
        for (String path : imagePaths) {
            // Each compressed copy gets a random UUID name in the external cache directory, so
            // several images picked at once never overwrite each other.
            File compressedFile = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
            ImageCompressHelper.OnCompletionListener listener = new ImageCompressHelper.OnCompletionListener() {
                @Override
                public void onSuccess(final File target) {
                    // The id is taken when compression finishes, so ids follow completion order,
                    // not list order. The preview is inserted from the local file before the
                    // upload starts.
                    final String image_id = Integer.toString(nextImageId++);
                    editor.insertImageFile(image_id, target);
                    HttpManager.getInstance().uploadFile("http://img.upload.example/", target, new HttpManager.ResponseCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            count[0]++;
                            // The server's response value is appended to the upload base address
                            // to form the image URL, which replaces the preview with the same id.
                            editor.updateImage(image_id, "http://img.upload.example/" + o);
                            if (count[0] == imagePaths.size()) {
                                editor.scrollBottom();
                                loading(false);
                            }
                        }

                        @Override
                        public void onFail() {
                            loading(false);
                            ToastUtil.getInstance().show(R.string.upload_fail);
                        }

                        @Override
                        public void onError(String message) {
                            loading(false);
                            ToastUtil.getInstance().show(message);
                        }
                    });
                }

                @Override
                public void onFail() {

                }
            };
            ImageCompressHelper.process(new File(path), compressedFile, listener);
        }
    }

    /**
     * Creates a temp file named with a timestamp in the public Pictures directory and asks the
     * camera app to write the photo there. Any failure, such as being unable to create the file,
     * is only logged and the camera does not start.
     */
    private void camera() {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "app_image_" + timeStamp;
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            image_temp = File.createTempFile(imageFileName, ".jpg", storageDir);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
            } else {
                uri = Uri.fromFile(image_temp);
            }
            // Gives the camera app permission to write its image through the URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Continues whichever flow asked for the permission: camera permission opens the camera,
     * storage permission opens the image source popup.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                camera();
                break;
            case REQUEST_CODE_SELECT:
                selectImage();
                break;
        }
    }

    /**
     * On refusal, shows a dialog whose confirm button asks for the same permissions again. Cancel
     * does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                DialogHelper.show(this, R.string.request_camera_permission_tip, R.string.ok, R.string.empty, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case REQUEST_CODE_SELECT:
                DialogHelper.show(this, R.string.please_allow_storage, R.string.ok, R.string.empty, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        requestPermission(REQUEST_CODE_SELECT, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first handed to ImageSelectHelper, which handles gallery picks. Only a
        // successful camera result is handled here.
        ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAMERA) {
            List<String> paths = new ArrayList<>();
            // Relies on image_temp being set by camera() or restored in init.
            paths.add(image_temp.getAbsolutePath());
            showAndUpload(paths);
        }
    }

    /**
     * Going back needs confirmation, because leaving discards the draft.
     */
    @Override
    public void onBackPressed() {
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

    /**
     * Calls the base back behaviour directly so the confirmation dialog is not shown a second
     * time.
     */
    private void onBackPressedSuper() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removes the layout listener added in init. The editor's web view is then detached from
        // its parent, JavaScript is turned off, loading stops and a blank page is loaded before it
        // is destroyed, since a web view should leave the view hierarchy before destroy.
        layout_content.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        ((ViewGroup) editor.getParent()).removeAllViews();
        editor.getSettings().setJavaScriptEnabled(false);
        editor.stopLoading();
        editor.loadUrl("about:blank");
        editor.removeAllViews();
        editor.destroy();
        editor = null;
        super.onDestroy();
    }
}
