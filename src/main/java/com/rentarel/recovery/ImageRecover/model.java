/*
 * Scans external storage in the background for images stored under hidden directories, and groups
 * their paths by directory in the static folderImage map, which ListActivity reads. doInBackground
 * walks each mount with an explicit stack, adding to count and total_size and publishing after
 * every directory that yields images, so onProgressUpdate can show a running count and size on the
 * UI thread. When the scan ends, onPostExecute either reports that nothing was found, or wires
 * show_button to open ListActivity and clicks it automatically after 100 ms.
 */
package com.rentarel.recovery.ImageRecover;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentarel.recovery.R;
import com.rentarel.recovery.Utils;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

public class model extends AsyncTask<Void,HashMap<String,ArrayList<String>>, Void> {
    private Activity activity;
    private TextView number_text;
    /**
     * Incremented in doInBackground and read on the UI thread; volatile makes the latest values
     * visible there.
     */
    volatile int count =0;
    volatile long total_size = 0;
    /**
     * Maps a directory path to the image paths collected from it; it is static so ListActivity can
     * read it after this task ends.
     */
    public static HashMap<String,ArrayList<String>> folderImage = new HashMap<>();
    private RotateLoading progressBar;
    private LinearLayout show_button;

    public model(Activity activity, TextView number_text, LinearLayout show_button, RotateLoading progressBar, ImageView scan_icon){

        this.activity = activity;
        this.number_text = number_text;
        this.show_button = show_button;
        this.progressBar = progressBar;
        count = 0;

    }




    @Override
    public void onPreExecute(){
        super.onPreExecute();

    }

    @Override
    public void onProgressUpdate(HashMap<String, ArrayList<String>>... values) {
        super.onProgressUpdate(values);
        // The text comes from count and total_size: 12 images totalling 3,145,728 bytes show 12
        // and "3.0 MB".
        if(count !=0)
        number_text.setText(activity.getResources().getString(R.string.number_text) + " " + count + " " + (activity.getResources().getString(R.string.image)) + " (" + convertStorage(total_size)+")");
        else
        number_text.setText(R.string.no_image);
    }

    @Override
    public Void doInBackground(Void... params) {

        Stack<String> stack = new Stack<>();

        HashSet<String> externalLocations = Utils.getExternalMounts();
        // Seeds the stack with the top-level entries of every mount; a mount that cannot be listed
        // yields null and is skipped.
        if(externalLocations != null && externalLocations.size() > 0) {
            for (String root : externalLocations) {
                File[] dir = new File(root).listFiles();
                if (dir != null && dir.length >= 1) {
                    for (File f : dir) {
                        stack.push(f.getAbsolutePath());

                    }
                }
            }
        }

        // Depth-first walk with an explicit stack instead of recursion; popped files are dropped
        // here, because files are handled by their parent directory's loop.
        while (!stack.isEmpty()) {
            String path = stack.pop();
            File file = new File(path);
            if (file.isFile()) {
                continue;
            }

            File[] dir = file.listFiles();
            // listFiles returns null for an unreadable directory; both that case and an empty
            // directory are skipped.
            if (dir == null || dir.length < 1) {
                continue;
            }

            ArrayList<String> images = new ArrayList<>();
            for (File f : dir) {
                if (f.isDirectory()) {
                    stack.push(f.getAbsolutePath());
                    continue;
                }

                // Only images inside hidden folders are collected
                if (path.contains("/.")) {
                    // Because the check runs on the whole directory path, a directory nested below
                    // a dot-named one, such as .cache/sub, also qualifies.
                    if(Utils.isImageFile(f)) {
                        images.add(f.getAbsolutePath());
                        total_size+=f.length();
                        count++;
                    }
                }

            }
            // Directories without qualifying images get no map entry.
            if (images.size() <= 0) {
                continue;
            }

            // Keyed by directory path; after each put the map is published, and onProgressUpdate
            // redraws the totals.
            folderImage.put(path, images);
            publishProgress(folderImage);
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        if(count!=0) {
            // Images were found: start the spinner and open the list automatically.
            progressBar.start();
            buttonclick();
            show_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity, ListActivity.class);
                    intent.putExtra("size",count);
                    activity.startActivity(intent);

                    // Finishes the scanning activity after starting ListActivity.
                    activity.finish();

                    number_text.setVisibility(View.INVISIBLE);
                }
            });
        }
        else{
            progressBar.stop();
            number_text.setText(activity.getResources().getString(R.string.no_image));
        }

    }

    private void buttonclick(){
        // new Handler() binds to the looper of the calling thread, here the UI thread that runs
        // onPostExecute; the 100 ms delay means the listener set right after this call is in place
        // when performClick runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                show_button.performClick();

            }
        }, 100);
    }

    /**
     * Uses 1024-based units and the default locale's number format: 1536 gives "1.5 KB",
     * 157,286,400 gives "150 MB" because values above 100 drop the decimal, and 500 gives "500 B".
     */
    public static String convertStorage(long size){
        long kb = 1024;
        long mb = (kb*1024);
        long gb = (mb*1024);
        double value;
        if (size >=gb){
            value =  (float)size / gb;
            return String.format("%.1f GB",value);
        }
        else if (size >=mb) {
            float f = (float)size / mb;
            return String.format(f>100 ? "%.0f MB" : "%.1f MB",f);
        }

        else if (size >=kb) {
            float f = (float)size / kb;
            return String.format(f>100 ? "%.0f KB" : "%.1f KB",f);
        }
        else
            return String.format("%d B",size);
    }

}
