/*
 * Records microphone audio as AAC in an MPEG-4 .m4a file through MediaRecorder, with one shared
 * helper. start builds the file path and then configures and starts a recorder only when none
 * exists. stop stops and releases the recorder and clears the flag, and delete removes the file at
 * the last path built by start.
 */
package com.norvavel.sxyx.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class RecordHelper {
    private final static String TAG = "RecordHelper";
    private MediaRecorder recorder = null;
    private Context context;
    /**
     * Created on the first newInstance call; the context passed in that first call is kept for
     * every later call.
     */
    public static  RecordHelper recordHelper;
    private String fileName;
    /**
     * Static, so the recording flag is shared by the class rather than held by each instance.
     */
    private static boolean isRecording;

    public static RecordHelper newInstance(Context context) {
        if (recordHelper == null) {
            recordHelper = new RecordHelper(context);
        }
        return recordHelper;
    }

    /**
     * Uses the app-specific external "record" folder and falls back to a fixed path when
     * getExternalFilesDir returns null; for example, the name "a" gives ".../record/a.m4a".
     */
    public static String filePath(Context context, String fileName) {
        File filesDir = context.getExternalFilesDir("record");
        if (filesDir == null) {
            filesDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.sumsoar.sxyx/files/record");
        }
        return filesDir.toString() + File.separator + fileName + ".m4a";
    }

    private RecordHelper(Context context) {
        this.context = context;
    }

    /**
     * 开始录音
     *
     * @param name 录音文件名
     * @return 返回录音状态
     */
    public boolean start(String name) {
        try {
            fileName = filePath(context, name);
            // When a recorder already exists, start returns false without changing it, although
            // fileName has already been replaced.
            if (recorder == null) {
                recorder = new MediaRecorder();
                // MediaRecorder needs this order: source, output format, encoder, output file,
                // then prepare before start; any other order throws IllegalStateException.
                recorder.reset();
                //设置声音来源
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                //设置录音格式
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                //设置录音编码器
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                //指定文件路径
                recorder.setOutputFile(fileName);

                recorder.prepare();
                recorder.start();
                isRecording = true;
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "prepare() failed > " + e.getMessage());
            e.printStackTrace();
            // Releasing and clearing the recorder lets the next start build a fresh one.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }

        return false;
    }

    /**
     * 结束录音
     *
     * @return 返回录音状态
     */
    public boolean stop() {
        if (isRecording && recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example right after start; the finally block still releases the recorder.
                recorder.stop();
                recorder.release();
                isRecording = false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    recorder.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            recorder = null;

        }
        isRecording = false;
        // The result is always true, whatever state the recorder was in.
        return true;
    }

    /**
     * 删除已发生的录音文件
     */
    public void delete() {
        try {
            // Uses the last path built by start; if start was never called, fileName is null, and
            // the exception thrown is caught and ignored.
            new File(fileName).delete();
        } catch (Exception e) {

        }
    }
}
