/*
 * Shows the per-folder image lists found by the scan in model as a two-column grid of thumbnails
 * with image counts, and opens FolderActivity for a tapped entry. Each onResume rebuilds the
 * static image_path list, plus folder and thumbnail_list, from model.folderImage, first removing
 * any paths reported through the "Deleted Paths" local broadcast. The receiver only stores those
 * paths and the folder name, so they take effect on the next resume. The adapter binds
 * thumbnail_list by position and reads image_path at the same index for the count and for the
 * index sent to FolderActivity.
 */
package com.rentarel.recovery.ImageRecover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.rentarel.recovery.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ListActivity extends AppCompatActivity{
    /**
     * Paths reported deleted by the last "Deleted Paths" broadcast; they are kept across resumes,
     * so each resume removes them again.
     */
    private ArrayList<String> deleted_images = new ArrayList<>();
    /**
     * Maps a directory path to the image paths found in it; after onResume it is the
     * model.folderImage map itself, not a copy.
     */
    private HashMap<String, ArrayList<String>> list = new HashMap<>();
    private SimpleStringRecyclerViewAdapter rec_adapter;
    /**
     * folder, image_path and thumbnail_list are rebuilt on every resume. image_path is sorted
     * largest first. A list that the removal below empties gets no entry in folder or
     * thumbnail_list, and is dropped from image_path too, so the three stay parallel.
     */
    public static ArrayList<String> folder = new ArrayList<>();
    /**
     * Its elements are the very lists held in model.folderImage, so removals made in onResume also
     * change that shared map.
     */
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();
    private AdView adView;
    private RecyclerView recyclerView;
    /**
     * Key into list for the targeted removal in onResume; the receiver sets it together with
     * deleted_images.
     */
    private String selected_folder;
    /**
     * Adapter index of a list found empty while binding; 0 means none was seen, and onResume
     * resets it.
     */
    private int empty_position=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_activity);

        recyclerView = findViewById(R.id.recyclerview);

        // onResume replaces this with a staggered grid, so this manager only applies until the
        // first resume.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));

        // The banner belongs to this activity and is destroyed in onDestroy.
        adView = new AdView(this, getResources().getString(R.string.fb_banner_ad), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        adView.loadAd();


    }



    @Override
    public void onResume(){
        super.onResume();
        empty_position= 0;

        // Registered on each resume but unregistered only in onDestroy, so the receiver still
        // hears broadcasts sent while this activity is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver
                (receiver, new IntentFilter("Deleted Paths"));

        getIntent().getIntExtra("size",0);


        list = model.folderImage;

        // A null selected_folder, or one that is not in the map, makes get return null; the
        // resulting exception is swallowed and the next path is tried.
        for(String s : deleted_images){
            try{
                list.get(selected_folder).remove(s);

            }
            catch (Exception e){}

        }

        // Cleared before refilling, so repeated resumes do not append duplicates.
        folder.clear();
        image_path.clear();
        thumbnail_list.clear();

        for (String s : list.keySet()) {

            // Lists that are already empty are left out before sorting.
            if(list.get(s).size() > 0)
                image_path.add(list.get(s));
        }


        Collections.sort(image_path, new Comparator<ArrayList<String>>() {
            @Override
            public int compare(ArrayList<String> o1, ArrayList<String> o2) {
                // Sizes are never negative, so the difference cannot overflow; for sizes 3 and 7
                // it returns 4, which puts the 7-image list first.
                return (o2.size() - o1.size());
            }
        });

        for(ArrayList<String> images : image_path){
            try{
                // Applies the deleted paths to every list, not only the selected folder's.
                for (String img : deleted_images) {
                    images.remove(img);
                }

                if(images.size()>0) {
                    // The first remaining path serves as the list's thumbnail.
                    String thumbnail = images.get(0);
                    thumbnail_list.add(thumbnail);
                    String[] arr = thumbnail.split("/");
                    // Keeps the text after the last slash: for "/sdcard/.cache/a.jpg" the last
                    // piece "a.jpg" has length 5, so the substring is the thumbnail's file name.
                    folder.add(thumbnail.substring(thumbnail.length() - arr[arr.length - 1].length()));

                }

            }
            catch(Exception e){}

        }
        // ArrayList equality compares contents, so this single empty list matches, and removes,
        // every list emptied above.
        image_path.removeAll(Collections.singleton(new ArrayList<String>()));


        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));

        // The adapter holds thumbnail_list itself, so its item count follows that list.
        rec_adapter = new SimpleStringRecyclerViewAdapter(this, thumbnail_list);

        recyclerView.setAdapter(rec_adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's home button just closes the activity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only records the data; nothing is rebuilt until onResume runs again.
            deleted_images = intent.getStringArrayListExtra("Deleted List");
            selected_folder = intent.getStringExtra("folder_name");
        }
    };


    @Override
    public void onDestroy() {

        // Pairs with the registration made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        adView.destroy();
        super.onDestroy();

    }

    private boolean selected =  false;
    private ArrayList<String> thumbnail_list = new ArrayList<>();

    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        /**
         * Scratch holder used to resolve the selectable background attribute in the constructor.
         */
        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<String> mValues;
        private final Context mContext;



        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView countTextView;
            public final ImageView check_img;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = view.findViewById(R.id.image);
                countTextView = view.findViewById(R.id.folder_count);
                check_img = view.findViewById(R.id.check_img);
                // Hidden at creation; onBindViewHolder sets its visibility again for each item
                // based on selected.
                check_img.setVisibility(View.GONE);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }



        public SimpleStringRecyclerViewAdapter(Context context, List<String> items) {
            // Resolves the theme's selectableItemBackground to a resource id, which is applied to
            // every inflated item as its pressed-state background.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
            mContext = context;


        }



        @Override
        public ListActivity.SimpleStringRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ListActivity.SimpleStringRecyclerViewAdapter.ViewHolder holder, final int position) {


            // When the list at this position is empty, its index is recorded and the next list's
            // count is shown instead.
            if(image_path.get(position).size() == 0) {
                empty_position=position;
                holder.countTextView.setText((image_path.get(position + 1).size()) + " " + (getResources().getString(R.string.image)));
            }
            else{

                if(empty_position == 0)
                    holder.countTextView.setText((image_path.get(position).size()) + " " + (getResources().getString(R.string.image)));

                else {
                    // Once an empty list has been recorded past index 0, items at or after it show
                    // the count from one index further on; with empty_position 2, position 3 shows
                    // image_path.get(4).size().
                    if (position >= empty_position)
                        holder.countTextView.setText((image_path.get(position + 1).size()) + " " + (getResources().getString(R.string.image)));

                    else
                        holder.countTextView.setText((image_path.get(position).size()) + " " + (getResources().getString(R.string.image)));
                }
            }

            if(!selected) {
                holder.check_img.setVisibility(View.GONE);
                // Alpha 0 clears any tint left over from an earlier binding of a recycled view.
                holder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));

            }
            else {
                holder.check_img.setVisibility(View.VISIBLE);
                // A translucent overlay with alpha 65 of 255 marks the item as selected.
                holder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));

            }
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ListActivity.this, FolderActivity.class);
                        // Sends the image_path index for this item, and moves forward by one when
                        // the list here is empty, matching the count shown.
                        if (!(image_path.get(position).size() == 0))
                            intent.putExtra("position", position);
                        else
                            intent.putExtra("position", position+1);
                        startActivity(intent);
                    }
                    catch (Exception e){
                        Toast.makeText(ListActivity.this,"+e", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // The show animation restarts on every bind, including when a view is recycled.
            holder.mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animtion_show));


            // Loads the thumbnail path at this position and shows the placeholder drawable until
            // it is decoded.
            Glide.with(holder.mImageView.getContext())
                    .load(mValues.get(position))
                    .placeholder(R.drawable.no)
                    .fitCenter()
                    .into(holder.mImageView);

            // Looked up on the activity layout, so the loading panel is hidden as soon as the
            // first item binds; later binds repeat the call.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);

        }

        @Override
        public int getItemCount() {

            try {
                // A null list yields 0 items instead of an exception.
                return mValues.size();
            }
            catch(NullPointerException e) {return 0;}
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
