/*
 * Robolectric tests of the main screen, run against the backend store. launch writes a saved
 * account and "userinfo" into Preferences and runs the application's onCreate again. It then
 * checks that the launcher intent names MainActivity and builds that activity. Tests drive the
 * home feed, tabs, message pages, push broadcasts, sharing and downloads. Expected text comes from
 * backend tables, often their last row, and is compared with what the screens show or with the
 * next started activity. The view helpers search only visible views, await polls while draining
 * the looper, and next consumes the started intent. After the class, the restored login is cleared
 * from its statics.
 */
package com.norvavel.sxyx.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.kdb.activity.KDBHomeActivity;
import com.norvavel.sxt.activity.SXTHomeAct;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.MessageDetailActivity;
import com.norvavel.sxyx.activity.home.HeadLineDetailActivity;
import com.norvavel.sxyx.activity.home.SupplyDetailActivity;
import com.norvavel.sxyx.activity.member.GoodsDetailActivity;
import com.norvavel.sxyx.activity.login.LoginActivity;
import com.norvavel.sxyx.activity.message.RecommendMessageAvtivity;
import com.norvavel.sxyx.activity.message.RoncloudListActivity;
import com.norvavel.sxyx.activity.mine.SettingActivity;
import com.norvavel.sxyx.activity.home.HeadLineDetailActivity;
import com.norvavel.sxyx.activity.home.NewsActivity;
import com.norvavel.sxyx.activity.home.RealTimeExchangeRateActivity;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.activity.mine.MySupplyActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.MessageFragmentV2;
import com.norvavel.sxyx.fragment.RecommendFragment;
import com.norvavel.sxyx.service.UpdateService;

import org.junit.AfterClass;
import org.junit.Test;
import testsupport.BackendTestBase;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Store;
import jiguang.chat.activity.ChatActivity;
import jiguang.chat.utils.JIMHelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher is MainActivity, a saved login comes back, the home feed is filled. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BackendTestBase {

    @AfterClass
    public static void clearLogin() {
        // The restored login lives in statics: leave none to the next test class.
        UserInfoCache.getInstance().setUserInfo(new LoginResponse.UserInfo());
        // One chained assignment sets all four KJDSHomeAct statics to null.
        KJDSHomeAct.userToken = KJDSHomeAct.username = KJDSHomeAct.userphone = KJDSHomeAct.userHeadUrl = null;
    }

    private static MainActivity start() {
        // The controller is dropped here; a test that needs it for newIntent calls launch itself.
        return launch().get();
    }

    /** The saved account and "userinfo" as a login leaves them; the application then starts. */
    private static ActivityController<MainActivity> launch() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        // Preferences must be initialised with the application before the saves below.
        Preferences.init(app);
        Preferences.saveUserAccount("13800138000");
        Preferences.savePasswd("123456");
        // The JSON's username "demo" is what startsOnMainWithSavedLogin and the Me tab tests
        // expect to see.
        Preferences.saveStringSync("userinfo", "{\"userid\":\"1\",\"username\":\"demo\",\"userCenterToken\":\"uct-demo\",\"token\":\"tok-demo\"}");
        // Called explicitly after the writes, so startup runs with the saved account and userinfo
        // in place and restores the login.
        app.onCreate();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks the manifest's launcher entry, not just that MainActivity can be built.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Puts a page that no tab holds (the messages page v2, the older 优选 page) into the main screen. */
    private static View host(MainActivity main, Fragment page) {
        // commitNow makes the page's view exist on return, so getView below is not null. The page
        // is added into fl_content over the main content.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, page).commitNow();
        return page.getView();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the intent, so a second call looks at the start after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the started intent, so its extras (ids, titles) reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View child(ViewGroup list, String text) {
        // Only direct children are scanned. For lists, these are the rows laid out now; the first
        // child whose visible subtree shows text is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is tested before each round, so the loop ends at once if it already holds.
        // It runs up to 500 rounds of looper draining plus 10 ms sleep; the assert fails if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Taps the text as a finger would: the nearest clickable view that holds it takes the tap. */
    private static void tap(View root, String text) {
        // find returns the TextView itself. The loop climbs its parents until one is clickable, so
        // a text inside a clickable row taps the row.
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View view, String text) {
        // A hidden or gone view hides its whole subtree, so text in it is never found.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    private static String nextName(Activity from) {
        // Also consumes the intent, like next.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean shows(View view, String text) {
        // Same visible-only, depth-first search as find, reduced to a yes or no.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // The app starts on MainActivity with the saved login restored, and the unread
    // counts come from the stored messages.
    @Test
    public void startsOnMainWithSavedLogin() throws Exception {
        MainActivity main = start();
        assertEquals("demo", UserInfoCache.getInstance().getUserInfo().username);
        assertTrue(AppApplication.isLogin());
        // Expected count: rows of home_message whose is_read is "0". The screen's count arrives
        // after loading, hence the wait.
        int unread = backend.store().where("home_message", "is_read", "0").size();
        await(() -> main.unread_system_msg == unread);
        // Read only once the system count has arrived, and compared without waiting.
        assertEquals(backend.store().where("hub_chat", "is_read", "0").size(), main.unread_rongcloud_msg);
    }

    // The home feed's sections are filled from the stand-in; the headline and rate headers
    // and a headline card open their screens when tapped; the SXT section opens SXT.
    @Test
    public void homeFeedSectionsOpenTheirModules() throws Exception {
        MainActivity main = start();
        RecyclerView rv = main.findViewById(R.id.rv_home);
        // The last home_news row's title is the one expected on the feed.
        String headline = (String) backend.store().table("home_news").get(backend.store().table("home_news").size() - 1).get("title");
        await(() -> shows(rv, headline));
        tap(rv, "跨境头条");
        assertEquals(NewsActivity.class.getName(), nextName(main));
        tap(rv, headline);
        assertEquals(HeadLineDetailActivity.class.getName(), nextName(main));
        // Feed position 6 holds the rate header and 7 the SXT section. Scrolling binds them only
        // after the looper runs, so each is awaited.
        rv.scrollToPosition(6);
        await(() -> rv.findViewHolderForAdapterPosition(6) != null);
        tap(rv.findViewHolderForAdapterPosition(6).itemView, "实时汇率");
        assertEquals(RealTimeExchangeRateActivity.class.getName(), nextName(main));
        rv.scrollToPosition(7);
        // Waits for the first sxt_functions title, so the SXT section has its data before the tap.
        await(() -> rv.findViewHolderForAdapterPosition(7) != null
                && shows(rv.findViewHolderForAdapterPosition(7).itemView, (String) backend.store().table("sxt_functions").get(0).get("title")));
        tap(rv.findViewHolderForAdapterPosition(7).itemView, "商翔通");
        assertEquals(SXTHomeAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // The feed's hot searches (asked without a type), its service and goods tabs list the stored
    // rows; a headline opens titled with its type's name.
    @Test
    public void homeFeedListsHotSearchesServicesAndGoods() throws Exception {
        MainActivity main = start();
        RecyclerView rv = main.findViewById(R.id.rv_home);
        Store s = backend.store();
        // Each triple is table, column and feed position. For example, the last home_hot row's
        // classify_name must appear in the row at position 1.
        for (String[] t : new String[][] {{"home_hot", "classify_name", "1"}, {"home_service_demand", "title", "4"}, {"home_demand", "title", "5"}}) {
            int at = Integer.parseInt(t[2]);
            rv.scrollToPosition(at);
            await(() -> rv.findViewHolderForAdapterPosition(at) != null
                    && shows(rv.findViewHolderForAdapterPosition(at).itemView, (String) s.table(t[0]).get(s.table(t[0]).size() - 1).get(t[1])));
        }
        rv.scrollToPosition(3);
        await(() -> rv.findViewHolderForAdapterPosition(3) != null);
        // rl_content in the row at position 3 is a headline card; tapping it opens that headline's
        // detail.
        rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rl_content).performClick();
        Map<String, Object> news = s.table("home_news").get(s.table("home_news").size() - 1);
        HeadLineDetailActivity detail = next(main, HeadLineDetailActivity.class);
        // The detail's title is the news type name: the headline's news_type is looked up as
        // news_type_id in home_news_type.
        assertEquals(s.find("home_news_type", "news_type_id", news.get("news_type")).get("news_type_name"),
                ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
    }

    // The messages tab opens on the conversations while a chat is unread; its second
    // page lists the system notices from the stand-in, filling the screen (more than a row shows),
    // and signed in, no sign-in button shows.
    @Test
    public void messagesTabShowsNotices() throws Exception {
        MainActivity main = start();
        // The messages tab opens on conversations only while a chat is unread, so the count must
        // arrive first.
        await(() -> main.unread_rongcloud_msg > 0);
        main.findViewById(R.id.tab_message).performClick();
        ViewPager pager = main.findViewById(R.id.vp_message);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        List<Map<String, Object>> notices = backend.store().table("home_message");
        await(() -> shows(pager, (String) notices.get(notices.size() - 1).get("title")));
        assertFalse(main.findViewById(R.id.btn_sign_in_up).isShown());
        RecyclerView rows = pager.findViewById(R.id.rv_message);
        int shown = 0;
        // Only rows with item_content are counted, so other children of the list are left out;
        // more than one row must show.
        for (int i = 0; i < rows.getChildCount(); i++) if (rows.getChildAt(i).findViewById(R.id.item_content) != null) shown++;
        assertTrue(shown > 1);
    }

    // Signed out, the Me tab offers sign-in; signed in from there, its header shows the
    // user and the unread counts come from the stored messages.
    @Test
    public void signInFromTheMeTab() throws Exception {
        // Built directly, without launch's saved account or second application start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // After tab_mine, the fragment at index 3 is the Me page; while signed out, its name field
        // reads the sign-in text.
        TextView name = main.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.tv_name);
        assertEquals(main.getString(R.string.sign_in_up), name.getText().toString());
        name.performClick();
        LoginActivity login = next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_username)).setText("demo");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        // The same TextView is checked, so the Me page must refresh in place after login.
        await(() -> "demo".equals(name.getText().toString()));
        int unread = backend.store().where("home_message", "is_read", "0").size();
        await(() -> main.unread_system_msg == unread);
    }

    // The feed scrolls past its platform orders to its last section, 洋货, which opens the shop.
    @Test
    public void homeFeedScrollsToTheForeignGoods() throws Exception {
        MainActivity main = start();
        RecyclerView rv = main.findViewById(R.id.rv_home);
        // Position 13 holds the latest platform orders and 14 the last section, 洋货.
        rv.scrollToPosition(13);
        await(() -> rv.findViewHolderForAdapterPosition(13) != null && shows(rv, "最新平台订单"));
        rv.scrollToPosition(14);
        await(() -> rv.findViewHolderForAdapterPosition(14) != null && shows(rv, "洋货"));
        tap(rv, "洋货");
        assertEquals(KJDSHomeAct.class.getName(), nextName(main));
    }

    // The Me tab shows the user and the icon grid from the stand-in; an icon opens its screen.
    @Test
    public void meTabIconOpensItsScreen() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.tab_mine).performClick();
        View me = main.getSupportFragmentManager().getFragments().get(3).getView();
        RecyclerView grid = me.findViewById(R.id.rv_statistics);
        await(() -> shows(grid, "我的供应"));
        assertTrue(shows(me, "demo"));
        // Clicks the grid cell showing 我的供应; the next started activity must be MySupplyActivity.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (shows(grid.getChildAt(i), "我的供应")) grid.getChildAt(i).performClick();
        }
        assertEquals(MySupplyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // The messages page's 公告 row opens the notices (only notices); a tap reads one and
    // the unread count follows.
    @Test
    public void noticeListReadsANotice() throws Exception {
        MainActivity main = start();
        // MessageFragmentV2 is on no tab, so host places it; ll_notice is its notices row.
        host(main, MessageFragmentV2.newInstance()).findViewById(R.id.ll_notice).performClick();
        RecommendMessageAvtivity notices = next(main, RecommendMessageAvtivity.class);
        // The first category "2" row must be listed, and a category "3" row must not, since the
        // list holds notices only.
        Map<String, Object> notice = backend.store().find("home_message", "category", "2");
        RecyclerView rv = notices.findViewById(R.id.rv_message);
        await(() -> shows(rv, (String) notice.get("title")));
        assertFalse(shows(rv, (String) backend.store().find("home_message", "category", "3").get("title")));
        child(rv, (String) notice.get("title")).findViewById(R.id.item_content).performClick();
        // Opening the notice must mark it read in the store, and the main screen's unread count
        // then follows the store.
        await(() -> "1".equals(notice.get("is_read")));
        await(() -> main.unread_system_msg == backend.store().where("home_message", "is_read", "0").size());
        MessageDetailActivity mail = next(notices, MessageDetailActivity.class);
        // The title is the opened notice's text as seeded.
        assertEquals("来自赵敏的报价邮件", ((TextView) mail.findViewById(R.id.tv_title)).getText().toString());
    }

    // A chat opened from a supply's contact button; the messages page's conversations
    // row lists it with its last message, and a tap opens it again.
    @Test
    public void conversationListOpensAChat() throws Exception {
        MainActivity main = start();
        // The IM session must be logged in for the chat send below to be stored.
        JIMHelp.getInstance().login("uid1", "123456"); // as the login does
        ShadowLooper.idleMainLooper();
        SupplyDetailActivity detail = supplyDetail();
        detail.findViewById(R.id.btn_chat).performClick();
        ChatActivity chat = next(detail, ChatActivity.class);
        ((EditText) chat.findViewById(R.id.et_chat)).setText("还有货吗");
        chat.findViewById(R.id.btn_chat_send).performClick();
        ShadowLooper.idleMainLooper();
        host(main, MessageFragmentV2.newInstance()).findViewById(R.id.ll_message).performClick();
        RoncloudListActivity list = next(main, RoncloudListActivity.class);
        ShadowLooper.idleMainLooper();
        ListView conversations = list.findViewById(R.id.lv_conversation);
        // The peer is "uid" plus the first supply's user_id. A conversation row shows the peer, a
        // newline, then the last message.
        String peer = "uid" + backend.store().table("home_supply").get(0).get("user_id");
        // The row found by its text is clicked, with position 0 and id 0 passed along.
        conversations.performItemClick(child(conversations, peer + "\n还有货吗"), 0, 0);
        assertTrue(shows(next(list, ChatActivity.class).findViewById(R.id.lv_chat), "还有货吗"));
        // Logs out so the IM session does not carry into later tests.
        JIMHelp.getInstance().loginOut();
    }

    // The 优选 tab's five lists (all, service demands, services, goods demands, supplies).
    @Test
    public void recommendTabShowsFiveLists() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.tab_recommend).performClick();
        ViewPager pager = main.findViewById(R.id.id_stickynavlayout_viewpager);
        // Pages in pager order: the "all" page and the service demands page both show the latest
        // service demand, so home_service_demand appears twice.
        String[] tables = {"home_service_demand", "home_service_demand", "home_service", "home_demand", "home_supply"};
        for (int i = 0; i < tables.length; i++) {
            List<Map<String, Object>> rows = backend.store().table(tables[i]);
            String title = (String) rows.get(rows.size() - 1).get("title");
            // Each page must show its table's last title once its view exists.
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            await(() -> page.getView() != null && shows(page.getView(), title));
        }
    }

    // A consultant booked from the home feed: a service type is needed first; then the booking is stored.
    @Test
    public void bookAConsultantFromTheHomeFeed() throws Exception {
        MainActivity main = start();
        RecyclerView rv = main.findViewById(R.id.rv_home);
        rv.scrollToPosition(11);
        await(() -> rv.findViewHolderForAdapterPosition(11) != null);
        View form = rv.findViewHolderForAdapterPosition(11).itemView;
        // Booking without a service type must raise toast_need_service, and nothing is stored.
        form.findViewById(R.id.btn_appointment).performClick();
        assertEquals(main.getString(R.string.toast_need_service), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.et_service).performClick();
        // The home page is fragment 0, and the service type dialog lives in its child fragment
        // manager under the tag "home_service_type".
        FragmentManager home = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        await(() -> home.findFragmentByTag("home_service_type") != null);
        RecyclerView types = ((DialogFragment) home.findFragmentByTag("home_service_type")).getDialog().findViewById(R.id.rv_label);
        await(() -> types.getChildCount() > 0);
        types.getChildAt(0).performClick();
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900000009");
        ((EditText) form.findViewById(R.id.et_name)).setText("李四");
        form.findViewById(R.id.btn_appointment).performClick();
        await(() -> home.findFragmentByTag("appointment") != null);
        List<Map<String, Object>> bookings = backend.store().table("hub_subscribe");
        Map<String, Object> booking = bookings.get(bookings.size() - 1);
        // The dialog's first row maps to the first home_service_type row, whose service_name is
        // stored as trade_type.
        assertEquals(backend.store().table("home_service_type").get(0).get("service_name"), booking.get("trade_type"));
        assertEquals("李四", booking.get("name"));
    }

    // A push notification (through the receiver the manifest registers) refreshes the unread
    // counts; tapped, it opens the messages tab, or the login when logged out.
    @Test
    public void pushNotificationOpensMessages() throws Exception {
        // The controller is kept for newIntent below.
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        int unread = backend.store().where("home_message", "is_read", "0").size();
        await(() -> main.unread_system_msg == unread);
        Map<String, Object> notice = new HashMap<>();
        notice.put("title", "新订单通知");
        notice.put("is_read", "0");
        // One more unread notice, so after the received broadcast the count must be unread + 1.
        backend.store().insert("home_message", notice);
        Context app = RuntimeEnvironment.getApplication();
        // The JPush action strings reach the receiver the manifest registers; nothing calls it
        // directly.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.NOTIFICATION_ID", 1));
        await(() -> main.unread_system_msg == unread + 1);
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.NOTIFICATION_ID", 1));
        ShadowLooper.idleMainLooper();
        // The opened broadcast starts an activity from the application context. Delivering that
        // intent to the running main screen must select the messages tab.
        controller.newIntent(shadowOf((Application) app).getNextStartedActivity());
        assertTrue(main.findViewById(R.id.tab_message).isSelected());
        // With the saved password cleared, the next opened notification must start LoginActivity
        // instead.
        Preferences.savePasswd("");
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.NOTIFICATION_ID", 2));
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
    }

    // Sharing a supply from its detail screen: WeChat (not installed here), QQ and Weibo
    // (no SDK) each report that the share failed.
    @Test
    public void shareFromADetailScreen() throws Exception {
        start();
        SupplyDetailActivity detail = supplyDetail();
        detail.findViewById(R.id.tv_share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (int target : new int[] {R.id.layout_wechat_friends, R.id.layout_qq, R.id.layout_weibo}) {
            // Reset before each target so the toast checked is the one that target raised.
            ShadowToast.reset();
            popup.getContentView().findViewById(target).performClick();
            assertEquals(detail.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
        }
    }

    // A recommended app is downloaded (UpdateService) and then installed.
    @Test
    public void downloadARecommendedApp() throws Exception {
        MainActivity main = start();
        Map<String, Object> app = backend.store().table("hub_app").get(0);
        // RecommendFragment is on no tab, so host places it; the first hub_app row must be listed.
        View page = host(main, RecommendFragment.newInstance());
        await(() -> shows(page, (String) app.get("app_name")));
        child(page.findViewById(R.id.rv_app), (String) app.get("app_name")).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView download = dialog.findViewById(R.id.tv_download);
        download.performClick();
        // Robolectric does not run started services, so the download is run by hand.
        runUpdateService();
        // The dialog's button turns to 安装 once the download has finished.
        await(() -> "安装".equals(download.getText().toString()));
        // The APK lands in the public Downloads directory, named after the app's package_name.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), app.get("package_name") + ".apk");
        assertTrue(apk.length() > 0);
        // The second tap starts an install intent typed with the APK MIME type.
        download.performClick();
        assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
    }

    // The update check from settings finds a newer version and downloads it (UpdateService);
    // the KDB home checks its version file.
    @Test
    public void updateCheckFromSettingsAndKdbHome() throws Exception {
        MainActivity main = start();
        // Built after start() so the restored login is in place.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_version).performClick();
        await(() -> settings.getSupportFragmentManager().findFragmentByTag("upgrade") != null);
        Dialog dialog = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("upgrade")).getDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        // The download that tv_ok asked for runs here, as the system would run it.
        runUpdateService();
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.install), ((TextView) dialog.findViewById(R.id.tv_download)).getText().toString());
        assertEquals("application/vnd.android.package-archive", shadowOf(main.getApplication()).getNextStartedActivity().getType());
        // Exactly one activity was started: the installer.
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());

        // The kdb_version row with key "1" gets versionNum "0.0.2"; with that, the KDB home must
        // show its upgrade dialog.
        backend.store().update("kdb_version", "1", Collections.singletonMap("versionNum", "0.0.2"));
        KDBHomeActivity kdb = Robolectric.buildActivity(KDBHomeActivity.class).setup().get();
        await(() -> kdb.getSupportFragmentManager().findFragmentByTag("upgrade") != null);
    }

    // The home feed's purchase section shows each product with its shop.
    @Test
    public void homeFeedPurchaseRowsShowTheirShops() throws Exception {
        MainActivity main = start();
        RecyclerView rv = main.findViewById(R.id.rv_home);
        rv.scrollToPosition(9);
        // The name of the shop with supplier_id "2" is expected in the purchase section at
        // position 9.
        String shop = (String) backend.store().find("mypurchase_shop", "supplier_id", "2").get("cus_full_name");
        await(() -> rv.findViewHolderForAdapterPosition(9) != null && shows(rv.findViewHolderForAdapterPosition(9).itemView, shop));
    }

    // The home feed's latest orders section shows its title when there are no orders yet.
    @Test
    public void homeFeedWithNoLatestOrders() throws Exception {
        // The rows are copied before the clear and put back in finally, so later tests see the
        // orders even if this one fails.
        List<Map<String, Object>> orders = new ArrayList<>(backend.store().table("hub_order"));
        backend.store().table("hub_order").clear();
        try {
            MainActivity main = start();
            RecyclerView rv = main.findViewById(R.id.rv_home);
            rv.scrollToPosition(13);
            await(() -> rv.findViewHolderForAdapterPosition(13) != null && shows(rv.findViewHolderForAdapterPosition(13).itemView, "最新平台订单"));
        } finally {
            backend.store().table("hub_order").addAll(orders);
        }
    }

    // A supply's related goods open the seller's goods page.
    @Test
    public void supplyOpensItsGoods() throws Exception {
        start();
        SupplyDetailActivity detail = supplyDetail();
        detail.findViewById(R.id.layout_related).performClick();
        GoodsDetailActivity goods = next(detail, GoodsDetailActivity.class);
        // The goods page must show the first supply's product_name.
        await(() -> shows(goods.getWindow().getDecorView(), (String) backend.store().table("home_supply").get(0).get("product_name")));
    }

    /** The first stored supply's detail screen, loaded. */
    private static SupplyDetailActivity supplyDetail() throws Exception {
        // Uses the first home_supply row: its supply_id is sent as "id", and the screen must show
        // its supply_title.
        Map<String, Object> supply = backend.store().table("home_supply").get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplyDetailActivity.class).putExtra("id", (String) supply.get("supply_id"));
        SupplyDetailActivity detail = Robolectric.buildActivity(SupplyDetailActivity.class, intent).setup().get();
        await(() -> shows(detail.getWindow().getDecorView(), (String) supply.get("supply_title")));
        return detail;
    }

    /** Runs the download that UpdateService was asked for, as the system would. */
    private static void runUpdateService() {
        Intent intent;
        // Skips other started services until the UpdateService intent comes up.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!UpdateService.class.getName().equals(intent.getComponent().getClassName()));
        // create then handleIntent runs the service's work on the test thread before returning.
        Robolectric.buildIntentService(UpdateService.class, intent).create().handleIntent();
    }
}
