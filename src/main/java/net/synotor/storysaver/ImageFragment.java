/*
 * Builds a grid of the image files in the WhatsApp/Media/.Statuses folder and opens a tapped image
 * in FullImageActivity. A long press lets the user select several images to copy into the
 * StorySaver-TechX folder. onCreateView lists and sorts the folder once, passing each path to the
 * adapter and to imagePaths in the same order, so grid positions index imagePaths. During the
 * action mode, onItemCheckedStateChanged keeps selectedFiles and selectCount in step with the
 * grid's checks, and saveItem copies that set, scans each copy and offers an interstitial.
 * onDestroyActionMode empties the set and shows the shared toolbar again.
 */
package net.synotor.storysaver;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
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

public class ImageFragment extends Fragment {
    protected GridView gridView;
    ImageAdapter myImageAdapter;
    /**
     * Absolute paths of the checked images; as a set, it holds each path at most once.
     */
    HashSet<String> selectedFiles = new HashSet<String>();
    /**
     * The grid's checked count, refreshed on every check change; saveItem reads it to refuse an
     * empty save.
     */
    int selectCount;
    /**
     * The file being copied in the current saveItem iteration.
     */
    File gridFilePath;
    /**
     * Image paths in grid order, newest first, filled in onCreateView.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    private InterstitialAd interstitial;

    public ImageFragment() {

    }

    public static ImageFragment newInstance() {
        return new ImageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is available here because onCreate runs after the fragment is attached.
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        loadInterstitial();

    }

    private void displayInterstitial() {
        // There is no click counter here, so each multi-save shows an ad whenever one has loaded.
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

        // Without read permission, the grid gets no adapter, choice mode or listeners, and the
        // bare layout is returned.
        boolean permissionGranted = ContextCompat.checkSelfPermission(getActivity(),
                READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (permissionGranted){
            gridView = view.findViewById(R.id.grid_view);

            // Set adapter
            myImageAdapter  = new ImageAdapter(getActivity());
            gridView.setAdapter(myImageAdapter);
            // A long press starts an action mode run by MultiChoiceModeListener, which is called
            // on every check change.
            gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
            // load interface
            gridView.setMultiChoiceModeListener(new MultiChoiceModeListener());

            String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/WhatsApp/Media/.Statuses";
            File statusDir = new File(path);
            File[] imageFiles = statusDir.listFiles();
            // A rebuilt view lists the folder afresh, as its new adapter does.
            imagePaths.clear();

            // listFiles() returns null when the status folder is missing
            if (imageFiles != null) {
                // Sort images based on last modified date
                Arrays.sort(imageFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

                for (File file : imageFiles){
                    String filePath = file.getAbsolutePath();
                    // Only .jpg, .jpeg and .png files are kept, so other files never enter the
                    // grid or imagePaths. The match is case-sensitive; for example, PHOTO.JPG is
                    // skipped.
                    if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".png")) {

                        // The adapter and imagePaths receive each path in the same order, which
                        // keeps a grid position equal to its imagePaths index.
                        myImageAdapter.add(file.getAbsolutePath());
                        imagePaths.add(file.getAbsolutePath());

                    }
                }
            }

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    Intent displayImage = new Intent(getActivity(), FullImageActivity.class);
                    // FullImageActivity takes the file by path, so it needs no list of its own.
                    displayImage.putExtra("path", imagePaths.get(pos));
                    startActivity(displayImage);
                }
            });
        }
        return view;
    }

    public class MultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // MainActivity.toolbar is used as a static field; onActionItemClicked and
            // onDestroyActionMode make it visible again.
            MainActivity.toolbar.setVisibility(View.GONE);              // Hiding toolbar on longpress
            mode.setTitle("Select Items");
            // The mode opens on the long-pressed item, hence the single-item subtitle.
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
            switch (item.getItemId()) {
                case R.id.save:
                    // saveItem must run before finish(), because finish() leads to
                    // onDestroyActionMode, which empties selectedFiles.
                    saveItem();                         // saveItem method
                    mode.finish();
                    MainActivity.toolbar.setVisibility(View.VISIBLE);   // Showing toolbar after clicking on save option
                default:
                    break;
            }
            // Returns true for every item, not only save.
            return true;
        }

        public void saveItem(){                                     // Save Items at the destination
            // selectCount comes from the grid, so with nothing checked the only effect is a toast,
            // with no copy and no ad.
            if (selectCount == 0) {
                Toast.makeText(getActivity(),"Select at least one image",Toast.LENGTH_SHORT).show();
            } else {
                boolean failed = false;
                // HashSet order is unspecified, so files are copied in no set order. A failing
                // copy sets failed, and the loop goes on to the next file.
                for (Iterator<String> it = selectedFiles.iterator(); it.hasNext(); ) {
                    gridFilePath = new File(it.next());
                    String  DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/StorySaver-TechX/";
                    File targetDir = new File(DIRECTORY);
                    try {
                        FileUtils.copyFileToDirectory(gridFilePath, targetDir);
                        // The scan is given the copied file.
                        String [] list = new String []{DIRECTORY + gridFilePath.getName()};
                        // The scan runs asynchronously; the client only logs when it completes.
                        MediaScannerConnection.scanFile(getActivity(), list , null, new MediaScannerConnection.MediaScannerConnectionClient() {
                            @Override
                            public void onMediaScannerConnected() {
                            }
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.d("Scan", "Scanning Completed");
                            }
                        });
                        Log.d("Image Saved", "Saved");
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                }
                // Called once per save, after all copies, whether or not any of them failed.
                displayInterstitial();
                // For example, with three selected and one copy throwing, the other two copies
                // remain and the toast reports that some could not be saved.
                Toast.makeText(getActivity(), failed ? "Some pictures could not be saved" : "Pictures Saved", Toast.LENGTH_LONG).show();

            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            MainActivity.toolbar.setVisibility(View.VISIBLE);                       //Displaying the toolbar again
            // The grid clears its checks without a callback, so the set is emptied with them.
            selectedFiles.clear();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked) {

            // Read from the grid after the change; for example, unchecking one of three gives 2.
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

            // Zero and counts above 1 get the plural form, such as "0 items selected".
            if (selectCount!=1) {
                mode.setSubtitle(selectCount + " items selected");
            } else {
                mode.setSubtitle("1 item selected");
            }
        }

    }

}
