/*
 * Backs a ViewPager with one full-screen page per image, where the images are either web address
 * strings or storage Uris. The constructor keeps the list cast to the type that imageType names.
 * instantiateItem inflates a page, loads its image through Ion with a placeholder, and adds it to
 * the container. destroyItem removes that page, and isViewFromObject matches pages by identity.
 */
package com.priverix.polocpi.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.ion.Ion;
import com.priverix.polocpi.R;
import com.priverix.polocpi.utils.Utils;

import java.util.ArrayList;

/**
 * Adapter created for the image viewer (full screen) image
 */
public class ImageViewerAdapter<T> extends PagerAdapter {
    private Context context;
    private LayoutInflater lf;
    private ArrayList<T> images;
    private ArrayList<String> imagesWeb;
    private ArrayList<Uri> imagesStorage;
    private String imageType;

    /**
     * The constructor
     * @param context The context
     * @param images The images to display
     * @param imageType Where the images come from, "web" or "storage"
     */
    public ImageViewerAdapter(Context context, ArrayList<T> images, String imageType) {
        this.context = context;
        this.images = images;
        this.imageType = imageType;

        // Only "web" and "storage" fill a typed list. Any other value leaves both null, so
        // instantiateItem loads no image while getCount still reports images.size().
        if (this.imageType.equals("web")) {
            this.imagesWeb = (ArrayList<String>) images;
        } else if (this.imageType.equals("storage")) {
            this.imagesStorage = (ArrayList<Uri>) images;
        }

        lf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View rowView = lf.inflate(R.layout.image_viewer_item, container, false);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.selectedImage);

        // Storage Uris are turned into a path by Utils.getPathAllPlatforms before loading, while
        // web strings go to Ion as they are.
        if (imageType.equals("web"))
            Ion.with(imageView).placeholder(R.drawable.def).load(imagesWeb.get(position));
        else if (imageType.equals("storage"))
            Ion.with(imageView).placeholder(R.drawable.def).load(Utils.getPathAllPlatforms(imagesStorage.get(position), context));

        // The page is added here and also returned as its own key, which is what the identity
        // check in isViewFromObject relies on.
        container.addView(rowView);
        return rowView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView((LinearLayout)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
