/*
 * Checks that VMFactory's uploader copies each source Uri into the target directory only when the
 * options' file filter accepts it, and that turning the options off stops copying altogether.
 */
package com.google.android.sessions;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class VMFactoryTest {

    @Test
    public void uploaderCopiesTheSourcesTheFilterTakes() throws Exception {
        File dir = Files.createTempDirectory("upload").toFile();
        File kept = new File(dir, "rom.img");
        File refused = new File(dir, "notes.txt");
        Files.write(kept.toPath(), new byte[]{1, 2, 3});
        Files.write(refused.toPath(), new byte[]{4});
        FileUploader.UploadOptions options = new FileUploader.UploadOptions();
        options.fileFilter = file -> !file.getName().endsWith(".txt");
        // The vm/files target does not exist yet, so the upload must create it.
        File target = new File(dir, "vm/files");

        VMFactory.create(RuntimeEnvironment.getApplication()).upload(null,
                Arrays.asList(Uri.fromFile(kept), Uri.fromFile(refused)), target.getPath(), options);

        // The kept file arrives under its own name with its bytes intact.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(target, "rom.img").toPath()));
        assertFalse(new File(target, "notes.txt").exists());
        // With the filter removed, notes.txt would pass it, so its absence afterwards comes from
        // enabled being false alone.
        options.enabled = false;
        options.fileFilter = null;
        VMFactory.create(RuntimeEnvironment.getApplication()).upload(null,
                Arrays.asList(Uri.fromFile(refused)), target.getPath(), options);
        assertFalse(new File(target, "notes.txt").exists());
    }
}
