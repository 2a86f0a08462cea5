/*
 * Drives the legacy Camera API and MediaRecorder to preview and to record an MP4 clip into a video
 * folder on external storage, then keep or discard it. The expected order is startPreview,
 * optionally change or setFlashMode, then startRecord, stopRecord, save and finally release.
 * mCamera is shared by all of these; startRecord unlocks it and hands it to the recorder. target
 * keeps the last output file for getVideo and save.
 */
package com.norvavel.sxyx.util;

import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.AppApplication;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoRecordHelper {

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private File target;
    private boolean isRecording;

    /**
     * Opens the default camera only while mCamera is null; later calls reuse it and only restart
     * the portrait preview.
     */
    public void startPreview(SurfaceHolder holder) throws Exception {
        if (mCamera == null) {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null) {
                // Continuous video focus is chosen if any supported mode contains that name;
                // otherwise the camera keeps its default mode.
                for (String mode : focusModes) {
                    //连续对焦
                    if (mode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                }
            }
            // setRotation tags captured pictures, while setDisplayOrientation below turns the
            // on-screen preview.
            parameters.setRotation(90);
            mCamera.setParameters(parameters);
        }
        mCamera.setDisplayOrientation(90);
        mCamera.startPreview();
    }

    /**
     * Needs an open camera; true keeps the flash lit as a torch, false turns it off.
     */
    public void setFlashMode(boolean isOpen) {
        Camera.Parameters parameters = mCamera.getParameters();
        //判断是否开启闪光灯
        if (isOpen) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        mCamera.setParameters(parameters);
    }

    /**
     * Releases the current camera, then opens the id equal to the front-facing constant when
     * isChanged is true and the back-facing one otherwise, with the same focus setup; picture
     * rotation is set only for the back camera.
     */
    public void change(boolean isChanged, SurfaceHolder holder) throws Exception {
        stopPreview();
        mCamera = Camera.open(isChanged ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        mCamera.setPreviewDisplay(holder);

        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();

        if (focusModes != null) {
            for (String mode : focusModes) {
                //连续对焦
                if (mode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
            }
        }
        if (!isChanged) {
            parameters.setRotation(90);
        }
        mCamera.setParameters(parameters);
        mCamera.setDisplayOrientation(90);
        mCamera.startPreview();
    }

    /**
     * The preview callback is cleared before stopping; mCamera still refers to the released object
     * afterwards.
     */
    public void stopPreview() {
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
    }

    public void startRecord(SurfaceHolder holder) throws IOException {
        // Without mounted external storage a toast is shown and nothing is started.
        String state = android.os.Environment.getExternalStorageState();
        if (!state.equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
            ToastUtil.getInstance().show("存储卡不可用");
            return;
        }
        // The recorder is reused across clips; reset returns it to its initial state before it is
        // configured again.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        } else {
            mMediaRecorder.reset();
        }
        // The camera must be unlocked before MediaRecorder can take it over through setCamera.
        mCamera.unlock();
        mMediaRecorder.setPreviewDisplay(holder.getSurface());
        mMediaRecorder.setCamera(mCamera);
        // Sources come before the output format, and sizes, rates and encoders after it but before
        // prepare, as MediaRecorder's state order requires.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        CamcorderProfile mCamcorderProfile = null;
        // Later checks overwrite earlier ones, so 720P wins when present, then 1080P, then 480P.
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        }
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
        }
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            mCamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        }
        if (mCamcorderProfile != null) {
            Log.e("VideoRecordHelper", "CamcorderProfile" +
                    " videoFrameRate:" + mCamcorderProfile.videoFrameRate +
                    " videoBitRate:" + mCamcorderProfile.videoBitRate
                    + " videoFrameWidth:" + mCamcorderProfile.videoFrameWidth
                    + " videoFrameHeight:" + mCamcorderProfile.videoFrameHeight);

            mMediaRecorder.setVideoFrameRate(mCamcorderProfile.videoFrameRate);
            mMediaRecorder.setVideoEncodingBitRate(mCamcorderProfile.videoBitRate);
            mMediaRecorder.setVideoSize(mCamcorderProfile.videoFrameWidth, mCamcorderProfile.videoFrameHeight);
        } else {
            // Without a profile: 30 fps, 5 × 1024 × 1024 = 5,242,880 bit/s, and a size from
            // getOptimalVideoSize; when that returns null the recorder's default size stays.
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            Camera.Parameters parameters = mCamera.getParameters();
            List<Size> VideoSizes = parameters.getSupportedVideoSizes();
            List<Size> previewSizes = parameters.getSupportedPreviewSizes();
            Size videoSize = getOptimalVideoSize(VideoSizes, previewSizes);
            if (videoSize != null) {
                Log.e("VideoRecordHelper", "startRecord() 选择了 width: " + videoSize.width + " height: " + videoSize.height);
                mMediaRecorder.setVideoSize(videoSize.width, videoSize.height);
            }
        }
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 视频默认是横屏，要转成竖屏
        mMediaRecorder.setOrientationHint(90);
        // 设置拍摄视频文件输出的路径
        File filePath = new File(Environment
                .getExternalStorageDirectory(), "video");
        if (!filePath.exists()) {
            filePath.mkdir();
        }
        // createTempFile adds a unique part between the "video" prefix and ".mp4", so earlier
        // clips are not overwritten; mkdir creates only the last folder level.
        target = File.createTempFile("video", ".mp4", filePath);
        mMediaRecorder.setOutputFile(target.getAbsolutePath());
        mMediaRecorder.setOnErrorListener(null);
        mMediaRecorder.prepare();
        mMediaRecorder.start();
        // Marks the recorder as started, so stopRecord knows stop may be called.
        isRecording = true;
    }


    /**
     * Falls back to preview sizes when the camera lists no separate video sizes. The list is
     * sorted in place by ascending height; the first size of at least 480×320 is picked, and only
     * an exact 1280×720 met later replaces it. E.g. 176×144, 640×480, 1280×720, 1920×1080 gives
     * 1280×720, and 320×240, 640×480, 1920×1080 gives 640×480.
     */
    private Size getOptimalVideoSize(List<Size> supportedVideoSizes, List<Size> supportedPreviewSizes) {
        Size optimalSize = null;
        if (supportedVideoSizes == null) {
            supportedVideoSizes = supportedPreviewSizes;
        }
        //按照高度升序排列
        Collections.sort(supportedVideoSizes, new Comparator<Size>() {

            @Override
            public int compare(Size size1, Size size2) {
                // Plain height difference; the ternary returns result either way, and
                // Collections.sort is stable, so equal heights keep the device's order.
                int result = size1.height - size2.height;
                return result != 0 ? result : 0;
            }
        });
        for (Size size : supportedVideoSizes) {
            Log.e("VideoRecordHelper", "getOptimalVideoSize() support width: " + size.width + " height: " + size.height);
            int width = size.width;
            int height = size.height;
            if (width == 1280 && height == 720) {
                optimalSize = size; // width:1280, height:720
            }
            if (optimalSize == null && width == 1920 && height == 1080) {
                optimalSize = size;
            }
            if (optimalSize == null) {
                if (width >= 480 && height >= 320) {
                    optimalSize = size;
                }
                if (width >= 640 && height >= 480) {
                    optimalSize = size;
                }
                if (width >= 1280 && height >= 720) {
                    optimalSize = size;
                }
                if (width >= 1920 && height >= 1080) {
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }

    public void stopRecord() {
        try {
            // stop runs only after a started recording; if it throws, the error is printed and
            // isRecording stays true.
            if (mMediaRecorder != null) {
                if (isRecording) {
                    mMediaRecorder.stop();
                    isRecording = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeping submits a task to ExecutorHelper that asks the media scanner to index the file as
     * video; discarding deletes it. target stays set in both cases, so getVideo still returns the
     * file.
     */
    public void save(boolean isSave) {
        if (target != null) {
            if (isSave) {
                ExecutorHelper.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        MediaScannerConnection.scanFile(AppApplication.getInstance(),
                                new String[]{target.getAbsolutePath()},
                                new String[]{"video/*"}, null);
                    }
                });
            } else {
                target.delete();
            }
        }
    }

    public File getVideo() {
        return target;
    }

    /**
     * Frees the recorder and the camera and nulls both fields, so a later startPreview opens a new
     * camera.
     */
    public void release() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }
}
