/*
 * Drives the exchange-rate screen under Robolectric against the stub backend that HomeSupport
 * starts once for the class. The first test checks that the top grid and the rate list each fill
 * with three entries. It then checks that repeated taps on the sort control reorder the list and
 * finally reload it. The second test destroys the screen right after creation, waits for the
 * pending HTTP call to end, and then drains the main looper so the late callback runs against a
 * dead activity.
 */
package com.norvavel.sxyx.activity.home;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.http.HttpManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RealTimeExchangeRateActivityTest {
    /**
     * Runs once before any test in the class, so both tests share one backend.
     */
    @BeforeClass
    public static void backend() {
        HomeSupport.start();
    }

    /**
     * Reads the name label of the row at adapter position 0, the value each sort step is checked
     * against.
     */
    private static String firstName(RecyclerView rv) {
        return ((TextView) HomeSupport.row(rv, 0).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Top grid and list load; the sort button cycles descending, ascending, reload. */
    @Test
    public void ratesLoadAndSort() throws Exception {
        RealTimeExchangeRateActivity a = Robolectric.buildActivity(RealTimeExchangeRateActivity.class).setup().get();
        final RecyclerView top = a.findViewById(R.id.rv_top_module), list = a.findViewById(R.id.rv_exchangerate);
        // The rates arrive asynchronously, so polling until both adapters hold three items keeps
        // the assertions from racing the reply.
        HomeSupport.waitFor(() -> top.getAdapter().getItemCount() == 3 && list.getAdapter().getItemCount() == 3);
        assertEquals("日元/人民币", firstName(list));
        String[] expected = {"韩元/人民币", "港币/人民币"};
        for (String name : expected) {
            Thread.sleep(850); // past the double-tap guard
            a.findViewById(R.id.ll_sort).performClick();
            assertEquals(name, firstName(list));
        }
        // The third tap refetches rather than re-sorts, so the expected first row is awaited
        // instead of asserted at once.
        Thread.sleep(850);
        a.findViewById(R.id.ll_sort).performClick();
        HomeSupport.waitFor(() -> "日元/人民币".equals(firstName(list)));
    }

    /** Leaving before the rates arrive: their late reply is dropped. */
    @Test
    public void leaveBeforeRatesArrive() throws Exception {
        Robolectric.buildActivity(RealTimeExchangeRateActivity.class).create().destroy();
        // Polling until OkHttp has no running calls makes sure the reply has come back before the
        // looper is drained.
        HomeSupport.waitFor(() -> HttpManager.getInstance().mOkHttpClient.dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }
}
