/*
 * Turns a file path or a drawable resource id into a bitmap fitted to a given screen width and
 * height. It first decodes only the bounds to get a sample size from calculateInSampleSize,
 * rounded up to a power of two, and then decodes for real. The path variant also rotates the
 * bitmap by its EXIF orientation. Both variants then sort the bitmap's shape against the screen
 * into a case number, and calculateFactor turns that case into one uniform scale applied by a
 * final createBitmap. All methods are static and share no state.
 */
package com.zallalin.aplication.template.collage.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ScalingPhotos {

    // dobijanje resursa sa uri i prilagodjavanje prema ekranu
    public static Bitmap readImage(Context mContext, String path, int Scrwidth, int Scrheight) {

        // Returns null when the file cannot be opened or decoded. Otherwise the result is rotated
        // upright and scaled. The pivot is the screen centre, but createBitmap sizes its output
        // from the transformed bounds, so only the turn itself affects the result.
        Bitmap newbmp = null;

        newbmp = returnScaledResource(mContext, Uri.fromFile(new File(path)), 0f, Scrheight, Scrwidth);
        if (newbmp == null) {
            return null;
        }

        int rotationAngle = checkRotationAngle(path);

        Matrix matrix = new Matrix();

        float Width = Scrwidth;
        float Height = Scrheight;


        float centerX = Width / 2;
        float centerY = Height / 2;

        Log.v("Ekran: ", "Visina " + String.valueOf(Scrheight) + "Sirina " +
                String.valueOf(Scrwidth));

        // With angle 0 the matrix stays identity, so the first createBitmap keeps the decoded
        // orientation and size.
        if (rotationAngle != 0) {
            matrix.postRotate(rotationAngle, centerX, centerY);
        }

        // rotacija originalnog bmp-a
        Bitmap ScaledBmp = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(), newbmp.getHeight(), matrix, true);

        //Provera tipa bitmape
        int _Case = 0;

        // The case tests run in order and a later match overrides an earlier one. A 1080x1080
        // bitmap on a 1080x1920 screen is first case 1 and then case 5, giving scale 1. A shape
        // that matches none of the tests stays 0 and takes the default branch of calculateFactor.
        if (ScaledBmp.getWidth() == ScaledBmp.getHeight()) {
            _Case = 1;
        }

        if (ScaledBmp.getWidth() > Scrwidth && ScaledBmp.getHeight() == Scrheight) {
            _Case = 2;
        }

        if (ScaledBmp.getWidth() <= Scrwidth && ScaledBmp.getHeight() == Scrheight) {
            _Case = 3;
        }

        if (ScaledBmp.getWidth() == Scrwidth && ScaledBmp.getHeight() > Scrheight) {
            _Case = 4;
        }
        if (ScaledBmp.getWidth() == Scrwidth && ScaledBmp.getHeight() <= Scrheight) {
            _Case = 5;
        }

        //vrednost za skaliranje
        float scaleFactor = calculateFactor(_Case, ScaledBmp, Scrwidth, Scrheight);


        Log.v("Pre skaliranja bitmape", "Visina " + String.valueOf(ScaledBmp.getHeight()) + "Sirina " + String.valueOf(ScaledBmp.getWidth()));

        matrix.reset();
        matrix.postScale(scaleFactor, scaleFactor);

        try {

            // If createBitmap throws IllegalArgumentException for the scaled size, the catch
            // returns the rotated but unscaled bitmap instead.
            newbmp = Bitmap.createBitmap(ScaledBmp, 0, 0, ScaledBmp.getWidth(),
                    ScaledBmp.getHeight(), matrix, true);

            Log.v("Posle skaliranja bmp-a", "Visina " + String.valueOf(newbmp.getHeight()) + "Sirina " + String.valueOf(newbmp.getWidth()));

            ScaledBmp = null;

            matrix.reset();
        } catch (IllegalArgumentException e) {
            newbmp = ScaledBmp;
        }
        return newbmp;
    }

    public static Bitmap readImage(Context mContext, int resPhoto, int Scrwidth, int Scrheight) {

        Bitmap newbmp = null;

        newbmp = decodeSampledBitmapFromRes(mContext, resPhoto, Scrwidth, Scrheight, 0f);

        Matrix matrix = new Matrix();

        float Width = Scrwidth;
        float Height = Scrheight;


        float centerX = Width / 2;
        float centerY = Height / 2;

        Log.v("Ekran: ", "Visina " + String.valueOf(Scrheight) + "Sirina " +
                String.valueOf(Scrwidth));

        // kopija originalnog bmp-a
        Bitmap ScaledBmp = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(), newbmp.getHeight(), matrix, true);

        //Provera tipa bitmape
        int _Case = 0;

        if (ScaledBmp.getWidth() == ScaledBmp.getHeight()) {
            _Case = 1;
        }

        if (ScaledBmp.getWidth() > Scrwidth && ScaledBmp.getHeight() == Scrheight) {
            _Case = 2;
        }

        if (ScaledBmp.getWidth() <= Scrwidth && ScaledBmp.getHeight() == Scrheight) {
            _Case = 3;
        }

        if (ScaledBmp.getWidth() == Scrwidth && ScaledBmp.getHeight() > Scrheight) {
            _Case = 4;
        }
        if (ScaledBmp.getWidth() == Scrwidth && ScaledBmp.getHeight() <= Scrheight) {
            _Case = 5;
        }

        //vrednost za skaliranje
        float scaleFactor = calculateFactor(_Case, ScaledBmp, Scrwidth, Scrheight);


        Log.v("Pre skaliranja bitmape", "Visina " + String.valueOf(ScaledBmp.getHeight()) + "Sirina " + String.valueOf(ScaledBmp.getWidth()));

        matrix.reset();
        matrix.postScale(scaleFactor, scaleFactor);

        try {
            newbmp = Bitmap.createBitmap(ScaledBmp, 0, 0, ScaledBmp.getWidth(),
                    ScaledBmp.getHeight(), matrix, true);

            Log.v("Posle skaliranja bmp-a", "Visina " + String.valueOf(newbmp.getHeight()) + "Sirina " + String.valueOf(newbmp.getWidth()));

            ScaledBmp = null;

            matrix.reset();
        } catch (IllegalArgumentException e) {
            newbmp = ScaledBmp;
        }
        return newbmp;
    }

    /**
     * Opens a fresh stream for each of the two decode passes because the bounds-only pass consumes
     * the first one. Any exception along the way is logged and yields null, which readImage(path)
     * checks.
     */
    private static Bitmap returnScaledResource(Context mContext, Uri path, float rotationAngle, int Scrheight, int Scrwidth) {
        Bitmap newbmp = null;
        try {

            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds = true;

            Log.v("returnScaledResource", "Uri je: " + path.toString());

            try (InputStream in = mContext.getContentResolver().openInputStream(path)) {
                BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
            }

            //calculate inSampleSize(for later)
            bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions, Scrwidth, Scrheight, rotationAngle);

            Log.v("Original", "Visina " + String.valueOf(bmpFactoryOptions.outHeight) + "Sirina " + String.valueOf(bmpFactoryOptions.outWidth));



        
        			// BitmapFactory rounds a non-power-of-two sample size down, which could leave
        			// the image larger than requested, so it is rounded up here. A 3000x2000 photo
        			// on a 1080x1920 screen gives ratios 2 and 3, so 3, which 2^ceil(log2 3) turns
        			// into 4, decoding 750x500.
        			if ((bmpFactoryOptions.outHeight >= Scrheight) || (bmpFactoryOptions.outWidth >= Scrwidth) ) {

                if (!isPowerOfTwo(bmpFactoryOptions.inSampleSize)) {
                    bmpFactoryOptions.inSampleSize = (int) Math.pow(2, Math.ceil(Math.log(bmpFactoryOptions.inSampleSize) / Math.log(2)));
                }
            }

            bmpFactoryOptions.inJustDecodeBounds = false;
            try (InputStream in = mContext.getContentResolver().openInputStream(path)) {
                newbmp = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
            }



        
                Log.v("Prvo ucitavanje bitmape", "Visina " + String.valueOf(newbmp.getHeight()) + "Sirina " + String.valueOf(newbmp.getWidth()));
        } catch (Exception e) {
            Log.v("ERROR", e.toString());
            newbmp = null;
        }

        return newbmp;
    }

    /**
     * Resource counterpart of returnScaledResource, with the same bounds pass, sample size and
     * power-of-two rounding. It uses strict greater-than checks and returns whatever
     * decodeResource gives, without catching anything.
     */
    public static Bitmap decodeSampledBitmapFromRes(Context con, int res, int reqWidth, int reqHeight, float angle) {

        Log.v("RES to decode", String.valueOf(res));

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(con.getResources(), res, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, angle);

        if ((options.outHeight > reqHeight) || (options.outWidth > reqWidth)) {

            if (!isPowerOfTwo(options.inSampleSize)) {

                options.inSampleSize = (int) Math.pow(2, Math.ceil(Math.log(options.inSampleSize) / Math.log(2)));
            }
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(con.getResources(), res, options);
    }

    /**
     * Halves x while it is even and above 1, and is true only if it ends at exactly 1. 8 goes 4,
     * 2, 1 and gives true; 12 stops at 3 and gives false; 1 is true; 0 and negatives give false.
     */
    public static boolean isPowerOfTwo(int x) {

        int div = x;
        boolean status = true;

        while ((div % 2 == 0) && (div > 1)) {

            div = div / 2;
        }

        if (div != 1) {
            status = false;
        }
        return status;
    }

    /**
     * Returns the larger of the two ceiling ratios of decoded size to requested size, or 1 when
     * the image already fits both. For 4000x3000 against 1080x1920, ceil(3000/1920)=2 and
     * ceil(4000/1080)=4, so 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight, float angle) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // A landscape image that will be turned 90 or 270 degrees has each side compared with
            // the opposite requested side, as it will stand after rotation. 4000x3000 at 90
            // against 1080x1920 gives ceil(4000/1920)=3 and ceil(3000/1080)=3. The readImage
            // overloads pass 0, so they never take this branch.
            if (height < width && (angle == 90.0f || angle == 270.0f)) {//Referent height smaller than width

                // Calculate ratios of height and width to requested height and width
                final int heightRatio = (int) Math.ceil((float) width / (float) reqHeight);
                final int widthRatio = (int) Math.ceil((float) height / (float) reqWidth);

                // Choose the largest ratio as inSampleSize value, so that both
                // dimensions of the final image fit within the requested height and width.
                inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;

            } else if (height > width) { //Referent height bigger than width

                // Calculate ratios of height and width to requested height and width
                final int heightRatio = (int) Math.ceil((float) height / (float) reqHeight);
                final int widthRatio = (int) Math.ceil((float) width / (float) reqWidth);

                // Choose the largest ratio as inSampleSize value, so that both
                // dimensions of the final image fit within the requested height and width.
                inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
            } else {//Width is equal or bigger than height

                // Same ratios as the portrait branch; the split only matters for the rotated case.
                final int heightRatio = (int) Math.ceil((float) height / (float) reqHeight);
                final int widthRatio = (int) Math.ceil((float) width / (float) reqWidth);

                inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
            }
        }
        return inSampleSize;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. A missing tag, any other
     * orientation value (mirrored ones included) or an IOException gives 0.
     */
    public static int checkRotationAngle(String path) {


        int angle = 0;

        ExifInterface exif;

        try {
            exif = new ExifInterface(path);

            String tmpOrien = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            // Referentna vrednost
            int orientation = tmpOrien != null ?
                    Integer.parseInt(tmpOrien) :
                    ExifInterface.ORIENTATION_NORMAL;

            // Uzmimo ugao slike u zavisnosti od njene orijentacije
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) angle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) angle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) angle = 270;

            Log.v("WIDHH", "ImageWidth");

            Log.v("Lenght", "ImageLength");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return angle;
    }

    /**
     * Turns the case number from readImage into one uniform factor. Cases 1, 2 and 4 divide the
     * screen width by one side of the bitmap. Cases 3 and 5, where one side already matches the
     * screen, keep the size. In case 4, a 1080x2400 bitmap on a 1080x1920 screen gives 1080/2400 =
     * 0.45.
     */
    private static float calculateFactor(int caseNum, Bitmap newbmp, int Scrwidth, int Scrheight) {
        float scaleFactor;
        switch (caseNum) {
            case 1: {//Ако суѕирина = виѕина
                scaleFactor = (float) Scrwidth / newbmp.getHeight();
                break;
            }
            case 2: {
                scaleFactor = (float) Scrwidth / newbmp.getWidth();
                break;
            }
            case 3: {
                scaleFactor = 1;
                break;
            }
            case 4: {
                scaleFactor = (float) Scrwidth / newbmp.getHeight();
                break;
            }
            case 5: {
                scaleFactor = 1;
                break;
            }
            // The default branch compares both sides only with the screen width, never the height.
            // A 750x500 bitmap on a 1080x1920 screen passes neither test, takes min(1.44, 2.16) =
            // 1.44 and becomes 1080x720.
            default: {

                Log.v("Visina ekrana je", String.valueOf(Scrwidth));

                if (newbmp.getWidth() > Scrwidth) {//Ako je bmp veci od ekrana
                    Log.v("GetScaleFactor", "sirina veca od visine bmp i sirine ekrana");
                    scaleFactor = ((float) Scrwidth / newbmp.getWidth());
                } else if (newbmp.getHeight() > Scrwidth) {

                    Log.v("GetScaleFactor drugi uslov", "visina" + String.valueOf(newbmp.getHeight()) + "veca od sirine bmp i visine ekrana");

                    Log.v("GetScaleFactor", String.valueOf((Scrwidth / newbmp.getHeight())));

                    // Reached when the width fits but the height exceeds the screen width. An
                    // 800x1500 bitmap gets 1080/1500 = 0.72.
                    scaleFactor = (float) Scrwidth / newbmp.getHeight();
                } else{
                    Log.v("GetScaleFactor", "ostalo");
                    scaleFactor = Math.min((float) Scrwidth / newbmp.getWidth(), (float) Scrwidth / newbmp.getHeight());
                }
            }
        }
        return scaleFactor;
    }
}
