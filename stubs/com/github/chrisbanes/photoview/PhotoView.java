// Stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView), the zoomable ImageView,
// which no registry here serves: a plain ImageView that layouts can inflate, without zooming.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
