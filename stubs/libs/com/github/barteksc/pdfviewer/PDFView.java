// Stand-in for AndroidPdfViewer's PDFView: fromFile(file)...load() renders each page of the file with the
// platform's PdfRenderer into a scrolling column (a row when swipeHorizontal), starting at defaultPage;
// a double tap zooms in and out. Where PdfRenderer can't open the file it shows nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;

public class PDFView extends ScrollView {
    private final HorizontalScrollView mRow;
    private final LinearLayout mPages;
    private final GestureDetector mDoubleTapDetector;
    private boolean mSwipe = true;
    /**
     * This starts false, so double-tap zoom stays off unless enableDoubletap(true) is called; in
     * AndroidPdfViewer the Configurator's double-tap setting defaults to on.
     */
    private boolean mDoubleTapEnabled;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new HorizontalScrollView(context);
        mPages = new LinearLayout(context);
        mRow.addView(mPages);
        addView(mRow);
        mDoubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = mPages.getScaleX() > 1 ? 1 : 2;
                mPages.setPivotX(e.getX());
                mPages.setPivotY(e.getY());
                mPages.setScaleX(scale);
                mPages.setScaleY(scale);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDoubleTapEnabled) {
            mDoubleTapDetector.onTouchEvent(ev);
        }
        return mSwipe ? super.dispatchTouchEvent(ev) : true;
    }

    private void show(File file, final int defaultPage, boolean horizontal) {
        mPages.removeAllViews();
        mPages.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Every page is rendered here at once on the calling thread, and a file that can't be
        // opened leaves the view empty with only a printed stack trace; the library decodes in the
        // background and reports failures to its error listener.
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()),
                            Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(getContext());
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    mPages.addView(image, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        post(() -> {
            if (defaultPage > 0 && defaultPage < mPages.getChildCount()) {
                scrollTo(0, mPages.getChildAt(defaultPage).getTop());
                mRow.scrollTo(mPages.getChildAt(defaultPage).getLeft(), 0);
            }
        });
    }

    public class Configurator {
        private final File mFile;
        private int mDefaultPage;
        private boolean mHorizontal;

        private Configurator(File file) {
            mFile = file;
        }

        public Configurator defaultPage(int defaultPage) {
            mDefaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            mSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            mHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            mDoubleTapEnabled = enableDoubletap;
            return this;
        }

        public void load() {
            show(mFile, mDefaultPage, mHorizontal);
        }
    }
}
