/*
 * Supplies a GridView with one cell per file in the WhatsApp/Media/.Statuses folder on external
 * storage. The folder is listed once, by field initializers when the adapter is built. Each
 * getView call sorts that array newest first, in place, so positions line up with callers that
 * sort the same way, such as ImageFragment_old and FullImageActivity_old. Each cell is a
 * CheckableLayout holding a fixed-size ImageView that Glide fills from the file.
 */
package net.synotor.storysaver;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class ImageAdapter_old extends BaseAdapter {
    String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/WhatsApp/Media/.Statuses";
    File statusDir = new File(path);
    /**
     * A snapshot taken at construction, so later changes to the folder are not seen; it is null
     * when the folder does not exist or cannot be listed.
     */
    File[] statusFiles = statusDir.listFiles();
    private Context context;

    public ImageAdapter_old(Context context) {
        this.context = context;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // listFiles() returns null when the status folder is missing
        return statusFiles == null ? 0 : statusFiles.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the File at position in the array's current order, which the sort in getView
        // sets.
        return statusFiles[position];
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Sort image files based on last modified time
        Arrays.sort(statusFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        ImageView imageView;
        CheckableLayout l;
        // Read after the sort, so position refers to the newest-first order.
        String filePath = statusFiles[position].getAbsolutePath();

        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Cells take half the screen width less 5 px and a third of its height less 10 px; for
            // example, 1080x1920 gives 535x630.
            int GRID_WIDTH = getScreenWidth()/2-5;
            int GRID_HEIGHT = getScreenHeight()/3-10;
            imageView.setLayoutParams(new ViewGroup.LayoutParams(GRID_WIDTH,GRID_HEIGHT));
            imageView.setPadding(4, 4, 4, 4);

            l = new CheckableLayout(context);
            l.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            l.addView(imageView);

        } else {
            // A recycled cell is reused together with its first child, the ImageView added when
            // the cell was built.
            l = (CheckableLayout) convertView;
            imageView = (ImageView) l.getChildAt(0);
        }
        if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".png")) {
            Glide.with(context)
                    .load(statusFiles[position])
                            .into(imageView);
        }
        // Videos also go through Glide, which draws a frame; files with any other ending are not
        // loaded into the cell.
        if (filePath.endsWith(".mp4")) {
            Glide.with(context)
                    .load(statusFiles[position])
                    .into(imageView);
        }

        return l;
    }

    // Custom layout which allows gridview to select single and multiple images
    public class CheckableLayout extends FrameLayout implements Checkable{
        /**
         * Mirrors the grid's checked state for this cell.
         */
        private boolean mChecked;

        public CheckableLayout(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            mChecked = checked;
            // In a choice mode the grid calls setChecked on Checkable item views. Checked cells
            // get the item_selector background and unchecked ones get none.
            setBackgroundDrawable(checked ? getResources().getDrawable(R.drawable.item_selector) : null);
        }

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public void toggle() {
            // Flips the state through setChecked, so the background follows.
            setChecked(!mChecked);
        }

    }
    public static int getScreenWidth() {
        // Reads the system Resources' display metrics, in pixels.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
