/*
 * Builds fixtures in a temp directory and runs them through the engine's Java layer: archive
 * extraction, install status lookups, startup and network config, file upload, the GPS-to-NMEA
 * bridge and a carrier protobuf round trip. Nothing is asserted, so a failing step shows up only
 * as an odd printed value or an exception. Later steps depend on earlier ones: the upload reads a
 * file the 7z extraction produced. The GPS step needs this order: permission granted, handler
 * thread started, provider started, then a location simulated.
 */
package com.google.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Pair;

import com.android.providers.telephony.CarrierIdProto.CarrierAttribute;
import com.google.android.sessions.FileUploader;
import com.google.android.sessions.StringDecoder;
import com.google.android.sessions.VMFactory;
import com.google.android.sessions.VMNetworkConfig;
import com.google.android.sessions.VMStartupConfig;
import com.google.android.sessions.VmHost;
import com.google.android.vm.hal.GpsNmeaProvider;
import com.google.android.vm.hal.HALManager;
import com.google.android.vm.install2.InstallStatus;
import com.google.android.vm.utils.ArchiveExtractor;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

// The VM engine's Java layer at work on input made here; prints each job's result.
// Run: mvn -B -o test -Dtest=VmLibraryExample (the fixtures below serve the tests too).
@RunWith(RobolectricTestRunner.class)
public class VmLibraryExample {

    // What a hidden string decodes to (the stand-in answers the same for all): where the code compares
    // a setting, a permission or a service name with a hidden one, the example hands it this.
    public static final String HIDDEN = StringDecoder.decode(new byte[]{}, new byte[]{});

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh temp directory per run keeps the outputs of earlier runs out of the listings.
        File dir = Files.createTempDirectory("vm-example").toFile();

        List<Pair<String, String>> failures = new ArrayList<>();
        File zipOut = new File(dir, "zip-out");
        // The filter keeps notes.txt out of zip-out; problems from both extractions collect in one
        // failures list of pairs, printed with the listings.
        ArchiveExtractor.extract(zip(dir), zipOut, "", file -> !file.getName().endsWith(".txt"), false, failures);
        File sevenZOut = new File(dir, "7z-out");
        ArchiveExtractor.extract(sevenZ(dir), sevenZOut, "", null, true, failures);
        print("extracted", listing(zipOut) + listing(sevenZOut) + " failures " + failures);

        // Shows both lookup directions; with the names hidden, codeForName gives the unknown code
        // for "aborted", as InstallStatusTest checks.
        print("install -115", InstallStatus.messageForCode(context, -115));
        print("install name", InstallStatus.codeForName(context, "aborted"));

        VMStartupConfig startup = new VMStartupConfig();
        startup.appId = "app";
        startup.args = new String[]{"-v"};
        startup.envVars = new String[0];
        startup.logPath = "/log";
        String json = startup.toJson();
        print("startup json", json);
        // fromJson is expected to throw on this JSON because of the hidden keys (see
        // VmConfigTest), so the message is printed instead of stopping the run.
        try {
            VMStartupConfig.fromJson(json);
        } catch (Exception e) {
            print("startup parse", e.getMessage());
        }
        VMNetworkConfig network = new VMNetworkConfig();
        network.ifname = "eth0";
        network.ipv4 = "10.0.2.15";
        print("network", network);

        // Uploads the readme extracted from the 7z above; the options keep their defaults.
        List<Uri> sources = Collections.singletonList(Uri.fromFile(new File(sevenZOut, "docs/readme.md")));
        FileUploader.UploadOptions options = new FileUploader.UploadOptions();
        VMFactory.create(context).upload(null, sources, new File(dir, "upload").getPath(), options);
        print("uploaded", listing(new File(dir, "upload")));

        BlockingQueue<String> nmea = new LinkedBlockingQueue<>();
        // serving maps any requested service name to the location service; the null sensor and
        // Wi-Fi queues mean those callbacks would throw here.
        GpsNmeaProvider gps = new GpsNmeaProvider(serving(context, Context.LOCATION_SERVICE),
                host(1, dir), hal(nmea, null, null));
        // The permission the provider checks is a hidden name, so HIDDEN is granted before start;
        // without it a permission request is posted instead (see HalBridgesTest).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HIDDEN);
        gps.startHandlerThread();
        gps.start();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix(48.8566, 2.3522));
        // Waits up to 5 s for the handler thread, and prints null if no sentence arrived in time.
        print("nmea", nmea.poll(5, TimeUnit.SECONDS));
        gps.release();

        CarrierAttribute carrier = CarrierAttribute.newBuilder().addMccmncTuple("310260").addSpn("T-Mobile").build();
        byte[] bytes = carrier.toByteArray();
        // Serialises the proto and parses it back, printing the byte count and the recovered SPN
        // list.
        print("carrier bytes", bytes.length + " " + CarrierAttribute.parseFrom(bytes).getSpnList());
    }

    private static void print(String job, Object result) {
        // Escaping newlines keeps every job on one output line, so sentences "a\nb\n" print as
        // a\\nb\\n.
        System.out.println(job + ": " + String.valueOf(result).replace("\n", "\\n"));
    }

    private static String listing(File dir) throws Exception {
        StringBuilder out = new StringBuilder();
        // skip(1) drops the listed directory itself, and sorting by path gives a stable order
        // across runs.
        for (File file : (Iterable<File>) Files.walk(dir.toPath()).skip(1).sorted().map(p -> p.toFile())::iterator) {
            // NOFOLLOW_LINKS reads a link's own mode (such as 120777 for bin/run) rather than its
            // target's, which also works for escape, whose target lies outside.
            int mode = (Integer) Files.getAttribute(file.toPath(), "unix:mode", java.nio.file.LinkOption.NOFOLLOW_LINKS);
            out.append(' ').append(dir.toPath().relativize(file.toPath())).append(' ').append(Integer.toOctalString(mode));
        }
        return out.toString();
    }

    // bin/ (0755), bin/run.sh (0755), bin/run -> run.sh, notes.txt (0600), escape -> ../../outside
    public static File zip(File dir) throws Exception {
        File file = new File(dir, "a.zip");
        try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(file)) {
            // Each row holds a name, an octal unix mode including the file-type bits (40
            // directory, 100 regular, 120 symbolic link) and the content; a link's content is its
            // target path.
            String[][] entries = {{"bin/", "40755", ""}, {"bin/run.sh", "100755", "echo hi"},
                    {"bin/run", "120777", "run.sh"}, {"notes.txt", "100600", "notes"},
                    {"escape", "120777", "../../outside"}};
            for (String[] entry : entries) {
                ZipArchiveEntry zipEntry = new ZipArchiveEntry(entry[0]);
                // Parsed in radix 8, so "100755" becomes a regular file with rwxr-xr-x.
                zipEntry.setUnixMode(Integer.parseInt(entry[1], 8));
                out.putArchiveEntry(zipEntry);
                out.write(entry[2].getBytes(StandardCharsets.UTF_8));
                out.closeArchiveEntry();
            }
        }
        return file;
    }

    // docs/readme.md
    public static File sevenZ(File dir) throws Exception {
        File file = new File(dir, "a.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(file)) {
            // No unix mode is set here, unlike the zip entries, so the extracted readme's mode is
            // whatever the extractor chooses.
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName("docs/readme.md");
            out.putArchiveEntry(entry);
            out.write("# readme".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        return file;
    }

    // The bridges ask for their system service by a hidden name: this context answers any name with the given one.
    public static Context serving(Context base, String service) {
        // getSystemService ignores the name it is asked for, and getApplicationContext returns the
        // wrapper, so code that switches to the application context keeps this mapping.
        return new ContextWrapper(base) {
            @Override
            public Object getSystemService(String name) {
                return super.getSystemService(service);
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
    }

    public static VmHost host(int id, File dataDir) {
        VmHost.Config config = new VmHost.Config();
        config.id = id;
        config.vmId = id;
        config.dataDir = dataDir.getPath();
        // Set to HIDDEN so that a check of the location mode against the hidden value matches.
        config.locationMode = HIDDEN;
        config.ssid = "guest";
        config.bssid = "02:00:00:00:00:01";
        return new VmHost(config, new HashMap<>());
    }

    public static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    // A guest HAL that queues what the bridges hand it.
    public static HALManager hal(BlockingQueue<String> nmea, BlockingQueue<float[]> sensors, BlockingQueue<String> wifi) {
        // Each callback adds to its own queue, so the tests can poll with a timeout for work done
        // on the bridges' threads.
        return new HALManager() {
            @Override
            public void GPSNmeaChanged(String sentences) {
                nmea.add(sentences);
            }

            @Override
            public void SensorChanged(int index, long timestamp, float value1, float value2, float value3) {
                // The index goes in slot 0 as a float, so a reading arrives as {index, x, y, z};
                // the timestamp is dropped.
                sensors.add(new float[]{index, value1, value2, value3});
            }

            @Override
            public void WIFIChanged(String raw) {
                wifi.add(raw);
            }
        };
    }
}
