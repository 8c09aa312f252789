/*
 * Shows the images of one folder, picked by the intent's "position" index into ListActivity's
 * static lists, in a two-column grid where the user can tick images and then delete them or copy
 * them into ImageActivity.RESTORE_DIR. Ticking, select-all and deselect-all update each
 * ImageObject's check flag together with selectedPath and selected_position, and the delete and
 * restore handlers read those two lists. Each button shows the interstitial ad instead of acting
 * whenever one is loaded, so the action runs only on a tap when no ad is loaded. Restoring runs in
 * the restoreBackground task, and leaving the screen broadcasts the deleted paths and the folder
 * name locally.
 */
package com.rentarel.recovery.ImageRecover;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rentarel.recovery.R;
import com.rentarel.recovery.Utils;
import com.rentarel.recovery.model.ImageObject;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderActivity extends AppCompatActivity {

    /**
     * Paths of this folder's images; it is reassigned to the list held in ListActivity.image_path,
     * so removals during delete change that same list object.
     */
    private ArrayList<String> folder = new ArrayList<String>();
    private RecyclerView recyclerview;
    /**
     * One ImageObject per path in folder, in the same order; the adapter's mValues is this same
     * list, so edits here show in the grid after a notify.
     */
    private ArrayList<ImageObject> images = new ArrayList<ImageObject>();
    /**
     * Grows with every path deleted during this visit and is sent in the broadcast when the screen
     * is left.
     */
    private ArrayList<String> saved_selected_path = new ArrayList<String>();
    /**
     * Paths the user has ticked; the delete loop pairs its i-th entry with the i-th entry of
     * selected_position after sorting.
     */
    private ArrayList<String> selectedPath = new ArrayList<String>();
    private TextView deleteBtn, restoreBtn;
    private ImageView selectAllBtn, deselectAllBtn;
    SharedPreferences prefs;
    private LinearLayout btnLayout;
    private FrameLayout loading_layout;
    private SimpleImageRecyclerViewAdapter rec_adapter;
    ProgressDialog progressDialog;
    /**
     * Per-restore tallies of copied and failed files, reset to zero in onPostExecute.
     */
    private int countCopied = 0, countError = 0;
    private String folderName;
    private ArrayList<Integer> selected_position = new ArrayList<>();
    /**
     * Set to true by a delete and back to false by any tap on an image; on leaving, a false value
     * clears selectedPath.
     */
    private boolean clicked = false;
    private AdView adView;
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_activity);

        /* Facebook Ads Banner*/

        adView = new AdView(this, getResources().getString(R.string.fb_banner_ad), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container2);
        adContainer.addView(adView);
        adView.loadAd();


        /* Facebook Ads Interstitial*/

        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstial));
        // Every callback is empty, so closing the ad does not carry out the action whose tap
        // showed it.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

        });

        interstitialAd.loadAd();


        deleteBtn = findViewById(R.id.delete_btn);
        restoreBtn = findViewById(R.id.restore_btn);
        btnLayout = findViewById(R.id.btn_layout);
        // The delete/restore bar stays hidden until at least one image is ticked.
        btnLayout.setVisibility(View.GONE);
        loading_layout = findViewById(R.id.loading_layout);

        selectAllBtn = findViewById(R.id.select_all_btn);
        deselectAllBtn = findViewById(R.id.deselect_all_btn);

        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 2));


        // Defaults to 0 when the extra is absent; the same index is used for
        // ListActivity.image_path and ListActivity.folder, so those two lists must stay in the
        // same order.
        int position = getIntent().getIntExtra("position", 0);
        //To get folder path
        folder = ListActivity.image_path.get(position);

        //To get image path
        for (String path : folder) {
            // Every image starts unticked.
            images.add(new ImageObject(path, false));
        }

        //To get folder name
        folderName = ListActivity.folder.get(position);

        rec_adapter = new SimpleImageRecyclerViewAdapter(this, images);

        // With an empty folder no cell is ever bound, so the loading panel that onBindViewHolder
        // would hide is hidden here instead.
        if (images.size() == 0) {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            Toast.makeText(FolderActivity.this, R.string.no_image, Toast.LENGTH_LONG).show();
        }

        recyclerview.setAdapter(rec_adapter);

        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    // The selection is rebuilt from scratch so no path or position appears twice;
                    // with three images it becomes all three paths and positions 0, 1, 2.
                    selectedPath.clear();
                    selected_position.clear();
                    for (int i = 0; i < images.size(); i++) {
                        rec_adapter.mValues.get(i).setCheck(true);
                        selectedPath.add(images.get(i).getPath());
                        selected_position.add(i);
                    }
                    rec_adapter.notifyDataSetChanged();
                    btnLayout.setVisibility(View.VISIBLE);

                }
            }
        });


        deselectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    selectedPath.clear();
                    selected_position.clear();
                    for (int i = 0; i < images.size(); i++) {
                        // Only the check flags need resetting here, as both selection lists were
                        // already cleared above.
                        rec_adapter.mValues.get(i).setCheck(false);
                    }
                    rec_adapter.notifyDataSetChanged();
                    btnLayout.setVisibility(View.GONE);

                }
            }
        });


        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {

                    // Positions are sorted ascending because each removal shifts later items left
                    // by one, so the k-th removal (counting from 0) uses its position minus k;
                    // ticked positions 1 and 3 remove index 1, then 3 - 1 = 2, which now holds the
                    // former item 3.
                    Collections.sort(selected_position);
                    int i = 0;

                    for (String path : selectedPath) {
                        new File(path).delete();

                        folder.remove(path);
                        images.remove(selected_position.get(i) - i);
                        // Kept so the receiver of the leaving broadcast learns which paths were
                        // deleted.
                        saved_selected_path.add(path);

                        i++;

                    }

                    clicked = true;

                    rec_adapter.notifyDataSetChanged();

                    // i now equals the number of selected paths processed, e.g. "2 " followed by
                    // the delete_toast text.
                    Toast.makeText(FolderActivity.this, i + " " + getResources().getString(R.string.delete_toast), Toast.LENGTH_LONG).show();

                    selected_position.clear();
                    selectedPath.clear();
                    btnLayout.setVisibility(View.GONE);


                }
            }
        });



        restoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    // The overlay is shown before the task starts; the task's progress dialog then
                    // appears on top.
                    loading_layout.setVisibility(View.VISIBLE);
                    new restoreBackground().execute();
                }

            }
        });
    }

    /**
     * Grid adapter over the shared images list; taps on a cell toggle its tick and update the
     * activity's selection lists directly.
     */
    public class SimpleImageRecyclerViewAdapter extends RecyclerView.Adapter<SimpleImageRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<ImageObject> mValues;
        private final Context mContext;

        public SimpleImageRecyclerViewAdapter(Context context, List<ImageObject> items) {
            // Resolves the theme's selectableItemBackground to a resource id so each cell gets the
            // standard touch feedback.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue,
                    true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
            mContext = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

            if (images.get(i).isCheck()) {
                viewHolder.check_img.setVisibility(View.VISIBLE);
                // Ticked cells get a translucent tint (alpha 65 of 255); unticked ones get a fully
                // transparent filter, which leaves the image unchanged.
                viewHolder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
            } else {
                viewHolder.check_img.setVisibility(View.GONE);
                viewHolder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
            }


            // The listener captures the bound position i, and each tap flips that item's flag,
            // updates the cell without a rebind, and adds or removes folder.get(i) and i in the
            // selection lists.
            viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mValues.get(i).isCheck()) {
                        mValues.get(i).setCheck(false);
                        viewHolder.check_img.setVisibility(View.GONE);
                        viewHolder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                        selectedPath.remove(folder.get(i));
                        // The cast makes List.remove(Object) remove the value i instead of the
                        // element at index i.
                        selected_position.remove((Object) i);
                        if (selectedPath.size() != 0) {
                            btnLayout.setVisibility(View.VISIBLE);
                        } else {
                            btnLayout.setVisibility(View.GONE);
                        }
                    } else {
                        mValues.get(i).setCheck(true);
                        viewHolder.check_img.setVisibility(View.VISIBLE);
                        viewHolder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
                        selectedPath.add(folder.get(i));

                        selected_position.add(i);
                        if (selectedPath.size() != 0) {
                            btnLayout.setVisibility(View.VISIBLE);
                        } else {
                            btnLayout.setVisibility(View.GONE);
                        }
                    }

                    // Any manual tick change clears the after-delete marker.
                    clicked = false;

                }
            });

            // The show animation replays every time a cell is bound, including on scroll.
            viewHolder.mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animtion_show));

            // Glide loads the file path directly, showing the R.drawable.no placeholder until it
            // decodes.
            Glide.with(viewHolder.mImageView.getContext()).load(mValues.get(i).getPath()).placeholder(R.drawable.no).fitCenter().into(viewHolder.mImageView);

            // The activity-wide loading panel is hidden as soon as the first cell is bound.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);


        }

        @Override
        public int getItemCount() {
            // A null list is reported as zero items.
            try {
                return mValues.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }


        /**
         * Holds the image, the tick mark and a description layout that this screen keeps hidden.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public final View mView;
            public final ImageView mImageView;
            public final ImageView check_img;
            public final LinearLayout des_layout;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = view.findViewById(R.id.image);
                des_layout = view.findViewById(R.id.des_layout);
                des_layout.setVisibility(View.GONE);
                check_img = view.findViewById(R.id.check_img);
                check_img.setVisibility(View.GONE);

            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up button takes the same path as back: report deleted paths and folder
            // name, then close.
            case android.R.id.home:
                if (!clicked) {
                    selectedPath.clear();
                }
                // A local receiver registered for the "Deleted Paths" action reads the "Deleted
                // List" and "folder_name" extras.
                Intent localIntent = new Intent("Deleted Paths");
                localIntent.putExtra("Deleted List", saved_selected_path);
                localIntent.putExtra("folder_name", folderName);
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                finish();
                return true;

        }


        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Copies a file, or a directory tree by recursion, to the target; for a single image only the
     * file branch runs, creating RESTORE_DIR if it is missing.
     */
    public void copyDirectory(File sourceLocation, File targetLocation)

            throws IOException {
        if (sourceLocation.isDirectory()) {
            // Failure to create a missing directory is raised as IOException, which the caller
            // counts as an error.
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }
            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {

                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            // make sure the target's parent directory exists
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            // Both streams are closed even when reading or writing fails, and an existing target
            // file is overwritten.
            try (FileInputStream in = new FileInputStream(sourceLocation);
                 FileOutputStream out = new FileOutputStream(targetLocation)) {
                // Copy the bits from instream to outstream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // len bytes actually read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }

    }

    /**
     * Copies each selected image into RESTORE_DIR under its own file name, showing a progress
     * dialog while it runs on a background thread.
     */
    public class restoreBackground extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FolderActivity.this);
            progressDialog.setMessage("Please wait Photo Will Restore");
            progressDialog.show();

        }

        @Override
        public Void doInBackground(Void... voids) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            try {
                for (String path : selectedPath) {

                    // The last segment after "/" is used as the file name.
                    String[] parts = path.split("/");
                    File source = new File(path);

                    String extension = "";
                    // A name without a dot gets ".jpg" or ".png" from Utils' content checks, e.g.
                    // "abc" detected as JPEG becomes "abc.jpg"; if neither check matches, the name
                    // is kept as is.
                    if (!(parts[parts.length - 1].contains("."))) {
                        if (Utils.isJPEG(source)) {
                            extension = ".jpg";
                        } else if (Utils.isPNG(source)) {
                            extension = ".png";
                        }
                    }
                    // Plain concatenation, so RESTORE_DIR must end with "/" (the default path
                    // does).
                    File destination = new File(ImageActivity.RESTORE_DIR + parts[parts.length - 1] + extension);
                    try {
                        copyDirectory(source, destination);
                        // One scan intent is reused, with its data replaced for each copied file
                        // so the media scanner indexes it.
                        mediaScanIntent.setData(Uri.fromFile(destination));
                        sendBroadcast(mediaScanIntent);
                        countCopied++;
                        // onProgressUpdate only calls super, so this call has no visible effect.
                        publishProgress();


                    } catch (Exception e) {
                        // A failed copy is counted and logged, and the loop continues with the
                        // next path.
                        countError = countError + 1;
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // restore_toast is filled with the copied count and a string joining RESTORE_DIR, a
            // line break and the error count.
            Toast.makeText(FolderActivity.this, String.format(getResources().getString(R.string.restore_toast), countCopied, ImageActivity.RESTORE_DIR + "\n    " + countError), Toast.LENGTH_LONG).show();
            // After a restore the selection, counters, bar and every tick are reset so the next
            // restore starts empty.
            selectedPath.clear();
            selected_position.clear();
            countCopied = 0;
            countError = 0;
            btnLayout.setVisibility(View.GONE);

            for (int i = 0; i < images.size(); i++) {
                rec_adapter.mValues.get(i).setCheck(false);
            }
            rec_adapter.notifyDataSetChanged();
            progressDialog.dismiss();


        }
    }

    /**
     * super.onBackPressed already starts closing the activity; the broadcast below still goes out
     * before it ends.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!clicked) {
            selectedPath.clear();
        }
        Intent localIntent = new Intent("Deleted Paths");
        localIntent.putExtra("Deleted List", saved_selected_path);
        localIntent.putExtra("folder_name", folderName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Both ad objects are released when the activity is destroyed.
        adView.destroy();
        interstitialAd.destroy();
        super.onDestroy();
    }
}
