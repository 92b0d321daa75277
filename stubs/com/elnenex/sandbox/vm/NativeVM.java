package com.elnenex.sandbox.vm;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the VM engine's native library, which the first commit does not hold and which is
 * not rebuilt. The guest's root file system is a plain folder, laid out with what the Java side
 * reads; each call that VMEngine makes into the engine is recorded in {@link #calls}.
 */
public final class NativeVM {
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    private static File rootfs;

    private NativeVM() {}

    public static int boot(String rootfsPath, String args) {
        calls.add("boot " + args);
        rootfs = new File(rootfsPath);
        for (String dir : new String[]{"data/system", "data/app", "socket/vmhal/power_supply/battery",
                "socket/vmhal/power_supply/usb", "socket/vmhal/power_supply/dc"}) {
            new File(rootfs, dir).mkdirs();
        }
        File packages = new File(rootfs, "data/system/packages.xml");
        return packages.exists() || writePackages(packages, "") ? 0 : -1;
    }

    /** The guest's package manager: copies the APK into data/app and lists it in packages.xml. */
    public static int installPackage(String packageName, File apk) {
        calls.add("install " + packageName);
        try {
            File dir = new File(rootfs, "data/app/" + packageName + "-1");
            dir.mkdirs();
            Files.copy(apk.toPath(), new File(dir, "base.apk").toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            File packages = new File(rootfs, "data/system/packages.xml");
            String xml = new String(Files.readAllBytes(packages.toPath()), "UTF-8");
            String entries = xml.substring(xml.indexOf('>', xml.indexOf("<packages")) + 1, xml.lastIndexOf("</packages>"));
            return writePackages(packages, entries + "<package name=\"" + packageName + "\" codePath=\"/data/app/"
                    + packageName + "-1\" publicFlags=\"0\" userId=\"10000\" />\n") ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static boolean writePackages(File file, String entries) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("<?xml version='1.0' encoding='utf-8'?>\n<packages>\n" + entries + "</packages>\n").getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setSetting(String key, String value) {
        calls.add("setting " + key + "=" + value);
    }

    public static int launchApp(String packageName) {
        calls.add("launch " + packageName);
        return new File(rootfs, "data/app/" + packageName + "-1/base.apk").isFile() ? 0 : -1;
    }

    public static void sendKeyEvent(int keyCode, int action) {
        calls.add("key " + keyCode + " " + action);
    }

    public static void performFunctionKey() {
        calls.add("function");
    }

    /** What shutdown answers: 0, or what a test sets for a failed shutdown. */
    public static int shutdownResult;

    public static int shutdown(boolean restart) {
        calls.add("shutdown " + restart);
        return shutdownResult;
    }
}
