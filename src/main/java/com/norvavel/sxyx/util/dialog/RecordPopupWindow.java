/*
 * Drives a popup that records in segments with pause and resume, joins the segments into one file
 * and lets the user save it under a chosen name. The caller's click listener is attached to every
 * button and chooses when to call startRecording, pauseRecording, resumeRecording, saveAndRename
 * or back; this class updates the popup and the state field. Each recording pass writes a segment
 * whose name starts with .temp, and each pause merges it into the file named by mergedFileName.
 * The class itself runs as the timer thread that ticks the shown time once a second, and showing
 * the popup or going back deletes stray segments.
 */
package com.norvavel.sxyx.util.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.util.Mp4Util;
import com.norvavel.sxyx.util.RecordHelper;
import com.norvavel.sxyx.util.StringUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class RecordPopupWindow implements Runnable {

    /**
     * Values kept in state for the caller to read; COMPLETE is set only by stopRecording and is at
     * once replaced by startRecording or back.
     */
    public static final int READY = 0;

    public static final int RECORDING = 1;

    public static final int PAUSE = 2;

    public static final int RESUME = 3;

    public static final int COMPLETE = 4;


    private static final String TAG = "RecordPopupWindow";
    private Thread thread;
    /**
     * Elapsed seconds, advanced by run on the timer thread; resumeRecording keeps it, so a pause
     * at 00:42 resumes counting at 00:43, while startRecording, stopRecording and saveAndRename
     * reset it.
     */
    private int time = 0;
    private View.OnClickListener listener;

    private PopupWindow popupWindow;

    private TextView tvTime;
    private TextView tvRecordBack;
    private ImageView ivVoice;
    private ImageView ivMainBt;
    private ImageView ivLeftBt;
    private ImageView ivRight;
    private RecordHelper helper;

    private Activity activity;
    /**
     * Segment prefix: the first segment is .temp and each resume writes .temp1, .temp2 and so on,
     * all matched by startsWith in merge and deleteCache.
     */
    private String tempFile = ".temp";
    /**
     * Only grows, so segment names stay distinct across resumes and sessions.
     */
    private int index;
    /**
     * Holds everything merged so far; saveAndRename renames it to the user's name, and show
     * deletes any copy left from an earlier session.
     */
    public static String mergedFileName = ".mergedFileTemp";
    private int state;


    public RecordPopupWindow(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        View view = LayoutInflater.from(activity).inflate(R.layout.popuwindow_record, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        // Every dismissal, including the one in saveAndRename, undims the window and runs back,
        // which stops an active recording and removes unmerged segments; the merged file survives
        // because its name does not start with .temp.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
                back();
            }
        });

        tvTime = view.findViewById(R.id.tv_describle);
        tvRecordBack = view.findViewById(R.id.tv_record_back);
        ivVoice =  view.findViewById(R.id.iv_pop_voice);
        ivMainBt =  view.findViewById(R.id.iv_pop_main_bt);
        ivLeftBt =  view.findViewById(R.id.iv_pop_l);
        ivRight =  view.findViewById(R.id.iv_pop_r);
        ivLeftBt.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);

        // Without a listener the buttons do nothing, since the caller drives every action.
        if (listener != null) {
            ivVoice.setOnClickListener(listener);
            ivMainBt.setOnClickListener(listener);
            ivLeftBt.setOnClickListener(listener);
            ivRight.setOnClickListener(listener);
            tvRecordBack.setOnClickListener(listener);
        }

        state = READY;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void show(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        ivMainBt.setImageResource(R.mipmap.temployed_not_beginning);

        ivLeftBt.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);

        tvRecordBack.setText(activity.getString(R.string.record));

        setBackgroundAlpha(0.4f);

        // Old segments and the previous merged file are removed so a new session cannot merge into
        // an earlier recording.
        deleteCache();

        new File(RecordHelper.filePath(activity, mergedFileName)).delete();

    }

    private void deleteCache() {
        File f = activity.getApplication().getExternalFilesDir("record");
        // getExternalFilesDir returns null when shared storage is unavailable, so a fixed path
        // under external storage is used; merge uses the same fallback.
        if (f == null) f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.sumsoar.sxyx/files/record");

        String[] list = f.list();
        if (list != null && list.length > 0) {
            for (String s : list) {
                if (s.startsWith(tempFile)) {
                    new File(f + File.separator + s).delete();
                }
            }
        }

        // Also removes the intermediate copy that merge makes when it moves the merged file aside.
        String path = RecordHelper.filePath(activity, mergedFileName) + ".temp";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private void setBackgroundAlpha(float alpha) {

        WindowManager.LayoutParams atr = activity.getWindow().getAttributes();
        atr.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(atr);
    }

    @SuppressLint("SetTextI18n")
    public void startRecording() {
        // Stopping first ends any earlier helper and timer; the COMPLETE state it sets is replaced
        // below.
        stopRecording();

        ivLeftBt.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        tvRecordBack.setText("返回");

        helper = RecordHelper.newInstance(activity);
        // The first segment is written under the bare prefix, with no index.
        boolean success = helper.start(tempFile);
        if (success) {
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }

            time = 0;
            thread = new Thread(this);
            thread.start();
            tvTime.setText("00:00");
            state = RECORDING;
        } else {
            Log.i(TAG, "startRecording: 无法录音");
            state = READY;
        }
    }

    public void pauseRecording() {

        // helper is created only in startRecording, so this must follow it. The timer is
        // interrupted but time is kept, and the finished segment is merged before state becomes
        // PAUSE; on failure nothing changes.
        boolean success = helper.stop();
        if (success) {
            ivMainBt.setImageResource(R.mipmap.temployed_beginning);

            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }

            tvRecordBack.setText(activity.getString(R.string.back));

            merge();
            state = PAUSE;
        } else {
            Log.i(TAG, "startRecording: 无法暂停");
        }
    }

    private void merge() {
        File f = activity.getApplication().getExternalFilesDir("record");
        if (f == null) f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.sumsoar.sxyx/files/record");

        String[] list = f.list();
        // Order matters: the previous merged file goes first and the new segments follow, so
        // earlier recording stays at the start.
        List<String> path = new LinkedList<>();
        String mergePath = RecordHelper.filePath(activity, mergedFileName);
        File mergeFile = new File(mergePath);
        // The old merged file is moved to a .temp name so appendMp4List can write a fresh file at
        // mergePath from it and the new segments.
        if (mergeFile.exists()) {
            String path1 = mergePath + ".temp";
            if (mergeFile.renameTo(new File(path1))) {
                path.add(path1);
            }
        }

        if (list != null && list.length > 0) {
            for (String s : list) {
                if (s.startsWith(tempFile)) {
                    path.add(f + File.separator + s);
                }
            }
        }
        Log.d(TAG, "merge: " + path);

        // Two or more inputs are appended and then all deleted; a single input, as on the first
        // pause, is just renamed. After one resume, path holds the moved merged file and .temp1.
        if (path.size() > 1) {
            Mp4Util.appendMp4List(path, mergePath);
            for (String s : path) {
                new File(s).delete();
            }
        } else if (path.size() == 1){
            new File(path.get(0)).renameTo(mergeFile);
        }
    }

    public void resumeRecording() {
        // Each resume writes a new segment such as .temp2 after .temp1; merged segments were
        // deleted, so merge sees only new ones.
        index++;
        String fileName = tempFile + index;
        boolean success = helper.start(fileName);
        if (success) {
            ivMainBt.setImageResource(R.mipmap.temployed_not_beginning);
            ivLeftBt.setVisibility(View.VISIBLE);
            ivRight.setVisibility(View.VISIBLE);

            thread = new Thread(this);
            thread.start();

            tvRecordBack.setText(activity.getString(R.string.back));
            state = RESUME;
        } else {
            ToastUtil.getInstance().show("ERROR: 无法继续");
            new File(tempFile + (index - 1)).delete();
        }
    }

    private void stopRecording() {
        // An error while stopping the helper only shows a toast; the finally block still
        // interrupts and clears the timer, zeroes time and sets COMPLETE, and nothing is merged.
        try {
            try {
                if (helper != null) {
                    helper.stop();
                }
            } catch (Exception e) {
                ToastUtil.getInstance().show("录音失败");
            } finally {
                try {
                    if (thread != null) {
                        thread.interrupt();
                    }
                    thread = null;
                    time = 0;
                    state = COMPLETE;
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    public void back() {
        ivLeftBt.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);
        tvRecordBack.setText(activity.getString(R.string.record));
        tvTime.setText(activity.getResources().getString(R.string.click_record));

        // Only an active recording needs stopping; a paused one was already stopped by
        // pauseRecording.
        if (state == RECORDING || state == RESUME) {
            stopRecording();
        }

        state = READY;

        if (thread != null) {
            thread.interrupt();
        }

        // Unmerged segments are deleted, so a recording that was not paused before going back is
        // lost.
        deleteCache();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void run() {
        // Ends on interrupt either way: during sleep through the caught exception, otherwise
        // through this loop check.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(1000);
                time++;
                // Example: time 75 gives min 1 and sec 15, shown as 01:15; past 99 minutes the
                // minute part prints with more digits.
                int min = time / 60;
                int sec = time % 60;
                // The text view must be changed on the UI thread, so each tick posts there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTime.setText((min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec));
                    }
                });
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public void saveAndRename() {
        // Pausing merges the last segment so the merged file is complete before renaming; dismiss
        // then runs back, which leaves state READY.
        pauseRecording();

        state = READY;
        time = 0;
        dismiss();

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_save_record);
        final EditText etFileName = (EditText) dialog.findViewById(R.id.et_file_name);
        final TextView tvCount = (TextView) dialog.findViewById(R.id.tv_text_count);

        final View.OnClickListener o = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_record_save: {
                        String fileName = etFileName.getText().toString();
                        // A name needs at least two characters; a one-letter name gets the same
                        // toast as an empty one.
                        if (!StringUtil.isEmpty(fileName) && fileName.length() > 1) {

                            String rename = rename(fileName);
                            if (listener != null) {
                                // The listener gets the save view tagged with whether the rename
                                // worked and the typed name, and can tell this click apart by the
                                // view id.
                                v.setTag(new Object[] {rename != null, fileName});
                                listener.onClick(v);
                            }

                            dialog.dismiss();
                        } else {
                            ToastUtil.getInstance().show("文件名不能为空");
                        }
                    }
                    break;
                    case R.id.tv_delete:
                        if (helper != null) {
                            // Delete hands removal to the helper and closes the dialog without
                            // calling the listener.
                            helper.delete();
                        }
                        dialog.dismiss();
                        break;

                }
            }

            // Moves the merged file to the typed name at the path RecordHelper.filePath gives,
            // returning the new path, or null when renameTo fails or throws.
            String rename(String fileName) {
                try {
                    String from = RecordHelper.filePath(activity, mergedFileName);
                    File fromFile = new File(from);
                    File toFile = new File(RecordHelper.filePath(activity, fileName));
                    boolean success = fromFile.renameTo(toFile);
                    if (success) {
                        return toFile.toString();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "rename: " + e.getMessage());
                }
                return null;
            }
        };

        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces are stripped as they are typed; setText fires this watcher again, but
                // that pass finds no space, and the cursor is moved back to the end.
                if (s.toString().contains(" ")) {
                    etFileName.setText(etFileName.getText().toString().replace(" ", ""));
                    etFileName.setSelection(etFileName.getText().toString().length());
                }
                tvCount.setText(etFileName.getText().length() + "/" + 20);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        etFileName.addTextChangedListener(watcher);
        dialog.findViewById(R.id.tv_delete).setOnClickListener(o);
        dialog.findViewById(R.id.tv_record_save).setOnClickListener(o);
        // Not cancelable, so the dialog closes only through save with a valid name or through
        // delete.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                etFileName.removeTextChangedListener(watcher);
            }
        });
        dialog.show();
    }

    /**
     * These getters let the caller match clicked views against the controls and reach the helper.
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public TextView getTvTime() {
        return tvTime;
    }

    public TextView getTvRecordBack() {
        return tvRecordBack;
    }

    public ImageView getIvVoice() {
        return ivVoice;
    }

    public ImageView getIvMainBt() {
        return ivMainBt;
    }

    public ImageView getIvLeftBt() {
        return ivLeftBt;
    }

    public ImageView getIvRight() {
        return ivRight;
    }

    public RecordHelper getHelper() {
        return helper;
    }
}
