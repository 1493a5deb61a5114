/*
 * Runs the Session test through JUnit as a command-line program, printing each failure's stack
 * trace and exiting with 0 on success or 1 otherwise. Session drives the app with AppDriver,
 * replays the steps given in -Dsteps, and prints the screen text plus a PNG path after the start
 * and after each step.
 */
package com.zenlenia.destinyinventorymanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command: starts the Bungie.net stand-in and the app as Android would (under Robolectric), then
 * prints what the screen shows after the start and after each step of -Dsteps, separated by ';':
 * tap:TEXT_OR_ID, type:ID=TEXT, back, wait:SECONDS.
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Draws the top activity's windows (its own, then its dialogs') into target/screens/screen-N.png. */
    private static String saveScreenshot(AppDriver driver, int number) {
        View view = driver.top().getWindow().getDecorView();
        // A decor view that has not been laid out yet gives an empty string, so no picture line is
        // printed.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return "";
        }
        // The bitmap is the decor view's size; each window is shifted to its screen position so
        // dialogs land where they appear.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : driver.windows()) {
            int[] origin = new int[2];
            window.getLocationOnScreen(origin);
            canvas.save();
            canvas.translate(origin[0], origin[1]);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens/screen-" + number + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return "picture: " + file + "\n";
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Native graphics mode lets draw() produce real pixels for the saved screenshots.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() {
            AppDriver driver = new AppDriver().start();
            int screen = 0;
            System.out.println(driver.screenText() + saveScreenshot(driver, screen++));
            // When the property is unset the default is an empty string, so only the start screen
            // is printed.
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                System.out.println("> " + step);
                if (step.equals("back")) {
                    driver.back();
                } else if (step.equals("rotate")) {
                    driver.rotate();
                } else if (step.startsWith("tap:")) {
                    driver.tap(step.substring(4));
                } else if (step.startsWith("type:")) {
                    // The limit of 2 keeps any later '=' in the text, so "type:name=a=b" types
                    // "a=b" into the field "name".
                    String[] field = step.substring(5).split("=", 2);
                    driver.type(field[0], field[1]);
                } else if (step.startsWith("wait:")) {
                    // Seconds may be fractional: "wait:2.5" pumps 2500 ms, followed by the usual
                    // 1000 ms below.
                    driver.pump((long) (Double.parseDouble(step.substring(5)) * 1000));
                }
                // This pump runs after every step, including any unrecognised one, which otherwise
                // does nothing.
                driver.pump(1000);
                System.out.println(driver.screenText() + saveScreenshot(driver, screen++));
            }
        }
    }
}
