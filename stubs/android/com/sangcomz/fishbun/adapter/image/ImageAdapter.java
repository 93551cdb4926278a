// Stand-in for the FishBun album picker's image-loader hook (replaces com.sangcomz.fishbun.adapter.image.ImageAdapter).
package com.sangcomz.fishbun.adapter.image;

import android.net.Uri;
import android.widget.ImageView;

/** Loads one picture into a view; the stand-in picker shows no thumbnails and never calls it. */
public interface ImageAdapter {

    void loadImage(ImageView target, Uri loadUrl);
}
