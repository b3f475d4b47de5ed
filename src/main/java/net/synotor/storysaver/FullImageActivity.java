/*
 * Shows one status image full screen and copies it into the StorySaver-TechX folder on external
 * storage when the download button is pressed. The image arrives as the "path" intent extra, which
 * ImageFragment fills from its grid. A click counter is stored under "counterValue" in the
 * "myCounterValue" preferences, so it carries across restarts. onCreate reads it and each click
 * raises it. After a successful copy, displayInterstitial may show an ad and reset the counter,
 * and saveCounter then writes it back.
 */
package net.synotor.storysaver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

import org.apache.commons.io.FileUtils;

public class FullImageActivity extends AppCompatActivity {
    /**
     * Interstitial ad, loaded in onCreate and reloaded right after each show, so a later click can
     * find a ready ad.
     */
    private InterstitialAd interstitial;
    SharedPreferences preferences;
    SharedPreferences saveCounter;
    SharedPreferences loadCounter;
    /**
     * Clicks since the last shown ad; restored from preferences in onCreate.
     */
    private int counter = 0;
    Toolbar toolbar;
    String path;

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
        // Restoring the count lets the every-third-save ad span activity restarts; it is 0 when
        // nothing was stored yet.
        counter = loadCounter.getInt("counterValue", 0);

        // mkdir creates only the StorySaver-TechX level, under the public Pictures directory.
        File mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/StorySaver-TechX/");
        if (!mediaDir.exists()){
            mediaDir.mkdir();         //Create Directory if it doesnt exist
        }

        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // Requires an intent carrying extras with a "path" string; getExtras() returns null for an
        // intent without extras.
        path = extras.getString("path");
        ImageView imageView = findViewById(R.id.imageView);

        // Displaying image
        Glide.with(getApplicationContext())
                .load(path)
                .into(imageView);
        Log.d("Tag", String.valueOf(path));

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click counts toward the interstitial, as in FullImageActivity_old.
                counter++;
                // path is the absolute file path read in onCreate; the copy keeps the same file
                // name inside the target folder.
                File statusFile = new File(path);

                final String DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/StorySaver-TechX/";
                File targetDir = new File(DIRECTORY);
                try {
                    FileUtils.copyFileToDirectory(statusFile, targetDir);
                    // The scan is given the copied file inside targetDir, not the source, so the
                    // new picture shows up in gallery apps.
                    MediaScannerConnection.scanFile(FullImageActivity.this, new String[]{new File(targetDir, statusFile.getName()).toString()}, null, null);

                    // These steps run only after a successful copy. On IOException there is no ad
                    // and no counter write, only a failure toast.
                    displayInterstitial();
                    saveCounter();

                    Log.d("Image Saved", "Saved");
                    Toast.makeText(getApplicationContext(), "Picture Saved", Toast.LENGTH_LONG).show();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Picture could not be saved", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void displayInterstitial() {
        // Both conditions must hold. With a stored 1, the next click makes 2 and saves 2, and the
        // click after makes 3. If an ad is loaded it shows, the count resets to 0 and saveCounter
        // stores 0. With no ad loaded, the count keeps climbing (4, 5, ...) until the first ready
        // ad resets it.
        if (interstitial.isLoaded()&& counter>=3) {
            counter = 0;                                                    //Ad is shown once the counter reaches 3
            interstitial.show();
            // Requests the next ad at once, so it can be ready when the count reaches 3 again.
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);
    }

    private void saveCounter() {
        // Writes the same file and key that onCreate reads; apply() commits in the background.
        saveCounter = getSharedPreferences("myCounterValue", MODE_PRIVATE);
        SharedPreferences.Editor editor = saveCounter.edit();
        editor.putInt("counterValue", counter);
        editor.apply();
    }

}
