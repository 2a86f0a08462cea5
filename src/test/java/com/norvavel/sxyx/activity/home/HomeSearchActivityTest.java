/*
 * Checks the two search screens against the shared backend. One is the post search, with its hot
 * tags, results and history; the other is the message search, which marks a tapped message read.
 * Both fill et_search and fire the search editor action instead of tapping a button, then poll
 * until the results render.
 */
package com.norvavel.sxyx.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class HomeSearchActivityTest {
    @BeforeClass
    public static void backend() {
        HomeSupport.start();
    }

    /** Hot tags show; a search lists the matching posts; a row opens its detail; the query joins the history. */
    @Test
    public void searchPublishedItems() throws Exception {
        HomeSearchActivity a = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        final ViewGroup hot = a.findViewById(R.id.flow_hot);
        // Five hot tags must arrive from the backend before the search is run.
        HomeSupport.waitFor(() -> hot.getChildCount() == 5);
        EditText et = a.findViewById(R.id.et_search);
        et.setText("大米");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView rv = a.findViewById(R.id.rv_search);
        // At least three items are needed because positions 1 and 2 are used: the header at 1 must
        // read total_find formatted with "1", and the result at 2 is clicked.
        HomeSupport.waitFor(() -> rv.getAdapter().getItemCount() >= 3);
        assertEquals(a.getString(R.string.total_find, "1"), ((TextView) HomeSupport.row(rv, 1)).getText().toString());
        HomeSupport.row(rv, 2).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SupplyDetailActivity.class.getName(), next.getComponent().getClassName());
        // The result opens SupplyDetailActivity, with the post's id "1" passed as a string extra.
        assertEquals("1", next.getStringExtra("id"));

        HomeSearchActivity again = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        final ViewGroup history = again.findViewById(R.id.flow_history);
        // A second screen built afterwards must show exactly one history entry, proving the first
        // search was saved.
        HomeSupport.waitFor(() -> history.getChildCount() == 1);
    }

    /** A message search lists the matching messages; an unread one, tapped, is marked read and opens its post. */
    @Test
    public void searchMessages() throws Exception {
        MessageSearchActivity a = Robolectric.buildActivity(MessageSearchActivity.class).setup().get();
        EditText et = a.findViewById(R.id.et_search);
        et.setText("大米");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        HomeSupport.waitFor(() -> HomeSupport.shows(a, "供货信息推荐"));
        // The non-matching message title must be absent, so the search really filtered the list.
        assertEquals(false, HomeSupport.shows(a, "求购信息推荐"));
        // The click goes to item_content inside the found row, not to the row itself.
        HomeSupport.find(a, "供货信息推荐").findViewById(R.id.item_content).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SupplyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("message", next.getStringExtra("type"));
        // The read mark is written in the backend after the tap, so is_read of message "2" is
        // polled until it becomes "1".
        HomeSupport.waitFor(() -> "1".equals(HomeSupport.backend.store().find("home_message", "id", "2").get("is_read")));
    }
}
