package com.accenture.lincoln;

import android.app.Activity;

import com.accenture.lincoln.view.FlashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not part of the test run): the real AppData, then the launcher
 * FlashActivity, then each screen that the app opens by itself. Prints the screen reached with its
 * texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppRun.prepare();
        System.out.println("Backend stand-in: " + AppRun.backend().url());
        Activity screen = AppRun.launch(FlashActivity.class);
        for (Activity next; (next = AppRun.follow(3000)) != null; ) screen = next;
        File png = AppRun.screenshot(screen, "screen");
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        System.out.print(AppRun.texts(screen));
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
