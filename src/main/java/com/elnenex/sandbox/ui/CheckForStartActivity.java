/*
 * Checks network access before launch and, if the check passes, returns a bundle of app, account
 * and configuration state to the activity that started this one. onCreate picks one of three
 * paths. With no active network, it shows a blocking dialog. If a cloud flag (on by default) is
 * set, it runs a staged reachability check on a worker thread. Otherwise it returns the result at
 * once. The worker tries DNS servers, then a shell ping, then a web request, and posts its verdict
 * to the main thread. There it either calls finishWithResult or shows a dialog that finishes
 * without a result.
 */
package com.elnenex.sandbox.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.elnenex.netcheck.DnsUtils;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.analytics.AnalyticsManager;
import com.elnenex.sandbox.app.AppConfig;
import com.elnenex.sandbox.model.CloudConfig;
import com.elnenex.sandbox.quickswitch.VMQuickSwitchController;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.user.PretiumManager;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.widget.X8Dialog;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class CheckForStartActivity extends AppCompatActivity {

    private static final String TAG = "CheckForStartActivity";
    /**
     * The spinner shown while the worker thread runs. Cancelling it with the back button finishes
     * the activity.
     */
    private ProgressDialog mLoadingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isNetworkConnected()) {
            showNoNetworkConnectionDialog();
        } else if (CloudConfig.getInstance().getBoolean("enable_network_permission_check", true)) {
            startCheckNetworkPermission();
        } else {
            finishWithResult();
        }
    }

    /**
     * Any Throwable raised while dismissing is swallowed, so the posted handler always goes on to
     * finish or to show a dialog.
     */
    private void dismissLoadingDlg() {
        try {
            if (mLoadingDlg != null) {
                mLoadingDlg.dismiss();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Returns true if the address answers a reachability probe within 1000 ms or, failing that,
     * accepts a TCP connection on port 53 within another 1000 ms. Any exception, including a
     * refused or timed-out connect, gives false. The socket stays null when the first probe
     * succeeds. It is handed to closeIOQuietly in finally, however the method exits.
     */
    private boolean doTestDns(Context context, InetAddress address) {
        Socket socket = null;
        try {
            boolean reachable = address.isReachable(1000);
            if (!reachable) {
                // Not pingable: try a TCP connection to the DNS port instead
                socket = new Socket();
                socket.connect(new InetSocketAddress(address, 53), 1000);
                reachable = true;
                Log.d(TAG, "[doTestDns] dns connectable: " + address.toString());
            } else {
                Log.d(TAG, "[doTestDns] dns reachable: " + address.toString());
            }
            return reachable;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            CloseUtils.closeIOQuietly(socket);
        }
    }

    /**
     * Requests the pretium status first. It then packs the uuid, the three channel values, the
     * feature flag, the status copy, the user info and the quick-switch config into the result
     * intent, and finishes with RESULT_OK.
     */
    private void finishWithResult() {
        PretiumManager.getInstance().requestPretiumStatus("CheckForStartActivity_onCreate", false);
        Intent intent = new Intent();
        intent.putExtra("uuid", MiscHelper.getUuid(this));
        intent.putExtra("apk_channel", AppConfig.getInstance().channel);
        intent.putExtra("channel", AppConfig.getInstance().savedChannel);
        intent.putExtra("sub_channel", AppConfig.getInstance().subChannel);
        intent.putExtra("full_feature", AppConfig.getInstance().fullFeature);
        intent.putExtra("pretium", PretiumManager.getInstance().getStatusCopy());
        intent.putExtra("user_info", AccountManager.getInstance().getUserInfo());
        intent.putExtra("vm_quick_switch_config", VMQuickSwitchController.getInstance().getConfig());
        ArrayList<String> uriGrantRequest = null;
        // The launching intent may list URI strings under uri_grant_request, and each one is
        // granted read access for the caller's package.
        if (getIntent() != null) {
            uriGrantRequest = getIntent().getStringArrayListExtra("uri_grant_request");
        }
        // getCallingActivity is non-null only when this activity was started with
        // startActivityForResult, so grants are made only for such callers.
        ComponentName callingActivity = getCallingActivity();
        if (uriGrantRequest != null && callingActivity != null) {
            for (String uri : uriGrantRequest) {
                // A URI that fails to parse or to be granted is logged and skipped, so the
                // remaining grants and the result still go through.
                try {
                    grantUriPermission(callingActivity.getPackageName(), Uri.parse(uri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            // When there is no active network, getActiveNetworkInfo returns null and the resulting
            // exception is caught, so that case reads as disconnected.
            return cm.getActiveNetworkInfo().isConnected();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called only from the worker thread, since Android refuses network access on the main thread.
     * A completed connect counts as available; no response body is read. MiscHelper.isInChina
     * picks which host is tried.
     */
    private boolean isWebAvailable() {
        try {
            URL url = new URL(MiscHelper.isInChina(this) ? "https://www.baidu.com" : "https://www.google.com");
            URLConnection connection = url.openConnection();
            connection.connect();
            ((HttpURLConnection) connection).disconnect();
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    private void showLoadingDlg() {
        // Prevents stacking a second spinner. The finishing and destroyed check keeps a window
        // from being attached to an activity that is going away.
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            return;
        }
        if (!isFinishing() && !isDestroyed()) {
            mLoadingDlg = ProgressDialog.show(this, "", this.getString(R.string.dialog_msg_op_pending), true);
            // A back press cancels and finishes the activity with no result set. The worker thread
            // keeps running and still posts its verdict later.
            mLoadingDlg.setCancelable(true);
            mLoadingDlg.setCanceledOnTouchOutside(false);
            mLoadingDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    CheckForStartActivity.this.finish();
                }
            });
        }
    }

    private void showNoNetworkConnectionDialog() {
        // The dialog cannot be cancelled, so the confirm button is the only way out. It finishes
        // without calling setResult, so the caller receives RESULT_CANCELED.
        X8Dialog dialog = new X8Dialog(this);
        dialog.setMessage(R.string.dialog_msg_no_network_connection);
        dialog.setLeftButton(R.string.dialog_button_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckForStartActivity.this.finish();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showNoNetworkPermissionDialog() {
        // Built the same way as the no-connection dialog: confirm finishes with no result.
        X8Dialog dialog = new X8Dialog(this);
        dialog.setMessage(R.string.dialog_msg_no_network_permission);
        dialog.setLeftButton(R.string.dialog_button_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckForStartActivity.this.finish();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Must be called on the main thread. It shows the spinner before starting the worker, and the
     * worker posts its verdict back through the main looper.
     */
    private void startCheckNetworkPermission() {
        showLoadingDlg();
        new Thread(() -> {
            List<InetAddress> dnsServers = DnsUtils.getDnsServers(CheckForStartActivity.this);
            List<InetAddress> actualDnsServers = new ArrayList<>();
            if (dnsServers != null) {
                for (InetAddress address : dnsServers) {
                    // Only IPv4 servers are kept. A list that holds only IPv6 servers falls
                    // through to the fallback below.
                    if (address instanceof Inet4Address) {
                        actualDnsServers.add(address);
                    }
                }
            }
            if (actualDnsServers.isEmpty()) {
                // If the lookup of the configured string fails, the list stays empty. The DNS
                // stage then fails with no probe, and the ping stage runs.
                String dns = MiscHelper.isInChina(CheckForStartActivity.this) ? "114.114.114.114" : "8.8.8.8";
                // the address can be overridden by cloud config, keyed by the address with dots replaced
                dns = CloudConfig.getInstance().getStringWithDefault(dns.replace(".", "_"), dns);
                try {
                    actualDnsServers.add(Inet4Address.getByName(dns));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            boolean success = false;
            // Stops at the first server that answers. Each server that fails can cost up to 2000
            // ms before the next one is tried.
            for (InetAddress address : actualDnsServers) {
                if (doTestDns(CheckForStartActivity.this, address)) {
                    success = true;
                    break;
                }
            }
            Log.d(TAG, "[startCheckNetworkPermission] dns check: " + success);

            if (!success) {
                // Uses the same region-chosen target, overridable from cloud config, as the DNS
                // fallback. It sends a single ping through a shell started without root.
                String target = MiscHelper.isInChina(CheckForStartActivity.this) ? "114.114.114.114" : "8.8.8.8";
                target = CloudConfig.getInstance().getStringWithDefault(target.replace(".", "_"), target);
                ShellUtils.CommandResult ret = ShellUtils.execCmd(String.format("ping -c 1 %s", target), false);
                // No result, exit code 0 or 127 all count as passed
                success = (ret == null || ret.result == 0 || ret.result == 127);
                Log.d(TAG, "[startCheckNetworkPermission] ping check: " + ret);
            }
            if (!success) {
                // The last stage; its result alone decides the verdict.
                success = isWebAvailable();
                Log.d(TAG, "[startCheckNetworkPermission] web check: " + success);
            }
            if (!success) {
                AnalyticsManager.getInstance().track("check_network_permission_fail");
            }
            // Copied into an effectively final local because the lambda below cannot capture
            // success, which is reassigned.
            boolean retSuccess = success;
            new Handler(Looper.getMainLooper()).post(() -> {
                dismissLoadingDlg();
                if (retSuccess) {
                    finishWithResult();
                } else if (!isFinishing() && !isDestroyed()) {
                    showNoNetworkPermissionDialog();
                } else {
                    CheckForStartActivity.this.finish();
                }
            });

        }).start();
    }
}
