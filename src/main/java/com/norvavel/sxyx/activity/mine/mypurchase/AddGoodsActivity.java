/*
 * Provides the screen for adding or editing a purchased product. It fills a form from an optional
 * detail object passed in the intent and lets the user pick images, a packaging type, a shop and a
 * classification. It also lets the user record or replay one voice note. On save the required
 * fields are checked, and then one of two things happens: the product is stored as a JSON draft in
 * the local database, or its images and audio are uploaded and the product is posted to the
 * server. In the upload branch, the image path and the audio path each call submit(), and a
 * counter shared by both lets the post go out only after both have reported. One MediaPlayer, with
 * a polling thread, drives the playback time and progress views for both the saved note and the
 * recording popup.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.GoodsClassificationActivity;
import com.norvavel.sxyx.adapter.AddImageAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MyGoodsDetailResponse;
import com.norvavel.sxyx.bean.MyShopResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.DBManager;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.ExecutorHelper;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageSelectHelper;
import com.norvavel.sxyx.util.RecordHelper;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.RecordPopupWindow;
import com.norvavel.sxyx.util.dialog.SelectPopupWindow;
import com.norvavel.sxyx.widget.SwitchButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * A single onClick switch handles every tap. This includes ids such as iv_pop_main_bt,
 * tv_record_back and tv_record_save, which init never binds; the activity itself is passed to the
 * RecordPopupWindow constructor.
 */
public class AddGoodsActivity extends BaseActivity implements View.OnClickListener {

  private static final String TAG = "AddGoodsActivity";
  /**
   * These request codes are shared by permission requests and activity results.
   * REQUEST_CODE_CAMERA is used both to ask for the camera permission and as the capture result
   * code, and REQUESTCODE_SHOP is handed to MyShopActivity so its result can be recognised.
   */
  private static final int REQUEST_CODE_SELECT = 1;
  private static final int REQUEST_CODE_CAMERA = 6;
  private static final int REQUEST_CODE_CROP = 8;
  private static final int REQUESTCODE_SHOP = 9;
  private static final int REQUEST_CODE_RECORD = 0xA;

  /**
   * Opens the screen for a new product under a known supplier. force_submit is true, so saving
   * uploads the media and posts to the server instead of writing a local draft.
   */
  public static void start(Context context, String supplier_id, String name) {
    Intent i = new Intent(context, AddGoodsActivity.class);
    i.putExtra("supplier_id", supplier_id);
    i.putExtra("name", name);
    i.putExtra("force_submit", true);
    context.startActivity(i);
  }

  /**
   * Opening with only a detail object means force_submit is false, so saving stores the edit as a
   * local draft.
   */
  public static void start(Context context, MyGoodsDetailResponse.MyGoodsDetailInfo info) {
    start(context, info, false);
  }

  /**
   * Opens the screen prefilled from an existing detail object. force_submit chooses between
   * posting to the server (true) and saving a local draft (false).
   */
  public static void start(Context context, MyGoodsDetailResponse.MyGoodsDetailInfo info, boolean force_submit) {
    Intent i = new Intent(context, AddGoodsActivity.class);
    i.putExtra("info", info);
    i.putExtra("force_submit", force_submit);
    context.startActivity(i);
  }

  private View layout_root;
  private View space;
  private View layout_sync;
  private View rlItemMsg;
  private View smlItemRecord;
  private View vLineRecord;
  private LinearLayout llRecordPlay;
  /**
   * The adapter holds the image list as plain strings. Entries beginning with "http" are treated
   * as remote URLs and all others as local file paths by the upload methods.
   */
  private AddImageAdapter adapter;

  private TextView et_goods_name;
  private TextView tv_goods_type;
  private EditText et_supply_price;
  private EditText et_price;
  private EditText et_box_number;
  private EditText et_unit;
  private TextView tv_shop;
  private EditText et_goods_no;
  private EditText et_size;
  private EditText et_color;
  private EditText et_material;
  private EditText et_weight;
  private EditText et_volume;
  private EditText et_min_order;
  private EditText et_note;
  private EditText et_wrap;
  private SwitchButton switchButton;
  private MediaPlayer mediaPlayer;
  private RecordPopupWindow recordPopupWindow;
  private SeekBar sbRecord;

  /**
   * This is the record being edited, or null for a new product. Its product_id picks the update
   * endpoint over the add endpoint, and its id names the local draft row to update or delete.
   */
  private MyGoodsDetailResponse.MyGoodsDetailInfo info;

  private List<String> unit_list;
  private List<String> wrap_list;

  private boolean force_submit;
  /**
   * Holds the count most recently reported by the adapter's onSelect and is passed on to
   * ImageSelectHelper. When it equals 9, the gallery result replaces the adapter data instead of
   * being appended.
   */
  private int mCount;
  private SelectPopupWindow popupWindow;
  /**
   * Holds the camera output file. Its path is kept in the saved instance state so that a capture
   * result can still find the file if the activity is recreated while the camera app is open.
   */
  private File image_temp;

  /**
   * The supplier comes from the intent, from the edited record or from the shop picker, and the
   * last writer wins. save() stores "0" when it is empty.
   */
  private String supplier_id;
  /**
   * serial_no and label_sys_id come from the classification screen through onNewIntent, or, for
   * serial_no, from the edited record. Both are sent unchanged with the product.
   */
  private String serial_no;
  private String label_sys_id;
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
  /**
   * Counts how many of the two upload branches have finished for one save press. Each press
   * replaces the object, so callbacks compare identity to ignore results from an earlier press.
   */
  private AtomicInteger uploadedParts;
  /**
   * Holds the number of local images still waiting for compression. The shared compression
   * callbacks decrement it, and uploads start when it reaches zero.
   */
  private int count;
  /**
   * Both arrays are keyed by adapter position: image_upload holds the files still to upload, and
   * iamge_url holds the remote URLs. Because SparseArray iterates in key order, the joined URL
   * list keeps the order the user arranged.
   */
  private SparseArray<File> image_upload;
  private SparseArray<String> iamge_url;

  /**
   * Holds the server URL returned for the uploaded voice note, sent as audio_path. It is set to
   * null when the upload response code is not 200.
   */
  private String uploadRecordFileUrl;
  private TextView tvTotalTime;
  private TextView tvTotalTime0;
  private ImageView ivPlay;
  private TextView tvTime;
  private TextView tvVoiceTitle;
  /**
   * Holds the voice note length in whole seconds, taken from the player duration in showRecordMsg.
   */
  private int recordLen;
  /**
   * Holds the bare name of the voice note file, resolved to a full path through
   * RecordHelper.filePath. It is null when there is no note, and in that case uploadRecord skips
   * the audio upload.
   */
  private String fileName;
  /**
   * Holds the progress polling thread. Interrupting it ends the loop and triggers one last
   * end-of-track update.
   */
  private Thread updateSeekBarThread;
  private TextView tvDate;

  @Override
  protected void init(Bundle savedInstanceState) {
    // The camera file is restored before anything else so that a capture result delivered right
    // after recreation still has a file to compress and add.
    if (savedInstanceState != null && savedInstanceState.getString("image_temp") != null) {
      image_temp = new File(savedInstanceState.getString("image_temp"));
    }

    smlItemRecord = $(R.id.sml_item_record);
    vLineRecord = $(R.id.v_line_record);
    rlItemMsg = $(R.id.rl_item_msg);
    tvTotalTime0 = $(R.id.tv_total_time_0);
    sbRecord = $(R.id.sb_record);
    tvTotalTime = $(R.id.tv_total_time);
    llRecordPlay = $(R.id.ll_record_play);
    ivPlay = $(R.id.iv_play);
    tvTime = $(R.id.tv_time);
    tvVoiceTitle = $(R.id.tv_voice_title);
    tvDate = $(R.id.tv_date);
    $(R.id.tv_record).setOnClickListener(this);
    $(R.id.iv_record_float).setOnClickListener(this);

    ivPlay.setOnClickListener(this);

    unit_list = new ArrayList<>();
    unit_list.add("个");
    unit_list.add("箱");
    unit_list.add("套");
    unit_list.add("件");
    // These are the packaging choices shown by the picker opened from iv_wrap_next. The index the
    // picker returns is read back from this same list.
    wrap_list = new ArrayList<>();
    wrap_list.add("OPP");
    wrap_list.add("OPP+卡头");
    wrap_list.add("彩盒");
    wrap_list.add("白盒");
    wrap_list.add("吸塑");
    wrap_list.add("双吸塑");
    wrap_list.add("纸卡");
    wrap_list.add("网袋");
    wrap_list.add("绑卡");
    wrap_list.add("吊卡");
    wrap_list.add("PVC袋");
    wrap_list.add("泡沫盒");


    layout_root = $(R.id.layout_root);
    space = $(R.id.space);
    RecyclerView rv_image = $(R.id.rv_image);
    et_goods_name = $(R.id.et_goods_name);
    tv_goods_type = $(R.id.tv_goods_type);
    et_supply_price = $(R.id.et_supply_price);
    et_price = $(R.id.et_price);
    et_box_number = $(R.id.et_box_number);
    et_unit = $(R.id.et_unit);
    tv_shop = $(R.id.tv_shop);
    et_goods_no = $(R.id.et_goods_no);
    et_size = $(R.id.et_size);
    et_color = $(R.id.et_color);
    et_material = $(R.id.et_material);
    et_weight = $(R.id.et_weight);
    et_volume = $(R.id.et_volume);
    et_min_order = $(R.id.et_min_order);
    et_note = $(R.id.et_note);
    et_wrap = $(R.id.et_wrap);

    switchButton = $(R.id.switchButton);
    layout_sync = $(R.id.layout_sync);
    TextView tv_count = $(R.id.tv_count);

    $(R.id.iv_back).setOnClickListener(this);
    $(R.id.tv_save).setOnClickListener(this);
    $(R.id.layout_unit).setOnClickListener(this);
    $(R.id.layout_shop).setOnClickListener(this);
    $(R.id.layout_type).setOnClickListener(this);
    $(R.id.iv_wrap_next).setOnClickListener(this);

    // Shows a four-column thumbnail grid; the adapter is limited to three images a few lines
    // below.
    rv_image.setLayoutManager(new GridLayoutManager(this, 4));
    adapter = new AddImageAdapter();
    // When a record is being edited, its existing picture URLs seed the adapter before it is
    // attached to the list.
    info = getIntent().getParcelableExtra("info");
    force_submit = getIntent().getBooleanExtra("force_submit", false);
    if (info != null) {
      if (info.pic != null && info.pic.size() > 0) {
        adapter.setData(info.pic);
      }
    }
    rv_image.setAdapter(adapter);
    adapter.setMaxCount(3);
    adapter.setEventListener(new AddImageAdapter.EventListener() {
      @Override
      public void onSelect(int count) {
        mCount = count;

        // Above Jelly Bean, storage permission is requested first, and onPermissionsGranted then
        // calls selectImage. On older versions the picker opens directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
          requestPermission(REQUEST_CODE_SELECT, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
          selectImage();
        }
      }

      @Override
      public void onPreview(ArrayList<String> data, int position) {
        ImagePreviewFragment.newInstance(data, position).show(getSupportFragmentManager(), "preview");
      }
    });

    // The note is capped at 120 characters. The counter text is 120 minus the current length
    // followed by "/100", so a 20-character note shows "100/100".
    et_note.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)});
    et_note.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        tv_count.setText(120 - s.length() + "/100");
      }
    });

    // Supplier id and display name come from the supplier overload of start. If a detail object is
    // also present, its supplier_id replaces this one further down.
    String sid = getIntent().getStringExtra("supplier_id");
    if (!isEmpty(sid)) {
      supplier_id = sid;

      String name = getIntent().getStringExtra("name");
      tv_shop.setText(name);
    }
    if (info != null) {
      TextView tvTitle = $(R.id.tv_title);
      tvTitle.setText("编辑商品");
      // The note file is named by audio_title under RecordHelper's directory. If that file is
      // already on the device it is played from disk; otherwise audio_path is fetched on the
      // executor into that same file before the player views are shown.
      if (!isEmpty(info.audio_path)) {
        if (info.audio_path != null) {
          // 先检查手机上有无该文件
          File file = new File(RecordHelper.filePath(getApplicationContext(), info.audio_title));
          if (file.exists()) {
            fileName = info.audio_title;
            initPlayer(false);
            showRecordMsg();
          } else {
            // 音频链接 尝试下载 下载完成出现播放布局
            ExecutorHelper.getInstance().submit(new Runnable() {
              @Override
              public void run() {
                InputStream is = null;
                FileOutputStream os = null;
                try {
                  is = new URL(info.audio_path).openStream();
                  // The stream is copied to the file in 4 KB chunks until read returns -1. The
                  // logged size is in units of 1000 bytes.
                  if(is != null) {
                    os = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int len = -1;
                    while((len = is.read(buffer)) != -1) {
                      os.write(buffer, 0, len);
                    }
                    os.flush();
                    Log.e("DownLoad", "size: " + file.length() / 1000 + "k");
                    if (file.exists()) {
                      // This runs on the executor thread, so the player and record views are set
                      // up on the UI thread.
                      runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          fileName = info.audio_title;
                          initPlayer(false);
                          showRecordMsg();
                        }
                      });
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                } finally {
                  // Each stream is closed in its own try, so a failure while closing one does not
                  // stop the other from being closed.
                  if (is != null) {
                    try {
                      is.close();
                    } catch (IOException e) {
                      e.printStackTrace();
                    }
                  }
                  if (os != null) {
                    try {
                      os.close();
                    } catch (IOException e) {
                      e.printStackTrace();
                    }
                  }
                }
              }
            });
          }
        }
      }
      // Every form field is overwritten from the record. A null field in the record leaves an
      // empty view, and check() will then reject the required fields.
      et_goods_name.setText(info.name);
      tv_goods_type.setText(info.classify);
      et_price.setText(info.price);
      et_supply_price.setText(info.supply_price);
      et_box_number.setText(info.box_quantity);
      et_unit.setText(info.unit);
      if (info.shop != null) {
        tv_shop.setText(info.shop.cus_full_name);
      }
      et_goods_no.setText(info.supplier_code);
      et_size.setText(info.size);
      et_wrap.setText(info.pack);
      et_color.setText(info.color);
      et_material.setText(info.material);
      et_weight.setText(info.weight);
      et_volume.setText(info.volume);
      et_min_order.setText(info.min_order);
      et_note.setText(info.remark);
      // publishType "1" maps to the switch being on. save() and submit() write it back the same
      // way, as "1" or "0".
      boolean isSync = "1".equals(info.publishType);
      switchButton.setChecked(isSync);
      // These values from the record win over any supplier_id that came from the intent extras.
      supplier_id = info.supplier_id;
      serial_no = info.serial_no;
    }

    // Decides whether a soft keyboard is showing by comparing the root view height with the bottom
    // of the visible frame. With root height 1920 and visible bottom 1100, the difference of 820
    // exceeds 1920 / 3 = 640, so the spacer becomes visible with height 820 and the form can
    // scroll above the keyboard.
    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

      @Override
      public void onGlobalLayout() {
        Rect rect = new Rect();
        layout_root.getWindowVisibleDisplayFrame(rect);
        int heightDiff = layout_root.getRootView().getHeight() - rect.bottom;
        boolean keyboardVisible = heightDiff > layout_root.getRootView().getHeight() / 3;

        Log.e("onGlobalLayout()", rect.bottom + "#" + layout_root.getRootView().getHeight() + "#" + keyboardVisible + "#" + heightDiff);

        if (keyboardVisible) {
          space.getLayoutParams().height = heightDiff;
          space.setVisibility(View.VISIBLE);
        } else {
          space.setVisibility(View.GONE);
        }
      }
    };
    // The listener is registered on every layout pass of the root and is removed again in
    // onDestroy.
    layout_root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    Log.e("onNewIntent()", "intent: " + intent);
    String type = intent.getStringExtra("classification");
    tv_goods_type.setText(type);
    serial_no = intent.getStringExtra("serial_no");
    label_sys_id = intent.getStringExtra("label_sys_id");
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        onBackPressed();
        break;
      // The save button only validates and then either submits or saves; the work is split across
      // check(), the upload methods, submit() and save().
      case R.id.tv_save:
        check();
        break;
      case R.id.layout_shop:
        // The chosen shop comes back in onActivityResult under REQUESTCODE_SHOP.
        MyShopActivity.start(this, REQUESTCODE_SHOP, true);
        break;
      case R.id.layout_type:
        // The classification screen replies through onNewIntent, not through onActivityResult.
        GoodsClassificationActivity.start(this, 2, 0, null);
        break;
      case R.id.iv_wrap_next:
        select(wrap_list, new OptionsPickerView.OnOptionsSelectListener() {
          @Override
          public void onOptionsSelect(int options1, int option2, int option3, View v) {
            et_wrap.setText(wrap_list.get(options1));
          }
        });
        break;
      // Tapping the note row toggles the inline playback panel between visible and gone.
      case R.id.rl_item_msg:
        if (llRecordPlay.isShown()) {
          llRecordPlay.setVisibility(View.GONE);
        } else {
          llRecordPlay.setVisibility(View.VISIBLE);
        }
        break;
      case R.id.iv_play:
        playRecord(false);
        break;
      case R.id.tv_record:
      case R.id.iv_record_float:
        // A visible note row means a note already exists, so the user must confirm the overwrite.
        // Playback is stopped before the record permission request, which then opens the recording
        // popup.
        if (smlItemRecord.isShown()) {
          DialogHelper.show(this, "是否覆盖上一段录音？", "是", "否", new DialogHelper.DialogHelperCallback() {
            @Override
            public void onConfirm() {
              stopPlayRecord();
              requestPermission(REQUEST_CODE_RECORD, new String[]{Manifest.permission.RECORD_AUDIO});
            }

            @Override
            public void onCancel() {

            }
          });
        } else {
          requestPermission(REQUEST_CODE_RECORD, new String[]{Manifest.permission.RECORD_AUDIO});
        }
        break;
      case R.id.tv_delete:
        // Hides the note and clears fileName, so a later save sends no audio. deleteOnExit only
        // marks the file for removal when the VM exits; it does not delete it immediately.
        smlItemRecord.setVisibility(View.GONE);
        vLineRecord.setVisibility(View.GONE);
        File file = new File(RecordHelper.filePath(getApplicationContext(), fileName));
        file.deleteOnExit();
        fileName = null;
        break;

      case R.id.iv_pop_voice:
        recordPopupWindow.dismiss();
        break;
      case R.id.iv_pop_r:
        recordPopupWindow.saveAndRename();
        break;
      case R.id.iv_pop_main_bt:
        // The popup's main button steps through the recording states. READY starts recording,
        // RECORDING pauses, PAUSE resumes, and RESUME stops any playback and then pauses.
        switch (recordPopupWindow.getState()) {
          case RecordPopupWindow.READY:
            recordPopupWindow.startRecording();
            break;
          case RecordPopupWindow.RECORDING:
            recordPopupWindow.pauseRecording();
            break;
          case RecordPopupWindow.PAUSE:
            recordPopupWindow.resumeRecording();
            break;
          case RecordPopupWindow.RESUME:
            stopPlayRecord();
            recordPopupWindow.pauseRecording();
            break;
        }
        break;
      case R.id.iv_pop_l:
        // Loads the popup's merged recording into the shared player and toggles its playback, with
        // the icons and time shown in the popup.
        initPlayer(true);
        playRecord(true);
        break;
      case R.id.tv_record_back:
        recordPopupWindow.back();
        break;
      case R.id.tv_record_save:
        // The popup sets this view's tag to an array holding a Boolean success flag and the saved
        // file name. On success that file becomes the note, and the player and row are rebuilt for
        // it.
        stopPlayRecord();
        Object[] objs = (Object[]) v.getTag();
        boolean success = (boolean) objs[0];
        ToastUtil.getInstance().show("保存" + (success ? "成功" : "失败"));
        if (success) {
          fileName = (String) objs[1];
          initPlayer(false);
          showRecordMsg();
        }
        break;
    }
  }

  /**
   * Toggles the shared player. A running poll thread is interrupted first, so at most one updater
   * runs at a time. If the player is playing it is paused; otherwise a completion listener is set
   * and playback starts with a new poll thread. merger selects the popup's controls instead of the
   * inline panel.
   */
  private void playRecord(boolean merger) {
    if (updateSeekBarThread != null) {
      updateSeekBarThread.interrupt();
    }
    if (mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      if (merger) {
        recordPopupWindow.getIvLeftBt().setImageResource(R.mipmap.temployed_stop);
      } else {
        ivPlay.setImageResource(R.mipmap.newly_build_stop);
      }
    } else {
      if (merger) {
        recordPopupWindow.getIvLeftBt().setImageResource(R.mipmap.temployed_play);
      } else {
        ivPlay.setImageResource(R.mipmap.newly_build_play);
      }
      // The completion listener is set again on each start so that it captures the current merger
      // value and updates the matching views.
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
          if (updateSeekBarThread != null) {
            updateSeekBarThread.interrupt();
          }
          if (merger) {
            recordPopupWindow.getIvLeftBt().setImageResource(R.mipmap.temployed_stop);
          } else {
            ivPlay.setImageResource(R.mipmap.newly_build_stop);
            sbRecord.setProgress(100);
            // Formats the duration as mm:ss with zero padding. For example, 75000 ms gives min 1
            // and sec 15, shown as "01:15".
            int min = mediaPlayer.getDuration() / 1000 / 60;
            int sec = mediaPlayer.getDuration() / 1000 % 60;
            String timeStr = (min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec);
            tvTime.setText(timeStr);
          }
          Log.d(TAG, "onCompletion() called");
        }
      });
      mediaPlayer.start();
      updateSeekBar(merger);
    }
  }

  /**
   * Player and poll thread are stopped only while the player is playing, and then reset. A paused
   * player stays prepared and can be resumed. After a reset, initPlayer must set the data source
   * again before the next playRecord.
   */
  private void stopPlayRecord() {
    if (updateSeekBarThread != null) {
      updateSeekBarThread.interrupt();
    }
    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
        mediaPlayer.reset();
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Playback stops whenever the screen leaves the foreground, so the player and poll thread do
    // not keep running behind other screens.
    stopPlayRecord();
  }

  /**
   * The background loop sleeps 100 ms, posts a UI refresh and then sleeps 900 ms, which gives
   * about one refresh per second. An interrupt during either sleep lands in the catch, posts a
   * final end-of-track check and exits.
   */
  private void updateSeekBar(boolean merger) {
    updateSeekBarThread = new Thread(new Runnable() {
      @Override
      public void run() {
        while (!Thread.currentThread().isInterrupted()) {
          try {
            Thread.sleep(100);
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // The read runs on the UI thread through runOnUiThread, the same thread that
                // starts and pauses the player.
                int paseTime = mediaPlayer.getCurrentPosition();
                Log.d(TAG, "run: ====" + paseTime + "-" + mediaPlayer.getDuration());
                int min = paseTime / 1000 / 60;
                int sec = paseTime / 1000 % 60;
                String timeStr = (min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec);
                if (merger) {
                  recordPopupWindow.getTvTime().setText(timeStr);
                } else {
                  // Converts the position to a percentage of the duration for a seek bar running
                  // from 0 to 100. For example, 30000 * 100 / 120000 gives 25.
                  int i = paseTime * 100 / mediaPlayer.getDuration();
                  Log.d(TAG, "run: progress " + i);
                  sbRecord.setProgress(i);
                  tvTime.setText(timeStr);
                }
              }
            });
            Thread.sleep(900);
          } catch (InterruptedException e) {
            Log.d(TAG, "run() called end");
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // The full duration is shown only when the position has reached the end. An
                // interrupt from pausing leaves the last shown time in place.
                if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 0) {
                  // 播放结束
                  sbRecord.setProgress(100);
                  int min = mediaPlayer.getDuration() / 1000 / 60;
                  int sec = mediaPlayer.getDuration() / 1000 % 60;
                  String timeStr = (min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec);
                  if (merger) {
                    recordPopupWindow.getTvTime().setText(timeStr);
                  } else {
                    tvTime.setText(timeStr);
                  }
                }
              }
            });
            // The loop ends after the interrupt is handled, because the sleep that threw has
            // already cleared the interrupt flag and the while test alone would not stop it.
            break;
          }
        }
      }
    });
    updateSeekBarThread.setName("更新播放器进度条");
    updateSeekBarThread.start();
  }

  @SuppressLint("SetTextI18n")
  private void initPlayer(boolean merger) {
    // merger chooses the popup's merged recording over the saved note; either name is resolved to
    // a full path by RecordHelper.
    String filePath = merger ? RecordPopupWindow.mergedFileName : fileName;
    filePath = RecordHelper.filePath(getApplicationContext(), filePath);
    Log.d(TAG, "initPlayer: file >> " + filePath);
    try {
      // Any recording in progress is paused before the player takes over the audio file.
      if (recordPopupWindow != null) {
        recordPopupWindow.pauseRecording();
      }
      // The player is created once and reset on later calls, so one instance serves both the note
      // and the popup.
      if (mediaPlayer == null) {
        mediaPlayer = new MediaPlayer();
      } else {
        mediaPlayer.reset();
      }
      mediaPlayer.setDataSource(filePath);
      // prepare() is synchronous, so getDuration is valid right afterwards for showRecordMsg.
      // Failures such as a missing file are only printed.
      mediaPlayer.prepare();
      recordPopupWindow.getIvLeftBt().setImageResource(R.mipmap.temployed_play);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void showRecordMsg() {
    // Without a player there is no duration to show, so the note row stays hidden.
    if (mediaPlayer == null) {
      return;
    }
    Log.e(TAG, "getDuration >> " + mediaPlayer.getDuration());
    // The duration is converted to whole seconds. For example, 125000 ms gives 125, shown as
    // "02:05". The same value is sent later as audio_time.
    recordLen = mediaPlayer.getDuration() / 1000;
    int min = recordLen / 60;
    int sec = recordLen % 60;
    String time = (min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec);
    tvTotalTime.setText(time);
    tvTotalTime0.setText(time);
    tvTotalTime0.setVisibility(View.VISIBLE);
    tvTime.setText("00:00");
    tvVoiceTitle.setText(fileName);
    smlItemRecord.setVisibility(View.VISIBLE);
    vLineRecord.setVisibility(View.VISIBLE);
    // The row date is set to the current time rather than to the file's time. This text is what
    // gets sent as audio_addtime.
    tvDate.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA).format(new Date()));
  }

  private void check() {
    // Fields are checked in on-screen order. The first missing one shows its toast and stops the
    // save, so at most one message appears per press.
    if (adapter.images.size() == 0) {
      ToastUtil.getInstance().show("请至少添加一张图片");
      return;
    }
    if (isEmpty(et_goods_name.getText())) {
      ToastUtil.getInstance().show("请填写商品名字");
      return;
    }
    if (isEmpty(tv_goods_type.getText())) {
      ToastUtil.getInstance().show("请选择商品分类");
      return;
    }
    if (isEmpty(et_price.getText())) {
      ToastUtil.getInstance().show("请填写市场价");
      return;
    }
    if (isEmpty(et_supply_price.getText())) {
      ToastUtil.getInstance().show("请填写采购价");
      return;
    }
    if (isEmpty(et_box_number.getText())) {
      ToastUtil.getInstance().show("请填写装箱数");
      return;
    }
    if (isEmpty(et_unit.getText())) {
      ToastUtil.getInstance().show("请选择单位");
      return;
    }

    if (force_submit) {  // 图片上传和语音上传
      // uploadedParts is created anew on every save press, so a second press after a failed upload
      // starts counting from zero again and a late upload of the earlier press is not counted.
      uploadedParts = new AtomicInteger(0);
      // With the switch on, remote pictures are downloaded and uploaded again so that all URLs
      // come from a fresh upload. With it off, only local files are uploaded and existing URLs are
      // kept.
      if (switchButton.isChecked()) {
        reuploadImages();
      } else {
        uploadImage();
      }
      // The audio upload runs at the same time as the image branch, and each reports to submit()
      // on its own.
      uploadRecord();
    } else {
      // Without force_submit, nothing is uploaded and the form is written to the local draft
      // store.
      save();
    }

  }

  private void uploadRecord() {
    // Keeps the counter object of this save press, so a reply that arrives after the user pressed
    // save again can be recognised and ignored.
    final AtomicInteger attempt = uploadedParts;
    // Without a note this branch reports to submit() at once and counts as done.
    if (!isEmpty(fileName)) {
      HttpManager.getInstance().uploadFile2(WebAPI.UPLOAD_AUDIO, "file", new File(RecordHelper.filePath(getApplicationContext(), fileName)), new HttpManager.ResponseCallback() {
        @Override
        public void onFail() {
          loading(false);
          ToastUtil.getInstance().show(R.string.upload_fail);
          Log.d(TAG, "onFail() called");
        }

        @Override
        public void onError(String msg) {
          loading(false);
          ToastUtil.getInstance().show(R.string.upload_fail);
          Log.d(TAG, "onError() called with: msg = [" + msg + "]");
        }

        @Override
        public void onSuccess(Object o) {
          Log.d(TAG, "onSuccess() called with: o = [" + o + "]");
          boolean hasUrl = false;
          if (o != null) {
            try {
              JSONObject jsonObject = new JSONObject(o.toString());
              // A usable reply is JSON with code 200 and a fileurl field. Any other code or
              // unparsable text shows the failure toast and never reaches submit(), so the product
              // is not posted.
              int code = jsonObject.optInt("code");
              if (code == 200) {
                uploadRecordFileUrl = jsonObject.optString("fileurl");
                hasUrl = true;
              } else {
                uploadRecordFileUrl = null;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          if (hasUrl) {
            // submit() is called only while this press's counter is still current; a stale reply
            // stores its URL but does not count.
            if (attempt == uploadedParts) {
              submit();
            }
          } else {
            ToastUtil.getInstance().show(R.string.upload_fail);
          }
        }
      });
    } else {
      submit();
    }
  }

  private void save() {
    loading(true);
    // Builds a fresh detail object rather than editing the passed one. Copying product_id and
    // provide_id keeps the draft tied to the server product it edits.
    MyGoodsDetailResponse.MyGoodsDetailInfo info = new MyGoodsDetailResponse.MyGoodsDetailInfo();
    ArrayList<String> path = new ArrayList<>();
    path.addAll(adapter.images);
    if (this.info != null) {
      info.product_id = this.info.product_id;
      info.provide_id = this.info.provide_id;
    }
    info.pic = path;
    info.name = et_goods_name.getText().toString();
    info.supply_price = et_supply_price.getText().toString();
    info.price = et_price.getText().toString();
    info.unit = et_unit.getText().toString();
    info.box_quantity = et_box_number.getText().toString();
    // An empty supplier is stored as "0".
    if (isEmpty(supplier_id)) {
      info.supplier_id = "0";
    } else {
      info.supplier_id = supplier_id;
    }
    info.shop = new MyGoodsDetailResponse.Shop();
    info.shop.cus_full_name = tv_shop.getText().toString();
    info.supplier_code = et_goods_no.getText().toString();
    info.size = et_size.getText().toString();
    info.color = et_color.getText().toString();
    info.material = et_material.getText().toString();
    info.weight = et_weight.getText().toString();
    info.volume = et_volume.getText().toString();
    info.remark = et_note.getText().toString();
    info.publishType = switchButton.isChecked() ? "1" : "0";
    info.classify = tv_goods_type.getText().toString();
    info.serial_no = serial_no;
    info.label_sys_id = label_sys_id;
    info.pack = et_wrap.getText().toString();
    info.min_order = et_min_order.getText().toString();

    // The draft keeps the local file path of the note, not a server URL, because nothing is
    // uploaded on this path.
    info.audio_path = RecordHelper.filePath(getApplicationContext(), fileName);
    info.audio_title = fileName;
    info.audio_time = Integer.toString(recordLen);
    info.audio_addtime = tvDate.getText().toString();

    String account = UserInfoCache.getInstance().getUserInfo().userid;
    String json = new Gson().toJson(info);
    // A draft that came from the local store, and so has an id, is updated in place. Anything else
    // is added as a new row keyed by product_id, which is null for a brand-new product.
    if (this.info != null && this.info.id != null) {
      DBManager.getInstance().update(account, this.info.id, json, DBManager.Type.GOODS);

    } else {
      DBManager.getInstance().add(account, info.product_id, json, DBManager.Type.GOODS);
    }
    // Listeners receive the whole draft object. The screen then opens the local goods list and
    // closes itself.
    EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_MYPURCHASE_EDIT_GOODS, info));
    loading(false);
    ToastUtil.getInstance().show("保存成功!");
    MyGoodsLocalActivity.start(this);
    finish();
  }

  private void submit() {
    uploadedParts.incrementAndGet();
    Log.d(TAG, "submit() called whit countDown = " + uploadedParts.get());
    // submit() runs only on its second call per check(): one call comes from the image upload path
    // and one from uploadRecord(). uploadedParts is reset to 0 in check() before either path starts,
    // so both must report before the product is posted.
    if(uploadedParts.get() < 2) {
      // The first caller only increments the counter and returns here.
      return;
    }
    loading(true);
    // URLs are joined in adapter-position order with commas. Three pictures become "a,b,c", and a
    // single picture has no comma.
    StringBuilder urls = new StringBuilder();
    for (int i = 0; i < iamge_url.size(); i++) {
      urls.append(iamge_url.valueAt(i));
      if (i < iamge_url.size() - 1) {
        urls.append(',');
      }
    }
    // The update endpoint is used when the edited record has a product_id, and the add endpoint
    // otherwise. For a new product the id parameter is null.
    HttpManager.Builder builder = HttpManager.post()
            .url(info != null && !isEmpty(info.product_id) ?
                    WebAPI.UPDATEPRODUCT : WebAPI.ADDPRODUCT)
            .addParams("id", info == null ? null : info.product_id)
            .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
            .addParams("ucenterid", UserInfoCache.getInstance().getUserInfo().ucenterid)
            .addParams("pic", urls.toString())
            .addParams("audio_path", uploadRecordFileUrl)
            .addParams("audio_title", fileName)
            .addParams("audio_time", Integer.toString(recordLen))
            .addParams("audio_addtime", tvDate.getText().toString())
            .addParams("name", et_goods_name.getText().toString())
            .addParams("classify", tv_goods_type.getText().toString())
            .addParams("serial_no", serial_no)
            .addParams("label_sys_id", label_sys_id)
            .addParams("price", et_price.getText().toString())
            .addParams("supply_price", et_supply_price.getText().toString())
            .addParams("box_quantity", et_box_number.getText().toString())
            .addParams("unit", et_unit.getText().toString())
            .addParams("supplier_id", supplier_id)
            .addParams("supplier_code", et_goods_no.getText().toString())
            .addParams("size", et_size.getText().toString())
            .addParams("color", et_color.getText().toString())
            .addParams("material", et_material.getText().toString())
            .addParams("weight", et_weight.getText().toString())
            .addParams("volume", et_volume.getText().toString())
            .addParams("remark", et_note.getText().toString())
            .addParams("min_order", et_min_order.getText().toString())
            .addParams("package", et_wrap.getText().toString())
            .addParams("publishType", switchButton.isChecked() ? "1" : "0");
    // provide_id is added only when editing a product that already has a product_id.
    if (info != null && info.product_id != null) {
      builder.addParams("provide_id", info.provide_id);
    }
    builder.execute(new HttpManager.ResponseCallback<BaseResponse>() {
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

      // After a successful post, the local draft row, if the record came from one, is deleted. An
      // edit or add event goes out, and the screen closes.
      @Override
      public void onSuccess(BaseResponse baseResponse) {
        loading(false);
        if (info != null && !isEmpty(info.id)) {
          DBManager.getInstance().delete(UserInfoCache.getInstance().getUserInfo().userid, info.id, DBManager.Type.GOODS);
        }
        ToastUtil.getInstance().show(R.string.save_success);
        if (info != null && !isEmpty(info.product_id)) {
          EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_MYPURCHASE_EDIT_GOODS, info.product_id));
        } else {
          EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_MYPURCHASE_ADD_GOODS));
        }
        finish();
      }
    });
  }

  /**
   * Splits the adapter list into URLs to keep and local files to upload, then compresses and
   * uploads the files. submit() is called once every adapter position has a URL.
   */
  private void uploadImage() {
    loading(true);
    count = 0;
    final SparseArray<String> urls = new SparseArray<>();
    iamge_url = urls;
    image_upload = new SparseArray<>();
    for (int i = 0; i < adapter.images.size(); i++) {
      String s = adapter.images.get(i);
      if (s.startsWith("http")) {
        iamge_url.put(i, s);
      } else {
        count++;
        image_upload.put(i, new File(s));
      }
    }
    // With no local files, the image branch is already complete and reports at once.
    if (count == 0) {
      submit();
      return;
    }
    // Each local file is compressed into a new randomly named jpg in the external cache. count
    // drops by one per success, and only when all compressions have finished are the compressed
    // files uploaded.
    for (int i = image_upload.size() - 1; i >= 0; i--) {
      File file = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
      final int position = image_upload.keyAt(i);
      ImageCompressHelper.process(image_upload.valueAt(i), file, new ImageCompressHelper.OnCompletionListener() {
        @Override
        public void onSuccess(File compressedFile) {
          Log.e("ImageCompress", "onSuccess() count: " + count + " size: " + image_upload.size() + " " + compressedFile + " " + String.valueOf(image_upload));
          count--;
          // The compressed file replaces the original under the same position, so the upload loop
          // sends the compressed copies.
          image_upload.put(position, compressedFile);
          if (count == 0) {
            for (int i = 0; i < image_upload.size(); i++) {
              final int pic_position = image_upload.keyAt(i);
              HttpManager.getInstance().uploadFile("http://img.upload.example/", image_upload.valueAt(i), new HttpManager.ResponseCallback() {
                @Override
                public void onFail() {
                  loading(false);
                  ToastUtil.getInstance().show(R.string.upload_fail);
                }

                @Override
                public void onError(String msg) {
                  loading(false);
                  ToastUtil.getInstance().show(R.string.upload_fail);
                }

                @Override
                public void onSuccess(Object o) {
                  urls.put(pic_position, (String) o);
                  // The branch reports only when this call's array is still the current one and it
                  // holds one URL per adapter image. For example, with one kept URL and two
                  // uploads, the size goes 1, 2, 3 and submit() runs on the third.
                  if (urls == iamge_url && urls.size() == adapter.images.size()) {
                    submit();
                  }
                }
              });
            }
          }
        }

        // A compression failure leaves count above zero, so no uploads start for this press; the
        // loading state is cleared and the failure toast is shown.
        @Override
        public void onFail() {
          loading(false);
          ToastUtil.getInstance().show(R.string.upload_fail);
        }
      });
    }
  }

  /**
   * Like uploadImage, but every remote picture is downloaded into memory and uploaded again before
   * the local files are handled. Each position's URL is replaced with the new one.
   */
  private void reuploadImages() {
    loading(true);
    count = 0;
    final SparseArray<String> urls = new SparseArray<>();
    iamge_url = urls;
    image_upload = new SparseArray<>();
    for (int i = 0; i < adapter.images.size(); i++) {
      String s = adapter.images.get(i);
      if (s.startsWith("http")) {
        iamge_url.put(i, s);
      } else {
        image_upload.put(i, new File(s));
      }
    }
    if (iamge_url.size() > 0) {
      // A one-element array lets the anonymous callbacks decrement the number of remote pictures
      // still pending.
      final int[] download_count = {iamge_url.size()};
      for (int i = 0; i < iamge_url.size(); i++) {
        final int position = iamge_url.keyAt(i);
        final String url = iamge_url.valueAt(i);
        ExecutorHelper.getInstance().submit(new Runnable() {
          @Override
          public void run() {
            InputStream is = null;
            ByteArrayOutputStream os = null;
            try {
              is = new URL(url).openStream();
              if (is != null) {
                // The download buffer starts at 200 KB and grows as needed.
                os = new ByteArrayOutputStream(200 * 1024);
                byte[] buffer = new byte[4096];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                  os.write(buffer, 0, len);
                }
                os.flush();
                Log.e("DownLoad", "size: " + os.size() / 1024 + "k");

                HttpManager.getInstance().uploadFile("http://img.upload.example/", os.toByteArray(), new HttpManager.ResponseCallback() {
                  @Override
                  public void onFail() {
                    loading(false);
                    ToastUtil.getInstance().show(R.string.upload_fail);
                  }

                  @Override
                  public void onError(String msg) {
                    loading(false);
                    ToastUtil.getInstance().show(R.string.upload_fail);
                  }

                  @Override
                  public void onSuccess(Object o) {
                    // The new URL overwrites the old one at the same position, so the array size
                    // does not grow during this phase.
                    urls.put(position, (String) o);
                    download_count[0]--;
                    // Once every remote picture has been uploaded again for the current press, the
                    // branch either reports at once or moves on to the local files.
                    if (download_count[0] == 0 && urls == iamge_url) {
                      if (image_upload.size() == 0) {
                        submit();
                      } else {
                        // count has been zero since the start of this method, so it is set here to
                        // the number of local files before compression begins.
                        count = image_upload.size();
                        for (int i = image_upload.size() - 1; i >= 0; i--) {
                          File file = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
                          final int position = image_upload.keyAt(i);
                          ImageCompressHelper.process(image_upload.valueAt(i), file, new ImageCompressHelper.OnCompletionListener() {
                            @Override
                            public void onSuccess(File file) {
                              Log.e("ImageCompress", "onSuccess() count: " + count + " size: " + image_upload.size() + " " + file + " " + String.valueOf(image_upload));
                              count--;
                              image_upload.put(position, file);
                              if (count == 0) {
                                for (int i = 0; i < image_upload.size(); i++) {
                                  final int pic_position = image_upload.keyAt(i);
                                  HttpManager.getInstance().uploadFile("http://img.upload.example/", image_upload.valueAt(i), new HttpManager.ResponseCallback() {
                                    @Override
                                    public void onFail() {
                                      loading(false);
                                      ToastUtil.getInstance().show(R.string.upload_fail);
                                    }

                                    @Override
                                    public void onError(String msg) {
                                      loading(false);
                                      ToastUtil.getInstance().show(R.string.upload_fail);
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                      urls.put(pic_position, (String) o);
                                      // This is the same completion test as in uploadImage: one
                                      // URL per adapter image, for the current press only.
                                      if (urls == iamge_url && urls.size() == adapter.images.size()) {
                                        submit();
                                      }
                                    }
                                  });
                                }
                              }
                            }

                            @Override
                            public void onFail() {
                              loading(false);
                              ToastUtil.getInstance().show(R.string.upload_fail);
                            }
                          });
                        }
                      }
                    }
                  }
                });
              }
            } catch (Exception e) {
              e.printStackTrace();
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  loading(false);
                  ToastUtil.getInstance().show(R.string.upload_fail);
                }
              });
            } finally {

              if (is != null) {
                try {
                  is.close();
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }

              if (os != null) {
                try {
                  os.close();
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            }
          }
        });
      }
    } else if (image_upload.size() == 0) {
      submit();
    } else {
      // With only local files, the same compress-then-upload sequence as in uploadImage runs.
      count = image_upload.size();
      for (int i = image_upload.size() - 1; i >= 0; i--) {
        File file = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
        final int position = image_upload.keyAt(i);
        ImageCompressHelper.process(image_upload.valueAt(i), file, new ImageCompressHelper.OnCompletionListener() {
          @Override
          public void onSuccess(File file) {
            Log.e("ImageCompress", "onSuccess() count: " + count + " size: " + image_upload.size() + " " + file + " " + String.valueOf(image_upload));
            count--;
            image_upload.put(position, file);
            if (count == 0) {
              for (int i = 0; i < image_upload.size(); i++) {
                final int pic_position = image_upload.keyAt(i);
                HttpManager.getInstance().uploadFile("http://img.upload.example/", image_upload.valueAt(i), new HttpManager.ResponseCallback() {
                  @Override
                  public void onFail() {
                    loading(false);
                    ToastUtil.getInstance().show(R.string.upload_fail);
                  }

                  @Override
                  public void onError(String msg) {
                    loading(false);
                    ToastUtil.getInstance().show(R.string.upload_fail);
                  }

                  @Override
                  public void onSuccess(Object o) {
                    urls.put(pic_position, (String) o);
                    if (urls == iamge_url && urls.size() == adapter.images.size()) {
                      submit();
                    }
                  }
                });
              }
            }
          }

          @Override
          public void onFail() {
            loading(false);
            ToastUtil.getInstance().show(R.string.upload_fail);
          }
        });
      }
    }
  }

  /**
   * Builds a single-column picker whose listener receives the index of the chosen item in list.
   * The picker starts on the second entry, and tapping outside cancels it.
   */
  private void select(List<?> list, OptionsPickerView.OnOptionsSelectListener listener) {
    OptionsPickerView pickerView = new OptionsPickerView.Builder(this, listener)
            .setSubmitText(getString(R.string.ok))
            .setCancelText(getString(R.string.cancle))
            .setTitleText(getString(R.string.please_select))
            .setTitleSize(20)
            .setSubCalSize(18)
            .setContentTextSize(18)
            .setTitleColor(0xff1a1a1a)
            .setSubmitColor(0xff1a1a1a)
            .setCancelColor(0xff1a1a1a)
            .setTitleBgColor(0xfff0f0f0)
            .setBgColor(0xffffffff)
            .setLabels("", "", "")
            .isCenterLabel(true)
            .setCyclic(false, false, false)
            .setSelectOptions(1, 1, 1)
            .setOutSideCancelable(true)
            .build();
    pickerView.setPicker(list);
    pickerView.show();
  }

  private void selectImage() {
    // The source chooser is created once and reused. Its gallery branch reads mCount at the time
    // of each pick.
    if (popupWindow == null) {
      popupWindow = new SelectPopupWindow(this);
      popupWindow.setOnItemClickListener(new SelectPopupWindow.OnItemClickListener() {
        @Override
        public void onGallery() {
          ImageSelectHelper.getInstance().select(AddGoodsActivity.this, mCount, new ImageSelectHelper.OnSelectListener() {
            @Override
            public void onComplete(List<String> data) {
              // A count of 9 replaces the adapter contents with the selection; any other count
              // appends to them.
              if (mCount == 9) {
                adapter.setData(data);
              } else {
                adapter.addData(data);
              }
            }

            @Override
            public void onError() {

            }
          });
        }

        @Override
        public void onCamera() {
          // The camera needs its own permission, and onPermissionsGranted then calls camera().
          requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
        }
      });
    }
    popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
  }

  private void camera() {
    try {
      // The capture target is an empty jpg in the public Pictures directory, named with a
      // timestamp; createTempFile adds a unique suffix.
      String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
      File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
      image_temp = File.createTempFile("goods_image_" + timeStamp, ".jpg", storageDir);

      Uri uri;
      // From Android N on, a file URI may not be given to another app, so a FileProvider content
      // URI is used instead. The grant flags let the camera write to it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image_temp);
      } else {
        uri = Uri.fromFile(image_temp);
      }

      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      intent.putExtra("return-data", false);
      intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
      intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

      // The result comes back as REQUEST_CODE_CAMERA and is handled in onActivityResult. Any
      // failure while creating the file is only printed.
      startActivityForResult(intent, REQUEST_CODE_CAMERA);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPermissionsGranted(int req, List<String> perms) {
    super.onPermissionsGranted(req, perms);
    if (req == REQUEST_CODE_SELECT) {
      selectImage();
    } else if (req == REQUEST_CODE_CAMERA) {
      camera();
    } else if (req == REQUEST_CODE_RECORD) {
      // The recording popup is created once and shown again on each later grant.
      if (recordPopupWindow == null) {
        recordPopupWindow = new RecordPopupWindow(this, this);
      }
      recordPopupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
  }

  @Override
  public void onPermissionsDenied(int req, List<String> perms) {
    super.onPermissionsDenied(req, perms);
    // Each denial shows a dialog whose confirm button requests the same permission again.
    if (req == REQUEST_CODE_CAMERA) {
      DialogHelper.show(this, "拍照需要赋予相机权限", "知道了", "", new DialogHelper.DialogHelperCallback() {
        @Override
        public void onConfirm() {
          requestPermission(REQUEST_CODE_CAMERA, new String[]{Manifest.permission.CAMERA});
        }

        @Override
        public void onCancel() {

        }
      });
    } else if (req == REQUEST_CODE_SELECT) {
      DialogHelper.show(this, "请打开应用读写存储卡权限", "设置", "", new DialogHelper.DialogHelperCallback() {
        @Override
        public void onConfirm() {
          requestPermission(REQUEST_CODE_SELECT, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }

        @Override
        public void onCancel() {

        }
      });
    } else if (req == REQUEST_CODE_RECORD) {
      DialogHelper.show(this, "请打开应用录音权限", "设置", "", new DialogHelper.DialogHelperCallback() {
        @Override
        public void onConfirm() {
          requestPermission(REQUEST_CODE_RECORD, new String[]{Manifest.permission.RECORD_AUDIO});
        }

        @Override
        public void onCancel() {

        }
      });
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result goes to ImageSelectHelper first, so gallery picks are handled there whatever
    // the request code.
    ImageSelectHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (requestCode == REQUEST_CODE_CAMERA) {
        loading(true);
        // The captured photo is compressed in place, and the image is added to the grid whether
        // compression succeeds or fails.
        ImageCompressHelper.process(image_temp, image_temp, new ImageCompressHelper.OnCompletionListener() {
          @Override
          public void onSuccess(File file) {
            Log.e("ImageCompress", "onSuccess() " + file);
            loading(false);
            adapter.addData(image_temp.getAbsolutePath());
          }

          @Override
          public void onFail() {
            Log.e("ImageCompress", "onFail() 压缩失败");
            loading(false);
            adapter.addData(image_temp.getAbsolutePath());
          }
        });
      } else if (requestCode == REQUEST_CODE_CROP) {
        loading(false);
        adapter.addData(image_temp.getAbsolutePath());
      } else if (requestCode == REQUESTCODE_SHOP) {
        // The picked shop replaces both the supplier id and the displayed shop name; a result
        // without ShopInfo changes nothing.
        MyShopResponse.MyShopInfo shop = data.getParcelableExtra("ShopInfo");
        if (shop != null) {
          supplier_id = shop.supplier_id;
          tv_shop.setText(shop.cus_full_name);
        }
      }
    } else if (resultCode == RESULT_CANCELED) {
      if (requestCode == REQUEST_CODE_CROP) {
        loading(false);
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the camera file path is saved; the form fields depend on the views' own state saving.
    if (image_temp != null) {
      outState.putString("image_temp", image_temp.getAbsolutePath());
    }
  }

  private void crop(File file) {
  }

  /**
   * Lets the confirm callback reach the base back handling, which the override below has replaced
   * with a confirmation dialog.
   */
  private void onBackPressedSuper() {
    super.onBackPressed();
  }

  @Override
  public void onBackPressed() {
    // Both the system back key and iv_back ask before leaving, so unsaved edits are dropped only
    // after the user confirms.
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

  @Override
  protected int getLayout() {
    return R.layout.activity_add_goods_mypurchase;
  }

  @Override
  protected void onDestroy() {
    // Removes the keyboard listener before the base teardown, so it no longer fires for a root
    // view that is being destroyed.
    layout_root.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    super.onDestroy();
  }
}
