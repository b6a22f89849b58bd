package com.bm.xinteyao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app as a first start on a phone does, against the backend stand-in. Starts the launcher activity
 * (SplishActivity), lets the 2-second splash pass, goes through the guide to MainActivity, waits for the home tab's
 * data, prints the texts on screen and saves a screenshot to target/start-main.png.
 * Run it with: mvn -B test -Dtest=Start (the normal test run leaves it out: its name is not a test class name).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends TestSupport {

    @Test
    public void start() throws Exception {
        Activity splash = launch();
        print(splash);
        Activity guide = next(splash);
        print(guide);
        guide.findViewById(R.id.btn_start).performClick();
        final Activity main = next(guide);
        // Both the goods grid and the news ticker must be filled before the screen is worth
        // printing.
        waitUntil("the home tab's goods", () -> ((GridView) main.findViewById(R.id.list_view_new_goods)).getCount() > 0
                && ((ViewGroup) main.findViewById(R.id.vertical_vp)).getChildCount() > 0);
        // Picasso hands the pictures over on the main thread
        for (int i = 0; i < 50; i++) {
            // 50 rounds advance the looper clock 20 ms each and really sleep 10 ms, about 1 s in
            // all. This gives background threads time to post their results and the looper time to
            // run them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        print(main);
        File file = new File("target", "start-main.png");
        screenshot(main, file);
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /** Starts the app's launcher activity as the launcher does. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves the manifest's launcher activity, so the test follows the
        // same entry a phone uses.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Lets 2 s pass (the splash's delay), then starts the activity the given one opened. */
    static Activity next(Activity from) throws ClassNotFoundException {
        // The splash and the guide post their next step with a delay. Moving the looper clock 2000
        // ms runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The activity is built with the started intent itself, so its extras reach it.
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The texts of the text views on screen under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or off-screen view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(layout(activity))) {
            System.out.println("  " + text);
        }
    }

    /** Lays the window out at the screen's size. */
    private static View layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Exact specs size the window to the screen even though it is not attached. Without this,
        // global visible rects would be empty and the bitmap would have no size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        return decor;
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View decor = layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
