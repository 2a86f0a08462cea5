/*
 * Checks the app-user and business statistics screens against two stored users: Carol, on Android,
 * registered and active today, and Dave, on iOS, registered three days ago and active then and
 * today. Each test builds one activity, waits for its list or counters to reach an expected size,
 * then compares a row's number with what the stored rows imply, often following a click into the
 * next screen through its started intent. Rows a test inserts stay for the rest of the class, as
 * the backend is shared.
 */
package com.norvavel.sxyx.activity.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.StatisticsActivity;
import com.norvavel.sxyx.activity.mine.mypurchase.PurchaseTestBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/** The app-user statistics, counted from the stored users, and the business data from the stored posts. */
@RunWith(RobolectricTestRunner.class)
public class UserStatisticsTest extends PurchaseTestBase {

    @BeforeClass
    public static void users() {
        String today = LocalDate.now().toString(), earlier = LocalDate.now().minusDays(3).toString();
        backend.store().insert("mypurchase_app_user", map("user_id", "301", "user_name", "Carol", "platform", "Android",
                "model", "Mi 9", "region", "杭州", "reg_time", today, "active", Arrays.asList(today)));
        backend.store().insert("mypurchase_app_user", map("user_id", "302", "user_name", "Dave", "platform", "ios",
                "model", "iPhone 12", "region", "宁波", "reg_time", earlier, "active", Arrays.asList(earlier, today)));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void overviewCountsStoredUsersAndOpensTodaysList() throws Exception {
        final StatisticsActivity a = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        // Reads the table size rather than a fixed 2, so the check follows whatever users the
        // class has stored.
        final int total = backend.store().table("mypurchase_app_user").size();
        await(() -> String.valueOf(total).equals(text(a, R.id.tv_total_count)));
        // Only Carol registered today, while both Carol and Dave list today among their active
        // days.
        assertEquals("1", text(a, R.id.tv_today_count));
        assertEquals("2", text(a, R.id.tv_today_active));
        a.findViewById(R.id.layout_today).performClick();
        assertEquals(UserDayStatisticsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void todaysAndroidRowOpensTheListOfItsUsers() throws Exception {
        Activity day = Robolectric.buildActivity(UserDayStatisticsActivity.class).setup().get();
        final RecyclerView rv = day.findViewById(R.id.rv_statistics);
        // Four items are awaited; the test takes row 1 as the Android row, whose count is 1
        // because Carol is the only Android user registered today.
        await(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("1", ((TextView) row(rv, 1).findViewById(R.id.tv_num)).getText().toString().replaceAll("\\D", ""));
        row(rv, 1).performClick();
        Intent next = shadowOf(day).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(UserStatisticsDetailActivity.class, next).setup().get();
        final RecyclerView users = list.findViewById(R.id.rv_statistics);
        await(() -> users.getAdapter().getItemCount() > 0);
        // The last row of the opened list must be Carol, the one Android user registered today.
        assertEquals("Carol", ((TextView) row(users, users.getAdapter().getItemCount() - 1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void recentActiveSectionOpensIntoPlatformRows() throws Exception {
        Activity a = Robolectric.buildActivity(RecentMonthActiveUserActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_statistics);
        // Today (two active users) and three days ago (one).
        await(() -> rv.getAdapter().getItemCount() == 3);
        // Clicking row 1 opens its section; the test only checks that rows are added beyond the
        // three awaited.
        row(rv, 1).performClick();
        await(() -> rv.getAdapter().getItemCount() > 3);
    }

    @Test
    public void monthAndYearListsGroupRegistrationsByDayAndMonth() throws Exception {
        Intent month = new Intent(RuntimeEnvironment.getApplication(), UserMonthStatisticsActivity.class).putExtra("title", "m");
        final RecyclerView days = Robolectric.buildActivity(UserMonthStatisticsActivity.class, month).setup().get().findViewById(R.id.rv_statistics);
        await(() -> days.getAdapter().getItemCount() == 3);
        Intent year = new Intent(RuntimeEnvironment.getApplication(), UserYearStatisticsActivity.class).putExtra("title", "y");
        final RecyclerView months = Robolectric.buildActivity(UserYearStatisticsActivity.class, year).setup().get().findViewById(R.id.rv_statistics);
        // A lower bound only, which holds whether today and three days ago fall in one month or in
        // two.
        await(() -> months.getAdapter().getItemCount() >= 2);
        // Each of the two registration days holds one user, so the first day row reads 1 whichever
        // day it is.
        assertEquals("1", ((TextView) row(days, 1).findViewById(R.id.tv_num)).getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void todaysActiveIosRowOpensTheUsersActiveToday() throws Exception {
        Activity a = Robolectric.buildActivity(TodayActiveUserActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_statistics);
        await(() -> rv.getAdapter().getItemCount() == 4);
        int ios = 0;
        for (Map<String, Object> u : backend.store().where("mypurchase_app_user", "platform", "ios")) {
            // String.valueOf renders the active list as, say, "[a, b]", so contains finds today's
            // date among its entries; here only Dave qualifies.
            if (String.valueOf(u.get("active")).contains(LocalDate.now().toString())) ios++;
        }
        // Row 2 is taken as the iOS row; its count must equal the iOS users active today, here 1.
        assertEquals(String.valueOf(ios), ((TextView) row(rv, 2).findViewById(R.id.tv_num)).getText().toString().replaceAll("\\D", ""));
        row(rv, 2).performClick();
        Activity list = Robolectric.buildActivity(UserStatisticsDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        final RecyclerView users = list.findViewById(R.id.rv_statistics);
        await(() -> users.getAdapter().getItemCount() > 0);
        assertEquals("Dave", ((TextView) row(users, users.getAdapter().getItemCount() - 1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void todaysSuppliesCountPerPublisherAndTheYearGroupsThemByMonth() throws Exception {
        // Both posts get the current time to the minute, so they fall on today and in this month.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        for (int i = 0; i < 2; i++) backend.store().insert("home_supply", map("title", "s" + i, "user_id", "7", "user_name", "Erin", "post_time", now));
        Intent day = new Intent(RuntimeEnvironment.getApplication(), BusinessDayStatisticsActivity.class).putExtra("type", "supply");
        final RecyclerView days = Robolectric.buildActivity(BusinessDayStatisticsActivity.class, day).setup().get().findViewById(R.id.rv_statistics);
        await(() -> days.getAdapter().getItemCount() > 1);
        // find matches Erin through tv_name or tv_column1; the two posts by user 7 give a count of
        // 2.
        assertEquals("2", ((TextView) PurchaseStatisticsTest.find(days, "Erin").findViewById(R.id.tv_num)).getText().toString());

        int month = 0;
        // Counts every stored supply whose post_time starts with the current year and month (its
        // first seven characters), so supplies inserted earlier in the class count too.
        for (Map<String, Object> x : backend.store().table("home_supply")) if (String.valueOf(x.get("post_time")).startsWith(now.substring(0, 7))) month++;
        Intent year = new Intent(RuntimeEnvironment.getApplication(), BusinessYearStatisticsActivity.class).putExtra("type", "supply");
        final RecyclerView months = Robolectric.buildActivity(BusinessYearStatisticsActivity.class, year).setup().get().findViewById(R.id.rv_statistics);
        await(() -> months.getAdapter().getItemCount() > 1);
        assertEquals(String.valueOf(month), ((TextView) row(months, 1).findViewById(R.id.tv_num)).getText().toString());
        // Keeps the count before the click, so the wait below can see the rows the click adds.
        final int closed = months.getAdapter().getItemCount();
        row(months, 1).performClick();
        await(() -> months.getAdapter().getItemCount() > closed);
    }
}
