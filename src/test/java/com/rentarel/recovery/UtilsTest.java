/*
 * Plain JUnit tests of Utils' image checks, run without the Robolectric runner on files written to
 * a temporary folder. The methods tested read only through java.io.
 */
package com.rentarel.recovery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class UtilsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File file(String name, int... bytes) throws Exception {
        byte[] data = new byte[bytes.length];
        // Taking ints lets 0x89 and 0xFF be written without casts; the cast to byte keeps the low
        // 8 bits, which are the bytes the signature checks read back.
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        return Files.write(dir.getRoot().toPath().resolve(name), data).toFile();
    }

    @Test
    public void imageIsKnownByContentOrByName() throws Exception {
        assertTrue(Utils.isImageFile(file("noext", 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)));
        // An empty file passes on its upper-case extension alone, because the name is tested
        // first.
        assertTrue(Utils.isImageFile(file("empty.JPEG")));
        assertFalse(Utils.isImageFile(file("x.txt", 0x78)));
        // No extension, and opening the missing file throws, so both content checks give false.
        assertFalse(Utils.isImageFile(new File(dir.getRoot(), "missing")));
    }

    @Test
    public void signaturesNeedEveryByte() throws Exception {
        assertTrue(Utils.isJPEG(file("a", 0xFF, 0xD8, 0xFF, 0xE0)));
        // The file ends after two bytes, so the third read gives -1.
        assertFalse(Utils.isJPEG(file("short", 0xFF, 0xD8)));
        assertFalse(Utils.isPNG(file("b", 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A)));
        // A directory can't be opened as a stream, so the check gives false instead of throwing.
        assertFalse(Utils.isPNG(dir.getRoot()));
    }
}
