/*
 * Exercises the catalog screens against the local AppServer's seeded catalog under Robolectric:
 * discovery on MainActivity, hot lists, the latest feed, search, all apps and app detail. Screens
 * fill in asynchronously, so tests wait in one of two ways. await idles the main looper and sleeps
 * until a condition holds. step runs one looper task at a time and runs a check after each, so a
 * wrong state that shows only briefly still fails the test. rows lays a ListView out in a tall box
 * so every adapter row becomes a child, and texts flattens a view's TextViews into the strings
 * that most assertions search.
 */
package com.elnenex.sandbox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.model.apps.AppList;
import com.elnenex.sandbox.ui.list.AppCardView;
import com.elnenex.sandbox.ui.list.HotListActivity;
import com.elnenex.sandbox.ui.list.RankItemView;
import com.elnenex.sandbox.ui.list.SearchItemView;
import com.elnenex.sandbox.ui.search.SearchActivity;
import com.elnenex.sandbox.ui.search.SimpleSearchBox;
import com.elnenex.sandbox.ui.view.AppItemView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.AppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The catalog's screens on the server stand-in's seed catalog (stubs/server/catalog.json). */
@RunWith(RobolectricTestRunner.class)
public class CatalogScreensTest {

    /**
     * Waits at most 400 rounds of 25 ms, about 10 seconds, and stops early once done holds; the
     * sleep gives background work time to post its results to the main looper.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // If the condition still fails after the last round, the test fails here rather than
        // hanging.
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main looper's tasks one at a time until done, with the check after each. */
    private static void step(BooleanSupplier done, Runnable check) throws InterruptedException {
        // Runs at most 2000 rounds. An idle looper means background work is still pending, so the
        // loop sleeps; otherwise it runs exactly one task, so check sees the UI between tasks
        // rather than only after the queue drains.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(25);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            check.run();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The texts of the list's rows (each row's TextViews joined), laid out in a tall window. */
    static List<String> rows(ListView list) {
        // The height is fixed at 20000 because a ListView creates children only for rows that fit;
        // a shorter box would leave lower rows out. Child i is adapter position
        // getFirstVisiblePosition() + i.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * Walks the tree depth-first, adding each TextView's text followed by a space, so a row
     * holding "Ode" and "1 min" yields "Ode 1 min ". Buttons are TextViews and count too.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof test in the loop condition makes a view that is neither a TextView nor a
        // ViewGroup add an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void discoveryShowsBannersTheWeeklyBlockAndTheRecommendList() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.list);
        ViewPager banners = main.findViewById(R.id.pager);
        // Both banners and more than 12 list rows must be loaded before the text is read.
        await(() -> banners.getAdapter().getCount() == 2 && list.getAdapter().getCount() > 12);
        // Rows are joined with "|" so that indexOf comparisons can order text across the whole
        // list.
        String all = String.join("|", rows(list));
        // the weekly block: most downloads this week first, as cards, then rank rows
        String weekly = all.substring(all.indexOf(main.getString(R.string.newest_weekly_list)));
        assertTrue(all, weekly.indexOf("Dragon Quest Arena") < weekly.indexOf("Dragon Flight"));
        assertTrue(all, weekly.contains("08 Chess Master"));
        // the recommend list above it: the catalog's first page
        assertTrue(all, all.indexOf("Star Racer") < all.indexOf(main.getString(R.string.newest_weekly_list)));
        // a tap on the weekly block's first card opens its page
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof AppCardView) {
                // performItemClick takes an adapter position, so the child index is offset by the
                // first visible position.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                break;
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(103, next.getIntExtra("app_id", 0));
        // the footer below the last page opens nothing
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void discoverSlidesItsBannersFromTheFirstShowAndShowsThePlayerFeed() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager banners = main.findViewById(R.id.pager);
        TextView feed = main.findViewById(R.id.msg_view);
        // The wait covers both the two banners and a non-empty player feed.
        await(() -> banners.getAdapter().getCount() == 2 && feed.getText().length() > 0);
        // the newest play first
        assertTrue(feed.getText().toString(), feed.getText().toString().startsWith("Ode ") && feed.getText().toString().endsWith("Moon Golf"));
        // Advancing the looper's clock by 7 seconds with no swipe must move the pager from banner
        // 0 to banner 1, so auto-sliding runs from the first show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, banners.getCurrentItem());
    }

    @Test
    public void discoverAsksForItsNextPageAtTheListsEndNotOnEachReturn() throws Exception {
        // The server's catalog array is edited in place to change what it serves, and the finally
        // block trims it back to its seeded length so later tests see the seed catalog.
        JSONArray apps = AppServer.start().catalogApps();
        int seeded = apps.length();
        for (int i = 0; i < 30; i++) { // a catalog of more than one page
            // Each of the 30 extra entries copies the first app, with a new id from 900 up and its
            // own package name.
            apps.put(new JSONObject(apps.getJSONObject(0).toString()).put("id", 900 + i).put("pkg", "com.example.more" + i));
        }
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            ListView list = main.get().findViewById(R.id.list);
            View loader = ((View) list.getParent()).findViewById(R.id.empty);
            // Waits until more than 30 rows are listed and the loading view is hidden.
            await(() -> list.getAdapter().getCount() > 30 && loader.getVisibility() != View.VISIBLE);
            // Cycling through pause, stop, restart, start and resume imitates returning to the
            // screen; the loader must stay hidden, so a return does not ask for another page.
            main.pause().stop().restart().start().resume();
            assertNotEquals(View.VISIBLE, loader.getVisibility());
        } finally {
            while (apps.length() > seeded) {
                apps.remove(seeded);
            }
        }
    }

    @Test
    public void aCardBoundToAnotherAppLaysOutOnlyThatAppsShots() throws Exception {
        Activity activity = Robolectric.setupActivity(LatestActivity.class);
        // The card is built on its own, outside any list, and bound twice like a recycled row.
        AppCardView card = new AppCardView(activity);
        RecyclerView strip = card.findViewById(R.id.imgs);
        card.bind(0, cardApp(activity, "tall", 10, 20));
        // The 10x20 shot is portrait and the 20x10 one landscape; binding the wide app before the
        // tall images load must keep the tall app's layout from showing.
        card.bind(1, cardApp(activity, "wide", 20, 10)); // before the tall shot has loaded
        // the wide shots' strip: one full-width shot, never three portrait cells
        Runnable check = () -> assertTrue(strip.getAdapter() == null || strip.getAdapter().getItemCount() == 1);
        // The first step waits for the strip's adapter. The second keeps stepping for another 500
        // ms so that a late result from the tall app's images is still caught by the check.
        step(() -> strip.getAdapter() != null, check);
        long end = System.currentTimeMillis() + 500;
        step(() -> System.currentTimeMillis() > end, check);
    }

    private static X8DataModel.AppDataModel cardApp(Activity activity, String name, int width, int height) throws Exception {
        File shot = new File(activity.getCacheDir(), name + ".png");
        // A blank RGB PNG of the given size is written to the cache directory; only its dimensions
        // differ between the two apps.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", shot);
        X8DataModel.AppDataModel app = new X8DataModel.AppDataModel();
        app.app_pkg = app.shell_pkg = "com.example." + name;
        app.discovery = new X8DataModel.Discovery();
        app.discovery.appName = name;
        // The same file is listed three times, giving the card three shots.
        app.discovery.images = new String[] {shot.getPath(), shot.getPath(), shot.getPath()};
        return app;
    }

    @Test
    public void hotListsRankEachPeriodAndListTheHotSearches() throws Exception {
        // The "index" extra of 1 opens the pager on its second page, which the test treats as the
        // monthly list.
        HotListActivity hot = Robolectric.buildActivity(HotListActivity.class, new Intent().putExtra("index", 1)).setup().get();
        ViewPager pager = hot.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        // Waits until a pager child's list holds 12 rows.
        await(() -> pagerList(pager, 1) != null && pagerList(pager, 1).getAdapter().getCount() == 12);
        ListView monthly = pagerList(pager, 1);
        // The result is unused; the call lays out the list so that all 12 rows exist as children.
        rows(monthly);
        // Expected mix by position: a card at 0, a rank row at 3 and a hot-search row at 8.
        assertTrue(monthly.getChildAt(0) instanceof AppCardView);
        assertEquals("Puzzle Blocks", ((AppCardView) monthly.getChildAt(0)).getAppData().discovery.appName);
        assertTrue(monthly.getChildAt(3) instanceof RankItemView);
        assertTrue(monthly.getChildAt(8) instanceof SearchItemView);
        assertEquals("dragon", ((SearchItemView) monthly.getChildAt(8)).getSearchData().keyword);
        // Clicking a hot-search row opens SearchActivity with that row's keyword.
        monthly.performItemClick(monthly.getChildAt(8), 8, 0);
        Intent next = shadowOf(hot).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dragon", next.getStringExtra("keyword"));
    }

    private static ListView pagerList(ViewPager pager, int page) {
        // Returns the first pager child whose list has rows, or null while none has loaded.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.list);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void latestListsTheFeedAndOpensTheAppOrASearch() throws Exception {
        LatestActivity latest = Robolectric.setupActivity(LatestActivity.class);
        ListView list = latest.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 3);
        List<String> rows = rows(list);
        // The first row is a play entry; clicking it searches for the played game's name, while
        // the second row, an app, opens its detail page by app_id.
        assertTrue(rows.get(0), rows.get(0).startsWith("Ode 1 min"));
        assertTrue(rows.get(1), rows.get(1).contains("Dragon Quest Arena"));
        list.getChildAt(0).performClick();
        Intent search = shadowOf(latest).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Moon Golf", search.getStringExtra("keyword"));
        list.getChildAt(1).performClick();
        assertEquals(103, shadowOf(latest).getNextStartedActivity().getIntExtra("app_id", 0));
    }

    @Test
    public void searchFindsOnlyMatchingAppsOrShowsNoResult() throws Exception {
        // The keyword extra starts a search at once; the wait also covers the four keyword chips.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("keyword", "dragon")).setup().get();
        ListView list = search.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 3 && ((ViewGroup) search.findViewById(R.id.keywords)).getChildCount() == 4);
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.get(0).contains("Dragon Quest Arena") && rows.get(1).contains("Dragon Flight"));
        ((SimpleSearchBox) search.findViewById(R.id.search_box)).setQueryText("golf", true);
        await(() -> search.findViewById(R.id.no_result_suggestion).getVisibility() == View.VISIBLE);
        // The no-result header is the formatted string with the query, compared after trimming
        // texts' trailing space.
        assertEquals(search.getString(R.string.search_section_no_result, "golf"), texts(search.findViewById(R.id.section_header)).trim());
    }

    @Test
    public void aNewQueryDropsTheEarlierQuerysReplyAndOtherEditorActionsSubmitNothing() throws Exception {
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        SimpleSearchBox box = search.findViewById(R.id.search_box);
        // Only a submit action should search; a "next" action on the empty box must start no
        // query.
        box.getEditText().onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ListView list = search.findViewById(R.id.list);
        View noResult = search.findViewById(R.id.no_result_suggestion);
        box.setQueryText("dragon", true);
        // While the "golf" query is pending, the list must stay GONE after every task; if the late
        // reply to "dragon" filled the list, the check would fail.
        box.setQueryText("golf", true); // before dragon's reply
        step(() -> noResult.getVisibility() == View.VISIBLE, () -> assertEquals(View.GONE, list.getVisibility()));
    }

    @Test
    public void allAppsShowsTheStickyListOrItsEmptyState() throws Exception {
        X8DataModel.AppDataModel app = new X8DataModel.AppDataModel();
        app.app_pkg = app.shell_pkg = "com.example.chess";
        app.app_name = "Chess";
        // AllAppActivity takes the sticky AppList when it is created, so it must be posted before
        // setup; a later sticky post replaces it for the next instance.
        EventBus.getDefault().postSticky(new AppList(Collections.singletonList(app)));
        AllAppActivity all = Robolectric.setupActivity(AllAppActivity.class);
        ListView list = all.findViewById(R.id.list);
        assertTrue(rows(list).get(0).contains("Chess"));
        // With apps present the empty view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, all.findViewById(R.id.empty).getVisibility());

        EventBus.getDefault().postSticky(new AppList(new ArrayList<>()));
        AllAppActivity none = Robolectric.setupActivity(AllAppActivity.class);
        // An empty sticky list shows the empty view with the no-apps message.
        assertTrue(texts(none.findViewById(R.id.empty)).contains(none.getString(R.string.empty_msg_home_none)));
    }

    @Test
    public void appDetailShowsTheAppOfItsIdAndOpensItsScreenshots() throws Exception {
        // The shown name comes from the app loaded for app_id 102, not from the "Farm" passed as
        // app_name.
        AppCompatActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("app_id", 102).putExtra("app_name", "Farm")).setup().get();
        await(() -> detail.findViewById(R.id.empty).getVisibility() == View.GONE);
        assertEquals("Farm Valley", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // The description line joins three fields with " | ".
        assertEquals("70.0MB | Green Fields | Casual", ((TextView) detail.findViewById(R.id.desc)).getText().toString());
        ViewGroup images = detail.findViewById(R.id.imgs);
        assertEquals(2, images.getChildCount());
        // Tapping the second screenshot opens the gallery at position 1 with both image URLs.
        images.getChildAt(1).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("position", 0));
        assertEquals(2, gallery.getStringArrayExtra("img_urls").length);

        // An id the catalog lacks ends in the empty view offering the discovery button.
        AppCompatActivity missing = Robolectric.buildActivity(AppDetailActivity.class, new Intent().putExtra("app_id", 999)).setup().get();
        await(() -> texts(missing.findViewById(R.id.empty)).contains(missing.getString(R.string.empty_btn_discovery)));
    }
}
