/*
 * Mutable record of one installed app's metadata, with a suffix check on its first path.
 */
package com.elnenex.sandbox.vm;

public class AppInstallInfo {
    public String packageName;
    public String label;
    public String[] apkPaths;
    public String resourcePath;
    public String installerName;
    public int versionCode;
    public boolean hasNativeLibs;
    public boolean isOrphaned;
    public boolean isUpdateAvailable;
    public int minSdkVersion;
    public String volumeUuid;
    public int installLocation;

    /**
     * Needs a non-empty apkPaths; the suffix test has no dot, so a name such as "azip" also
     * matches.
     */
    public boolean isZipOrObbFile() {
        return apkPaths[0].endsWith("zip") || apkPaths[0].endsWith("obb");
    }
}
