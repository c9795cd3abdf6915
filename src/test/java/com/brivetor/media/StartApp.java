/*
 * Boots the app as a launcher tap would and shows its first screen on the console and as an image.
 * It opens the launch intent's activity, follows on to the activity it started when it finishes
 * during create, brings the shown one to visible, prints its view texts with print() and draws the
 * decor view into a bitmap saved as PNG.
 */
package com.brivetor.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not a test; `mvn -B test` leaves it out): the server replacement and the app from its
 * launcher intent; prints the texts of the screen that opens and draws it to target/start-screen.png.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        startServer();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<? extends Activity> screen = open(intent).create();
        // An activity that finishes during create is replaced by the one it started.
        if (screen.get().isFinishing()) {
            screen = open(nextStarted()).create();
        }
        // Only after visible() is the decor view laid out, so its width and height are read after
        // this line.
        View root = screen.start().resume().visible().get().getWindow().getDecorView();
        System.out.println("== " + screen.get().getClass().getSimpleName());
        print(root);
        // NATIVE graphics mode lets this Canvas draw real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + root.getWidth() + "x" + root.getHeight() + " -> " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        // The activity class is loaded from the intent's component name, so the intent must name a
        // component.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * Depth-first over the tree; a hidden view is skipped with all its children, and an empty
     * TextView prints its hint in brackets.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
