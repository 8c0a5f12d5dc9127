package com.zallalin.aplication.template.helpers;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.zallalin.aplication.template.collage.help.ScalingPhotos;

public class ExifUtil {

	// The bitmap turned as the EXIF orientation of the photo at path says
	public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
		int angle = ScalingPhotos.checkRotationAngle(path);
		if (angle == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
