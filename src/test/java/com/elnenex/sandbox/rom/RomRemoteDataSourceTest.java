/*
 * Writes one ROM folder under the download server's root: a rom.json manifest, two OS images and
 * an xposed.zip. It then lists remote ROMs through RomRemoteDataSource and maps the single
 * RomModel with toVmRom. The test checks that each manifest value and file URL lands in the
 * expected AppInstallInfo field, many of which hold ROM data under package-info names.
 */
package com.elnenex.sandbox.rom;

import com.elnenex.sandbox.vm.AppInstallInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import server.AppServer;
import server.DownloadServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RomRemoteDataSourceTest {
    @Test
    @SuppressWarnings("unchecked")
    public void theServersRomListMapsToInstallInfo() throws Exception {
        // Only the download server of the started AppServer is used; files written beneath its
        // root are what the data source lists.
        DownloadServer server = AppServer.start().downloads;
        // The folder name "android10" is what the mapping puts into packageName.
        File dir = new File(server.root, "roms/android10");
        dir.mkdirs();
        // As asserted below, rom_name becomes label, rom_version versionCode, arm64 hasNativeLibs,
        // os_version_int installLocation, os_version_str resourcePath and lws_version
        // minSdkVersion.
        Files.write(new File(dir, "rom.json").toPath(), ("{\"rom_name\":\"Android 10\",\"rom_version\":3,\"arm64\":true,"
                + "\"arm32\":false,\"arm32_first\":false,\"os_version_int\":29,\"os_version_str\":\"10\",\"lws_version\":2}")
                .getBytes(StandardCharsets.UTF_8));
        // The two images are expected in apkPaths in the order os1 then os2, as URLs built by
        // server.url with the second argument true.
        Files.write(new File(dir, "os1.img").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(dir, "os2.img").toPath(), new byte[]{4});
        Files.write(new File(dir, "xposed.zip").toPath(), new byte[]{5});

        // getRemoteRomList is a suspend function, so Java drives it through runBlocking and hands
        // over the continuation; the untyped result needs the unchecked cast.
        List<RomModel> roms = (List<RomModel>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> new RomRemoteDataSource().getRemoteRomList(continuation));
        assertEquals(1, roms.size());
        AppInstallInfo rom = RomMapperKt.toVmRom(roms.get(0));
        assertEquals("android10", rom.packageName);
        assertEquals("Android 10", rom.label);
        assertArrayEquals(new String[]{server.url("roms/android10/os1.img", true), server.url("roms/android10/os2.img", true)},
                rom.apkPaths);
        assertEquals(server.url("roms/android10/xposed.zip", true), rom.installerName);
        // no superuser add-on on the server: an empty one
        assertEquals("", rom.volumeUuid);
        assertEquals(3, rom.versionCode);
        assertTrue(rom.hasNativeLibs);
        assertFalse(rom.isOrphaned || rom.isUpdateAvailable);
        assertEquals(29, rom.installLocation);
        assertEquals("10", rom.resourcePath);
        assertEquals(2, rom.minSdkVersion);
    }
}
