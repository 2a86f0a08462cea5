/*
 * Screen that shows a camera preview on a SurfaceView and uses one button to toggle video
 * recording through a VideoRecordHelper. The surface callback starts the preview once the surface
 * exists. The first tap starts preview and recording; the second stops, saves and returns the file
 * to the caller through setResult. Going back while recording stops and saves with false, and
 * onDestroy releases the helper.
 */
package com.norvavel.sxyx.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.util.ToastHelper;
import com.norvavel.sxyx.util.VideoRecordHelper;

/**
 * 录制视频：点一次开始，再点一次结束并以 "video"（File）返回
 */
public class VideoRecordActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    private VideoRecordHelper helper = new VideoRecordHelper();
    private SurfaceHolder holder;
    private TextView tv_record;
    /**
     * True only once startRecord has produced a video; it decides whether the next tap stops or
     * starts, and whether back has to stop the recorder.
     */
    private boolean recording;

    /**
     * The caller reads the result in onActivityResult under this requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, VideoRecordActivity.class), requestCode);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_video_record;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        SurfaceView surfaceView = $(R.id.surfaceView);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        tv_record = $(R.id.tv_record);
        tv_record.setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
            return;
        }
        try {
            if (!recording) {
                helper.startPreview(holder);
                helper.startRecord(holder);
                // If the helper has no video after starting, recording stays false and the next
                // tap tries to start again.
                recording = helper.getVideo() != null;
                tv_record.setText(R.string.stop_record);
            } else {
                helper.stopRecord();
                helper.save(true);
                // The recorded file goes back under the "video" extra with RESULT_OK.
                setResult(RESULT_OK, new Intent().putExtra("video", helper.getVideo()));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.getInstance().show(getString(R.string.record_fail));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The preview cannot start before the surface exists, so it starts here; a failure is
            // only logged.
            helper.startPreview(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onBackPressed() {
        if (recording) {
            helper.stopRecord();
            helper.save(false);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // This runs on every exit path, including after finish from the stop tap, so the helper is
        // released once here whatever happened before.
        helper.release();
        super.onDestroy();
    }
}
