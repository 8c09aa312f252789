/*
 * Finds the storage roots to scan and decides whether one file is an image. getExternalMounts only
 * lists roots and isImageFile only tests single files, so walking folders is left to the caller. A
 * name with a known extension settles the test without opening the file; any other file is opened
 * and read once for the JPEG check and once more for the PNG check.
 */
package com.rentarel.recovery;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;

/**
 * Storage helpers for the scan and the restore: the roots to walk and the image tests.
 */
public class Utils {

    /**
     * The primary external storage plus each readable volume under /storage (removable cards).
     * "emulated" and "self" only alias the primary storage.
     */
    public static HashSet<String> getExternalMounts() {
        HashSet<String> mounts = new HashSet<>();
        mounts.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        // listFiles gives null when /storage is missing or can't be listed, so the primary storage
        // alone is returned in that case.
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                // Volumes that can't be read are skipped. The set drops a path that is already
                // present.
                if (!volume.getName().equals("emulated") && !volume.getName().equals("self") && volume.canRead())
                    mounts.add(volume.getAbsolutePath());
            }
        }
        return mounts;
    }

    /**
     * True for a name with an image extension, or for JPEG or PNG content. The name is tested
     * first, so most images are not opened.
     */
    public static boolean isImageFile(File file) {
        // matches needs the whole name to fit, so "photo.jpg" passes but "photo.jpg.bak" goes on
        // to the content checks. Lower-casing first lets "x.JPEG" pass. An empty file with such a
        // name still counts.
        return file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")
                || isJPEG(file) || isPNG(file);
    }

    /**
     * Only three bytes are compared, so any fourth byte (E0, E1 and so on) is accepted.
     */
    public static boolean isJPEG(File file) {
        return startsWith(file, 0xFF, 0xD8, 0xFF);
    }

    public static boolean isPNG(File file) {
        return startsWith(file, 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A);
    }

    // False for a file that is shorter than the signature or can't be read.
    private static boolean startsWith(File file, int... signature) {
        try (FileInputStream in = new FileInputStream(file)) {
            for (int b : signature) {
                // read returns 0 to 255, or -1 at the end of the file, so it is compared directly
                // with the unsigned int values. A file that ends early gives -1 and fails.
                if (in.read() != b) return false;
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
