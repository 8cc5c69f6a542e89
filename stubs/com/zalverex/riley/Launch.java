package com.zalverex.riley;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * STAND-IN start, not one of the tests: runs Sample4Mixed under Robolectric at phone size with
 * RobotStandIn streaming the JPEGs of a folder, holds the arrow pad's up arrow for a while, prints
 * what the robot receives and writes the screen (Sample4Mixed.secondBitmap) to a PNG.
 *
 * mvn test -Dtest=Launch -Dframes=FOLDER -Dseconds=10 -Dscreen=target/screen.png
 */
@RunWith(Launch.Runner.class)
@Config(qualifiers = "w540dp-h960dp-xhdpi")
public class Launch {

    static final boolean NATIVE = System.getProperty("os.arch").matches("amd64|x86_64")
            && System.getProperty("os.name").equals("Linux");

    // Robolectric draws real pixels only in NATIVE graphics mode, whose library it ships for Linux
    // x86_64 alone; elsewhere the screen PNG stays blank.
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(setMode(testClass));
        }

        static Class<?> setMode(Class<?> testClass) {
            System.setProperty("robolectric.graphicsMode", NATIVE ? "NATIVE" : "LEGACY");
            return testClass;
        }
    }

    @Test
    public void run() throws Exception {
        System.out.println(NATIVE ? "graphics: NATIVE (real pixels)"
                : "graphics: LEGACY, NATIVE needs Linux x86_64: the screen PNG shows no drawing");
        ActivityController<Sample4Mixed> controller = Robolectric.buildActivity(Sample4Mixed.class).setup();
        Sample4Mixed activity = controller.get();
        RobotStandIn robot = new RobotStandIn(activity.layout,
                RobotStandIn.readFolder(new File(System.getProperty("frames"))));
        robot.connect();
        robot.start();

        WIG pad = activity.layout.widgets.get(activity.layout.findWidgetIndex("w_arrow"));
        long seconds = Long.parseLong(System.getProperty("seconds", "10"));
        long end = System.currentTimeMillis() + seconds * 1000;
        for (int step = 0; System.currentTimeMillis() < end; step++) {
            if (step == 10) {
                activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pad.rect.centerX(), pad.rect.top + 5, 0));
            } else if (step == 20) {
                activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pad.rect.centerX(), pad.rect.top + 5, 0));
            }
            // runs what the draw thread posts to the main thread, such as closing the dialog
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        robot.stop();
        controller.destroy();
        activity.drawThread.join();

        String screen = System.getProperty("screen", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(screen)) {
            Sample4Mixed.secondBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + screen + ", decode rate " + AppGlobals.fps + " fps");
    }
}
