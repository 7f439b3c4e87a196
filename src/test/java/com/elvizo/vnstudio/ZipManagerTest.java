/*
 * Round-trips files through ZipManager with every path inside JUnit's TemporaryFolder: saveToFile
 * writes text files into a folder, zip packs the folder into one archive, and unzip restores it.
 * Boolean results are checked for success and for two failures, an archive that cannot be written
 * and an entry whose path escapes the destination. openDescriptors lists the Linux /proc/self/fd
 * links to show that saveToFile leaves no file open.
 */
package com.elvizo.vnstudio;

import com.elvizo.vnstudio.managers.ZipManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ZipManagerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** How many of this process's file descriptors are open on the file. */
    private static long openDescriptors(File file) throws Exception {
        // toRealPath resolves any symlink in the temp folder's path, so it can equal the targets
        // the fd links point at.
        Path path = file.toPath().toRealPath();
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.filter(descriptor -> {
                try {
                    return Files.readSymbolicLink(descriptor).equals(path);
                } catch (IOException gone) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void zipThenUnzipGivesBackTheSameFiles() throws Exception {
        File source = temp.newFolder("backup");
        ZipManager.saveToFile(source.getPath() + "/", "one", "a.json");
        ZipManager.saveToFile(source.getPath() + "/sub/", "two", "b.json");
        // A second write to the same file is expected to append, as the two-line content read
        // below checks.
        ZipManager.saveToFile(source.getPath() + "/sub/", "three", "b.json");
        assertEquals(0, openDescriptors(new File(source, "sub/b.json")));
        File out = temp.newFolder("out");

        ZipManager.getInstance().zip(source.getPath(), out.getPath(), "all.zip", false);
        File unzipped = new File(out, "unzipped");
        assertEquals(true, ZipManager.getInstance().unzip(new File(out, "all.zip").getPath(), unzipped.getPath()));

        // saveToFile is expected to end each text with the platform line separator, so the
        // expected contents are built from that property rather than from a literal newline.
        String line = System.getProperty("line.separator");
        assertEquals("one" + line, read(new File(unzipped, "a.json")));
        assertEquals("two" + line + "three" + line, read(new File(unzipped, "sub/b.json")));
    }

    @Test
    public void zipReportsAnArchiveThatItCouldNotWrite() throws Exception {
        File source = temp.newFolder("backup");
        ZipManager.saveToFile(source.getPath() + "/", "one", "a.json");

        // A source folder that does not exist must give false rather than throw.
        assertEquals(false, ZipManager.getInstance().zip(new File(source, "missing").getPath(), temp.getRoot().getPath(), "none.zip", false));
        // A full disk: the small archive fits the buffer, and writing it out at close fails.
        assertEquals(false, ZipManager.getInstance().zip(source.getPath(), "/dev", "full", false));
    }

    @Test
    public void unzipRefusesEntryThatLeavesTheDestination() throws Exception {
        File zip = temp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // From dest, "top/../../evil.txt" climbs one level above dest into the temp root,
            // which is where the last assertion looks for the file.
            out.putNextEntry(new ZipEntry("top/../../evil.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
        }
        File destination = temp.newFolder("dest");

        assertEquals(false, ZipManager.getInstance().unzip(zip.getPath(), destination.getPath()));
        assertFalse(new File(temp.getRoot(), "evil.txt").exists());
    }
}
