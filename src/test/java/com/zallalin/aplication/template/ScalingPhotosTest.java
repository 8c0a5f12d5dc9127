package com.zallalin.aplication.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.zallalin.aplication.template.collage.help.ScalingPhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScalingPhotosTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void photoIsTurnedAsItsExifSaysAndFittedToTheScreen() throws Exception {
		// 200x100, red left half; orientation 6: turned a quarter clockwise
		Bitmap image = ScalingPhotos.readImage(context, AppSteps.jpeg(context.getCacheDir(), "photo.jpg", 6), 320, 470);
		assertEquals(160, image.getWidth());
		assertEquals(320, image.getHeight());
		assertEquals(Color.RED, AppSteps.nearest(image.getPixel(80, 40)));
		assertEquals(Color.BLUE, AppSteps.nearest(image.getPixel(80, 280)));
	}

	@Test
	public void photoStreamsAreClosedAndAMissingPhotoGivesNoImage() throws Exception {
		String path = AppSteps.jpeg(context.getCacheDir(), "photo.jpg", 1);
		byte[] bytes = Files.readAllBytes(Paths.get(path));
		int[] closed = {0};
		shadowOf(context.getContentResolver()).registerInputStreamSupplier(Uri.fromFile(new File(path)), () -> new ByteArrayInputStream(bytes) {
			@Override
			public void close() {
				closed[0]++;
			}
		});
		ScalingPhotos.readImage(context, path, 320, 470);
		assertEquals(2, closed[0]);
		assertNull(ScalingPhotos.readImage(context, new File(context.getCacheDir(), "missing.jpg").getPath(), 320, 470));
	}

	@Test
	public void resourceIsFittedToTheScreenWidth() {
		// pattern1: 16x16, stripes 4 pixels red, 4 white
		Bitmap image = ScalingPhotos.readImage(context, R.drawable.pattern1, 320, 470);
		assertEquals(320, image.getWidth());
		assertEquals(320, image.getHeight());
		assertEquals(Color.rgb(220, 40, 40), image.getPixel(40, 10));
		assertEquals(Color.WHITE, image.getPixel(120, 10));
	}
}
