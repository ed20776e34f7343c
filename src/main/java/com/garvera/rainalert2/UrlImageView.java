package com.garvera.rainalert2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for a picture loaded from a URL. The main screen keeps a listener of its load events.
 */
public class UrlImageView extends ImageView {

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told when loading of url starts and when it completes.
     */
    public interface OnImageLoadListener {
        void onStart(String url);

        void onComplete(String url);
    }
}
