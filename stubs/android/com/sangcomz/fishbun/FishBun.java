// Stand-in for the FishBun album picker's entry point (replaces com.sangcomz.fishbun.FishBun); opens AlbumActivity.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

public class FishBun {

    private final Activity activity;
    private int maxCount;
    private int requestCode;

    private FishBun(Activity activity) {
        this.activity = activity;
    }

    public static FishBun with(Activity activity) {
        return new FishBun(activity);
    }

    // The system picker does the picking, so the adapter, detail view, minimum, camera, titles, button and
    // empty-selection text are accepted and ignored.

    public FishBun setImageAdapter(ImageAdapter imageAdapter) {
        return this;
    }

    public FishBun setIsUseDetailView(boolean useDetailView) {
        return this;
    }

    public FishBun setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FishBun setMinCount(int minCount) {
        return this;
    }

    public FishBun setCamera(boolean camera) {
        return this;
    }

    public FishBun setActionBarTitle(String title) {
        return this;
    }

    public FishBun setAllViewTitle(String title) {
        return this;
    }

    public FishBun setButtonInAlbumActivity(boolean button) {
        return this;
    }

    public FishBun textOnNothingSelected(String text) {
        return this;
    }

    public FishBun setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Opens AlbumActivity, whose picked Uris come back to the caller's onActivityResult under "intent_path". */
    public void startAlbum() {
        Intent intent = new Intent(activity, AlbumActivity.class).putExtra(AlbumActivity.EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
