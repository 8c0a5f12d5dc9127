/*
 * Shows the templates in a horizontal list. A tap records the template number in Constants and in
 * the application, then asks the system picker for one or more images. The result handler collects
 * the returned URIs and copies each into the cache folder as a file. It stores those paths in the
 * application object and only then starts EditorActivity, which reads both the number and the
 * paths when it is created.
 */
package com.zallalin.aplication.template;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.kovacnicaCmsLibrary.CMSMain;
import com.zallalin.aplication.template.adapters.CollagePagerAdapter;
import com.zallalin.aplication.template.collage.CollageApplication;
import com.zallalin.aplication.template.helpers.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// Template chooser: pages of template previews; a tapped template asks for photos, then opens the editor
public class MainActivity extends Activity {
	static final int PICK_PHOTOS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		RecyclerView collagePager = findViewById(R.id.collagePager);
		collagePager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		CollagePagerAdapter adapter = new CollagePagerAdapter(this);
		adapter.nativeAds = CMSMain.nativeAds;
		collagePager.setAdapter(adapter);
	}

	// index counts templates from 0
	public void clickedOnItemInGrid(int index) {
		// The number is kept 1-based because the drawable names start at 1: index 0 becomes
		// template 1.
		Constants.currentCollage = index + 1;
		((CollageApplication) getApplication())._SelectedCollageId = index;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		startActivityForResult(intent, PICK_PHOTOS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or any other request code, leaves the earlier selection untouched.
		if (requestCode != PICK_PHOTOS || resultCode != RESULT_OK)
			return;
		CollageApplication app = (CollageApplication) getApplication();
		// Clearing both lists keeps photos from an earlier pick out of the new one.
		app._ChosenImageUri.clear();
		app._SelectedImagePath.clear();
		// A multiple selection arrives as ClipData; a single pick may come only through getData.
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++)
				app._ChosenImageUri.add(clip.getItemAt(i).getUri());
		} else {
			app._ChosenImageUri.add(data.getData());
		}
		// the cells read photos by path: each is copied into the cache folder
		try {
			for (Uri uri : app._ChosenImageUri) {
				// Each file is named from the number of paths already copied, giving photo0,
				// photo1 and so on; REPLACE_EXISTING overwrites files from an earlier pick.
				File copy = new File(getCacheDir(), "photo" + app._SelectedImagePath.size());
				try (InputStream in = getContentResolver().openInputStream(uri)) {
					Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				app._SelectedImagePath.add(copy.getPath());
			}
		} catch (IOException e) {
			// If any copy fails, the editor is not opened; the paths copied before the failure
			// stay in the list.
			Log.e("MainActivity", "photo not read", e);
			return;
		}
		startActivity(new Intent(this, EditorActivity.class));
	}
}
