/*
 * Enumerates the apps recorded in a guest root filesystem's package registry and checks APKs for a
 * launcher entry point. listInstalledPackages streams rootfs/data/system/packages.xml with a pull
 * parser and hands each package element to parsePackageEntry, which reads its name, code path and
 * system flag and resolves the code path to one concrete APK through findBaseApkPath. Entries
 * without a resolvable APK are dropped, and system entries are kept only when asked for.
 * hasLauncherActivity stands apart and uses the platform's hidden package parser through
 * reflection.
 */
package com.elnenex.sandbox.vm;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Xml;

import com.blankj.utilcode.util.ReflectUtils;
import com.blankj.utilcode.util.CloseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PackageScanner {

    /**
     * Resolves a code path to a single APK: a plain file is returned as is; for a directory the
     * search narrows step by step, from any .apk, to names starting with base, to names starting
     * with the directory's own name, and gives null when none of these settles on one file.
     */
    private static String findBaseApkPath(String codeDir) {
        File dir = new File(codeDir);
        if (dir.isFile()) {
            return codeDir;
        }
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".apk");
            }
        });
        // listFiles yields null when the path is missing or not a readable directory, so that case
        // and an empty folder both return null.
        if (files == null || files.length == 0) {
            return null;
        }
        if (files.length == 1) {
            return files[0].getAbsolutePath();
        }
        files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("base") && name.endsWith(".apk");
            }
        });
        if (files != null && files.length == 1) {
            return files[0].getAbsolutePath();
        }
        if (files != null && files.length > 1) {
            // Picks the highest number among names of the form base-N.apk, skipping names that
            // don't parse, such as base.apk. For base.apk, base-2.apk and base-7.apk the result is
            // codeDir/base-7.apk; with no numbered name at all it is codeDir/base-0.apk, built
            // from the start value.
            int max = 0;
            for (File file : files) {
                String num = file.getName().replace("base-", "").replace(".apk", "");
                try {
                    int n = Integer.parseInt(num);
                    if (n > max) {
                        max = n;
                    }
                } catch (Throwable ex) {
                }
            }
            return codeDir + "/base-" + max + ".apk";
        }
        files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Here dir is the directory being listed, handed to the filter, so for a folder
                // named app the names app.apk or app-3.apk match.
                return name.startsWith(dir.getName()) && name.endsWith(".apk");
            }
        });
        if (files != null && files.length == 1) {
            return files[0].getAbsolutePath();
        }
        if (files != null && files.length > 1) {
            // Same highest-number rule on the directory-name prefix: app-1.apk and app-4.apk give
            // codeDir/app-4.apk.
            int max = 0;
            for (File file : files) {
                String num = file.getName().replace(dir.getName() + "-", "").replace(".apk", "");
                try {
                    int n = Integer.parseInt(num);
                    if (n > max) {
                        max = n;
                    }
                } catch (Throwable ex) {
                }
            }
            return codeDir + "/" + dir.getName() + "-" + max + ".apk";
        }
        // Several APKs with neither a base nor a directory-name prefix leave no single choice.
        return null;
    }

    public static class PackageEntry {
        public String packageName;
        public String codePath;
        public boolean isSystem;
    }

    /**
     * Parses the APK with the hidden android.content.pm.PackageParser via reflection, then scans
     * every activity's intent filters for one holding both the MAIN action and the LAUNCHER
     * category.
     */
    public static boolean hasLauncherActivity(String path) {
        try {
            Object packageParser = ReflectUtils.reflect(Class.forName("android.content.pm.PackageParser")).newInstance().method("parsePackage", new File(path), 0).get();
            List activities = ReflectUtils.reflect(packageParser).field("activities").get();
            Iterator iterator = activities.iterator();
            while (iterator.hasNext()) {
                Object activity = iterator.next();
                List<IntentFilter> intentFilters = ReflectUtils.reflect(activity).field("intents").get();
                for (IntentFilter intentFilter : intentFilters) {
                    boolean hasAction = false;
                    boolean hasCategory = false;
                    int actionCount = intentFilter.countActions();
                    int categoryCount = intentFilter.countCategories();
                    for (int i = 0; i < actionCount; i ++) {
                        String action = intentFilter.getAction(i);
                        if (Intent.ACTION_MAIN.equals(action)) {
                            hasAction = true;
                            break;
                        }
                    }
                    for (int i = 0; i < categoryCount; i ++) {
                        String category = intentFilter.getCategory(i);
                        if (Intent.CATEGORY_LAUNCHER.equals(category)) {
                            hasCategory = true;
                            break;
                        }
                    }
                    // The score reaches 2 only when both are found in this one filter; a MAIN
                    // action in one filter and LAUNCHER in another does not count.
                    int score = 0;
                    if (hasAction) score ++;
                    if (hasCategory) score ++;
                    if (score >= 2) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return true;
        }
    }

    /**
     * Returns whatever was collected: an empty list if the file is missing or unreadable, or the
     * entries gathered before a parse error midway.
     */
    public static List<PackageEntry> listInstalledPackages(String rootfsPath, boolean includeSystem) {
        List<PackageEntry> apps = new ArrayList();
        FileInputStream packagesListStream = null;
        try {
            File filepack = new File(rootfsPath, "/data/system/packages.xml");
            packagesListStream = new FileInputStream(filepack);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(packagesListStream, "UTF-8");
            // Skips the prolog to the root element, whose depth marks where the package list ends.
            int eventType = parser.next();
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
            }
            int parentDepth = parser.getDepth();
            // Loops until the document ends or the root's own end tag at parentDepth appears; end
            // tags of children are deeper and are only skipped.
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT
                    && (eventType != XmlPullParser.END_TAG
                        || parser.getDepth() > parentDepth)) {
                if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.TEXT) {
                    continue;
                }
                String tagName = parser.getName();
                // Every start tag at any depth below the root is checked, so child elements of a
                // package are visited but only elements named package are parsed.
                if (tagName.equals("package")) {
                    PackageEntry app = parsePackageEntry(rootfsPath, parser);
                    // A null entry or one whose APK could not be resolved is dropped; system
                    // entries pass only with includeSystem set.
                    if (app != null && !TextUtils.isEmpty(app.codePath)) {
                        if (includeSystem || !app.isSystem) {
                            apps.add(app);
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            CloseUtils.closeIOQuietly(packagesListStream);
        }
        return apps;
    }

    /**
     * Reads one package element's attributes while the parser sits on its start tag, without
     * advancing it. Returns null when the name or code path is missing or when any step throws,
     * such as on a non-numeric userId.
     */
    private static PackageEntry parsePackageEntry(String rootfsPath, XmlPullParser parser) {
        PackageEntry result = null;
        try {
            String pkgName = parser.getAttributeValue(null, "name");
            String realName = parser.getAttributeValue(null, "realName");
            String idStr = parser.getAttributeValue(null, "userId");
            String uidError = parser.getAttributeValue(null, "uidError");
            String sharedIdStr = parser.getAttributeValue(null, "sharedUserId");
            String codePathStr = parser.getAttributeValue(null, "codePath");
            String resourcePathStr = parser.getAttributeValue(null, "resourcePath");
            String requiredCpuAbiString = parser.getAttributeValue(null, "requiredCpuAbi");
            String parentPackageNameStr = parser.getAttributeValue(null, "parentPackageName");
            String nativeLibraryPathStr = parser.getAttributeValue(null, "nativeLibraryPath");
            String primaryCpuAbiString = parser.getAttributeValue(null, "primaryCpuAbi");
            String secondaryCpuAbiString = parser.getAttributeValue(null, "secondaryCpuAbi");
            String cpuAbiOverrideString = parser.getAttributeValue(null, "cpuAbiOverride");
            String updateAvailableString = parser.getAttributeValue(null, "updateAvailable");
            String versionCodeStr = parser.getAttributeValue(null, "version");
            if (versionCodeStr != null) {
                try {
                    long versionCode = Long.parseLong(versionCodeStr);
                } catch (NumberFormatException ex) {
                }
            }

            String installerPackageName = parser.getAttributeValue(null, "installer");
            String isOrphaned = parser.getAttributeValue(null, "isOrphaned");

            String volumeUuid = parser.getAttributeValue(null, "volumeUuid");
            String categoryHintString = parser.getAttributeValue(null, "categoryHint");
            String publicFlagsString = parser.getAttributeValue(null, "publicFlags");
            int publicFlags = 0;
            boolean isSystem = false;
            // System status comes from publicFlags if present, else from the flags attribute, else
            // from a system attribute; FLAG_SYSTEM is bit 1, so publicFlags="1" marks a system app
            // and "0" does not.
            if (publicFlagsString != null) {
                try {
                    // A non-numeric value leaves publicFlags at 0, so the entry counts as a
                    // non-system app.
                    publicFlags = Integer.parseInt(publicFlagsString);
                } catch (NumberFormatException ex) {
                }

                String privateFlagsString = parser.getAttributeValue(null, "privateFlags");
                int privateFlags = 0;
                if (privateFlagsString != null) {
                    try {
                        privateFlags = Integer.parseInt(privateFlagsString);
                    } catch (NumberFormatException ex) {
                    }
                }

            } else {
                publicFlagsString = parser.getAttributeValue(null, "flags");
                if (publicFlagsString != null) {
                    try {
                        publicFlags = Integer.parseInt(publicFlagsString);
                    } catch (NumberFormatException ex) {
                    }
                } else {
                    // Without any flags attribute, a missing "system" attribute means a system package
                    String systemStr = parser.getAttributeValue(null, "system");
                    if (systemStr != null) {
                        // system="true" in any letter case sets FLAG_SYSTEM; any other value
                        // leaves the flags at 0.
                        publicFlags |= "true".equalsIgnoreCase(systemStr) ? ApplicationInfo.FLAG_SYSTEM : 0;
                    } else {
                        publicFlags = ApplicationInfo.FLAG_SYSTEM;
                    }
                }
            }
            String timeStampStr = parser.getAttributeValue(null, "ft");
            if (timeStampStr != null) {
                try {
                    long timeStamp = Long.parseLong(timeStampStr, 16);
                } catch (NumberFormatException e) {
                }
            } else {
                timeStampStr = parser.getAttributeValue(null, "ts");
                if (timeStampStr != null) {
                    try {
                        long timeStamp = Long.parseLong(timeStampStr);
                    } catch (NumberFormatException e) {
                    }
                }
            }
            timeStampStr = parser.getAttributeValue(null, "it");
            long firstInstallTime = 0;
            if (timeStampStr != null) {
                try {
                    firstInstallTime = Long.parseLong(timeStampStr, 16);
                } catch (NumberFormatException e) {
                }
            }
            timeStampStr = parser.getAttributeValue(null, "ut");
            long lastUpdateTime = 0;
            if (timeStampStr != null) {
                try {
                    lastUpdateTime = Long.parseLong(timeStampStr, 16);
                } catch (NumberFormatException e) {
                }
            }
            // These parses have no local catch, so a bad userId or sharedUserId reaches the outer
            // catch and the whole entry is lost.
            int uid = 0;
            int sharedUserId = 0;
            if (idStr != null) {
                uid = Integer.parseInt(idStr);
            }
            if (sharedIdStr != null) {
                sharedUserId = Integer.parseInt(sharedIdStr);
            }
            if (realName != null) {
                realName = realName.intern();
            }
            // Checked after all attribute reads, so a package with no name or code path yields
            // null even if its flags parsed.
            if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(codePathStr)) {
                return null;
            }

            result = new PackageEntry();
            result.packageName = pkgName;
            // codePath is appended to rootfsPath as is, so it is expected to start with a slash;
            // the result is null when no single APK is found.
            result.codePath = findBaseApkPath(rootfsPath + codePathStr);
            result.isSystem = (publicFlags & ApplicationInfo.FLAG_SYSTEM) != 0;

            return result;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
