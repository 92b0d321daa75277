/*
 * Registers a URI router whose root handler serves the x8zs scheme with host page, and turns those
 * URIs into in-app actions. These actions open activities, run ad, share, market and update
 * missions, and install or uninstall packages. init builds the single registry, installs the
 * activity launcher and root handler, and adds two interceptors to the start handler: a login
 * guard, then a dispatcher that matches the URI string by prefix. Each handler either ends the
 * request with onComplete and a status code, or calls onNext so that later handlers can take it.
 * Several handlers time how long the user stays on a launched page before requesting mission
 * credit, and all report events through AnalyticsManager.
 */
package com.elnenex.sandbox.route;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sankuai.waimai.router.common.DefaultRootUriHandler;
import com.sankuai.waimai.router.common.StartUriHandler;
import com.sankuai.waimai.router.components.RouterComponents;
import com.sankuai.waimai.router.core.RootUriHandler;
import com.sankuai.waimai.router.core.UriCallback;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.ad.AdManager;
import com.elnenex.sandbox.ad.AdManagerEx;
import com.elnenex.sandbox.analytics.AnalyticsManager;
import com.elnenex.sandbox.business.common.PageToast;
import com.elnenex.sandbox.business.exchange.ExchangeCenterActivity;
import com.elnenex.sandbox.business.mission.MissionCenterActivity;
import com.elnenex.sandbox.business.mission.event.MissionManager;
import com.elnenex.sandbox.model.CloudConfig;
import com.elnenex.sandbox.share.ShareBuilder;
import com.elnenex.sandbox.ui.UserLoginEntryActivity;
import com.elnenex.sandbox.ui.WebViewActivity2;
import com.elnenex.sandbox.update.X8Updater;
import com.elnenex.sandbox.update.event.CheckUpdateResultEvent;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.user.UserProfile;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.util.ToastUtils;
import com.elnenex.sandbox.widget.X8Dialog;

import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the one router setup for the process; the static instance is set only by init, and the
 * handlers read the application context kept at construction.
 */
public class RouteRegistry {
    /**
     * Null until init runs; a second init sees it non-null and throws.
     */
    private static RouteRegistry instance = null;
    /**
     * Taken from getApplicationContext so that the registry, which lives in a static field, holds
     * no reference to the Activity or Service passed to init.
     */
    private final Context appContext;

    private RouteRegistry(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Must run exactly once, before the router is used; it stores the instance and registers the
     * routes, so Router.init happens inside this call.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new RuntimeException("You should call init only onece!!!");
        }

        instance = new RouteRegistry(context);
        instance.registerRoutes();
    }

    private void registerRoutes() {
        // Set before the root handler is built, so launches made by the router go through
        // RouteActivityLauncher.
        RouterComponents.setActivityLauncher(new RouteActivityLauncher());

        // Root handler for URIs with scheme x8zs and host page.
        RootUriHandler x8zsRouteTable = new DefaultRootUriHandler(appContext, "x8zs", "page");
        // The interceptors go on the StartUriHandler child found inside the default root handler,
        // so they run for requests reaching that child.
        com.sankuai.waimai.router.core.UriHandler interceptorHandler = x8zsRouteTable.findChildHandlerByClass(StartUriHandler.class);
        // Added first, so the login guard runs before dispatch; a protected page reaches routeUri
        // only after the guard calls onNext.
        interceptorHandler.addInterceptor((request, response) -> handleGuard(request, response));
        // Second interceptor, the prefix dispatcher; URIs it does not match continue to the start
        // handler through onNext.
        interceptorHandler.addInterceptor((request, response) -> routeUri(request, response));
        // Router.init receives the table only after both interceptors are attached.
        com.sankuai.waimai.router.Router.init(x8zsRouteTable);
    }

    private void routeUri(com.sankuai.waimai.router.core.UriRequest request, UriCallback response) {
        if (request.getUri().toString().startsWith("x8zs://page/mission/watch_ad")) {
            openWatchAd(request, response);
        } else if (request.getUri().toString().startsWith("x8zs://page/mission/share")) {
            openSharePage(request, response);
        } else if (request.getUri().toString().startsWith("x8zs://page/mission/add_cs_group")) {
            openAddCsGroup(request, response);
        } else if (request.getUri().toString().startsWith("x8zs://page/mission/market")) {
            openMarketPage(request, response);
        } else if (request.getUri().toString().startsWith("x8zs://page/mission/update")) {
            openCheckUpdate(request, response);
        } else if (request.getUri().toString().startsWith("x8zs://page/mission_center")) {
            openMissionCenter(request, response);
        } else if (request.getUri().toString().startsWith("x8zs://page/exchange_center")) {
            openExchangeCenter(request, response);
        } else if (request.getUri().toString().startsWith("x8zs://page/install_apk")) {
            openInstallApk(request, response);
        } else if (request.getUri().toString().startsWith("x8zs://page/uninstall_app")) {
            openUninstallApp(request, response);
        } else if (request.getUri().toString().startsWith("x8zs://page/invite")) {
            openInvitePage(request, response);
        } else if (request.getUri().toString().startsWith("x8zs://page/login")) {
            openLoginPage(request, response);
        } else {
            // Any other URI, including guarded ones such as profile or content, goes on down the
            // chain unchanged.
            response.onNext();
        }
    }

    /**
     * Hands the ad mission to AdManagerEx and completes with 200 without waiting for the ad; the
     * request needs no Activity.
     */
    private void openWatchAd(com.sankuai.waimai.router.core.UriRequest request, UriCallback response) {
        String adType = request.getUri().getQueryParameter("ad_type");
        // A missing or empty ad_type falls back to reward.
        if (TextUtils.isEmpty(adType)) {
            adType = "reward";
        }
        String fromSource = request.getUri().getQueryParameter("from_source");
        AdManagerEx.getInstance().onWatchAdMission(adType, fromSource);

        response.onComplete(200);

        Map<String, String> event_params = new HashMap<>();
        // A missing from_source is tracked as an empty string; the other handlers follow the same
        // pattern.
        event_params.put("from", fromSource == null ? "" : fromSource);
        event_params.put("ad_type", adType);
        AnalyticsManager.getInstance().track("watch_ad_page_show", event_params);
    }

    /**
     * Needs an Activity to host the update UI; any other context completes with 500 and nothing
     * runs.
     */
    private void openCheckUpdate(com.sankuai.waimai.router.core.UriRequest request, UriCallback response) {
        Context context = request.getContext();
        if (!(context instanceof Activity)) {
            response.onComplete(500);
            return;
        }

        final String fromSource = request.getUri().getQueryParameter("from_source");
        Map<String, String> event_params = new HashMap<>();
        event_params.put("from", fromSource == null ? "" : fromSource);
        AnalyticsManager.getInstance().track("check_update_page_show", event_params);

        final Activity hostActivity = (Activity)context;
        // Starts the check, then registers a fresh subscriber for the CheckUpdateResultEvent; the
        // route itself completes with 200 without waiting for the result.
        X8Updater.getInstance().checkUpdate(hostActivity, true, false);
        // One-shot subscriber for the update check result
        EventBus.getDefault().register(new CheckUpdateResultSubscriber(hostActivity, event_params));

        response.onComplete(200);
    }

    /** The update route's one-shot subscriber: a public class, so that EventBus can call it. */
    public static class CheckUpdateResultSubscriber {
        /**
         * The Activity that launched the check, used for the toasts when the result arrives.
         */
        private final Activity hostActivity;
        /**
         * The same map tracked as check_update_page_show, reused so that the yes event carries the
         * same from value.
         */
        private final Map<String, String> event_params;

        CheckUpdateResultSubscriber(Activity hostActivity, Map<String, String> event_params) {
            this.hostActivity = hostActivity;
            this.event_params = event_params;
        }

        /**
         * MAIN thread mode lets the handler show toasts directly.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCheckUpdateResultEvent(CheckUpdateResultEvent event)
        {
            // Unregisters on the first result, so each subscriber reacts to exactly one event;
            // every route call registers its own.
            EventBus.getDefault().unregister(this);

            if (event.success) {
                // A zero update_result takes the branch that shows the already_updated string, and
                // only when the event is marked from_user; any other value is tracked as
                // check_update_return_yes.
                if (event.update_result == 0) {
                    if (event.from_user) {
                        PageToast.toaster.show(hostActivity, hostActivity.getString(R.string.already_updated), 2000L);
                    }
                } else {
                    AnalyticsManager.getInstance().track("check_update_return_yes", event_params);
                }
            } else {
                // A failed check shows its error message only when the event is marked from_user;
                // otherwise it passes silently.
                if (event.from_user) {
                    PageToast.toaster.show(hostActivity, event.error_msg, 2000L);
                }
            }
        }
    }

    /**
     * Launches MissionCenterActivity with the query parameters as extras, and preloads an ad of
     * the requested type when an Activity is at hand.
     */
    private void openMissionCenter(com.sankuai.waimai.router.core.UriRequest request, UriCallback response) {
        Context context = request.getContext();
        Intent intent = new Intent();
        // ad_type here only chooses which ad to preload; buildBundleFromQuery also passes it along
        // as an extra.
        String adType = request.getUri().getQueryParameter("ad_type");
        if (TextUtils.isEmpty(adType)) {
            adType = "reward";
        }

        // The component names the fixed package "com.prirerix" with the activity class name, so
        // the target is explicit and not resolved by action.
        intent.setComponent(new ComponentName("com.prirerix", MissionCenterActivity.class.getName()));
        intent.putExtras(buildBundleFromQuery(request));

        // Preloading needs an Activity; a non-Activity context cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK, so that flag is added instead.
        if (context instanceof Activity) {
            AdManager.getInstance().preloadAd((Activity)context, adType);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // If a mission center already exists in the task, CLEAR_TOP removes the activities above
        // it instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Starts for result only when the caller set the router's request-code field and the
        // context is an Activity; otherwise it is a plain start, and a request code sent from a
        // non-Activity context is ignored.
        if (request.hasField("com.sankuai.waimai.router.activity.request_code") && (context instanceof Activity)) {
            ((Activity)context).startActivityForResult(intent, request.getIntField("com.sankuai.waimai.router.activity.request_code", 0));
        } else {
            context.startActivity(intent);
        }

        response.onComplete(200);

        final String fromSource = request.getUri().getQueryParameter("from_source");
        Map<String, String> event_params = new HashMap<>();
        event_params.put("from", fromSource == null ? "" : fromSource);
        AnalyticsManager.getInstance().track("mission_center_page_show", event_params);

        // Records the page entry in UserProfile after the launch and the tracking.
        UserProfile.recordMissionsPageEnter(context);
    }

    /**
     * Same launch pattern as the mission center, but with no ad preloading and no for-result path;
     * it always uses a plain startActivity.
     */
    private void openExchangeCenter(com.sankuai.waimai.router.core.UriRequest request, UriCallback response) {
        Context context = request.getContext();
        Intent intent = new Intent();

        intent.setComponent(new ComponentName("com.prirerix", ExchangeCenterActivity.class.getName()));
        intent.putExtras(buildBundleFromQuery(request));

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);

        response.onComplete(200);

        final String fromSource = request.getUri().getQueryParameter("from_source");
        Map<String, String> event_params = new HashMap<>();
        event_params.put("from", fromSource == null ? "" : fromSource);
        AnalyticsManager.getInstance().track("exchange_center_page_show", event_params);
    }

    /**
     * Installs the APK at the path query parameter. When the fragment field is set it goes through
     * that fragment, otherwise through the request context.
     */
    private void openInstallApk(com.sankuai.waimai.router.core.UriRequest request, UriCallback response) {
        Fragment fragment = request.getField(Fragment.class, "fragment");
        String filePath = request.getUri().getQueryParameter("path");
        // The request code defaults to 0 when the router field is absent.
        int requestCode = request.getIntField("com.sankuai.waimai.router.activity.request_code", 0);

        // From Android O the app needs the install-unknown-apps permission. Without it, an
        // Activity caller sees the permission dialog, which retries this method after the settings
        // page returns; a non-Activity caller gets 500.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !request.getContext().getPackageManager().canRequestPackageInstalls())) {
            if (request.getContext() instanceof Activity) {
                showInstallPermissionDialog((Activity)request.getContext(), request, response, true);
            } else {
                response.onComplete(500);
            }
            return;
        }

        // ret.first reports success and ret.second carries the error text.
        Pair<Boolean, String> ret = null;
        if (fragment == null) {
            ret = MiscHelper.installApk(request.getContext(), filePath, requestCode);
        } else {
            ret = MiscHelper.installApkFromFragment(fragment, filePath, requestCode);
        }

        // Success maps to 200 and failure to 404; only failures are tracked, with the error text.
        response.onComplete(ret.first ? 200 : 404);
        if (!ret.first) {
            AnalyticsManager.getInstance().track("install_apk_uri_failed", "error", ret.second);
        }
    }

    /**
     * Mirrors openInstallApk for removing the package named by pkg, including the same
     * install-permission check and dialog; false tells the dialog to retry this method.
     */
    private void openUninstallApp(com.sankuai.waimai.router.core.UriRequest request, UriCallback response) {
        Fragment fragment = request.getField(Fragment.class, "fragment");
        String packageName = request.getUri().getQueryParameter("pkg");
        int requestCode = request.getIntField("com.sankuai.waimai.router.activity.request_code", 0);

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !request.getContext().getPackageManager().canRequestPackageInstalls())) {
            if (request.getContext() instanceof Activity) {
                showInstallPermissionDialog((Activity)request.getContext(), request, response, false);
            } else {
                response.onComplete(500);
            }
            return;
        }

        boolean ret = false;
        if (fragment == null) {
            ret = MiscHelper.uninstallApp(request.getContext(), packageName, requestCode);
        } else {
            ret = MiscHelper.uninstallAppFromFragment(fragment, packageName, requestCode);
        }

        // A true result completes with 200 and false with 404; neither is tracked.
        response.onComplete(ret ? 200 : 404);
    }

    /**
     * Opens the address from the cloud config key invite_url in WebViewActivity2.
     */
    private void openInvitePage(com.sankuai.waimai.router.core.UriRequest request, UriCallback response) {
        final String invitePageUrl = CloudConfig.getInstance().getString("invite_url");
        // With no configured address the route is not handled here and passes on with onNext.
        if (TextUtils.isEmpty(invitePageUrl)) {
            response.onNext();
            return;
        }

        Context context = request.getContext();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.prirerix", WebViewActivity2.class.getName()));
        intent.putExtra("url", invitePageUrl);
        // Query extras are put after url, so a url query parameter replaces the configured address
        // in the extras.
        intent.putExtras(buildBundleFromQuery(request));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

        response.onComplete(200);

        final String fromSource = request.getUri().getQueryParameter("from_source");
        Map<String, String> event_params = new HashMap<>();
        event_params.put("from", fromSource == null ? "" : fromSource);
        AnalyticsManager.getInstance().track("web_invitation_page_show", event_params);
    }

    /**
     * Opens UserLoginEntryActivity and passes from_source through unchanged, even when it is null.
     */
    private void openLoginPage(com.sankuai.waimai.router.core.UriRequest request, UriCallback response) {
        Context context = request.getContext();
        String fromSource = request.getUri().getQueryParameter("from_source");
        Intent intent = new Intent();

        intent.setComponent(new ComponentName("com.prirerix", UserLoginEntryActivity.class.getName()));
        intent.putExtra("from_source", fromSource);
        // SINGLE_TOP together with REORDER_TO_FRONT brings an existing login activity forward
        // instead of creating another instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // From an Activity the login page always starts for result, with request code 0 when none
        // was given; other contexts need NEW_TASK and receive no result.
        if (context instanceof Activity) {
            int requestCode = request.getIntField("com.sankuai.waimai.router.activity.request_code", 0);
            ((Activity)context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        // Completes as soon as the page is launched; the login outcome is not awaited.
        response.onComplete(200);
    }

    /**
     * Builds a share from the query parameters title, desc, url, image_path, system_share and
     * duration; it needs an Activity, and any other context gets 500.
     */
    private void openSharePage(com.sankuai.waimai.router.core.UriRequest request, UriCallback response) {
        Context context = request.getContext();
        if (!(context instanceof Activity)) {
            response.onComplete(500);
            return;
        }

        final String fromSource = request.getUri().getQueryParameter("from_source");
        String title = request.getUri().getQueryParameter("title");
        String text = request.getUri().getQueryParameter("desc");
        // The user's promote_code fills both the text and the link; with no user an empty string
        // is used.
        AccountManager.UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        if (text != null) {
            try {
                // desc is treated as a format string with the promote code as its argument, so
                // "Use %s" becomes "Use " followed by the code.
                text = String.format(text, userInfo != null ? userInfo.promote_code : "");
            } catch (IllegalFormatException e) {
                // a plain percent sign in the text: only %s takes the code
                text = text.replace("%s", userInfo != null ? userInfo.promote_code : "");
            }
        }
        String link = request.getUri().getQueryParameter("url");
        // The link keeps its own query and gains invite_code and from at the end, so a link whose
        // query is a=1 ends with a=1, then invite_code, then from.
        if (link != null) {
            Uri uri = Uri.parse(link);
            Uri.Builder builder = uri.buildUpon();
            builder = builder.appendQueryParameter("invite_code", userInfo != null ? userInfo.promote_code : "");
            builder = builder.appendQueryParameter("from", fromSource);
            uri = builder.build();
            link = uri.toString();
        }
        String imagePath = request.getUri().getQueryParameter("image_path");
        // getBooleanQueryParameter treats a missing value, "false" and "0" as false and anything
        // else as true; the result is passed to setWatermark.
        boolean watermark = request.getUri().getBooleanQueryParameter("system_share", false);
        // Start time for the minimum-duration check in onSucceed; uptimeMillis does not change
        // when the wall clock is adjusted.
        long startTime = SystemClock.uptimeMillis();
        // Minimum number of seconds before a share counts. A missing or non-numeric duration
        // leaves 3, because parseInt of null or of bad text throws and the exception is swallowed.
        int duration = 3;
        try {
            duration = Integer.parseInt(request.getUri().getQueryParameter("duration"));
        } catch (Throwable ignored) {}
        // Copied into a final variable so that the anonymous listener can capture it.
        final int finalDuration = duration;

        ShareBuilder shareBuilder = ShareBuilder.create((Activity)context);
        shareBuilder.setTitle(title)
                .setText(text)
                .setLink(link)
                .setImagePath(imagePath)
                .setWatermark(watermark)
                .setListener(new ShareBuilder.ShareListener() {
                    @Override
                    public void onSucceed(String media) {
                        // The mission only counts if the share page stayed open long enough
                        if (SystemClock.uptimeMillis() - startTime >= finalDuration * 1000L) {
                            // With duration 3, at least 3000 ms must pass between this request and
                            // onSucceed; a share finished after 2500 ms requests nothing and
                            // tracks nothing. The task payload is a query-style string carrying
                            // from and media.
                            MissionManager.getInstance(request.getContext()).requestTask("share", "from=" + fromSource + "&media=" + media);
                            Map<String, String> event_params = new HashMap<>();
                            event_params.put("from", fromSource == null ? "" : fromSource);
                            event_params.put("media", media);
                            AnalyticsManager.getInstance().track("share_mission_done", event_params);
                        }
                    }

                    // A failed share does nothing; only the share_page_show event below records
                    // the attempt.
                    @Override
                    public void onFailed() {
                    }
                })
                .share();

        // Completes once the share UI is started, before the listener has any result.
        response.onComplete(200);

        Map<String, String> event_params = new HashMap<>();
        event_params.put("from", fromSource == null ? "" : fromSource);
        AnalyticsManager.getInstance().track("share_page_show", event_params);
    }

    // Copies the URI's query parameters into a Bundle, typed by value or numeric suffix;
    // values that fail to parse are stored as strings.
    public static Bundle buildBundleFromQuery(com.sankuai.waimai.router.core.UriRequest request) {
        Bundle bundle = new Bundle();
        Uri uri = request.getUri();
        // getQueryParameterNames throws on opaque URIs (those with no // after the scheme), so for
        // them the Bundle stays empty.
        if (!uri.isOpaque()) {
            for (String key : uri.getQueryParameterNames()) {
                // Takes the first value for each name; getQueryParameterNames yields each name
                // only once.
                String value = uri.getQueryParameter(key);
                // Only the exact lowercase true and false become booleans; "True" falls through to
                // the int attempt and ends up as a string.
                if ("true".equals(value) || "false".equals(value)) {
                    bundle.putBoolean(key, Boolean.valueOf(value));
                } else if (value != null && (value.endsWith("L") || value.endsWith("l"))) {
                    try {
                        // Long.parseLong rejects the suffix, so it is cut off first: "12L" becomes
                        // the long 12, while "abcL" fails and is kept as a string.
                        bundle.putLong(key, Long.parseLong(value.substring(0, value.length() - 1)));
                    } catch (Throwable ignored) {
                        bundle.putString(key, value);
                    }
                } else if (value != null && (value.endsWith("F") || value.endsWith("f"))) {
                    try {
                        // Float.parseFloat accepts a trailing f or F itself, so "1.5f" becomes 1.5
                        // with no trimming.
                        bundle.putFloat(key, Float.parseFloat(value));
                    } catch (Throwable ignored) {
                        bundle.putString(key, value);
                    }
                } else if (value != null && (value.endsWith("D") || value.endsWith("d"))) {
                    try {
                        // Double.parseDouble accepts the d suffix, so "2d" becomes 2.0; a word
                        // ending in d, such as "reward", fails to parse and is stored as a string.
                        bundle.putDouble(key, Double.parseDouble(value));
                    } catch (Throwable ignored) {
                        bundle.putString(key, value);
                    }
                } else if (value != null) {
                    try {
                        // Everything else tries int: "5" becomes 5, while "abc", "" and
                        // out-of-range numbers such as "3000000000" are stored as strings.
                        bundle.putInt(key, Integer.parseInt(value));
                    } catch (Throwable ignored) {
                        bundle.putString(key, value);
                    }
                }
            }
        }

        return bundle;
    }

    /**
     * Opens the URI from the cloud config key crm_group_uri with ACTION_VIEW. It requests the
     * add_cs_group mission when the user comes back after at least duration seconds, 3 by default.
     */
    private void openAddCsGroup(com.sankuai.waimai.router.core.UriRequest request, UriCallback response) {
        try {
            final Context context = request.getContext();
            final String CRM_GROUP_URI = CloudConfig.getInstance().getStringWithDefault("crm_group_uri", "");
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CRM_GROUP_URI));
            final String fromSource = request.getUri().getQueryParameter("from_source");
            final long startTime = SystemClock.uptimeMillis();
            int duration = 3;
            try {
                duration = Integer.parseInt(request.getUri().getQueryParameter("duration"));
            } catch (Throwable ignored) {}

            final Map<String, String> event_params = new HashMap<>();
            event_params.put("from", fromSource != null ? fromSource : "");
            // The show event is tracked before the launch, so it is sent even when the launch then
            // fails.
            AnalyticsManager.getInstance().track("add_cs_group_page_show", event_params);

            final int finalDuration = duration;
            // Completes the route with 200, then measures the time since startTime, which was
            // taken before the launch, so the time spent in the opened app counts toward the
            // duration.
            final Function0<Unit> on_granted = () -> {
                response.onComplete(200);
                if (SystemClock.uptimeMillis() - startTime >= finalDuration * 1000L) {
                    MissionManager.getInstance(context).requestTask("add_cs_group", "from=" + fromSource);
                    AnalyticsManager.getInstance().track("add_cs_group_mission_done", event_params);
                }

                return Unit.INSTANCE;
            };
            // on_denied completes with 404 and tags the event with the ActivityNotFoundException
            // label.
            final Function0<Unit> on_denied = () -> {
                response.onComplete(404);

                event_params.put("ex", "ActivityNotFoundException");
                AnalyticsManager.getInstance().track("add_cs_group_page_ex", event_params);
                return Unit.INSTANCE;
            };

            // CompatActivityStarter handles an AppCompatActivity and ActivityStarter handles any
            // other Activity. Both get request code 1024 and on_granted in the first two callback
            // positions, so those two outcomes behave alike.
            if (context instanceof AppCompatActivity) {
                CompatActivityStarter.startForResult((AppCompatActivity)context, 1024, intent, on_granted, on_granted, on_denied);

            } else if (context instanceof Activity) {
                ActivityStarter.startForResult((Activity)context, 1024, intent, on_granted, on_granted, on_denied);
            } else {
                // Without an Activity no result can come back, so the route completes with 200
                // right away and no mission is requested.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MiscHelper.startActivity(context, intent);
                response.onComplete(200);
            }
        } catch (Throwable ignored) {
            // Any exception while building or launching completes with 404 and tracks the
            // exception message under ex.
            response.onComplete(404);

            Map<String, String> event_params = new HashMap<>();
            event_params.put("ex", ignored.getMessage());
            AnalyticsManager.getInstance().track("add_cs_group_page_ex", event_params);
        }
    }

    /**
     * Opens market_uri with ACTION_VIEW using the same timing scheme as openAddCsGroup, but with
     * an 8-second default, and names the task after mission_type.
     */
    private void openMarketPage(com.sankuai.waimai.router.core.UriRequest request, UriCallback response) {
        try {
            final Context context = request.getContext();
            final String marketUri = request.getUri().getQueryParameter("market_uri");
            final String missionType = request.getUri().getQueryParameter("mission_type");
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUri));
            String marketPkg = "";
            try {
                // resolveActivity returns null when no activity handles the URI; the exception
                // that follows is swallowed and market_pkg stays empty.
                ComponentName resolvedComponent = intent.resolveActivity(context.getPackageManager());
                marketPkg = resolvedComponent.getPackageName();
            } catch (Throwable ignored) {}
            final String fromSource = request.getUri().getQueryParameter("from_source");
            final long startTime = SystemClock.uptimeMillis();
            int duration = 8;
            try {
                duration = Integer.parseInt(request.getUri().getQueryParameter("duration"));
            } catch (Throwable ignored) {}

            final Map<String, String> event_params = new HashMap<>();
            event_params.put("from", fromSource != null ? fromSource : "");
            event_params.put("mission_type", missionType);
            event_params.put("market_pkg", marketPkg);
            AnalyticsManager.getInstance().track("market_page_show", event_params);

            // Copied into a final variable so that the lambda can capture it.
            final String _marketPkg = marketPkg;
            final int finalDuration = duration;
            final Function0<Unit> on_granted = () -> {
                response.onComplete(200);
                if (SystemClock.uptimeMillis() - startTime >= finalDuration * 1000L) {
                    // The task name is the mission_type parameter, and its payload carries from,
                    // mission_type and the resolved market package.
                    MissionManager.getInstance(context).requestTask(missionType, "from=" + fromSource + "&mission_type=" + missionType + "&market_pkg=" + _marketPkg);
                    AnalyticsManager.getInstance().track("market_mission_done", event_params);
                }

                return Unit.INSTANCE;
            };
            final Function0<Unit> on_denied = () -> {
                response.onComplete(404);

                event_params.put("ex", "ActivityNotFoundException");
                AnalyticsManager.getInstance().track("market_page_ex", event_params);

                return Unit.INSTANCE;
            };

            if (context instanceof AppCompatActivity) {
                CompatActivityStarter.startForResult((AppCompatActivity)context, 1024, intent, on_granted, on_granted, on_denied);

            } else if (context instanceof Activity) {
                ActivityStarter.startForResult((Activity)context, 1024, intent, on_granted, on_granted, on_denied);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MiscHelper.startActivity(context, intent);
                response.onComplete(200);
            }
        } catch (Throwable ignored) {
            response.onComplete(404);

            Map<String, String> event_params = new HashMap<>();
            event_params.put("ex", ignored.getMessage());
            AnalyticsManager.getInstance().track("market_page_ex", event_params);
        }
    }

    /**
     * Delegates to guardLogin, which decides whether the chain continues to routeUri.
     */
    private void handleGuard(com.sankuai.waimai.router.core.UriRequest request, UriCallback response) {
        guardLogin(request, response);
    }

    // Pages in the list below require a logged-in user; otherwise the login page is shown first.
    private void guardLogin(com.sankuai.waimai.router.core.UriRequest request, UriCallback response) {
        Context context = request.getContext();

        final String uriPrefix = request.getUri().toString();
        String[] uriPrefixes = new String[] {
                "x8zs://page/mission_center",
                "x8zs://page/exchange_center",
                "x8zs://page/invite",
                "x8zs://page/profile",
                "x8zs://page/content"
        };

        boolean uriInList = false;
        for (String uri : uriPrefixes) {
            if (uriPrefix.startsWith(uri)) {
                uriInList = true;
                break;
            }
        }
        // Unlisted URIs, and any request made while getUserInfo is non-null, continue to routeUri
        // untouched.
        if (!uriInList || AccountManager.getInstance().getUserInfo() != null) {
            response.onNext();
            return;
        }

        Map<String, String> event_params = new HashMap<>();
        event_params.put("uri", uriPrefix);
        AnalyticsManager.getInstance().track("uri_blocked_by_login", event_params);

        // The same login activity target as openLoginPage, tagged with from_source LoginIntercept.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.prirerix", UserLoginEntryActivity.class.getName()));
        intent.putExtra("from_source", "LoginIntercept");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // When the login page returns, the login state is read again. If a user is now present,
        // the original request resumes with onNext; otherwise it completes with 200 and the
        // guarded page is not opened.
        final Function0<Unit> on_granted = () -> {
            if (AccountManager.getInstance().getUserInfo() != null) {
                response.onNext();

                AnalyticsManager.getInstance().track("uri_passed_by_login", event_params);
            } else {
                response.onComplete(200);
            }

            return Unit.INSTANCE;
        };
        // on_denied completes with 404.
        final Function0<Unit> on_denied = () -> {
            response.onComplete(404);
            return Unit.INSTANCE;
        };

        if (context instanceof AppCompatActivity) {
            CompatActivityStarter.startForResult((AppCompatActivity)context, 1024, intent, on_granted, on_granted, on_denied);

        } else if (context instanceof Activity) {
            ActivityStarter.startForResult((Activity)context, 1024, intent, on_granted, on_granted, on_denied);
        } else {
            // Without an Activity the login page opens in a new task and the request ends with
            // 200, so the guarded page is never reached in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MiscHelper.startActivity(context, intent);
            response.onComplete(200);
        }

        // The toast appears after the login page is launched, on every blocked request.
        ToastUtils.showResToast(context, R.string.need_register_login_tips, Toast.LENGTH_SHORT);
    }

    /**
     * Asks the user to grant install-unknown-apps access; is_install selects whether the retry
     * goes to openInstallApk or to openUninstallApp.
     */
    private void showInstallPermissionDialog(final Activity activity, final com.sankuai.waimai.router.core.UriRequest request, final UriCallback callback, boolean is_install) {
        X8Dialog dialog = new X8Dialog(activity);
        dialog.setTitle(activity.getString(R.string.dialog_title_permission));

        String message = activity.getString(R.string.dialog_msg_permission2);
        // The message string is parsed as HTML, so markup in the resource is rendered.
        dialog.setMessage(Html.fromHtml(message));

        dialog.setLeftButton(R.string.dialog_button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Declining completes the request with 200, not an error code, and nothing is
                // installed or removed.
                callback.onComplete(200);
            }
        });
        dialog.setRightButton(R.string.dialog_button_permission, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Retry the original request once the user returns from the settings page
                final Function0<Unit> on_granted = () -> {
                    // After the settings page returns, the original handler runs again with the
                    // same request and callback. It re-checks the permission, so a user who still
                    // has not granted it sees this dialog again.
                    if (is_install) {
                        openInstallApk(request, callback);
                    } else {
                        openUninstallApp(request, callback);
                    }
                    return Unit.INSTANCE;
                };
                final Function0<Unit> on_denied = () -> {
                    callback.onComplete(404);
                    return Unit.INSTANCE;
                };

                // The package URI opens the settings page for this app's own entry.
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                if (activity instanceof AppCompatActivity) {
                    CompatActivityStarter.startForResult((AppCompatActivity)activity, 1024, intent, on_granted, on_granted, on_denied);
                } else {
                    ActivityStarter.startForResult(activity, 1024, intent, on_granted, on_granted, on_denied);
                }
            }
        });

        // Touching outside does not close the dialog, but the back key still cancels it and
        // reaches the cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling completes with 200, the same as the cancel button.
                callback.onComplete(200);
            }
        });
        dialog.show();
    }
}
