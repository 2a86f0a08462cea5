package testsupport;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

/** A fresh backend stand-in per test class (the tests of a class share its data), with the app pointed at it. */
public abstract class BackendTestBase {
    /**
     * Shared by every test of the class, so data one test writes is seen by the next.
     */
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.startAndPoint();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Waits until no request of the app's clients is in flight, then runs the main looper: every reply sent so far is handled. */
    protected static void settle() throws InterruptedException {
        // At most 400 rounds of 20 ms, about 8 s. Then the assert fails if calls are still
        // running.
        for (int i = 0; i < 400 && inFlight() > 0; i++) Thread.sleep(20);
        assertEquals("requests still in flight", 0, inFlight());
        ShadowLooper.idleMainLooper();
    }

    private static int inFlight() {
        // Both clients are counted, since the app sends requests through both HttpManagers.
        return com.norvavel.baselibrary.http.HttpManager.getInstance().mOkHttpClient.dispatcher().runningCallsCount()
                + com.norvavel.sxyx.http.HttpManager.getInstance().mOkHttpClient.dispatcher().runningCallsCount();
    }
}
