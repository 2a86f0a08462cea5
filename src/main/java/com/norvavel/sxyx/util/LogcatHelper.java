/*
 * Keeps one shared logger that copies this process's logcat output into a new file under a "log"
 * folder on external storage, working on one background thread. open() clears the log buffer,
 * creates the dumper or reuses the existing one, sets its running flag and submits it to the
 * single-thread executor. close() only clears that flag, so the dump ends the next time the read
 * loop checks it. The dumper pipes logcat through grep in a shell, writes each line to the file as
 * UTF-8, and then destroys the process and closes both streams in its finally block.
 */
package com.norvavel.sxyx.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogcatHelper {

    /**
     * Private so that the only instance is the one Holder creates; init runs here so the executor
     * exists before the first open.
     */
    private LogcatHelper(){
        init();
    }

    /**
     * Holder is initialised on the first getInstance call, and JVM class initialisation runs its
     * static initialiser exactly once.
     */
    private static class Holder {
        private static final  LogcatHelper instance = new LogcatHelper();
    }


    public static LogcatHelper getInstance(){
        return Holder.instance;
    }

    /**
     * A single thread runs submitted dumps one at a time, in the order they were submitted.
     */
    private ExecutorService executor;

    private void init(){
        executor = Executors.newSingleThreadExecutor();
    }


    public void open() {
        try {
            // Clears the device log buffer so the file starts with entries logged after this call;
            // exec returns without waiting for the clear to finish.
            Runtime.getRuntime().exec("logcat -c");
            if (dumper == null) {
                dumper = new LoggerDumper(android.os.Process.myPid());
            }
            else
                dumper.setStart(false);
            // The flag must be true before the dumper is submitted, or run's loop exits at once;
            // when open is called a second time, the resubmitted dumper waits behind the copy that
            // is still running.
            dumper.setStart(true);
            executor.submit(dumper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not interrupt the reader: the loop sees the cleared flag only after readLine returns
     * its next line or end of output.
     */
    public void close() {
        if (dumper != null)
            dumper.setStart(false);
    }

    /**
     * Null until the first open, then reused; each run still creates its own new log file.
     */
    private LoggerDumper dumper ;

    private static class LoggerDumper implements Runnable {
        private String cmds;
        private boolean mRunning = true;

        LoggerDumper(int pid) {
            // grep keeps any line whose text contains the pid digits anywhere; for example, pid
            // 123 also matches lines that contain 1234.
            this.cmds = "logcat -v time | grep " + pid;
        }

        private void setStart(boolean isStart) {
            mRunning = isStart;
        }

        public void run() {
            Log.e("Logger", this + " 开始记录日志");
            Process process = null;
            BufferedReader reader = null;
            OutputStream os = null;

            try {
                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
                String date = sf.format(new Date());

                File logFolder = new File(Environment.getExternalStorageDirectory(), "log");
                // mkdir creates only the last folder level and does not create missing parents.
                if (!logFolder.exists())
                    logFolder.mkdir();

                // createTempFile puts random characters between the "log_"+date prefix and ".log",
                // so two runs in the same second get different files.
                File logFilePath = File.createTempFile("log_" + date, ".log", logFolder);

                os = new FileOutputStream(logFilePath);
                // The command goes through "sh -c" because the pipe to grep needs a shell; a plain
                // exec would not interpret it.
                process = Runtime.getRuntime().exec(new String[]{"sh", "-c", cmds});
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()),
                        1024 * 4);
                while (mRunning) {
                    String line = reader.readLine();
                    // end of the logcat output
                    if (line == null)
                        break;
                    // readLine strips the line terminator, so it is added back to keep one log
                    // entry per line in the file.
                    line +="\n";
                    os.write(line.getBytes("UTF-8"));
                }
                os.flush();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // logcat keeps streaming until it is stopped, so the process is destroyed before
                // the reader is closed.
                if (process != null)
                    process.destroy();

                if (reader != null) {
                    try {
                        reader.close();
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
            Log.e("Logger", this + " 结束记录日志");
        }

        /**
         * Copies the file in 2048-byte chunks into a single zip entry named after the file, builds
         * the zip in memory, writes those bytes to "<name>.zip" in the same folder and returns
         * them; the result is null if an IOException occurs before the bytes are taken.
         */
        private byte[] commpress(File logFilePath){
            InputStream is = null;
            ByteArrayOutputStream baos = null;
            byte[] bytes = null;
            ZipOutputStream zos = null;
            try {
                is = new FileInputStream(logFilePath);
                // 20480 is only the starting capacity; the stream grows as the zip data needs more
                // room.
                baos = new ByteArrayOutputStream(20480);
                zos = new ZipOutputStream(baos);
                zos.putNextEntry(new ZipEntry(logFilePath.getName()));
                byte[] buffer = new byte[2048];
                int len;
                while ((len=is.read(buffer) ) != -1){
                    zos.write(buffer, 0 ,len);
                }

                zos.flush();
                bytes = baos.toByteArray();
                baos.writeTo(new FileOutputStream(new File(logFilePath.getParentFile(),logFilePath.getName()+".zip")));
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (is!=null){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (zos!=null){
                    try {
                        zos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bytes;
        }
    }
}
