/*
 * Fetches an order's bill PDF, shows it, and lets the user save its pages to the gallery, print
 * its first page or share it. init requests the preview info using the intent id. onSuccess builds
 * the PDF URL and a local file name in external storage, and a background thread either reuses the
 * existing file or calls downLoad. That thread posts DOWNLOAD_SUCCESS or DOWNLOAD_ERROR to
 * handler, which on the main thread calls openPDF to store the file in pdfFile and load it into
 * the PDF view. Save, print and share all render pages through pdfToBitmap from that stored
 * pdfFile.
 */
package com.norvavel.kdb.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.print.PrintHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.chrisbanes.photoview.PhotoView;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.share.ShareHelper;
import com.norvavel.baselibrary.util.share.SharePopupWindow;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.BillPreviewInfo;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.http.WebAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class BillPreviewActivity extends BaseActivity implements View.OnClickListener {

    private PhotoView iv_bill;
    private PDFView iv_bill1;
    private String pdfUrl;
    /**
     * Message codes posted by the download thread and dispatched in handler.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_ERROR = 2;
    private SharePopupWindow sharePopupWindow;

    public static void start(Context context, String id) {
        Intent starter = new Intent(context, BillPreviewActivity.class);
        starter.putExtra("id", id);
        context.startActivity(starter);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        iv_bill = $(R.id.iv_bill);
        iv_bill1 = $(R.id.iv_bill1);
        $(R.id.layout_add).setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_save).setOnClickListener(this);
        $(R.id.tv_send).setOnClickListener(this);
        $(R.id.tv_right).setOnClickListener(this);
        getData(getIntent().getStringExtra("id"));
    }

    @Override
    public void onClick(View v) {
        // tv_right starts printing, and layout_add opens the personal info screen.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_add:
                PersonInfoActivity.start(this);
                break;
            case R.id.tv_save:
                // pdfFile stays null until openPDF runs. Then pdfToBitmap returns an empty list and
                // nothing is saved.
                saveImageToGallery(this, pdfToBitmap(pdfFile));
                break;
            case R.id.tv_right:
                doPhotoPrint();
                break;
            case R.id.tv_send:
                share();
                break;
        }
    }

    private void share() {
        try {

            if (sharePopupWindow == null) sharePopupWindow = new SharePopupWindow(this);

            ShareHelper.ShareInfo info = new ShareHelper.ShareInfo();
            info.type = 1;
            info.title = getString(com.norvavel.sxyx.R.string.sumsoar);
            info.url = "http://www.share-site.example";
            // The share carries the remote PDF URL alongside a bitmap of the first page.
            info.image_url= pdfUrl;
            // All pages are rendered but only the first is shared; with no PDF opened the list is
            // empty, get(0) throws, and the catch below means no popup appears.
            ArrayList<Bitmap> bitmaps = pdfToBitmap(pdfFile);
            info.bmp = bitmaps.get(0);
            sharePopupWindow.setShareInfo(info);
            sharePopupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getData(String id) {
        // The indicator is hidden on error, on failure, on DOWNLOAD_ERROR, or when openPDF finds
        // the file.
        loading(true);
        // The token is read directly from the cached user info, so user info must be cached before
        // this request.
        String url = String.format("%s?id=%s&token=%s", KdbAPI.ORDER_PREVIEW, id, UserInfoCache.getInstance().getUserInfo().token);
        {
            HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<BillPreviewInfo>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    loading(false);
                }

                @Override
                public void onFail() {
                    loading(false);
                    ToastUtil.getInstance().showNetError();
                }

                @Override
                public void onSuccess(BillPreviewInfo object) {
                    pdfUrl = WebAPI.KDB_HOST + object.pdf_path;
                    // The local name is the text after the last '/', so a path ending in
                    // /bill/123.pdf gives 123.pdf at the root of external storage; with no '/',
                    // lastIndexOf returns -1 and the whole path is used.
                    int i = object.pdf_path.lastIndexOf("/");
                    String name = object.pdf_path.substring(i + 1);
                    final File localFile = new File(Environment.getExternalStorageDirectory(), name);
                    // Network and disk work run off the main thread, and results return through
                    // handler because views may only be touched on the main thread.
                    new Thread() {
                        public void run() {
                            // A file already on disk is reused without re-downloading; a download
                            // only appears under this name once it is complete.
                            if (localFile.exists()) {
                                Message message = Message.obtain();
                                message.obj = localFile;
                                message.what = DOWNLOAD_SUCCESS;
                                handler.sendMessage(message);

                            } else {

                                // A null here covers a non-200 response, an exception, or a failed
                                // rename.
                                File pdfFile = downLoad(pdfUrl, localFile.getAbsolutePath());
                                Message message = Message.obtain();
                                if (pdfFile != null) {
                                    message.obj = pdfFile;
                                    message.what = DOWNLOAD_SUCCESS;
                                } else {
                                    message.what = DOWNLOAD_ERROR;
                                }
                                handler.sendMessage(message);
                            }

                        }
                    }.start();


                }
            });
        }
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the main
     * looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DOWNLOAD_ERROR:
                    loading(false);
                    Toast.makeText(BillPreviewActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
                case DOWNLOAD_SUCCESS:
                    File pdfFile = (File) msg.obj;
                    openPDF(pdfFile);
                    break;
            }
        }
    };
    /**
     * Set only by openPDF, and read by the save, print and share actions.
     */
    private File pdfFile;

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_bill_preview;
    }

    private Context primaryBaseActivity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Keeps the context given to attachBaseContext so doPhotoPrint can pass it to PrintHelper.
        this.primaryBaseActivity = newBase;
        super.attachBaseContext(newBase);
    }

    private void doPhotoPrint() {
        PrintHelper addPhotoPrintHelper = new PrintHelper(primaryBaseActivity);
        // FIT scales the image so the whole page lies within the printable area.
        addPhotoPrintHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        ArrayList<Bitmap> bitmaps = pdfToBitmap(pdfFile);
        // pdf尚未加载或无法转换时没有可打印的图片
        if (bitmaps.isEmpty()) {
            return;
        }
        Bitmap addBitmap = bitmaps.get(0);
        // Only the first page is printed, under the job name PrintBitmap.
        addPhotoPrintHelper.printBitmap("PrintBitmap", addBitmap);
    }

    private void openPDF(File pdfFile) {

        // A missing file leaves pdfFile and the view unchanged.
        if (pdfFile.exists()) {
            this.pdfFile = pdfFile;
            // Pages scroll vertically starting at page 0, with swipe and double-tap zoom enabled.
            iv_bill1.fromFile(pdfFile)
                    .defaultPage(0)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .load();

            loading(false);
        }
    }

    // region pdf文件转图片并保存到系统相册

    //将pdf每一页渲染成图片（仅API 21及以上）
    private ArrayList<Bitmap> pdfToBitmap(File pdfPath) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        try {
            // PdfRenderer exists only from API 21, so on older devices the method returns an empty
            // list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdfPath,
                        ParcelFileDescriptor.MODE_READ_ONLY));
                final int pageCount = renderer.getPageCount();
                Log.e("test_sign", "图片de 张数： " + pageCount);
                for (int i = 0; i < pageCount; i++) {
                    PdfRenderer.Page page = renderer.openPage(i);
                    // PdfRenderer gives page sizes in points, 72 per inch, and the integer
                    // division truncates the scale first: at 440 dpi, 440 / 72 = 6, so a page 595
                    // points wide becomes 3570 pixels.
                    int width = getResources().getDisplayMetrics().densityDpi / 72 * page.getWidth();
                    int height = getResources().getDisplayMetrics().densityDpi / 72 * page.getHeight();
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(bitmap);
                    // The white fill gives pages without a background an opaque white one before
                    // rendering.
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    // The destination rectangle covers the whole bitmap, so the page is scaled to
                    // fill it.
                    page.render(bitmap, new Rect(0, 0, width, height), null, PdfRenderer.Page
                            .RENDER_MODE_FOR_DISPLAY);
                    bitmaps.add(bitmap);
                    page.close();
                }
                // Close the renderer
                renderer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmaps;
    }

    //保存到sdcard并显示到相册
    private void saveImageToGallery(Context context, ArrayList<Bitmap> bitmaps) {
        // Images go to a dearxy folder at the root of external storage, which is created on first
        // use.
        File albumDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dearxy");
        boolean saved = false;

        for (int i = 0; i < bitmaps.size(); i++) {
            String filename = "";
             FileOutputStream fos = null;
            if (!albumDir.exists()) {
                albumDir.mkdir();
            }
            // Each page file is named with the current time in milliseconds plus a .jpg suffix.
            filename = System.currentTimeMillis() + ".jpg";
            File imageFile = new File(albumDir, filename);
            Log.e("test_sign", "图片全路径localFile = " + albumDir.getAbsolutePath() + filename);
            try {
                fos = new FileOutputStream(imageFile);
                // Quality 100 is the highest JPEG quality setting.
                bitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                Toast.makeText(this, "保存到相册失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (IOException e) {
                Toast.makeText(this, "保存到相册失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                        // A bitmap is recycled once its stream is closed, so the list cannot be
                        // drawn again after this call.
                        bitmaps.get(i).recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // insertImage adds the written file to the MediaStore; one successful insert sets
                // saved, so the final toast reports success if any page was added.
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        imageFile.getAbsolutePath(), filename, null);
                saved = true;
            } catch (FileNotFoundException e) {
                Toast.makeText(this, "保存到相册失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        // 最后通知图库更新
        Toast.makeText(this, saved ? "已保存到手机相册" : "保存到相册失败", Toast.LENGTH_SHORT).show();
        // The broadcast asks the media scanner to index the album folder.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(albumDir)));
    }


    /**
     * Returns the downloaded file, or null on a non-200 status or any exception.
     */
    public static File downLoad(String path, String fileName) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(path);
            connection = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, so reads use the connection's default.
            connection.setConnectTimeout(5000);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                final int length = connection.getContentLength();
                InputStream is = connection.getInputStream();
                File file = new File(fileName);
                File tmp = new File(fileName + ".tmp");
                FileOutputStream fos = new FileOutputStream(tmp);
                int len = -1;
                byte[] buffers = new byte[1024];
                // The whole body is copied in 1 KB chunks. If an exception occurs mid-copy, only the
                // temporary file is left, so nothing counts as cached.
                while ((len = is.read(buffers)) != -1) {
                    fos.write(buffers, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();
                // When the rename fails, null is returned and the temporary file stays on disk.
                if (!tmp.renameTo(file)) {
                    return null;
                }
                return file;//下载成功
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
