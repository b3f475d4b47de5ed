package net.synotor.storysaver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Grid adapter over the paths that a fragment adds, in the order added. Its cells are
 * ImageAdapter_old's: a CheckableLayout around an ImageView into which Glide loads the file.
 */
public class ImageAdapter extends ImageAdapter_old {
    private Context context;
    ArrayList<String> paths = new ArrayList<String>();

    public ImageAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void add(String path) {
        paths.add(path);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        CheckableLayout l;

        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Two columns with about three rows visible, as in ImageAdapter_old.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(getScreenWidth()/2-5, getScreenHeight()/3-10));
            imageView.setPadding(4, 4, 4, 4);

            l = new CheckableLayout(context);
            l.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            l.addView(imageView);
        } else {
            l = (CheckableLayout) convertView;
            imageView = (ImageView) l.getChildAt(0);
        }
        Glide.with(context)
                .load(paths.get(position))
                .into(imageView);

        return l;
    }
}
