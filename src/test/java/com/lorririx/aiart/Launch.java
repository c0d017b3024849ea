/*
 * Drives the app from its launcher activity through at most five screens under Robolectric with
 * native graphics, printing each screen's visible texts and saving a PNG of it. start prepares the
 * host through AppHost and then loops: it builds the activity named by the current intent, waits
 * until nextScreen finds an in-app activity that this one started, shows it, and takes that
 * started intent as the next one. show walks the decor view with texts and draws it to a bitmap.
 * When the window has not been laid out yet, show uses a fixed 320x470 size instead.
 */
package com.lorririx.aiart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: `mvn -B -q test -Dtest=Launch` (add -Daiart.signin=true to start signed in).
 * Starts the server stand-in, does the host's part and launches the manifest's launcher activity,
 * then follows the app from screen to screen, printing each one's texts and writing a screenshot to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        System.out.println("API server stand-in at " + AppHost.api());
        AppHost.providers();
        // Boolean.getBoolean reads a system property, so the sign-in happens only when
        // -Daiart.signin=true is passed; a missing property or any other value leaves the run
        // signed out.
        if (Boolean.getBoolean("aiart.signin")) {
            AppHost.signIn("launch-user");
        }
        // This is null if the manifest declares no launcher activity, and then the loop never
        // runs.
        Intent intent = AppHost.context().getPackageManager().getLaunchIntentForPackage(AppHost.context().getPackageName());
        // The cap of five ends the run even if two screens keep starting each other.
        for (int screen = 0; intent != null && screen < 5; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // The wait gives asynchronous work time to start the next screen; if that never
            // happens, the result is ignored and the current screen is shown anyway.
            AppHost.idleUntil(() -> nextScreen(activity) != null, 8000);
            show(activity, screen);
            // This consumes the intent that nextScreen only peeked at; null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** The next activity of this app that the activity started; other apps' intents are passed over. */
    private static Intent nextScreen(Activity activity) {
        // Intents without a component, such as implicit views handed to other apps, are removed
        // from the queue. The wait condition therefore succeeds only on an explicit start inside
        // the app.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            shadowOf(activity).getNextStartedActivity();
            next = shadowOf(activity).peekNextStartedActivity();
        }
        return next;
    }

    private static void show(Activity activity, int screen) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        texts(activity.getWindow().getDecorView());
        // The latest dialog may belong to an earlier screen, so it is printed only while it is
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   -- dialog");
            texts(dialog.getWindow().getDecorView());
        }
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        // A decor view that has not been laid out reports a size of 0, and createBitmap cannot
        // take 0. Measuring with EXACTLY specs and laying out at 320x470 gives the view something
        // to draw into.
        if (w == 0 || h == 0) {
            w = 320;
            h = 470;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Prefixing the step index keeps the files in visiting order, for example
        // 0-SplashActivity.png; an activity reached at two steps gets two files.
        File out = new File("target/screens/" + screen + "-" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   screenshot " + out.getPath());
    }

    private static void texts(View view) {
        // isShown is false when the view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        // EditTexts are TextViews too, so typed text is printed; empty texts print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
