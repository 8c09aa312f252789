/*
 * Tests the folder list and a folder's grid the way a user meets them. Before each test, two
 * hidden folders are written, one with three JPEGs and one with two, and the app is started from
 * its launcher. The tests check the list order and counts, selection by tap and select all,
 * delete, and the list counting again after a folder screen is left by Up or by Back.
 */
package com.rentarel.recovery.ImageRecover;

import static com.rentarel.recovery.ImageRecover.AppDriver.JPEG;
import static com.rentarel.recovery.ImageRecover.AppDriver.cell;
import static com.rentarel.recovery.ImageRecover.AppDriver.cells;
import static com.rentarel.recovery.ImageRecover.AppDriver.shown;
import static com.rentarel.recovery.ImageRecover.AppDriver.tiles;
import static com.rentarel.recovery.ImageRecover.AppDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.facebook.ads.AdView;
import com.rentarel.recovery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    private File[] big, small;

    @Before
    public void setUp() throws Exception {
        // Clears the static folder lists before the files are written, so folders from an earlier
        // test aren't listed.
        AppDriver.reset();
        // The folder names start with a dot; ScanTest shows that the scan counts only such hidden
        // folders.
        big = new File[]{write(".big/1.jpg", JPEG), write(".big/2.jpg", JPEG), write(".big/3.jpg", JPEG)};
        small = new File[]{write(".small/4.jpg", JPEG), write(".small/5.jpg", JPEG)};
    }

    private static String count(ListActivity list, int position) {
        return ((TextView) cell(list, position, R.id.folder_count)).getText().toString();
    }

    /**
     * Gives a set, because the tests don't fix the order of files inside a folder.
     */
    private static HashSet<String> paths(File... files) {
        HashSet<String> paths = new HashSet<>();
        for (File f : files) paths.add(f.getAbsolutePath());
        return paths;
    }

    /**
     * The check mark's visibility is how a tile shows that it is selected.
     */
    private static int visibility(FolderActivity folder, int position) {
        return cell(folder, position, R.id.check_img).getVisibility();
    }

    @Test
    public void listShowsEachHiddenFolderLargestFirst() {
        ListActivity list = AppDriver.openList().get();

        assertEquals(2, cells(list));
        // The folder with 3 images comes before the one with 2, so the list is sorted by count,
        // largest first.
        assertEquals("3 images", count(list, 0));
        assertEquals("2 images", count(list, 1));
        assertTrue(paths(big).contains(shown(list, 0)));
        // A folder's thumbnail is the first path of its entry in ListActivity.image_path.
        assertEquals(ListActivity.image_path.get(0).get(0), shown(list, 0));
        assertTrue(((LinearLayout) list.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void tappingACellOpensThatFolder() {
        ListActivity list = AppDriver.openList().get();

        FolderActivity folder = AppDriver.openFolder(list, 1).get();

        // The tapped position, 1, reaches FolderActivity as the "position" extra.
        assertEquals(1, folder.getIntent().getIntExtra("position", -1));
        assertEquals(paths(small), new HashSet<>(tiles(folder)));
        assertTrue(((LinearLayout) folder.findViewById(R.id.banner_container2)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void tilesAreSelectedOneByOneOrAll() {
        FolderActivity folder = AppDriver.openFolder(AppDriver.openList().get(), 0).get();
        View buttons = folder.findViewById(R.id.btn_layout);

        // A first tap selects tile 1 and shows the button bar; a second tap clears it and hides
        // the bar again, because nothing is selected.
        cell(folder, 1, R.id.image).performClick();
        assertEquals(View.VISIBLE, visibility(folder, 1));
        assertEquals(View.VISIBLE, buttons.getVisibility());
        cell(folder, 1, R.id.image).performClick();
        assertEquals(View.GONE, visibility(folder, 1));
        assertEquals(View.GONE, buttons.getVisibility());

        folder.findViewById(R.id.select_all_btn).performClick();
        // The grid is read only after an idle, so any refresh posted by select all has run.
        AppDriver.idle(50);
        for (int i = 0; i < 3; i++) assertEquals(View.VISIBLE, visibility(folder, i));
        assertEquals(View.VISIBLE, buttons.getVisibility());

        folder.findViewById(R.id.deselect_all_btn).performClick();
        AppDriver.idle(50);
        for (int i = 0; i < 3; i++) assertEquals(View.GONE, visibility(folder, i));
        assertEquals(View.GONE, buttons.getVisibility());
    }

    @Test
    public void deleteRemovesTheSelectedFilesFromStorageAndGrid() {
        FolderActivity folder = AppDriver.openFolder(AppDriver.openList().get(), 0).get();
        String first = shown(folder, 0), second = shown(folder, 1), third = shown(folder, 2);

        // Tiles 2 and 0 are selected out of order; both are deleted, which leaves only the middle
        // file on disk and in the grid.
        cell(folder, 2, R.id.image).performClick();
        cell(folder, 0, R.id.image).performClick();
        folder.findViewById(R.id.delete_btn).performClick();
        AppDriver.idle(50);

        assertFalse(new File(first).exists());
        assertFalse(new File(third).exists());
        assertTrue(new File(second).exists());
        assertEquals(Arrays.asList(second), tiles(folder));
        // The toast counts the deleted files, here 2.
        assertEquals("2 images deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, folder.findViewById(R.id.btn_layout).getVisibility());
    }

    @Test
    public void leavingAFolderRelistsTheNewCounts() {
        ActivityController<ListActivity> listController = AppDriver.openList();
        ListActivity list = listController.get();

        FolderActivity folder = AppDriver.openFolder(list, 0).get();
        // Checks that the folder screen shows the Up arrow before Up is used below.
        assertTrue((folder.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        cell(folder, 0, R.id.image).performClick();
        folder.findViewById(R.id.delete_btn).performClick();
        assertTrue(folder.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(folder.isFinishing());
        AppDriver.idle(50);
        // Pausing and resuming the list makes it count again: big drops from 3 to 2 and small
        // stays at 2, so both rows read "2 images".
        listController.pause().resume();
        AppDriver.idle(50);
        assertEquals("2 images", count(list, 0));
        assertEquals("2 images", count(list, 1));

        folder = AppDriver.openFolder(list, 1).get();
        folder.findViewById(R.id.select_all_btn).performClick();
        // Every file of the small folder is deleted, so after the next resume that folder leaves
        // the list and only big, with 2, remains.
        folder.findViewById(R.id.delete_btn).performClick();
        folder.onBackPressed();
        assertTrue(folder.isFinishing());
        AppDriver.idle(50);
        listController.pause().resume();
        AppDriver.idle(50);
        assertEquals(1, cells(list));
        assertEquals("2 images", count(list, 0));

        // Up on the list finishes it too.
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(list.isFinishing());
    }
}
