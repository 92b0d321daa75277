package com.elnenex.sandbox;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, and no more: Robolectric creates the Application that the manifest
 * names; this runner then starts the activity with the MAIN/LAUNCHER filter, or the component
 * ("package/class") or the URI given as -Dstart, lets the main looper run, follows the activities
 * that the app starts, writes target/start.png and prints the texts that the screen shows.
 * Run: mvn test -Dtest=StartRunner [-Dstart=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String target = System.getProperty("start", "");
        Intent intent;
        if (target.contains("://")) {
            openUri(app, target);
            intent = shadowOf(app).getNextStartedActivity();
        } else if (target.contains("/")) {
            intent = new Intent().setComponent(ComponentName.unflattenFromString(target));
        } else {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            intent = found.isEmpty() ? null : launcher.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
        }
        if (intent == null) {
            System.out.println("start: nothing to start for '" + target + "'");
            return;
        }
        Activity activity = null;
        for (int hop = 0; intent != null && hop < 8; hop++) {
            ResolveInfo resolved = intent.getComponent() != null ? null : app.getPackageManager().resolveActivity(intent, 0);
            if (intent.getComponent() == null && resolved == null) {
                System.out.println("start: no activity here for " + intent);
                break;
            }
            String name = resolved == null ? intent.getComponent().getClassName() : resolved.activityInfo.name;
            System.out.println("start: " + name + " " + intent);
            try {
                activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            } catch (Throwable e) {
                System.out.println("start: " + name + " failed: " + e);
                e.printStackTrace(System.out);
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (activity != null) {
            show(activity);
        }
    }

    /** x8zs://page/… through the app's router, other URIs through UriRouter, as the app opens them. */
    private static void openUri(Context context, String uri) throws Exception {
        if (uri.startsWith("x8zs://page/")) {
            Class.forName("com.sankuai.waimai.router.Router").getMethod("startUri", Context.class, String.class).invoke(null, context, uri);
        } else {
            Class.forName("com.elnenex.sandbox.util.UriRouter").getMethod("openUri", Context.class, String.class, String.class).invoke(null, context, uri, "start");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getName() + " -> target/start.png");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
