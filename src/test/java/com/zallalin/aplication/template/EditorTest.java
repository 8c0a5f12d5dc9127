package com.zallalin.aplication.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zallalin.aplication.template.customComponents.CollageArea;
import com.zallalin.aplication.template.helpers.CollageController;
import com.zallalin.aplication.template.helpers.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	String turned, upright;
	long downTime;

	@Before
	public void photos() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		turned = AppSteps.jpeg(dir, "turned.jpg", 6);
		upright = AppSteps.jpeg(dir, "upright.jpg", 1);
	}

	// A touch at window coordinates, one pointer per x, y pair
	void touch(Activity activity, int action, float... xy) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	// Window coordinates of the centre of the photo in a cell
	static float[] photoCentre(CollageArea area) {
		int[] location = new int[2];
		area.getLocationInWindow(location);
		return new float[]{location[0] + area.getLastImage().getCenterX(), location[1] + area.getLastImage().getCenterY()};
	}

	@Test
	public void templateTapWithTwoPhotosOpensTheEditorWithAPhotoInEachCellOfTheMasks() {
		Intent started = AppSteps.pickTemplate(AppSteps.start(), 2, Activity.RESULT_OK, turned, upright);
		assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
		EditorActivity editor = AppSteps.edit(started);
		assertEquals(2, Constants.currentCollage);
		assertEquals(2, editor.mCollageAreas.size());
		for (int k = 0; k < 2; k++) {
			CollageArea area = editor.mCollageAreas.get(k);
			Rect r = CollageController.borders.get(k);
			assertEquals(r, new Rect(area.getLeft(), area.getTop(), area.getRight(), area.getBottom()));
			assertEquals(1, area.getNumOfImages());
		}
		// template 2: two cells side by side
		assertTrue(CollageController.borders.get(0).right < 160 && CollageController.borders.get(1).left > 160);
		// the turned photo stands upright, its red half on top; the other lies, red half left
		CollageArea.Img photo = editor.mCollageAreas.get(0).getLastImage();
		Bitmap cell = AppSteps.draw(editor.mCollageAreas.get(0));
		assertTrue(photo.bitmap.getHeight() > photo.bitmap.getWidth());
		assertEquals(Color.RED, AppSteps.nearest(cell.getPixel((int) photo.centerX, (int) (photo.minY * 3 + photo.maxY) / 4)));
		assertEquals(Color.BLUE, AppSteps.nearest(cell.getPixel((int) photo.centerX, (int) (photo.minY + photo.maxY * 3) / 4)));
		photo = editor.mCollageAreas.get(1).getLastImage();
		cell = AppSteps.draw(editor.mCollageAreas.get(1));
		assertTrue(photo.bitmap.getHeight() < photo.bitmap.getWidth());
		assertEquals(Color.RED, AppSteps.nearest(cell.getPixel((int) (photo.minX * 3 + photo.maxX) / 4, (int) photo.centerY)));
	}

	@Test
	public void cancelledPhotoRequestOpensNothing() {
		assertNull(AppSteps.pickTemplate(AppSteps.start(), 1, Activity.RESULT_CANCELED, upright));
	}

	// The border of a mask of this size, opaque in shape
	static Rect maskBorder(int width, int height, Rect shape) {
		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);
		canvas.clipRect(shape);
		canvas.drawColor(Color.BLACK);
		return new CollageController(RuntimeEnvironment.getApplication()).getMaskBorder(mask);
	}

	@Test
	public void maskBorderIsTheBoxOfTheOpaquePixels() {
		assertEquals(new Rect(20, 30, 59, 80), maskBorder(100, 100, new Rect(20, 30, 60, 80)));
		// a mask wider than high; a shape down to the mask's last row
		assertEquals(new Rect(70, 10, 109, 50), maskBorder(120, 60, new Rect(70, 10, 110, 50)));
		assertEquals(new Rect(20, 30, 59, 100), maskBorder(100, 100, new Rect(20, 30, 60, 100)));
	}

	@Test
	public void aCellInitialisedWithNoColumnsCountsOneAndLoadsItsPhoto() {
		CollageArea empty = AppSteps.openEditor(2, upright).mCollageAreas.get(1);
		empty.init(new ArrayList<>(Arrays.asList(turned)), new int[]{0, 1});
		AppSteps.settle();
		assertNotNull(empty.getLastImage().getDrawable());
	}

	@Test
	public void removingAllImagesEmptiesTheCell() {
		CollageArea area = AppSteps.openEditor(1, upright).mCollageAreas.get(0);
		area.addImage(turned, CollageArea.TYPE_PHOTO, turned);
		area.removeAllImages();
		assertEquals(0, area.getNumOfImages());
	}

	@Test
	public void dragMovesThePhotoWithinItsCellPinchScalesAndTurnsItAndTheTouchedCellIsCurrent() {
		EditorActivity editor = AppSteps.openEditor(2, turned, upright);
		CollageArea area = editor.mCollageAreas.get(1);
		CollageArea.Img photo = area.getLastImage();
		float[] at = photoCentre(area);
		float x = photo.centerX, y = photo.centerY;
		touch(editor, MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(editor, MotionEvent.ACTION_MOVE, at[0] + 10, at[1] + 5);
		assertEquals(x + 10, photo.centerX, 0.01);
		assertEquals(y + 5, photo.centerY, 0.01);
		// past the cell's margin: refused, the photo stays
		touch(editor, MotionEvent.ACTION_MOVE, at[0] + 300, at[1]);
		assertEquals(x + 10, photo.centerX, 0.01);
		touch(editor, MotionEvent.ACTION_UP, at[0] + 300, at[1]);
		assertSame(area, editor.currCollage);
		assertEquals(Color.YELLOW, AppSteps.draw(area).getPixel(area.getWidth() / 2, area.getHeight() / 2));
		CollageArea other = editor.mCollageAreas.get(0);
		assertNotEquals(Color.YELLOW, AppSteps.draw(other).getPixel(other.getWidth() / 2, other.getHeight() / 2));

		// a second finger 40 to the right, then both turned upright 80 apart about their midpoint
		at = photoCentre(area);
		float scale = photo.scaleX;
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(editor, MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(editor, MotionEvent.ACTION_POINTER_DOWN | second, at[0], at[1], at[0] + 40, at[1]);
		touch(editor, MotionEvent.ACTION_MOVE, at[0] + 20, at[1] - 40, at[0] + 20, at[1] + 40);
		assertEquals(2 * scale, photo.scaleX, 0.01);
		assertEquals(Math.PI / 2, photo.angle, 0.01);
		assertEquals(x + 10, photo.centerX, 0.01);
		touch(editor, MotionEvent.ACTION_POINTER_UP | second, at[0] + 20, at[1] - 40, at[0] + 20, at[1] + 40);
		touch(editor, MotionEvent.ACTION_UP, at[0] + 20, at[1] - 40);
	}

	@Test
	public void longPressOnAPhotoThenATouchOnAnotherCellSwapsTheirPhotos() {
		EditorActivity editor = AppSteps.openEditor(2, turned, upright);
		CollageArea first = editor.mCollageAreas.get(0), second = editor.mCollageAreas.get(1);
		Bitmap firstPhoto = first.getLastImage().bitmap, secondPhoto = second.getLastImage().bitmap;
		float[] at = photoCentre(first);
		touch(editor, MotionEvent.ACTION_DOWN, at[0], at[1]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Constants.LONG_CLICK);
		touch(editor, MotionEvent.ACTION_UP, at[0], at[1]);
		at = photoCentre(second);
		touch(editor, MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(editor, MotionEvent.ACTION_UP, at[0], at[1]);
		assertSame(secondPhoto, first.getLastImage().bitmap);
		assertSame(firstPhoto, second.getLastImage().bitmap);
		assertFalse(Constants.LONG_CLICK);
	}

	@Test
	public void longPressOnAnEmptyCellThenATouchOnAPhotoSwapsNothing() {
		EditorActivity editor = AppSteps.openEditor(2, upright);
		CollageArea first = editor.mCollageAreas.get(0), empty = editor.mCollageAreas.get(1);
		Bitmap photo = first.getLastImage().bitmap;
		int[] at = new int[2];
		empty.getLocationInWindow(at);
		touch(editor, MotionEvent.ACTION_DOWN, at[0] + empty.getWidth() / 2, at[1] + empty.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(editor, MotionEvent.ACTION_UP, at[0] + empty.getWidth() / 2, at[1] + empty.getHeight() / 2);
		float[] centre = photoCentre(first);
		touch(editor, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
		touch(editor, MotionEvent.ACTION_UP, centre[0], centre[1]);
		assertSame(photo, first.getLastImage().bitmap);
		assertTrue(empty.noImages());
		assertSame(first, editor.currCollage);
		assertFalse(Constants.LONG_CLICK);
	}
}
