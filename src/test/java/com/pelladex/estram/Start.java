/*
 * Runs as a JUnit test but asserts only the launcher. It takes the launch intent that the package
 * manager gives for the app, serves the folder named by the stubs.content system property and
 * launches MainActivity with that intent. It then draws the whole window into a bitmap under
 * native graphics, writes it as a PNG and prints the visible text.
 */
package com.pelladex.estram;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelladex.estram.sections.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: runs the server stand-in on the sample content of stubs/content, launches
 * the app's launcher activity as a device would and saves a picture of its screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A launcher other than MainActivity fails the run here, before anything is served.
        if (!MainActivity.class.getName().equals(launcher.getComponent().getClassName())) {
            throw new AssertionError("The manifest's launcher is " + launcher.getComponent());
        }
        MainActivity activity = TestApp.launch(new File(System.getProperty("stubs.content")), launcher).get();
        View screen = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at its current size, so the drawing matches the
        // bitmap's dimensions.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; target is not created here, so it must
        // already exist.
        FileOutputStream out = new FileOutputStream("target/start.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("The app shows:\n" + TestApp.text(screen) + "A picture of the screen is in target/start.png");
    }
}
