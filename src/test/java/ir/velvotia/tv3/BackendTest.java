package ir.velvotia.tv3;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Test base: the backend stand-in runs for the class, and each test starts on its fresh state once
 * the app's own start (made by Robolectric before the test) has settled; the screens' timers end
 * with the test.
 */
public abstract class BackendTest {
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void reset() throws Exception {
        App.settle();
        Backend.start();
    }

    @After
    public void stopTimers() throws Exception {
        App.stopTimers();
    }
}
