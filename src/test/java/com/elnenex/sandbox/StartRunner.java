/*
 * Drives one app start inside Robolectric and reports what it shows. start picks a first intent
 * from the start property, then follows up to eight started activities. It builds each one with
 * setup, lets the looper run through settle, and can click a dialog button found by find. show
 * renders the last activity built, plus any open dialog, into one bitmap and prints the visible
 * texts with printTexts. openUri hands URIs to the app's own routing classes, which are looked up
 * by name through reflection.
 */
package com.elnenex.sandbox;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, and no more: Robolectric creates the Application that the manifest
 * names; this runner then starts the activity with the MAIN/LAUNCHER filter, or the component
 * ("package/class") or the URI given as -Dstart, lets the main looper run, follows the activities
 * that the app starts, writes target/start.png and prints the texts that the screen shows. A dialog
 * in front is shown over the screen; -Dtap=<button text> taps its button and follows on.
 * Run: mvn test -Dtest=StartRunner [-Dstart=...] [-Dtap=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty property selects the launcher path below.
        String target = System.getProperty("start", "");
        Intent intent;
        if (target.contains("://")) {
            // as a tap on a link does: from an activity in front
            openUri(Robolectric.buildActivity(Activity.class).setup().get(), target);
            // The throwaway activity's start request is taken from the application's queue and
            // becomes the first intent.
            intent = shadowOf(app).getNextStartedActivity();
        } else if (target.contains("/")) {
            // unflattenFromString splits "package/class", and a class name that begins with "." is
            // taken as relative to the package.
            intent = new Intent().setComponent(ComponentName.unflattenFromString(target));
        } else {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            // The first matching launcher activity is used; if none matches, the result is null
            // and the run ends below.
            intent = found.isEmpty() ? null : launcher.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
        }
        if (intent == null) {
            System.out.println("start: nothing to start for '" + target + "'");
            return;
        }
        Activity activity = null;
        // At most eight hops, so two activities that keep starting each other cannot loop forever.
        for (int hop = 0; intent != null && hop < 8; hop++) {
            // Explicit intents are started as named; implicit ones are resolved through the
            // package manager first.
            ResolveInfo resolved = intent.getComponent() != null ? null : app.getPackageManager().resolveActivity(intent, 0);
            if (intent.getComponent() == null && resolved == null) {
                System.out.println("start: no activity here for " + intent);
                break;
            }
            String name = resolved == null ? intent.getComponent().getClassName() : resolved.activityInfo.name;
            System.out.println("start: " + name + " " + intent);
            try {
                // setup runs create, start and resume, so any startActivity calls made there are
                // already queued when the hop ends.
                activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            } catch (Throwable e) {
                System.out.println("start: " + name + " failed: " + e);
                e.printStackTrace(System.out);
                // After a failed build the previous activity is kept, and show still draws it.
                break;
            }
            settle();
            // a dialog in front: the user taps the button named by -Dtap, if it has one
            Dialog dialog = ShadowDialog.getLatestDialog();
            // An empty tap property never matches, because find refuses empty text.
            View button = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), System.getProperty("tap", "")) : null;
            if (button != null) {
                System.out.println("tap: " + System.getProperty("tap"));
                button.performClick();
                settle();
            }
            // Taking the next started intent also removes it from the queue, so each request is
            // followed once; when there is none, the loop ends.
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (activity != null) {
            show(activity);
        }
    }

    /** x8zs://page/… through the app's router, other URIs through UriRouter, as the app opens them. */
    private static void openUri(Context context, String uri) throws Exception {
        if (uri.startsWith("x8zs://page/")) {
            // Both routing methods are invoked with a null receiver, so they are called as static
            // methods; UriRouter.openUri also receives "start" as its third argument.
            Class.forName("com.sankuai.waimai.router.Router").getMethod("startUri", Context.class, String.class).invoke(null, context, uri);
        } else {
            Class.forName("com.elnenex.sandbox.util.UriRouter").getMethod("openUri", Context.class, String.class, String.class).invoke(null, context, uri, "start");
        }
        settle();
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of zero, so a view that has not been laid out
        // still gets a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        System.out.println("screen: " + activity.getClass().getName() + " -> target/start.png");
        printTexts(root);
        // a dialog in front is drawn over the dimmed screen, centred
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // AT_MOST lets the dialog take its natural size, up to the size of the screen bitmap.
            // For example, a bitmap 1080 wide and a window 800 wide shift the drawing right by 140
            // pixels.
            window.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            // The fill darkens the screen already drawn before the dialog is drawn on top of it.
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            System.out.println("dialog: " + dialog.getClass().getName());
            printTexts(window);
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares character content, so styled text with the same characters also
        // matches.
        if (view instanceof TextView && !text.isEmpty() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth-first in child order, and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree from the listing.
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

    /** Lets the main looper run 5 s of its time, while answers from the servers arrive in real time. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 500 ms of looper time and 200 ms of real sleep give 5 s of scheduled work
        // for 2 s of wall time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(200);
        }
    }

}
