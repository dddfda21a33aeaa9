package ir.velvotia.tv3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start command (see README): the app starts on the backend stand-in as Android starts it,
 * and the screen it reaches is printed and saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void start() throws Exception {
        Activity screen = App.launch();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the same 1.5 s on the screen's clock
        App.settle();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : App.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        File png = new File("target/start.png");
        App.savePng(screen, png);
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
