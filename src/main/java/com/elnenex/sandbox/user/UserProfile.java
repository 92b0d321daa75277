/*
 * Static helpers that keep a simple user profile. Each visit to a page adds a date line to a
 * private file, and visits are counted over a day window by comparing date strings. Install time
 * and prediction values come from the "profile" SharedPreferences. A location string is cached in
 * the same prefs and looked up in the background: first a geocoded last-known position, then, if
 * that fails, an HTTP page that reports network details.
 */
package com.elnenex.sandbox.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.elnenex.sandbox.model.CloudConfig;
import com.elnenex.sandbox.util.MiscHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

public class UserProfile {

    public static void recordVipPageEnter(Context context) {
        appendEnterLog(context, "vip_page_enter_log");
    }

    public static int countVipEnterToday(Context context) {
        return countEnterLogDays(context, "vip_page_enter_log", 0);
    }

    /**
     * A window of 6 covers today and the six days before it, seven dates in all.
     */
    public static int countVipEnterLastWeek(Context context) {
        return countEnterLogDays(context, "vip_page_enter_log", 6);
    }

    /**
     * Tells only whether the log file exists, not how many entries it holds.
     */
    public static boolean hasVipEnterLog(Context context) {
        return FileUtils.isFileExists(context
                .getFileStreamPath("vip_page_enter_log"));
    }

    public static void recordMissionsPageEnter(Context context) {
        appendEnterLog(context, "missions_page_enter_log");
    }

    public static int countMissionsEnterToday(Context context) {
        return countEnterLogDays(context, "missions_page_enter_log", 0);
    }

    public static int countMissionsEnterLastWeek(Context context) {
        return countEnterLogDays(context, "missions_page_enter_log", 6);
    }

    public static boolean hasMissionsEnterLog(Context context) {
        return FileUtils.isFileExists(context
                .getFileStreamPath("missions_page_enter_log"));
    }

    /**
     * Adds one 11-byte "yyyy-MM-dd\n" line per call, and repeats on the same day are kept, so
     * counts are visits rather than distinct days. Size is checked before appending: the file
     * grows to 745 lines (8,195 bytes), and the next call deletes it and starts again with one
     * line.
     */
    private static void appendEnterLog(Context context, String name) {
        File file = context.getFileStreamPath(name);
        String day = new SimpleDateFormat("yyyy-MM-dd\n").format(System.currentTimeMillis());
        if (file.length() > 1024 * 8) {
            file.delete();
        }
        FileIOUtils.writeFileFromString(file, day, true);
    }

    /**
     * Zero-padded yyyy-MM-dd strings sort in date order, so plain string comparison tests the
     * range. With day 6, span is 6 × 86,400,000 = 518,400,000 ms, and the range runs from the date
     * six days back to today, both ends included. An unreadable file gives 0.
     */
    private static int countEnterLogDays(Context context, String name, int day) {
        File file = context.getFileStreamPath(name);
        List<String> lines = null;
        try {
            lines = FileIOUtils.readFile2List(file);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (lines == null) {
            return 0;
        }
        long span = 1000 * 3600 * 24 * (long) day;
        long utcStart = System.currentTimeMillis() - span;
        long utcNow = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String todayStart = format.format(utcStart);
        String todayNow = format.format(utcNow);

        int count = 0;
        for (String line : lines) {
            if (line.compareTo(todayStart) >= 0 && line.compareTo(todayNow) <= 0) {
                count += 1;
            }
        }
        return count;
    }

    private static SharedPreferences getProfilePrefs(Context context) {
        return context.getSharedPreferences("profile", Context.MODE_PRIVATE);
    }

    /**
     * Overwrites any earlier value, so the time always reflects the latest call.
     */
    public static void markUuidBornTime(Context context) {
        getProfilePrefs(context)
                .edit()
                .putLong("uuid_born_time", System.currentTimeMillis())
                .commit();
    }

    /**
     * Both tests must pass. If the born time was never marked it is 0, so the 24-hour test fails
     * and the result is false.
     */
    public static boolean isRecentInstall(Context context) {
        long bornTime = getProfilePrefs(context).getLong("uuid_born_time", 0);
        long now = System.currentTimeMillis();
        return (MiscHelper.isNewUser(context, 1) && now - bornTime < 24 * 3600 * 1000);
    }

    /**
     * Returns -1 when the value is not stored; this class only reads these keys.
     */
    public static float getPredLtv(Context context) {
        return getProfilePrefs(context).getFloat("pred_ltv", -1);
    }

    public static int getPredPayLabel(Context context) {
        return getProfilePrefs(context).getInt("pred_pay_label", -1);
    }

    public static float getPredPayRatio(Context context) {
        return getProfilePrefs(context).getFloat("pred_pay_ratio", -1);
    }

    /**
     * Reads only the first line of the response, decoded as GBK, and returns the first URL-like
     * match trimmed. A non-200 response, a missing match or any exception returns an empty string.
     */
    private static String fetchRemoteUrl() {
        String url = "";
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            // the host can be overridden by cloud config, keyed by the host with dots replaced
            URL testUrl = new URL("http://" + CloudConfig.getInstance().getStringWithDefault("nstool_netease_com", "nstool.netease.com") + "/");
            connection = (HttpURLConnection) testUrl.openConnection();
            if (connection.getResponseCode() != 200) {
                return url;
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "GBK"));
            String page = reader.readLine();
            Matcher matcher = Patterns.WEB_URL.matcher(page);
            if (matcher.find()) {
                url = matcher.group().trim();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return url;
    }

    /**
     * Returns the first IP-address-shaped match in the line, or an empty string.
     */
    private static String extractIpAddress(String line) {
        Matcher matcher = Patterns.IP_ADDRESS.matcher(line);
        if (matcher.find()) {
            return matcher.group().trim();
        }
        return "";
    }

    /**
     * Splits the first response line on "<br>". On a line that starts with the IP or DNS prefix,
     * it keeps the text that follows the first IP address found. An empty or invalid URL throws
     * inside the try, so the result is an empty string.
     */
    private static String fetchNetworkInfo(String url) {
        String ip = "";
        String dns = "";
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            URL testUrl = new URL(url);
            connection = (HttpURLConnection) testUrl.openConnection();
            if (connection.getResponseCode() != 200) {
                return "";
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "GBK"));
            String page = reader.readLine();
            String[] lines = page.split("<br>");
            for (String line : lines) {
                String prefixIp = "您的IP地址信息";
                if (line.startsWith(prefixIp)) {
                    String ipAddress = extractIpAddress(line);
                    if (!TextUtils.isEmpty(ipAddress)) {
                        ip = line.substring(line.indexOf(ipAddress) + ipAddress.length()).trim();
                        break;
                    }
                }
                String prefixDns = "您的DNS地址信息";
                if (line.startsWith(prefixDns)) {
                    String ipAddress = extractIpAddress(line);
                    if (!TextUtils.isEmpty(ipAddress)) {
                        dns = line.substring(line.indexOf(ipAddress) + ipAddress.length()).trim();
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // only one of them is set, by whichever line was found first
        return TextUtils.isEmpty(ip) ? dns : ip;
    }

    /**
     * GPS is preferred over the network provider. Only the cached last fix is used, and no new fix
     * is requested. A missing permission, or an empty geocoder list where get(0) throws, falls
     * into the catch and returns an empty string.
     */
    @SuppressLint("MissingPermission")
    private static String getLastKnownAddress(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            String provider = "";
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            if (TextUtils.isEmpty(provider)) {
                return "";
            }
            Location loc = locationManager.getLastKnownLocation(provider);
            if (loc == null) {
                return "";
            }
            Geocoder gc = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = gc.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            Address address = addresses.get(0);
            return address.getAddressLine(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Static and not volatile; it is set on the calling thread and cleared on the worker thread.
     */
    private static boolean locating;

    /**
     * A cached non-empty location is returned as-is and never refreshed. Otherwise, when locate is
     * true and no lookup is running, a background lookup starts and this call returns an empty
     * string at once; a later call sees the stored value. An empty result is not stored, so the
     * next call tries again.
     */
    public static String getUserLocation(Context context, boolean locate) {
        if (!CloudConfig.getInstance().getBoolean("enable_user_location", true)) {
            return "";
        }

        SharedPreferences prefs = getProfilePrefs(context);
        String location = prefs.getString("location", "");
        if (!TextUtils.isEmpty(location)) {
            return location;
        }
        if (!locate) {
            return "";
        }
        if (locating) {
            return "";
        }

        locating = true;
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() {
                String address = getLastKnownAddress(context);
                if (TextUtils.isEmpty(address)) {
                    String remoteUrl = fetchRemoteUrl();
                    address = fetchNetworkInfo(remoteUrl);
                }
                if (!TextUtils.isEmpty(address)) {
                    prefs.edit().putString("location", address).commit();
                }
                // Cleared here and again in onSuccess and onFail, so the guard is released on both
                // the normal path and the failure path.
                locating = false;
                return address;
            }

            @Override
            public void onSuccess(Object result) {
                locating = false;
            }

            @Override
            public void onFail(Throwable t) {
                locating = false;
            }
        });
        return "";
    }
}
