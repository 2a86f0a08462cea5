/*
 * Hosts a four-page shopping section behind a bottom navigation bar and keeps session values in
 * static fields that other screens read, such as the token the collection screen adds to its
 * requests. init builds the page list, links the pager and the bar so each follows the other, and
 * starts the shared config request. With a non-empty token it also adds a cart badge and requests
 * the default-address flag and the cart count. Later event-bus events run those requests again,
 * and a new intent can switch the page and, for page 1, pre-select an entry in the type fragment.
 */
package com.norvavel.kjds.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MenuItem;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.base.BaseFragment;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.BaseEventCenter;
import com.norvavel.baselibrary.util.DisplayUtil;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.widget.NoScrollViewPager;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.PagerViewAdapter;
import com.norvavel.kjds.bean.AddressBean;
import com.norvavel.kjds.bean.CardSizeBean;
import com.norvavel.kjds.bean.KJDSConfigBean;
import com.norvavel.kjds.fragment.KJDSCartFragment;
import com.norvavel.kjds.fragment.KJDSHomeFragment;
import com.norvavel.kjds.fragment.KJDSMineFragment;
import com.norvavel.kjds.fragment.KJDSTypeFragment;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.KJDSEventCenter;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class KJDSHomeAct extends BaseActivity {
    private BottomNavigationViewEx bnve;
    private NoScrollViewPager viewpager;
    private List<BaseFragment> fragment_list;
    /**
     * Session values are held statically so any screen can read them without a reference to this
     * activity; init, toLogin and onEvent treat an empty userToken as logged out.
     */
    public static String userToken;
    public static String username;
    public static String userphone;
    public static String userHeadUrl;
    /**
     * Set by syncDefAddress: true only when the default-address request returns a non-null bean,
     * and false on error, on failure or for a null bean.
     */
    public static boolean haveDefAddress;
    /**
     * Stays null until the request in syncConfig succeeds; errors and failures leave the previous
     * value in place.
     */
    public static KJDSConfigBean configBean;
    public static int cardSize;
    /**
     * Badge on the bottom item at index 2, which is the cart page; it stays null until init or the
     * first successful cart-count response creates it.
     */
    private Badge badge;
    private KJDSTypeFragment kjdsTypeFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, KJDSHomeAct.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.act_kjds_home;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        viewpager = (NoScrollViewPager) $(R.id.viewpager);
        bnve = (BottomNavigationViewEx) $(R.id.bnve);
        // Kept in a field because onNewIntent calls setSel on this fragment.
        kjdsTypeFragment = KJDSTypeFragment.newInstance();
        // List order is page order and must match the tab ids handled in the item listener: 0
        // tab_home, 1 tab_recommend, 2 tab_message, 3 tab_news.
        fragment_list = new ArrayList<>();
        fragment_list.add(KJDSHomeFragment.newInstance());
        fragment_list.add(kjdsTypeFragment);
        fragment_list.add(KJDSCartFragment.newInstance());
        fragment_list.add(KJDSMineFragment.newInstance());
        // initBottom builds the pager adapter from fragment_list, so the list must be filled
        // first.
        initBottom();
        syncConfig();

        if (!StringUtil.isEmpty(userToken)) {
            badge = addBadgeAt(2, 0);
            syncDefAddress();
            syncCardSize();
        }
    }

    private void initBottom() {
        bnve.enableAnimation(false);
        bnve.enableShiftingMode(false);
        bnve.enableItemShiftingMode(false);
        // A null tint list makes the view draw each icon in its own colours instead of a shared
        // tint.
        bnve.setItemIconTintList(null);
        bnve.setIconSize(21, 21);
        bnve.setTextSize(10);
        bnve.setIconsMarginTop(38);
        // With four pages, a limit of 3 keeps every page alive: from page 0, pages 1 to 3 are all
        // within three steps, so switching tabs never recreates a fragment.
        viewpager.setOffscreenPageLimit(3);
        viewpager.setAdapter(new PagerViewAdapter(null
                , fragment_list, getSupportFragmentManager()));
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bar in step when the page is changed from code, for example by
                // onNewIntent or onBackPressed.
                bnve.getMenu().getItem(position).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        bnve.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int i = item.getItemId();
                if (i == R.id.tab_home) {
                    viewpager.setCurrentItem(0);

                } else if (i == R.id.tab_recommend) {
                    viewpager.setCurrentItem(1);

                } else if (i == R.id.tab_message) {
                    viewpager.setCurrentItem(2);

                } else if (i == R.id.tab_news) {
                    viewpager.setCurrentItem(3);

                }
                // Returning false tells the view not to mark the item as selected itself; the
                // checked state is set in onPageSelected once the pager has moved.
                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without a position extra the current page is kept; the selPositon key is read exactly as
        // spelled.
        int tabIndex = intent.getIntExtra("position", viewpager.getCurrentItem());
        int selPosition = intent.getIntExtra("selPositon", 0);
        // The selection is passed to the type fragment before switching, and only when the target
        // is page 1.
        if (tabIndex == 1) {
            kjdsTypeFragment.setSel(selPosition);
        }
        viewpager.setCurrentItem(tabIndex);
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    public static void toLogin(Activity act) {

        // Opens the login screen through an implicit action intent, and only when no token is set;
        // with a token this does nothing.
        if (StringUtil.isEmpty(KJDSHomeAct.userToken)) {
            Intent intent = new Intent();
            intent.setAction("com.sumsoar.sxyx.activity.login.LoginActivity");
            act.startActivity(intent);
        }
    }

    public static void toUndevelop(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.sumsoar.sxyx.activity.home.ImageActivity");
        context.startActivity(intent);
    }

    private void syncConfig() {
        // Errors and failures are ignored here, so configBean keeps whatever value it had before.
        HttpManager.getInstance().get(KjdsAPI.CONFIG, new HttpManager.ResponseCallbackWrapper<KJDSConfigBean>() {
            @Override
            public void onSuccess(KJDSConfigBean bean) {
                configBean = bean;
            }

            @Override
            public void onError(int error_num, String message) {
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void syncDefAddress() {
        String url = KjdsAPI.ADDRESSDEFAULT + "?token=" + KJDSHomeAct.userToken;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<AddressBean>() {
            @Override
            public void onError(int error_num, String message) {
                // Any outcome other than a non-null bean clears the flag, and the server message
                // is shown as a toast.
                ToastUtil.getInstance().show(message);
                KJDSHomeAct.haveDefAddress = false;
            }

            @Override
            public void onFail() {
                KJDSHomeAct.haveDefAddress = false;
            }

            @Override
            public void onSuccess(AddressBean bean) {
                if (bean != null) {
                    KJDSHomeAct.haveDefAddress = true;
                } else {
                    KJDSHomeAct.haveDefAddress = false;
                }
            }
        });
    }

    private void syncCardSize() {
        String url = KjdsAPI.SHOPCARNUM + "?token=" + KJDSHomeAct.userToken;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<CardSizeBean>() {
            @Override
            public void onError(int error_num, String message) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onSuccess(CardSizeBean bean) {
                KJDSHomeAct.cardSize = bean.getTotal();
                // Creates the badge here when init did not create one, so a count that arrives
                // later is still shown.
                if (badge == null) {
                    badge = addBadgeAt(2, 0);
                }
                badge.setBadgeNumber(cardSize);
            }
        });
    }

    @Override
    public void onEvent(BaseEventCenter event) {
        super.onEvent(event);
        // 40 and 43: address changes; 48: cart size change
        if (event.type == KJDSEventCenter.KJDS_EVENT_LOGIN ||
                event.type == KJDSEventCenter.KJDS_EVENT_HAVE_ADDRESS
        ) {
            // Login and address events refresh only the default-address flag; the cart count is
            // refreshed only on the cart-size event and only with a token.
            syncDefAddress();
        } else if (event.type == KJDSEventCenter.KJDS_EVENT_CARD_SIZE) {
            if (!StringUtil.isEmpty(KJDSHomeAct.userToken)) {
                syncCardSize();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back from any page other than the first returns to page 0 instead of leaving; a second
        // back press then goes to the default handling.
        if (viewpager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewpager.setCurrentItem(0);
        }
    }

    /**
     * Attaches a red count badge to the bottom item at position, 50dp across and 5dp down from its
     * top-start corner, and returns it so the count can be updated later.
     */
    private Badge addBadgeAt(int position, int number) {
        // add badge
        return new QBadgeView(this)
                .setBadgeNumber(number)
                .setGravityOffset(DisplayUtil.dp2px(mContext, 50), DisplayUtil.dp2px(mContext, 5), false)
                .setBadgeGravity(Gravity.START | Gravity.TOP)
                .setBadgeBackgroundColor(ContextCompat.getColor(mContext, R.color.color_f84c44))
                .bindTarget(bnve.getBottomNavigationItemView(position));
    }
}
