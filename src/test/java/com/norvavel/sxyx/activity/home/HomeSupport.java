package com.norvavel.sxyx.activity.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.sxyx.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.Backend;

/** Shared by the home tests: one backend per JVM, waiting on the main looper, list rows, the pickers. */
final class HomeSupport {
    /**
     * Static, so every test class in the JVM shares one backend; null until start() runs.
     */
    static Backend backend;

    static Backend start() {
        if (backend == null) backend = Backend.start();
        // Set on every call, not only when the backend is created.
        System.setProperty("sxyx.backend", backend.url());
        return backend;
    }

    /** Runs the main looper until the condition holds (or fails after 10 s). */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        // 500 rounds of 20 ms give at least 10 s of sleep before giving up.
        for (int i = 0; i < 500; i++) {
            // Replies posted to the main thread only run when the looper is idled, so the
            // condition is checked after each idle.
            ShadowLooper.idleMainLooper();
            if (cond.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The row view at an adapter position, after a layout pass. */
    static View row(RecyclerView rv, int position) {
        // Without a layout pass the RecyclerView binds no holders and the lookup returns null;
        // only positions within the 5000 px height are found.
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(View v) {
        // A fixed 1080 x 5000 px window, tall enough that rows far down a list are bound too.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 5000);
    }

    /** Whether the text shows anywhere on the screen once its window is laid out (lists and pages included). */
    static boolean shows(Activity a, String text) {
        return find(a, text) != null;
    }

    /** The list row that shows the text (outside lists, the window's root), once the window is laid out; null if none. */
    static View find(Activity a, String text) {
        // The decor view is laid out first so list rows exist before the search.
        layout(a.getWindow().getDecorView());
        View v = find(a.getWindow().getDecorView(), text);
        while (v != null && v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static View find(View v, String text) {
        // Whole-text match only; the first hit in depth-first order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    /** Runs the screen that the activity started last. */
    static Activity open(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // opened once; with none started, this throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static View popup() {
        // The latest popup shown anywhere in the application, whichever activity opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Confirms the picker shown last (its bar holds cancel, title, confirm): its preset choice is taken. */
    static void confirmPicker() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Relies on the picker layout: content's first child is the picker, its first child the
        // bar, and child 2 of the bar the confirm button.
        ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
    }

    /** Storage, camera and microphone allowed, as a user who taps "allow". */
    static void allow(Activity a) {
        // Granted before the tap, so no permission request interrupts the flow.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Taps the add cell of a picture grid, chooses the gallery, and the gallery hands over one picture. */
    static void pickPicture(Activity a, RecyclerView grid) throws Exception {
        allow(a);
        // The add cell is always the grid's last item.
        row(grid, grid.getAdapter().getItemCount() - 1).performClick();
        popup().findViewById(R.id.tv_gallery).performClick();
        File f = new File(a.getCacheDir(), "picked.jpg");
        // A real 16 x 16 JPEG is written, so the screen has an image file to read.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", f);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** Goes one level into the goods categories (the given row), confirms, and returns what is handed back to the form. */
    static Intent classify(Activity form, int position) throws Exception {
        // The form has started the category screen; open() runs it.
        Activity level0 = open(form);
        final RecyclerView rv = level0.findViewById(R.id.rv_classification);
        // The categories load asynchronously; the row cannot be tapped before they arrive.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        row(rv, position).performClick();
        Activity level1 = open(level0);
        level1.findViewById(R.id.tv_confirm).performClick();
        // Confirming starts the form again with the choice; callers pass this intent to the form's
        // controller as a new intent.
        return shadowOf(level1).getNextStartedActivity();
    }

    /** Fills the job-title dialog that a publish shows to a user who has none. */
    static void fillJob(FragmentActivity a, String tag) throws Exception {
        // The dialog fragment is added only after the publish reply, so the test waits for its
        // tag.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Dialog job = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ((EditText) job.findViewById(R.id.ed_change_job)).setText("Broker");
        ((EditText) job.findViewById(R.id.ed_change_introduce)).setText("Ten years");
        job.findViewById(R.id.bt_ok).performClick();
    }
}
