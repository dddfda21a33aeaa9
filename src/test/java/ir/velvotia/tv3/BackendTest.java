package ir.velvotia.tv3;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import static org.junit.Assert.assertEquals;

/**
 * Test base: the backend stand-in runs for the class, and each test starts on its fresh state once
 * the app's own start (made by Robolectric before the test) has settled; the screens' timers end
 * with the test, and no call of the test sent a password or an access token over plain http.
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
        assertEquals("no password or token over plain http", "[]",
                new JSONObject(Backend.state()).getJSONArray("cleartext").toString());
    }
}
