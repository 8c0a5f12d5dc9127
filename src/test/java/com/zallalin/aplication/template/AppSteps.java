package com.zallalin.aplication.template;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

// Steps the tests take through the app as a person would
class AppSteps {

	// A 200x100 photo, left half red, right half blue, with the given EXIF orientation
	static String jpeg(File dir, String name, int orientation) throws Exception {
		Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		Canvas canvas = new Canvas(photo);
		canvas.clipRect(0, 0, 100, 100);
		canvas.drawColor(Color.RED);
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file.getPath();
	}

	static MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	// Taps template N of the chooser's first page and answers the photo request; the intent it then starts, or null
	static Intent pickTemplate(MainActivity main, int template, int result, String... paths) {
		RecyclerView page = (RecyclerView) ((RecyclerView) main.findViewById(R.id.collagePager)).getChildAt(0);
		page.findViewHolderForAdapterPosition(template - 1).itemView.findViewById(R.id.imagePreview).performClick();
		ShadowActivity shadow = shadowOf(main);
		Intent request = shadow.getNextStartedActivity();
		Intent data = new Intent();
		ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(new File(paths[0])));
		for (int i = 1; i < paths.length; i++)
			clip.addItem(new ClipData.Item(Uri.fromFile(new File(paths[i]))));
		data.setClipData(clip);
		shadow.receiveResult(request, result, data);
		return shadow.getNextStartedActivity();
	}

	// From the start, template N with these photos, into the editor with its photos loaded
	static EditorActivity openEditor(int template, String... paths) {
		return edit(pickTemplate(start(), template, Activity.RESULT_OK, paths));
	}

	static EditorActivity edit(Intent editor) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, editor).setup().get();
		settle();
		return activity;
	}

	// Lets the main thread run what is due: layout, posted work
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	// The cell at position of a list, scrolled into view
	static View cell(RecyclerView list, int position) {
		list.scrollToPosition(position);
		settle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static Bitmap draw(View view) {
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		return picture;
	}

	// JPEG is lossy: the plain colour nearest to the pixel
	static int nearest(int pixel) {
		return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
	}
}
