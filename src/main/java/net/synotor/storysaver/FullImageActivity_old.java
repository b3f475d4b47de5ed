/*
 * Shows the status file at a grid position full screen and copies it into the StorySaver-TechX
 * folder when download is pressed. Only the position arrives, as the "id" extra. To find the file,
 * the activity builds an ImageAdapter_old and sorts its statusFiles newest first, the same order
 * ImageAdapter_old.getView sorts to, so the position selects the file the grid showed. The click
 * counter and the every-third-save interstitial use the same preference keys and steps as
 * FullImageActivity.
 */
package net.synotor.storysaver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class FullImageActivity_old extends AppCompatActivity {
    private InterstitialAd interstitial;
    SharedPreferences preferences;
    SharedPreferences saveCounter;
    SharedPreferences loadCounter;
    private int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        final Button download = findViewById(R.id.download);
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        loadInterstitial();
        preferences = getSharedPreferences(getResources().getString(R.string.pref_appname), MODE_PRIVATE);
        loadCounter = getSharedPreferences("myCounterValue", MODE_PRIVATE);
        counter = loadCounter.getInt("counterValue", 0);

        Intent i = getIntent();
        Bundle extras = i.getExtras();

        // position indexes the sorted array below, so it must be below statusFiles.length, and the
        // status folder must exist, since listFiles() yields null otherwise.
        int position = extras.getInt("id");
        // Used only for its statusFiles array, which its field initializers list when the adapter
        // is constructed.
        final ImageAdapter_old imageAdapter = new ImageAdapter_old(this);
        ImageView imageView = findViewById(R.id.imageView);

        // Sorting files, most recently modified first
        Arrays.sort(imageAdapter.statusFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

        // Displaying the image
        Glide.with(getApplicationContext())
                .load(imageAdapter.statusFiles[position])
                .into(imageView);
        // Logs the File at position after the newest-first sort.
        Log.d("Tag", String.valueOf(imageAdapter.statusFiles[position]));

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raised before the copy, so a failed copy still raises the in-memory count even
                // though it is not saved.
                counter++;
                // The captured position and array from onCreate are reused; the folder is not
                // listed again, so this is the file shown on screen.
                String fpath = String.valueOf(imageAdapter.statusFiles[position]);
                Log.d("CounterValue", String.valueOf(counter));
                File statusFile = new File(fpath);

                final String DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/StorySaver-TechX/";
                File targetDir = new File(DIRECTORY);
                try {
                    // On IOException, displayInterstitial and saveCounter are skipped and only the
                    // failure toast appears.
                    FileUtils.copyFileToDirectory(statusFile, targetDir);

                    Log.d("Image Saved", "Saved");
                    displayInterstitial();
                    saveCounter();
                    Toast.makeText(getApplicationContext(), "File Saved", Toast.LENGTH_LONG).show();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "File could not be saved", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void displayInterstitial() {
        // The ad shows once three or more clicks have piled up and an ad has loaded; otherwise the
        // count keeps growing until one has.
        if (interstitial.isLoaded()&& counter>=3) {
            counter = 0;                                                    //Ad will be shown every 3rd time
            interstitial.show();
            // Starts loading the next ad right after showing this one.
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);
    }

    private void saveCounter() {
        // Same preferences file and key read in onCreate, so the count carries over between
        // launches of this screen.
        saveCounter = getSharedPreferences("myCounterValue", MODE_PRIVATE);
        SharedPreferences.Editor editor = saveCounter.edit();
        editor.putInt("counterValue", counter);
        editor.apply();
    }

}
