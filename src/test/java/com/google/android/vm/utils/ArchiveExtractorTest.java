/*
 * Checks ArchiveExtractor against two sample archives that VmLibraryExample writes into a fresh
 * temp folder. The zip test passes a filter that rejects names ending in .txt and expects file
 * contents, Unix modes and a symbolic link to come out, while the entry named escape is left out
 * and reported as the only failure. The 7z test goes through the File-based extract with a null
 * filter and expects its one file and an empty failure list.
 */
package com.google.android.vm.utils;

import android.util.Pair;

import com.google.android.VmLibraryExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArchiveExtractorTest {

    @Test
    public void zipEntriesGetTheirModesAndLinksWithinTheFolderLessFilteredOnes() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File out = new File(dir, "out");
        List<Pair<String, String>> failures = new ArrayList<>();
        // Failures are added to the list passed in as pairs whose first item is the entry name,
        // which the asserts on escape below rely on.
        ArchiveExtractor.extractPaths(VmLibraryExample.zip(dir).getPath(), out.getPath(), "",
                file -> !file.getName().endsWith(".txt"), false, failures);

        File script = new File(out, "bin/run.sh");
        assertEquals("echo hi", new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
        // The mask keeps only the permission, setuid, setgid and sticky bits, so the file-type
        // bits in unix:mode don't matter: a regular file's mode 0100755 masks to 0755.
        assertEquals(0755, (Integer) Files.getAttribute(script.toPath(), "unix:mode") & 07777);
        // readSymbolicLink returns the stored target unresolved, so the link must hold exactly the
        // script's path as built here from the temp folder.
        assertEquals(script.toPath(), Files.readSymbolicLink(new File(out, "bin/run").toPath()));
        assertFalse(new File(out, "notes.txt").exists());
        // NOFOLLOW_LINKS makes a dangling link count as present as well, so this proves no file
        // and no link was made for escape.
        assertFalse(Files.exists(new File(out, "escape").toPath(), LinkOption.NOFOLLOW_LINKS));
        assertEquals(1, failures.size());
        assertEquals("escape", failures.get(0).first);
    }

    @Test
    public void sevenZEntriesAreExtracted() throws Exception {
        File dir = Files.createTempDirectory("7z").toFile();
        List<Pair<String, String>> failures = new ArrayList<>();
        ArchiveExtractor.extract(VmLibraryExample.sevenZ(dir), new File(dir, "out"), "", null, true, failures);

        assertEquals("# readme", new String(Files.readAllBytes(new File(dir, "out/docs/readme.md").toPath()),
                StandardCharsets.UTF_8));
        assertTrue(failures.isEmpty());
    }
}
