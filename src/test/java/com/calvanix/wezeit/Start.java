/*
 * The activity class name comes from the activity property, and MainActivity is used when the
 * property is absent. When an article id is given, the article is fetched first and both intent
 * extras are attached before the screen is built. After setup the main looper runs for a fixed two
 * seconds so that answers from the stub server and posted work can land. The decor view is then
 * walked depth first to print its text, and drawn into a bitmap whose size comes from its own
 * layout.
 */
package com.calvanix.wezeit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): opens one activity of the app in Robolectric with the stub content server
 * running, prints the visible text of its screen and writes a PNG of it.
 * Run as {@code mvn -B -q test -Dtest=Start [-Dactivity=<class>] [-Darticle=<id>]}; with an article id
 * the screen is opened on that article, as the feed opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "com.calvanix.wezeit.activity.MainActivity");
        // Short names are completed with the package. "NewsActivity" becomes
        // com.calvanix.wezeit.activity.NewsActivity, "li.Li_MainActivity" becomes
        // com.calvanix.wezeit.li.Li_MainActivity, and any name already starting with "com." is
        // used as given.
        if (!name.startsWith("com.")) {
            name = "com.calvanix.wezeit." + (name.contains(".") ? name : "activity." + name);
        }
        // An unknown name fails the run with ClassNotFoundException, and a class that is not an
        // Activity fails it with ClassCastException.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        String article = System.getProperty("article");
        if (article != null) {
            // fetch blocks until the article arrives, and fails the test after ten seconds or on
            // an error answer.
            intent.putExtra("key_intent_obj", ServerRule.fetch(article));
            intent.putExtra("key_intent_is_from_local", true);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The loop uses a fixed time and no condition. Each round advances the main looper by 200
        // ms of simulated time, then sleeps 50 ms of real time so that network threads can hand
        // their answers to the looper.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        printText(root);

        // A view that was never laid out reports 0, and 480x800 is used in that case so that
        // createBitmap gets a positive size.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen: " + png.getAbsolutePath());
    }

    private static void printText(View view) throws Exception {
        // isShown also checks every ancestor, so a hidden subtree is skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Only web views that loaded an http address are printed. Their page is read again from
        // the server, script and style blocks are removed (the \1 back-reference makes the closing
        // tag match the opening one), every other tag becomes a space, and whitespace runs
        // collapse to one space.
        String url = view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
        if (url != null && url.startsWith("http")) {
            System.out.println("[" + url + "] " + ServerRule.get(url)
                    .replaceAll("(?s)<(script|style).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text);
            }
        }
        // Children are visited in index order, so the printed text follows the view tree's drawing
        // order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
