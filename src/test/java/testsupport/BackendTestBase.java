package testsupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import backend.Backend;

/** A fresh backend stand-in per test class (the tests of a class share its data), with the app pointed at it. */
public abstract class BackendTestBase {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.startAndPoint();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }
}
