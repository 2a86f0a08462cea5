/*
 * Exercises publishing and reading headlines: text and video posts go through the publish screens
 * to the backend, and the reading screens show tabs, articles, video playback and comments. The
 * shared publish helper fills the title, type and body and taps publish. It then checks the
 * MainActivity intent, the toast, the row stored in home_news and that NewsActivity lists the
 * title. It returns the stored row so each test can check the column specific to its kind. The
 * video test first records a clip through VideoRecordActivity and hands that screen's result back
 * to the publish screen with receiveResult.
 */
package com.norvavel.sxyx.activity.home;

import static com.norvavel.sxyx.activity.home.HomeSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class HeadlineTest {
    @BeforeClass
    public static void backend() {
        start();
    }

    /**
     * Title, the type the picker offers first (物流), and the body; then publish: the home page is asked
     * to show the news, and the headlines list it.
     */
    private static Map<String, Object> publish(Activity a, String title) throws Exception {
        type(a, R.id.et_title, title);
        // getLatestDialog must already be non-null here, since the screen has shown a dialog by
        // now; the wait ends only once that dialog is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the types have loaded
        a.findViewById(R.id.layout_type).performClick();
        // confirmPicker taps the third child of the picker's top bar, accepting the preset entry
        // without scrolling.
        confirmPicker();
        ((EditText) ((ViewGroup) a.findViewById(R.id.editor)).getChildAt(0)).setText("Rates fell for three weeks.");
        a.findViewById(R.id.tv_publish).performClick();
        // peek leaves the intent queued, so the following getNextStartedActivity can still read
        // and consume it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("news", false));
        assertEquals(a.getString(R.string.publish_headline_success), ShadowToast.getTextOfLatestToast());
        // The row is found by title, so each caller passes its own title; a title reused in the
        // shared backend could match an earlier row.
        Map<String, Object> news = backend.store().find("home_news", "title", title);
        // news_type "2" is asserted for every headline, while the kind-specific type column is
        // returned for the caller: 0 for text, 2 for video.
        assertEquals("2", news.get("news_type"));
        // A fresh NewsActivity is built rather than following the MainActivity intent, which is
        // only checked for its news flag.
        Activity list = Robolectric.buildActivity(NewsActivity.class).setup().get();
        waitFor(() -> shows(list, title));
        return news;
    }

    /** A text headline is stored under its type and the headlines list it. */
    @Test
    public void textHeadline() throws Exception {
        Activity a = Robolectric.buildActivity(PublishHeadLineActivity.class).setup().get();
        // Publishing an empty form must first raise the input_title toast; the same activity is
        // then filled and published, and its stored type is 0.
        a.findViewById(R.id.tv_publish).performClick();
        assertEquals(a.getString(R.string.input_title), ShadowToast.getTextOfLatestToast());
        assertEquals(0, publish(a, "Freight rates fall").get("type"));
    }

    /** A recorded video plays, is uploaded (progress shown), then its thumbnail, and the headline is stored as a video one. */
    @Test
    public void videoHeadline() throws Exception {
        // Set before the activity is built, so the mounted state is in place from its creation.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity a = Robolectric.buildActivity(PublishVideoHeadLineActivity.class).setup().get();
        // Permissions are granted ahead of the camera tap, as for a user who allowed them earlier.
        allow(a);
        a.findViewById(R.id.iv_camera).performClick();
        popup().findViewById(R.id.tv_camera).performClick();
        Intent record = shadowOf(a).getNextStartedActivity();
        Activity recorder = Robolectric.buildActivity(VideoRecordActivity.class, record).setup().get();
        recorder.findViewById(R.id.tv_record).performClick(); // start
        recorder.findViewById(R.id.tv_record).performClick(); // stop
        // The recorder's result code and intent are delivered to the publish screen as the answer
        // to the recording intent it started.
        shadowOf(a).receiveResult(record, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        a.findViewById(R.id.iv_play).performClick();
        // The recorded file comes back as a Serializable extra named video; its absolute path must
        // equal the path extra of the player screen that iv_play starts.
        File video = (File) shadowOf(recorder).getResultIntent().getSerializableExtra("video");
        assertEquals(video.getAbsolutePath(), open(a).getIntent().getStringExtra("path")); // the player screen plays it

        Map<String, Object> news = publish(a, "Port video");
        // Checked after publish has returned, by which time tv_wait must read upload_success.
        assertEquals(a.getString(R.string.upload_success), ((TextView) a.findViewById(R.id.tv_wait)).getText().toString());
        assertEquals(2, news.get("type"));
        // The stored URL must end with digits, "_video", any text and ".mp4", as in
        // ".../42_video1.mp4".
        assertTrue(((String) news.get("video_url")).matches(".*/\\d+_video.*\\.mp4"));
    }

    /**
     * The followed types are the tabs and following one more adds its tab; a video headline
     * opens its article, plays, and takes a comment.
     */
    @Test
    public void readHeadlines() throws Exception {
        // A saved account and password are put in Preferences before the screen starts; three tabs
        // are then expected from the followed types.
        Preferences.saveUserAccount("13800000001");
        Preferences.savePasswd("123456");
        Activity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.tablayout);
        waitFor(() -> tabs.getTabCount() == 3);
        a.findViewById(R.id.iv_add).performClick();
        View popup = popup();
        row((RecyclerView) popup.findViewById(R.id.rv_select), 3).performClick(); // 政策
        popup.findViewById(R.id.tv_complete).performClick();
        // Following one more type raises the tab count from three to four, and the new tab sits at
        // index 3.
        waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("政策", tabs.getTabAt(3).getText().toString());

        // The headline list loads asynchronously, so the title is awaited before find returns its
        // row for the click.
        waitFor(() -> shows(a, "港口集装箱运价回落"));
        find(a, "港口集装箱运价回落").performClick();
        HeadLineDetailActivity d = (HeadLineDetailActivity) open(a);
        // Row 1 of the detail list is the WebView, and its last loaded URL ties the page to news
        // id 2.
        WebView page = (WebView) row(d.findViewById(R.id.rv_headline), 1);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("newsId=2"));
        // onPageFinished is called directly on the screen's own WebViewClient with the last URL,
        // since the shadow WebView does not finish pages by itself.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        d.findViewById(R.id.layout_play_overlayer).performClick();
        // The overlay tap starts playback; the test polls the screen's player field until it
        // reports STATE_READY.
        waitFor(() -> d.player.getPlaybackState() == Player.STATE_READY);

        EditText et = d.findViewById(R.id.et_comment);
        et.setText("Useful");
        // The keyboard's send action submits the comment; the wait needs both the cleared field
        // and the listed comment, so clearing alone does not pass.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> et.length() == 0 && shows(d, "Useful")); // sent, and listed
        assertEquals(d.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
    }
}
