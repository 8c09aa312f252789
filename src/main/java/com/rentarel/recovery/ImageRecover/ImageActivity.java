/*
 * Starts an image scan from a start screen. onCreate stores the package name and the restore
 * folder in static fields (FolderActivity reads RESTORE_DIR), then schedules a programmatic click
 * on the hidden show_button 100 ms later. onResume installs that button's listener, so the
 * automatic click hides the button, resets the counter text, starts the spinner and runs a model
 * task with the counter, button, spinner and scan icon views.
 */
package com.rentarel.recovery.ImageRecover;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rentarel.recovery.R;
import com.victor.loading.rotate.RotateLoading;

public class ImageActivity extends  AppCompatActivity {

    private TextView number_text;
    private ImageView scan_icon,image_main;
    private RotateLoading progressBar;

    private LinearLayout show_button;
    public static String RESTORE_DIR;
    public static String PKG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity);



        PKG = getPackageName();

        number_text=findViewById(R.id.number_text);
        scan_icon=findViewById(R.id.scan_icon);
        show_button=findViewById(R.id.show_button);
        image_main=findViewById(R.id.image_main);

        progressBar=findViewById(R.id.progress_bar);

        String default_restore_path = Environment.getExternalStorageDirectory().toString() + "/Recovery Delete Photos/";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A saved "restore_path" preference overrides the default folder; the default ends with
        // "/" so file names can be appended directly.
        RESTORE_DIR = sp.getString("restore_path", default_restore_path);

        buttonclick();

    }


    private void buttonclick(){

        // The delay gives onResume time to install the click listener before performClick fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                show_button.performClick();
            }
        }, 100);


    }


    @Override
    public void onResume() {


        image_main.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        show_button.setVisibility(View.GONE);
        show_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabling the button keeps a second tap from starting another task while one is
                // running.
                show_button.setEnabled(false);
                show_button.setVisibility(View.INVISIBLE);
                image_main.setVisibility(View.GONE);

                number_text.setVisibility(View.VISIBLE);
                // Shows a zero image count and "(0 B)" before any scan results arrive.
                number_text.setText(getResources().getString(R.string.number_text) +" "+"0"+" "+getResources().getString(R.string.image)+" "+"(0 B)");

                progressBar.setVisibility(View.VISIBLE);

                progressBar.start();


                new model(ImageActivity.this,number_text,show_button,progressBar,scan_icon).execute();


            }
        });

        super.onResume();
    }

}
