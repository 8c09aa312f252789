/*
 * Tests restore from a folder's grid. Four images go into one hidden folder: two have no extension
 * and two have a matching extension. The restored copies must get .jpg or .png chosen from their
 * content. The tests also check that the originals stay, the toast text, a media-scanner
 * broadcast, that the selection is cleared, and that a delete after a restore still removes the
 * right tile. The target folder is the "restore_path" preference when it is set, and "Recovery
 * Delete Photos" under external storage otherwise.
 */
package com.rentarel.recovery.ImageRecover;

import static com.rentarel.recovery.ImageRecover.AppDriver.JPEG;
import static com.rentarel.recovery.ImageRecover.AppDriver.PNG;
import static com.rentarel.recovery.ImageRecover.AppDriver.cell;
import static com.rentarel.recovery.ImageRecover.AppDriver.shown;
import static com.rentarel.recovery.ImageRecover.AppDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.rentarel.recovery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    private File[] originals;

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        // a and b are found as images only by their content; c.jpg and d.png pass by name.
        originals = new File[]{write(".photos/a", JPEG), write(".photos/b", PNG),
                write(".photos/c.jpg", JPEG), write(".photos/d.png", PNG)};
    }

    @Test
    public void restoreCopiesTheSelectionWithExtensionsByContent() {
        FolderActivity folder = AppDriver.openFolder(AppDriver.openList().get(), 0).get();
        String restoreDir = Environment.getExternalStorageDirectory() + "/Recovery Delete Photos/";

        folder.findViewById(R.id.select_all_btn).performClick();
        folder.findViewById(R.id.restore_btn).performClick();
        AppDriver.idle(50);

        // a gets .jpg from its JPEG bytes and b gets .png from its PNG bytes, while c.jpg and
        // d.png keep their names.
        for (String name : Arrays.asList("a.jpg", "b.png", "c.jpg", "d.png")) {
            assertTrue(name, new File(restoreDir + name).exists());
        }
        // Restore copies the files and leaves each original where it was.
        for (File original : originals) assertTrue(original.exists());
        // With all four copied, the toast reads "4 images restored to <dir>", then a new line,
        // four spaces and "0 not restored".
        assertEquals("4 images restored to " + restoreDir + "\n    0 not restored", ShadowToast.getTextOfLatestToast());
        // The first broadcast the app sent asks the media scanner to index a file.
        Intent scanned = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanned.getAction());
        for (int i = 0; i < 4; i++) assertEquals(View.GONE, cell(folder, i, R.id.check_img).getVisibility());
        assertEquals(View.GONE, folder.findViewById(R.id.btn_layout).getVisibility());
    }

    @Test
    public void deleteAfterARestoreRemovesTheTileItDeletes() {
        String restoreDir = Environment.getExternalStorageDirectory() + "/mine/";
        // commit writes the value at once; it is stored before the list and folder screens open,
        // so the restore reads "/mine/".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("restore_path", restoreDir).commit();
        FolderActivity folder = AppDriver.openFolder(AppDriver.openList().get(), 0).get();
        // The paths are read before any tap, because the delete below changes what each position
        // shows.
        String restored = shown(folder, 0), deleted = shown(folder, 2);

        cell(folder, 0, R.id.image).performClick();
        folder.findViewById(R.id.restore_btn).performClick();
        AppDriver.idle(50);
        // The count is not made singular, so one file reads "1 images".
        assertEquals("1 images restored to " + restoreDir + "\n    0 not restored", ShadowToast.getTextOfLatestToast());
        cell(folder, 2, R.id.image).performClick();
        folder.findViewById(R.id.delete_btn).performClick();
        AppDriver.idle(50);

        // The restore folder still holds exactly the one copy; deleting tile 2 didn't touch it.
        assertEquals(1, new File(restoreDir).list().length);
        assertFalse(new File(deleted).exists());
        List<String> tiles = AppDriver.tiles(folder);
        // Restore left all 4 tiles in place and the delete removed one, so 3 remain.
        assertEquals(3, tiles.size());
        assertTrue(tiles.contains(restored));
        assertFalse(tiles.contains(deleted));
    }
}
