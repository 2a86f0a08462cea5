/*
 * Checks the ranking screen of PhoneStatisticsActivity against four app users stored once for the
 * class. Each test opens the screen with a "type" extra, waits for the list to fill and reads the
 * top row's tv_model and tv_count. Both tests see the same four users, since the class shares one
 * backend.
 */
package com.norvavel.sxyx.activity.statistics;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.mypurchase.PurchaseTestBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhoneStatisticsActivityTest extends PurchaseTestBase {

    @BeforeClass
    public static void users() {
        String today = LocalDate.now().toString();
        user("201", "Mi 9", "杭州", today);
        // Two days back keeps user 202 inside the week, while 204's ten days fall outside it.
        user("202", "Mi 9", "杭州", LocalDate.now().minusDays(2).toString());
        user("203", "iPhone 12", "宁波", today);
        user("204", "iPhone 12", "宁波", LocalDate.now().minusDays(10).toString());
    }

    static void user(String id, String model, String region, String day) {
        backend.store().insert("mypurchase_app_user", map("user_id", id, "user_name", "u" + id, "platform", "Android",
                "model", model, "region", region, "reg_time", day, "active", Arrays.asList(day)));
    }

    /**
     * Returns row 0 as soon as the adapter holds any item; it does not wait for a particular
     * count.
     */
    static View first(int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneStatisticsActivity.class).putExtra("type", type);
        PhoneStatisticsActivity a = Robolectric.buildActivity(PhoneStatisticsActivity.class, intent).setup().get();
        final RecyclerView rv = a.findViewById(R.id.recyclerView);
        await(() -> rv.getAdapter().getItemCount() > 0);
        return row(rv, 0);
    }

    @Test
    public void weekRankingOfActiveModelsCountsTheStoredUsers() throws Exception {
        View top = first(PhoneStatisticsActivity.TYPE_PHONE);
        assertEquals("Mi 9", ((TextView) top.findViewById(R.id.tv_model)).getText().toString());
        // Mi 9 has users 201 and 202 active within the week, while iPhone 12 has only 203, so Mi 9
        // leads with 2.
        assertEquals("2", ((TextView) top.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void regionRankingCountsRegistrationsOfTheWeekOnly() throws Exception {
        View top = first(1);
        assertEquals("杭州", ((TextView) top.findViewById(R.id.tv_model)).getText().toString());
        // 杭州 has two registrations this week (201 and 202) against one for 宁波, because 204
        // registered ten days ago.
        assertEquals("2", ((TextView) top.findViewById(R.id.tv_count)).getText().toString());
    }
}
