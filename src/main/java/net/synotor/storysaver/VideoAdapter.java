package net.synotor.storysaver;

import android.content.Context;

/**
 * Grid adapter over video paths. Glide draws a video's frame from its path, so the cells are
 * ImageAdapter's.
 */
public class VideoAdapter extends ImageAdapter {

    public VideoAdapter(Context context) {
        super(context);
    }
}
