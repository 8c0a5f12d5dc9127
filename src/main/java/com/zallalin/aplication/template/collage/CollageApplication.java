/*
 * Android Application subclass that holds app-wide public mutable state (lists of selected image
 * path strings, chosen URIs and PhotoImageView objects, plus two ints) and initializes the
 * Universal Image Loader singleton with a default configuration when created.
 */
package com.zallalin.aplication.template.collage;

import android.app.Application;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class CollageApplication extends Application {

    public ArrayList<String> _SelectedImagePath = new ArrayList<>();
    public ArrayList<Uri> _ChosenImageUri = new ArrayList<>();
    public ArrayList<PhotoImageView> _PhotosArrayOld = new ArrayList<>();
    public int _SelectedCollageId, photoToSwitch;

    @Override
    public void onCreate() {
        super.onCreate();
        // the ad cells load their pictures through it
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
