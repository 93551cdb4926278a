package com.priverix.polocpi.helpers;

import android.net.Uri;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.sangcomz.fishbun.adapter.image.ImageAdapter;

/**
 * Lets the album picker load its thumbnails with Ion.
 */
public class CustomPicassoAdapter implements ImageAdapter {

	@Override
	public void loadImage(ImageView target, Uri loadUrl) {
		Ion.with(target).load(loadUrl.toString());
	}
}
