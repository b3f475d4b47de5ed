/*
 * Builds a grid of every file in the WhatsApp/Media/.Statuses folder through ImageAdapter_old and
 * opens a tapped file in FullImageActivity_old by its position. A long press lets the user select
 * files to copy into the StorySaver-TechX folder. onCreateView lists and sorts the folder itself
 * into imagePaths, using the same newest-first order as ImageAdapter_old, so a grid position
 * indexes imagePaths. selectedFiles follows the grid's checks, saveItem copies it and offers an
 * interstitial, and onDestroyActionMode empties it. Copies are not handed to the media scanner
 * here, and the toolbar is left as it is.
 */
package net.synotor.storysaver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class ImageFragment_old extends Fragment {
    protected GridView gridView;
    /**
     * Absolute paths of the checked files, each held at most once.
     */
    HashSet<String> selectedFiles = new HashSet<String>();
    /**
     * The grid's checked count, refreshed on every check change.
     */
    int selectCount;
    File gridFilePath;
    /**
     * All file paths in grid order, newest first, with no extension filter.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    private InterstitialAd interstitial;
    SharedPreferences preferences;
    SharedPreferences saveCounter;
    SharedPreferences loadCounter;
    private int counter = 0;

    public ImageFragment_old() {

    }

    public static ImageFragment_old newInstance() {
        return new ImageFragment_old();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One interstitial per fragment, loaded straight away.
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        loadInterstitial();

    }

    private void displayInterstitial() {
        // Shown on every save that finds a loaded ad; no click counter is used here.
        if (interstitial.isLoaded()) {
            interstitial.show();
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.image_fragment, container, false);

        boolean permissionGranted = ContextCompat.checkSelfPermission(getActivity(),
                READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // Without read permission, the grid gets no adapter or listeners, and the bare layout is
        // returned.
        if (permissionGranted){
            gridView = view.findViewById(R.id.grid_view);

            // Set adapter
            gridView.setAdapter(new ImageAdapter_old(getActivity()));
            gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
            // load interface
            gridView.setMultiChoiceModeListener(new MultiChoiceModeListener());

            // For Grid Selection
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos,long id) {
                    Intent displayImage = new Intent(getActivity(), FullImageActivity_old.class);
                    // Only the position is passed, and FullImageActivity_old lists and sorts the
                    // folder again to find the file at that index.
                    displayImage.putExtra("id", pos);
                    startActivity(displayImage);
                }
            });

            String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/WhatsApp/Media/.Statuses";
            File statusDir = new File(path);
            File[] imageFiles = statusDir.listFiles();
            // A rebuilt view lists the folder afresh, as its new adapter does.
            imagePaths.clear();

            // listFiles() returns null when the status folder is missing
            if (imageFiles != null) {
                // Sort images based on last modified date
                Arrays.sort(imageFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

                // Every entry is added, whether image or not, matching ImageAdapter_old, which
                // gives every file a cell.
                for (File file : imageFiles){
                    imagePaths.add(file.getAbsolutePath());
                }
            }
        }
        return view;
    }



    public class MultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The mode opens on the long-pressed item, hence the single-item subtitle.
            mode.setTitle("Select Items");
            mode.setSubtitle("One item selected");
            mode.getMenuInflater().inflate(R.menu.multiselect_save, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only the save item does any work; every item id still returns true.
            switch (item.getItemId()) {
                case R.id.save:
                    saveItem();                         // saveItem method
                    // This also triggers onDestroyActionMode. The save case then falls into
                    // default, which only breaks.
                    mode.finish();
                default:
                    break;
            }
            return true;
        }

        public void saveItem(){                                     // Save Items at the destination
            // With nothing checked, the only effect is a toast, with no copy and no ad.
            if (selectCount == 0) {
                Toast.makeText(getActivity(),"Select at least one image",Toast.LENGTH_SHORT).show();
            } else {
                boolean failed = false;
                // Each checked path is copied under its own name, in the unspecified order of the
                // HashSet. A failing copy sets failed and does not stop the rest.
                for (Iterator<String> it = selectedFiles.iterator(); it.hasNext(); ) {
                    gridFilePath = new File(it.next());
                    String  DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/StorySaver-TechX/";
                    File targetDir = new File(DIRECTORY);
                    try {
                        FileUtils.copyFileToDirectory(gridFilePath, targetDir);
                        Log.d("Image Saved", "Saved");
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                }
                // Runs once after the loop, even if every copy failed.
                displayInterstitial();
                // For example, with two files selected and one copy throwing, the other copy
                // remains and the toast reports the partial failure.
                Toast.makeText(getActivity(), failed ? "Some files could not be saved" : "Files Saved", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The grid clears its checks without a callback, so the set is emptied with them.
            selectedFiles.clear();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked) {

            // Taken from the grid after the change; for example, three checked with one then
            // unchecked gives 2.
            selectCount = gridView.getCheckedItemCount();       // Get count of selected images
            // Membership of the toggled path is flipped without looking at checked. The set starts
            // in step with the grid, since onDestroyActionMode empties it.
            String path = imagePaths.get(position);       // Get path of the toggled image

            // it will remove the deselected image if it was already selected
            if (!selectedFiles.contains(imagePaths.get(position))){
                selectedFiles.add(imagePaths.get(position));
                Log.e("path ", " = " + path);
            }
            // If image will be deselected, it will removed from selected image set
            else {
                selectedFiles.remove(imagePaths.get(position));
                Log.e("path ", " = " + path);

            }

            // Zero and counts above 1 get the plural form.
            if (selectCount!=1) {
                mode.setSubtitle(selectCount + " items selected");
            } else {
                mode.setSubtitle("1 item selected");
            }
        }

    }

}
