/*
 * Turns UI position into routing labels and URIs into screen launches. buildSourcePath walks a
 * view's parent chain to build a source string. openUri parses a URI, picks an activity by scheme,
 * authority and path, and starts it with the given source stored as the "from_source" extra.
 * buildSourcePath then reads that same extra from the hosting activity's intent and places it at
 * the front of its own path. Any exception while routing is caught and printed, so a bad URI
 * simply opens nothing.
 */
package com.elnenex.sandbox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.elnenex.sandbox.ui.AppDetailActivity;
import com.elnenex.sandbox.ui.TutorialActivity;
import com.elnenex.sandbox.ui.VMResolutionActivity;
import com.elnenex.sandbox.ui.VMRootManageActivity;
import com.elnenex.sandbox.ui.VMSettingActivity;
import com.elnenex.sandbox.ui.WebViewActivity;
import com.elnenex.sandbox.user.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class UriRouter {

    // Builds a "/"-separated path from the outermost source (activity, from_source) down to the view.
    public static String buildSourcePath(View view) {
        // Names are collected innermost first and reversed at the end. For example, a MyButton
        // inside a MyLayout in MainActivity opened with from_source "home" collects [MyButton,
        // MyLayout, MainActivity, home] and yields "home/MainActivity/MyLayout/MyButton".
        StringBuilder sb = new StringBuilder();
        List<String> path = new ArrayList<>();
        // Only classes whose fully qualified name starts with the app's package prefix are
        // recorded, so framework containers are skipped.
        if (view.getClass().getName().startsWith("com.elnenex")) {
            path.add(view.getClass().getSimpleName());
        }
        ViewParent viewParent = view.getParent();
        while (viewParent != null) {
            if (viewParent.getClass().getName().startsWith("com.elnenex")) {
                path.add(viewParent.getClass().getSimpleName());
            } else if (viewParent instanceof ViewPager) {
                // Replace any collected fragment name with the fragment shown in the pager
                int current = ((ViewPager)viewParent).getCurrentItem();
                // The current page index is matched against the activity's full fragment list, so
                // the name is correct only when that list's order matches the pager's pages. An
                // index outside the list adds nothing.
                if (view.getContext() instanceof FragmentActivity) {
                    FragmentActivity activity = (FragmentActivity) view.getContext();
                    List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
                    if (fragments != null && current >= 0 && current < fragments.size()) {
                        // Only the first collected name containing "Fragment" is removed before
                        // the pager's current fragment is appended.
                        for (int i = 0; i < path.size(); i++) {
                            if (path.get(i).contains("Fragment")) {
                                path.remove(i);
                                break;
                            }
                        }
                        path.add(fragments.get(current).getClass().getSimpleName());
                    }
                }
            }
            viewParent = viewParent.getParent();
        }
        // The context's class name is added even when it lies outside the app package, unlike the
        // views.
        path.add(view.getContext().getClass().getSimpleName());
        if (view.getContext() instanceof Activity) {
            String from = "";
            Intent intent = ((Activity) view.getContext()).getIntent();
            if (intent != null) {
                // An absent extra gives null here, which TextUtils.isEmpty treats as empty, so
                // nothing is appended.
                from = intent.getStringExtra("from_source");
            }
            if (!TextUtils.isEmpty(from)) {
                path.add(from);
            }
        }
        // Walking backwards puts the outermost entry first. The separator is skipped only after
        // index 0, so no trailing slash appears as long as that first element is non-empty.
        for (int i = path.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(path.get(i))) {
                sb.append(path.get(i));
                if (i != 0) {
                    sb.append("/");
                }
            }
        }
        return sb.toString();
    }
    public static void openUri(Context context, String uri, String source) {
        try {
            Uri parsedUri = Uri.parse(uri);
            String proto = parsedUri.getScheme();
            // A URI without a scheme leaves proto null, and this equals call throws into the catch
            // block below, so nothing is opened.
            if (proto.equals("http") || proto.equals("https")) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", uri);
                intent.putExtra("from_source", source);
                // User info is attached only when AccountManager returns a non-null value.
                AccountManager.UserInfo userinfo = AccountManager.getInstance().getUserInfo();
                if (userinfo != null) {
                    intent.putExtra("userinfo", userinfo);
                }
                context.startActivity(intent);
            } else if (proto.equals("x8zs")) {
                // The authority picks the screen. A missing authority leads to a caught exception,
                // and an unrecognised one opens nothing.
                String host = parsedUri.getAuthority();
                if (host.equals("tutorial")) {
                    Intent intent = new Intent(context, TutorialActivity.class);
                    intent.putExtra("from_source", source);
                    context.startActivity(intent);
                } else if (host.equals("detail")) {
                    Intent intent = new Intent(context, AppDetailActivity.class);
                    // A missing or non-numeric app_id parameter makes parseInt throw, which the
                    // catch block absorbs, so no detail screen opens.
                    intent.putExtra("app_id", Integer.parseInt(parsedUri.getQueryParameter("app_id")));
                    intent.putExtra("from_source", source);
                    context.startActivity(intent);
                } else if (host.equals("setting")) {
                    // Only an empty path opens the main setting screen. Paths other than the three
                    // listed, such as a lone "/", fall through and start nothing.
                    if ("".equals(parsedUri.getPath())) {
                        Intent intent = new Intent(context, VMSettingActivity.class);
                        intent.putExtra("from_source", source);
                        context.startActivity(intent);
                    } else if ("/vmroot".equals(parsedUri.getPath())) {
                        Intent intent = new Intent(context, VMRootManageActivity.class);
                        intent.putExtra("from_source", source);
                        context.startActivity(intent);
                    } else if ("/resolution".equals(parsedUri.getPath())) {
                        Intent intent = new Intent(context, VMResolutionActivity.class);
                        intent.putExtra("from_source", source);
                        context.startActivity(intent);
                    }
                }
            }
        } catch (Throwable t) {
            // Errors are only printed, and the caller gets no signal that routing failed.
            t.printStackTrace();
        }

    }
}
