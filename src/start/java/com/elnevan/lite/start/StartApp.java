/*
 * Walks the app from its launch screen to the home screen under Robolectric, with the server
 * running. It builds the launcher activity and then repeatedly advances AppDriver in 100 ms steps
 * until AppDriver.follow returns the activity that the current one started. It fails if no next
 * screen appears within 300 steps. Once home is reached it waits a little longer, prints home
 * again and saves a screenshot. The server is stopped in finally even when a step throws.
 */
package com.elnevan.lite.start;

import android.app.Activity;

import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): the stand-in server, then the app from its launcher
 * SplashActivity until HomeNewActivity shows; it prints each activity reached with the texts on
 * its screen and writes a screenshot of the last one to target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = AppDriver.startServer();
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            print(activity);
            while (!(activity instanceof HomeNewActivity)) {
                Activity next = null;
                // Each screen gets up to 300 rounds. The short real sleep gives work on other
                // threads, such as network replies, time to finish between rounds.
                for (int waited = 0; next == null && waited < 30_000; waited += 100) {
                    AppDriver.advance(100);
                    Thread.sleep(5);
                    next = AppDriver.follow(activity);
                }
                if (next == null) {
                    throw new AssertionError(activity.getClass().getSimpleName() + " opened no next screen");
                }
                activity = next;
                print(activity);
            }
            // Twenty more rounds after home appears let its content load before it is printed and
            // captured.
            for (int i = 0; i < 20; i++) {
                AppDriver.advance(100);
                Thread.sleep(50);
            }
            print(activity);
            File png = new File("target/start-screenshot.png");
            AppDriver.screenshot(activity, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + AppDriver.texts(activity));
    }
}
