/*
 * Helpers shared by the Robolectric tests. They write files into the emulated external storage,
 * start the app from its launcher intent, follow each started intent into the next activity and
 * read grid cells back from the RecyclerViews. The main looper is paused, so work posted to it
 * runs only when idle is called; each step that posts work is therefore followed by an idle. reset
 * must run first in a test because the app keeps its scan results in static lists.
 */
package com.rentarel.recovery.ImageRecover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rentarel.recovery.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Drives the app as a person does: started from the manifest's launcher, through the screens it opens. */
class AppDriver {
    /**
     * Utils.isJPEG checks only the first three bytes; the fourth makes the file 4 bytes long,
     * which the size total in ScanTest includes.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0};
    /**
     * Exactly the 8-byte PNG signature, so this file is 8 bytes long.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    /** Clears the statics that outlive a test; AsyncTasks run at once, their results on the main looper. */
    static void reset() {
        model.folderImage.clear();
        ListActivity.folder.clear();
        ListActivity.image_path.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static File write(String path, byte[] bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates nested folders such as ".thumbs/deep" before the write.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Starts the launcher activity and lets its scan run to the end. */
    static ImageActivity startApp() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's MAIN/LAUNCHER activity, so the assert fails if the manifest
        // starts a different screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ImageActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, which matches a
        // real launch.
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, launch).setup().get();
        idle(300);
        return activity;
    }

    /** Shows the activity that `from` started last. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call reads a
        // different start, and a second call without a new start gets null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(50);
        return controller;
    }

    static ActivityController<ListActivity> openList() {
        return next(startApp(), ListActivity.class);
    }

    static ActivityController<FolderActivity> openFolder(ListActivity list, int position) {
        // The click goes to the cell's image view, which is where the list reacts to taps.
        cell(list, position, R.id.image).performClick();
        return next(list, FolderActivity.class);
    }

    static int cells(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    static View cell(Activity activity, int position, int id) {
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        // findViewHolderForAdapterPosition gives null for a position that isn't laid out, so only
        // cells on screen can be read.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The path that Glide was asked to show in a cell. */
    static String shown(Activity activity, int position) {
        Object request = cell(activity, position, R.id.image).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The Glide request's private "model" field, read by reflection, holds what was passed to
        // load.
        return ReflectionHelpers.getField(request, "model");
    }

    static ArrayList<String> tiles(Activity activity) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < cells(activity); i++) paths.add(shown(activity, i));
        return paths;
    }

    static void idle(long millis) {
        // Moves the paused looper's clock forward and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
