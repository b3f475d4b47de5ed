/*
 * Lists status videos from the WhatsApp .Statuses folder on external storage in a grid, newest
 * first, and lets the user save, preview or share one video, or save several at once. onCreateView
 * checks read permission, then lists and filters the folder into both the adapter and videoPaths,
 * so a grid position indexes videoPaths directly. A tap opens a bottom sheet menu that acts on
 * that position's path. A long press starts multi-choice mode, where MultiChoiceModeListener
 * tracks checked paths in selectedFiles and the count in selectCount, and saveItem copies them
 * into the StorySaver-TechX folder. MainActivity.toolbar is hidden while the action mode is open
 * and shown again when it closes.
 */
package net.synotor.storysaver;

import android.Manifest;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class VideoFragment extends Fragment {

    protected GridView gridView;
    VideoAdapter myVideoAdapter;
    /**
     * Mirrors the grid's checked item count after each check change; saveItem reads it to decide
     * whether anything is selected.
     */
    int selectCount;
    /**
     * Holds the file being copied in the current saveItem iteration and is overwritten on each
     * pass.
     */
    File gridFilePath;
    /**
     * Absolute paths checked in the current action mode. Because it is a HashSet, saveItem copies
     * them in hash order, not grid order.
     */
    HashSet<String> selectedFiles = new HashSet<String>();
    /**
     * Filled in the same order as the adapter, so a grid position maps straight to a path here;
     * the click handlers depend on that match.
     */
    ArrayList<String> videoPaths = new ArrayList<>();

    /**
     * Takes no arguments, and the fragment reads none.
     */
    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.download_fragment, container, false);

        final BottomSheetLayout bottomSheetLayout = rootView.findViewById(R.id.bottomsheet);

        // Without the permission, the inflated layout is returned as is: no adapter, no listeners
        // and no empty-list toast.
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean permissionGranted = result == PackageManager.PERMISSION_GRANTED;

        if (permissionGranted) {

            gridView = rootView.findViewById(R.id.grid_view);

            myVideoAdapter = new VideoAdapter(getActivity());
            gridView.setAdapter(myVideoAdapter);

            // In this mode a long press starts the action mode handled by MultiChoiceModeListener,
            // while plain taps still reach the item click listener set below.
            gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
            gridView.setMultiChoiceModeListener(new MultiChoiceModeListener());

            String videoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
            File directory = new File(videoPath);
            File[] files = directory.listFiles();
            // listFiles() returns null when the status folder does not exist
            if (files == null) {
                files = new File[0];
            }

            try {
                // Orders newest first by last-modified time, so a file modified at 12:00 comes
                // before one modified at 10:00. A failure is only logged and leaves the listing
                // order as returned.
                Arrays.sort( files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            } catch (Exception e) {
                Log.e("Sort Error", e.getMessage());
            }

            // The extension match is case-sensitive, so a name ending in ".MP4" is skipped. A
            // rebuilt view lists the folder afresh, as its new adapter does.
            videoPaths.clear();
            for (File file : files) {
                String path = file.getAbsolutePath();
                if (path.endsWith(".mp4") || path.endsWith(".3gp")) {
                    myVideoAdapter.add(file.getAbsolutePath());
                    videoPaths.add(file.getAbsolutePath());
                }
            }
            // Also shown when the folder is missing, since that case leaves an empty array.
            if (videoPaths.isEmpty()){
                Toast.makeText(getActivity(), "No Recent Videos", Toast.LENGTH_SHORT).show();
            }

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    // A new sheet with an empty title is built on each tap. The handler captures
                    // position, so the path is looked up only when a menu item is picked.
                    MenuSheetView menuSheetView =
                            new MenuSheetView(getActivity(), MenuSheetView.MenuType.LIST, "", new MenuSheetView.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (bottomSheetLayout.isSheetShowing()) {
                                        bottomSheetLayout.dismissSheet();
                                    }

                                    final String path = videoPaths.get(position);

                                    switch (item.getItemId()) {
                                        case R.id.download:
                                            File mFile = new File(path);
                                            // The same fixed destination folder that saveItem
                                            // uses.
                                            String saveTo = Environment.getExternalStorageDirectory().getAbsolutePath() + "/StorySaver-TechX/";
                                            File dir = new File(saveTo);
                                            try {
                                                // Commons IO creates the target folder if needed and
                                                // keeps the file name. On IOException a failure toast
                                                // appears.
                                                FileUtils.copyFileToDirectory(mFile, dir);
                                                Log.d("Image Saved", "Saved");
                                                Toast.makeText(getActivity(), "Video Saved", Toast.LENGTH_LONG).show();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                Toast.makeText(getActivity(), "Video could not be saved", Toast.LENGTH_LONG).show();
                                            }
                                            break;
                                        case R.id.preview:
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            Uri data = Uri.parse("file://" + path);
                                            intent.setDataAndType(data, "video/*");
                                            startActivity(intent);
                                            break;
                                        case R.id.share:
                                            Intent share = new Intent(Intent.ACTION_SEND);
                                            Uri uri = Uri.parse("file://" + path);
                                            share.setType("video/*");
                                            share.putExtra(Intent.EXTRA_STREAM, uri);
                                            // The chooser asks for a target app on every share
                                            // instead of using a default.
                                            startActivity(Intent.createChooser(share, "Share using"));
                                            break;
                                    }
                                    // Returns true for every item, including ids that match no
                                    // case and so do nothing.
                                    return true;
                                }
                            });
                    menuSheetView.inflateMenu(R.menu.bottom_sheet);
                    bottomSheetLayout.showWithSheetView(menuSheetView);
                }
            });
        }

        return rootView;
    }

    //multi select listener
    public class MultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Hides the activity's toolbar through its static field so the contextual bar stands
            // in its place; it is shown again after a save and in onDestroyActionMode.
            MainActivity.toolbar.setVisibility(View.GONE);
            mode.setTitle("Select Items");
            // This subtitle shows only until the first check callback replaces it.
            mode.setSubtitle("One item selected");
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.multiselect_save, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The save case has no break and falls into default, so both paths return true; other
            // items leave the mode open.
            switch (item.getItemId()) {
                case R.id.save:
                    saveItem();
                    mode.finish(); // Action picked, so close the CAB
                    // finish also triggers onDestroyActionMode, which shows the toolbar again.
                    MainActivity.toolbar.setVisibility(View.VISIBLE);
                default:
                    return true;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            MainActivity.toolbar.setVisibility(View.VISIBLE);
            // The grid clears its checks without a callback, so the set is emptied with them.
            selectedFiles.clear();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode,
                                              int position, long id, boolean checked) {
            // The count comes from the grid's checked items, not from the size of selectedFiles.
            selectCount = gridView.getCheckedItemCount();
            final String path = videoPaths.get(position);

            // Each callback flips this path's membership in selectedFiles, which starts empty in
            // each action mode.
            if (!selectedFiles.contains(videoPaths.get(position))) {
                selectedFiles.add(videoPaths.get(position));
                Log.e("path ", " = " + path);
            }
            else {
                selectedFiles.remove(videoPaths.get(position));
                Log.e("path ", " = " + path);
            }

            // One checked item gives "1 item selected"; any other count uses the default, so 3
            // gives "3 items selected" and 0 gives "0 items selected".
            switch (selectCount) {
                case 1:
                    mode.setSubtitle("1 item selected");
                    break;
                default:
                    mode.setSubtitle(selectCount + " items selected");
                    break;
            }
        }

        /**
         * Copies every selected path into the StorySaver-TechX folder. A failed copy is logged and
         * the loop moves on to the next file. The closing toast tells whether any copy failed.
         */
        public void saveItem() {
            // With nothing checked, only a toast appears and no file is copied.
            if (selectCount == 0) {
                Toast.makeText(getActivity(), "Select at least one image", Toast.LENGTH_SHORT).show();
            } else {
                boolean failed = false;
                for (Iterator<String> it = selectedFiles.iterator(); it.hasNext(); ) {
                    gridFilePath = new File(it.next());
                    // Rebuilt on each pass but always names the same folder. It ends in "/", so
                    // appending a file name gives a full path for the scan below.
                    String saveTo = Environment.getExternalStorageDirectory().getAbsolutePath() + "/StorySaver-TechX/";
                    File dir = new File(saveTo);
                    try {
                        FileUtils.copyFileToDirectory(gridFilePath,dir);
                        // The scan request names the copied file, and its callback only logs.
                        MediaScannerConnection.scanFile(getActivity(), new String[] { saveTo + gridFilePath.getName() }, null,
                                new MediaScannerConnection.MediaScannerConnectionClient() {
                                    public void onMediaScannerConnected() {
                                    }

                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.d("Scan","Scanning Completed");
                                    }
                                });
                        Log.d("Image Saved", "Saved");

                    } catch (IOException e) {
                        e.printStackTrace();
                        // One failure is enough to switch the closing toast: three files with one
                        // IOException end with "Some videos could not be saved".
                        failed = true;
                    }
                }
                Toast.makeText(getActivity(), failed ? "Some videos could not be saved" : "Video Saved", Toast.LENGTH_LONG).show();
            }
        }
    }
}
