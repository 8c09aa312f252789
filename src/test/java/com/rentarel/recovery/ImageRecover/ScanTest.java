/*
 * Tests the launcher's scan screen: which files it counts, the total it shows, and whether it
 * moves on to the list. It also tests how model.convertStorage formats byte counts.
 */
package com.rentarel.recovery.ImageRecover;

import static com.rentarel.recovery.ImageRecover.AppDriver.JPEG;
import static com.rentarel.recovery.ImageRecover.AppDriver.PNG;
import static com.rentarel.recovery.ImageRecover.AppDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.rentarel.recovery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    @Test
    public void scanCountsImagesInHiddenFoldersAndOpensTheList() throws Exception {
        // Counted: it is in a hidden folder and has a .jpg name.
        write(".thumbs/a.jpg", JPEG);
        // Counted by its PNG content, although it has no extension and lies one level deeper.
        write(".thumbs/deep/b", PNG);
        // Not counted: the name isn't an image name and the content matches neither signature.
        write(".thumbs/notes.txt", "text".getBytes());
        // Not counted, because DCIM is not a hidden folder.
        write("DCIM/c.jpg", JPEG);

        ImageActivity scan = AppDriver.startApp();

        TextView text = scan.findViewById(R.id.number_text);
        // 12 B is the 4-byte JPEG plus the 8-byte PNG.
        assertEquals("Found 2 images (12 B)", text.getText().toString());
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
        // The number of images found reaches ListActivity as the "size" extra.
        assertEquals(2, next.getIntExtra("size", 0));
        // The scan screen closes once it has started the list.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void scanThatFindsNothingStaysOnTheScanScreen() throws Exception {
        // Nothing is found, because the only image is outside a hidden folder.
        write("DCIM/c.jpg", JPEG);

        ImageActivity scan = AppDriver.startApp();

        TextView text = scan.findViewById(R.id.number_text);
        assertEquals(scan.getString(R.string.no_image), text.getText().toString());
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void convertStorageUsesTheLargestFittingUnit() {
        // 1023 stays in bytes. 1536 / 1024 gives "1.5 KB". 157286400 / 1048576 is exactly 150 and
        // shows as "150 MB". 2L << 30 is 2147483648, which shows as "2.0 GB".
        assertEquals("1023 B", model.convertStorage(1023));
        assertEquals("1.5 KB", model.convertStorage(1536));
        assertEquals("150 MB", model.convertStorage(157286400));
        assertEquals("2.0 GB", model.convertStorage(2L << 30));
    }
}
