package com.zallalin.aplication.template.customComponents;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zallalin.aplication.template.EditorActivity;
import com.zallalin.aplication.template.helpers.Constants;
import com.zallalin.aplication.template.helpers.ExifUtil;
import com.zallalin.aplication.template.helpers.ImageHelper;
import com.zallalin.aplication.template.helpers.MultiTouchController;
import com.zallalin.aplication.template.helpers.MultiTouchController.PointInfo;
import com.zallalin.aplication.template.helpers.MultiTouchController.PositionAndScale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Serves as the object canvas for MultiTouchController and as the gesture listener for mDetector,
 * of which only onLongPress does any work.
 */
public class CollageArea extends View implements MultiTouchController.MultiTouchObjectCanvas<CollageArea.Img>, GestureDetector.OnGestureListener {
	/**
	 * Set by InitTask when a grid is requested; while true, Img.setPos skips its margin and scale
	 * limits and load(Resources) places the image in its grid cell.
	 */
	public boolean firstInit;

	/**
	 * Receives the id of the image just selected; nothingSelected also calls it with the id that
	 * was selected last.
	 */
	public interface OnSelectInterface {
		public void onSelectImage(int id);
	}

	private GestureDetectorCompat mDetector;

	/**
	 * Static, so across all cells only the first one to get a size creates the backing bitmap and
	 * mCanvas.
	 */
	public static boolean firstCanvasInit = true;
	public ArrayList<CollageArea.Img> images = new ArrayList<CollageArea.Img>();

	OnSelectInterface listener;

	/**
	 * Static, so selecting or clearing in any cell changes what every cell's isImageSelected()
	 * returns.
	 */
	public static boolean isImageSelected = false;

	public static final int TYPE_PHOTO = 1;

	private Bitmap bitmap;

	EditorActivity editorActivity;

	public Canvas mCanvas;

	/**
	 * The other two constructors end up here through this(...), so setup here runs before theirs.
	 */
	public CollageArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// context must be assigned before setScale, which reads its display metrics.
		this.context = context;
		setScale();
		mPaint = createPaint(false);

		crossPaint = new Paint();
		crossPaint.setColor(Color.YELLOW);
		crossPaint.setStrokeWidth(5);
		mDetector = new GestureDetectorCompat(this.getContext(), this);
	}

	public void setEditorActivity(EditorActivity a) {
		editorActivity = a;
	}

	public CollageArea(Context context) {
		// Chains through the two-argument constructor, so the paint, crossPaint and detector below
		// replace ones already built by the chain.
		this(context, null);
		this.context = context;
		mPaint = createPaint(false);

		crossPaint = new Paint();
		crossPaint.setColor(Color.YELLOW);
		crossPaint.setStrokeWidth(5);
		mDetector = new GestureDetectorCompat(this.getContext(), this);
	}

	public void setListener(OnSelectInterface listener) {
		this.listener = listener;
	}

	/**
	 * Derives the image decode scale from the density and the screen diagonal: 1080x1920 at 480
	 * dpi gives sqrt(1080²+1920²)/480 ≈ 4.59 inches, so scale stays at the density, 3.0; 1600x2560
	 * at 320 dpi gives about 9.43 inches, so density 2.0 becomes 4.0.
	 */
	public void setScale() {
		DisplayMetrics metrics;
		double x, y, screenInches;
		metrics = context.getResources().getDisplayMetrics();
		x = metrics.widthPixels * metrics.widthPixels;
		y = metrics.heightPixels * metrics.heightPixels;
		screenInches = Math.sqrt(x + y) / metrics.densityDpi;
		scale = metrics.density;
		if (screenInches > 9) {
			scale *= 2;
		} else if (screenInches > 6) {
			scale *= 1.5;
		}
		// SCREEN_MARGIN is static, so the cell that calls this last sets it for all; width 1080
		// gives 1080/10 - 10 = 98.
		SCREEN_MARGIN = metrics.widthPixels / 10 - 10;
	}

	public CollageArea(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		setScale();
		mPaint = createPaint(false);

		crossPaint = new Paint();
		crossPaint.setColor(Color.YELLOW);
		crossPaint.setStrokeWidth(5);
		mDetector = new GestureDetectorCompat(this.getContext(), this);
	}

	/**
	 * Recycles every image bitmap and the backing bitmap and leaves images null; of the methods
	 * here, only onDraw, unloadImages, removeLastImage and removeAllImages test for that.
	 */
	public void clearWorkArea() {
		unloadImages();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		images.clear();
		images = null;
		System.gc();
	}

	/**
	 * Adds the given paths as photo images and decodes them off the UI thread, optionally laying
	 * them out on a rez[0] by rez[1] grid; the result is drawn in onPostExecute.
	 */
	public class InitTask extends AsyncTask<Void, Void, Boolean> {
		ArrayList<String> imagesPath;
		int w;
		int h;
		int rez[];

		public InitTask(ArrayList<String> imagesPath, int[] rez) {
			this.imagesPath = imagesPath;
			this.rez = rez;
			// Width and height are captured on the calling thread; before layout they are 0, and
			// the grid falls back to myWidth/myHeight.
			w = getWidth();
			h = getHeight();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// the image list and the static positions are shared with the UI thread and the other cells' tasks
			synchronized (CollageArea.class) {
				Resources res = context.getResources();

				if (imagesPath != null) {
					// Incremented before and after each add, so ids stay unique and increasing; an
					// empty path list still uses up one id.
					nextImageID++;
					if (rez != null) {
						firstInit = true;
					}
					for (int i = 0; i < imagesPath.size(); i++) {

						images.add(new CollageArea.Img(nextImageID, imagesPath.get(i), -1, res, TYPE_PHOTO, imagesPath.get(i)));
						nextImageID++;
					}
				}

				int size = images.size();
				ArrayList<Pair<Integer, Integer>> position = new ArrayList<>();

				if (firstInit && rez != null) {
					// A count of zero or less makes one cell span that whole side. With rez {2,3}
					// and a 600x900 view, cells are 300x300 and centers run column by column:
					// (150,150), (150,450), (150,750), (450,150), and so on.
					imageWidth = rez[0] > 0 ? ((w > 0) ? w : myWidth) / rez[0] : ((w > 0) ? w : myWidth);
					imageHeight = rez[1] > 0 ? ((h > 0) ? h : myHeight) / rez[1] : ((h > 0) ? h : myHeight);

					for (int i = 0; i < (rez[0] > 0 ? rez[0] : 1); i++)
						for (int j = 0; j < (rez[1] > 0 ? rez[1] : 1); j++) {
							Integer px = (int) ((imageWidth / 2) + i * imageWidth);
							Integer py = (int) (imageHeight / 2 + j * imageHeight);
							position.add(new Pair(px, py));
						}
					lookAtLastValues = true;
					// Each image that has a cell gets lastX/lastY set to that cell's center before
					// load, which places it there with a fitting scale and angle 0. load clears
					// lookAtLastValues, so it is set again for each image. Images beyond the cell
					// count are not loaded here.
					for (int i = 0; i < size; i++) {
						if (position.size() > i) {
							lookAtLastValues = true;
							lastX = position.get(i).first;
							lastY = position.get(i).second;
							images.get(i).load(res);
						}
					}
				} else {
					// Images already loaded are skipped by load's firstLoad check; new ones are
					// placed by the current lookAtLastValues and last* statics.
					for (int i = 0; i < size; i++) {
						images.get(i).load(res);
					}
				}
				// Cleared so that later setPos calls from touches are bound by the margin and
				// scale limits.
				firstInit = false;
				return true;
			}
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Runs on the UI thread: it selects the topmost photo, which moves it to the end, caches
		 * its transform in the statics and notifies the listener, then redraws.
		 */
		protected void onPostExecute(Boolean result) {
			synchronized (CollageArea.class) {
				if (images.size() > 0)
					selectLastImageByType(CollageArea.TYPE_PHOTO);
			}
			invalidate();

		}
	}

	/**
	 * myWidth/myHeight, not the view size, drive placement, fit scale, margins, the mask size and
	 * the center cross.
	 */
	public void setWidth(float widthMy) {
		myWidth = widthMy;
	}

	public void setHeight(float heightMy) {
		myHeight = heightMy;
	}

	public void init(ArrayList<String> fotos, int[] rez) {
		// The thread-pool executor lets several cells' tasks start at once; they still run one at
		// a time because of the class lock.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new InitTask(fotos, rez).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			new InitTask(fotos, rez).execute((Void) null);
		}
	}

	public void loadImages(int[] resourceTexts) {
	}

	public int getNumOfImages() {
		return images.size();
	}

	public boolean noImages() {
		return images.size() == 0;
	}

	public CollageArea.Img getImage(int i) {
		return images.get(i);
	}

	/**
	 * The replaced image is returned as is, without unload, so its bitmap stays usable by the
	 * caller.
	 */
	public CollageArea.Img changeImageAt(int i, CollageArea.Img obj) {
		CollageArea.Img old = images.get(i); // get original object so we can
												// return it.
		images.set(i, obj);
		return old;
	}

	/**
	 * The Img objects stay in the list with null drawables; they draw nothing and cannot reload,
	 * because firstLoad is already false.
	 */
	public void unloadImages() {
		if (images != null) {
			int size = images.size();
			for (int i = 0; i < size; i++) {
				images.get(i).unload();
			}
		}
	}
	
	public void setFinalMask(Bitmap bitmap) {
		// Keeps a mutable copy plus its pixels as a width*height int array in row order.
		mFinalMask = bitmap.copy(bitmap.getConfig(), true);
		pixels = new int[mFinalMask.getWidth() * mFinalMask.getHeight()];
		mFinalMask.getPixels(pixels, 0, mFinalMask.getWidth(), 0, 0,
				mFinalMask.getWidth(), mFinalMask.getHeight());

	}

	/**
	 * With a null drawable the previous mDrawableMask is rasterised again, and if there never was
	 * one the mask becomes null.
	 */
	public void setMask(@Nullable Drawable drawable) {
		initMask(drawable);

		mFinalMask = makeBitmapMask(mDrawableMask);
		invalidate();
	}

	private void initMask(@Nullable Drawable drawable) {
		
		if (drawable == null) {
			return;
		}

		mDrawableMask = drawable;
		if (drawable instanceof AnimationDrawable) {
			// Routes the animation's invalidation requests to this view.
			mDrawableMask.setCallback(this);
		}
	}

	private Bitmap makeBitmapMask(@Nullable Drawable drawable) {
		Bitmap output = null;
		if (drawable != null) {
			// Rendered at myWidth x myHeight, so both must be positive and match the view for the
			// mask to line up when drawn at 0,0.
			mask = Bitmap.createBitmap((int) myWidth, (int) myHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mask);
			
			drawable.setBounds(0, 0, (int) myWidth, (int) myHeight);
			drawable.draw(canvas);
			output = mask;
		}
		return output;
	}

	/**
	 * create the base paint.
	 */
	private Paint createPaint(boolean enableDither) {
		// setAntiAlias(false) here overrides the ANTI_ALIAS_FLAG passed to the constructor, and
		// the dither argument turns on anti-aliasing, not dithering.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(enableDither);
		paint.setFilterBitmap(true);
		paint.setDither(false);
		return paint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		// Same lock as InitTask, so the list is never drawn while it is being filled.
		synchronized (CollageArea.class) {
			if (images != null) {
				int size = images.size();
				// List order is drawing order, so the last image is on top; selecting moves an
				// image to the end for that reason.
				for (int i = 0; i < size; i++) {
					if (images.get(i).resourceType == TYPE_PHOTO) {
						images.get(i).draw(canvas);
					}
				}
				// Draws a 40x40 yellow X at the cell's center on the current cell, except while
				// clickOnSaveOrShare is set.
				if (editorActivity.currCollage == this&&!editorActivity.clickOnSaveOrShare) {
					canvas.drawLine((myWidth / 2) - 20, (myHeight / 2) - 20, (myWidth / 2) + 20, (myHeight / 2) + 20, crossPaint);
					canvas.drawLine((myWidth / 2) + 20, (myHeight / 2) - 20, (myWidth / 2) - 20, (myHeight / 2) + 20, crossPaint);
				}
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// View.draw calls dispatchDraw after onDraw, so the images are already in the layer.
		// DST_IN then keeps them only where the mask has alpha, scaled by that alpha. The xfermode
		// is reset because the same paint is also given as the layer paint.
		setLayerType(View.LAYER_TYPE_HARDWARE, mPaint);
		super.dispatchDraw(canvas);
		if (mFinalMask != null && mPaint != null) {
				mPaint.setXfermode(mPorterDuffXferMode);
				canvas.drawBitmap(mFinalMask, 0, 0, mPaint);
				mPaint.setXfermode(null);
			
		}
	}

	private int UIMode = UI_MODE_ROTATE;

	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

	/**
	 * Cycles 1 → 2 → 0 → 1: mode 1 gives uniform scale plus rotation, mode 2 gives separate x/y
	 * scale without rotation, and mode 0 gives uniform scale only.
	 */
	public void trackballClicked() {
		UIMode = (UIMode + 1) % (UI_MODE_ANISOTROPIC_SCALE + 1);
		invalidate();
	}

	/**
	 * Calls back into this view for hit tests, selection and transform reads and writes.
	 */
	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);

	// pt currently being dragged.
	private PointInfo currTouchPoint = new PointInfo();

	private Paint linePaintTouchPointCircle = new Paint();

	public int realWidth = 0;
	public int realHeight = 0;
	/**
	 * Shared by every cell and image: the restore point for a rejected setPos and the placement
	 * source for the next load while lookAtLastValues is true.
	 */
	public static float lastX, lastY;
	public static boolean lookAtLastValues = false;

	private Paint crossPaint;

	/**
	 * An image's box must reach at least this far inside each edge of the myWidth x myHeight area
	 * for a move to be accepted.
	 */
	private static float SCREEN_MARGIN= 100;

	private static final float TOUCH_TOLERANCE = 8;

	Bitmap mFinalMask;

	Bitmap mask;
	Drawable mDrawableMask;

	public float myWidth;
	public float myHeight;

	static float imageWidth, imageHeight;

	Context context;

	Paint mPaint;

	private PorterDuffXfermode mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a filter runs, touches are refused so that no image is moved or selected.
		if (editorActivity.filterInProgress)
			return false;

		synchronized (CollageArea.class) {
			// The detector only contributes through onLongPress, which sets Constants.LONG_CLICK;
			// selectObject and setPos read that flag.
			mDetector.onTouchEvent(event);
			return multiTouchController.onTouchEvent(event);
		}
	}

	int pixels[];
	boolean canTouch = true;
	boolean toast = true;

	@Override
	public void onLongPress(MotionEvent me) {
		// Global flag: selectObject uses it to swap images between cells and clears it, and setPos
		// skips its scale limits while it is set.
		Constants.LONG_CLICK = true;
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(100);

	}

	@Override
	public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent me) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent me) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent me) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent me1, MotionEvent me2, float distanceX, float distanceY) {
		return false;
	}

	float scale = 0;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (firstCanvasInit) {
			// Only the first cell in the process gets a bitmap and mCanvas; later cells keep both
			// null.
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(bitmap);
			firstCanvasInit = false;
		}
	}

	public static float lastScaleX = 1.0f, lastScaleY = 1.0f, lastAngle = 0.0f;

	@Override
	public Img getDraggableObjectAtPoint(PointInfo touchPoint) {
		int size = images.size();
		float xx = touchPoint.getX();
		float yy = touchPoint.getY();
		// topmost image containing the point
		CollageArea.Img im;

		// Searched from the end because later images are drawn on top, so the visible image under
		// the finger wins.
		for (int i = size - 1; i >= 0; i--) {
			im = images.get(i);
			if (im.containsPoint(xx, yy)) {
				return im;
			}
		}
		return null;
	}

	public boolean isImageSelected() {
		return (isImageSelected);
	}

	/**
	 * Matches by id, so it returns null once the selected image has been removed.
	 */
	public CollageArea.Img getSelectedImage() {
		CollageArea.Img im;
		for (Iterator<Img> it = images.iterator(); it.hasNext();) {
			im = it.next();
			if (im.id == currentImageId) {
				return (im);
			}
		}
		return null;
	}

	/**
	 * -1 means nothing has been selected yet; ids from nextImageID start at 1.
	 */
	int currentImageId = -1;
	int nextImageID = 0;

	/**
	 * Moving the last image to the end changes nothing, but the transform is still cached so a
	 * rejected move restores it.
	 */
	public Img selectLastImage() {
		int size = images.size();

		if (size - 1 >= 0) {
			CollageArea.Img img = images.get(size - 1);
			currentImageId = img.id;
			if (listener != null)
				listener.onSelectImage(currentImageId);
			images.remove(img);
			images.add(img);
			lastX = img.getCenterX();
			lastY = img.getCenterY();
			lastScaleX = img.getScaleX();
			lastScaleY = img.getScaleY();
			lastAngle = img.getAngle();
			isImageSelected = true;
			return img;
		} else
			return null;
	}

	/**
	 * Brings the topmost image of the given type to the top and caches its transform, as
	 * selectObject does; it returns null without changes if none matches.
	 */
	public Img selectLastImageByType(int type) {
		int size = images.size();
		CollageArea.Img buf;
		for (int i = size - 1; i >= 0; i--) {
			buf = images.get(i);
			if (buf.resourceType != type)
				continue;
			currentImageId = buf.id;
			if (listener != null)
				listener.onSelectImage(currentImageId);
			images.remove(buf);
			images.add(buf);
			lastX = buf.getCenterX();
			lastY = buf.getCenterY();
			lastScaleX = buf.getScaleX();
			lastScaleY = buf.getScaleY();
			lastAngle = buf.getAngle();
			isImageSelected = true;
			return buf;
		}
		return null;
	}

	@Override
	public void selectObject(CollageArea.Img img, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		if (img != null) {
			currentImageId = img.id;
			if (listener != null)
				listener.onSelectImage(currentImageId);
			images.remove(img);
			images.add(img);
			lastX = img.getCenterX();
			lastY = img.getCenterY();
			lastScaleX = img.getScaleX();
			lastScaleY = img.getScaleY();
			lastAngle = img.getAngle();
			isImageSelected = true;
			// On a long press, if another cell with images is current, the two top images change
			// places. Each is removed and its bitmap is re-added to the other cell through
			// addImage(Bitmap), which creates a new Img with a new id and places it fresh. The old
			// path travels only as the characteristic; the new Img's path is null, and its flips
			// and transform are not kept.
			if (Constants.LONG_CLICK) {
				if (editorActivity.currCollage != this && editorActivity.currCollage != null && !editorActivity.currCollage.noImages()) {
					CollageArea.Img bufImg1 = this.getLastImage();
					CollageArea.Img bufImg2 = editorActivity.currCollage.getLastImage();
					this.images.remove(bufImg1);
					editorActivity.currCollage.images.remove(bufImg2);
					this.addImage(bufImg2.bitmap, TYPE_PHOTO, bufImg2.path);
					editorActivity.currCollage.addImage(bufImg1.bitmap, TYPE_PHOTO, bufImg1.path);
				}
				Constants.LONG_CLICK = false;
			}
			// Whichever cell was touched becomes the current one, which moves the center cross
			// there.
			editorActivity.currCollage = this;
			editorActivity.invalidate();
		}
		invalidate();
	}

	public CollageArea.Img getLastImage() {
		return images.size() > 0 ? images.get(images.size() - 1) : null;
	}

	public Img getLastImageByType(int type) {
		int size = images.size();
		for (int i = size - 1; i >= 0; i--) {
			if (images.get(i).resourceType == type)
				return images.get(i);
		}
		return null;
	}

	/**
	 * Removes the top image whatever its type and recycles its bitmap; the selection id is left as
	 * is.
	 */
	public void removeLastImage() {
		if (images != null && images.size() > 0) {
			images.get(images.size() - 1).unload();
			images.remove(images.size() - 1);
			invalidate();
		}
	}

	/**
	 * Compares by reference and does not redraw or clear the selection.
	 */
	public void removeImage(CollageArea.Img image) {
		int size = images.size();
		for (int i = size - 1; i >= 0; i--) {
			if (images.get(i) == image) {
				images.get(i).unload();
				images.remove(i);
				break;
			}
		}
	}

	public void removeAllImages() {
		if (images != null) {
			int size = images.size();

			// Removed from the end so the remaining indices do not shift; there is no redraw.
			for (int i = size - 1; i >= 0; i--) {
				images.get(i).unload();
				images.remove(i);
			}
		}
	}

	public void removeLastImageByType(int type) {
		int size = images.size();
		for (int i = size - 1; i >= 0; i--) {
			if (images.get(i).resourceType == type) {
				// Images of type 4 are removed without unload, so their bitmaps are not recycled.
				if (type != 4)
					images.get(i).unload();
				images.remove(i);
				invalidate();
				break;
			}
		}
	}

	// Get the current position and scale of the image.
	@Override
	public void getPositionAndScale(CollageArea.Img img, PositionAndScale objPosAndScaleOut) {
		// In uniform mode the controller gets the average scale: scaleX 1.2 and scaleY 0.8 give
		// 1.0. The rotation flag is passed only when the UI mode has the rotate bit.
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (img.getScaleX() + img.getScaleY()) / 2,
				(UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(), img.getScaleY(), (UIMode & UI_MODE_ROTATE) != 0, img.getAngle());

	}

	// Set the position and scale of the dragged/stretched image.
	@Override
	public boolean setPositionAndScale(CollageArea.Img img, PositionAndScale newImgPosAndScale, PointInfo touchPoint) {

		// Redraws only if the image accepted the new transform; the result tells the controller
		// whether it took.
		currTouchPoint.set(touchPoint);
		boolean ok = img.setPos(newImgPosAndScale);
		if (ok)
			invalidate();
		return ok;
	}

	/**
	 * Decodes the drawable resource at about 250*scale pixels; the empty path is still non-null,
	 * so load passes it to the EXIF rotation step.
	 */
	public void addImage(int id, int type, Object object) {

		nextImageID++;
		Resources res = context.getResources();
		images.add(new CollageArea.Img(nextImageID, "", id, res, type, object));
		images.get(images.size() - 1).load(res);
		invalidate();
	}

	/**
	 * The given bitmap is used directly, with no decoding; the result is always true.
	 */
	public boolean addImage(Bitmap pictureBitmap, int type, Object object) {
		nextImageID++;
		images.add(new CollageArea.Img(nextImageID, pictureBitmap, 0, context.getResources(), type, object));
		images.get(images.size() - 1).load(pictureBitmap);
		invalidate();
		return true;
	}

	/**
	 * Unlike InitTask, this decodes the file at full resolution with no sampling and no EXIF
	 * rotation.
	 */
	public void addImage(String path, int type, Object object) {
		nextImageID++;
		images.add(new CollageArea.Img(nextImageID, path, -1, context.getResources(), type, object));
		images.get(images.size() - 1).load(path);
		invalidate();
	}

	public void removeSelected() {
		for (int i = 0; i < images.size(); i++) {

			if (currentImageId == images.get(i).id) {
				images.get(i).unload();
				images.remove(i);
				// Notifies the listener with the id of the image just removed, because
				// currentImageId is not reset.
				nothingSelected();
				break;
			}
		}
	}

	@Override
	public void nothingSelected() {
		if (listener != null)
			listener.onSelectImage(currentImageId);
		isImageSelected = false;
		invalidate();
	}

	/**
	 * One collage image: its bitmap and drawable, its transform (center, per-axis scale, angle in
	 * radians), and the unrotated box that the transform covers.
	 */
	public class Img {



		public int displayWidth;
		public int displayHeight;
		public int filterPosition = 38;

		private boolean firstLoad = true;
		private int id;
		public Bitmap nativeBitmap;
		public Bitmap bitmap;
		public String path;
		private int resourceId;
		public int resourceType;
		public Drawable drawable;
		public int width, height;
		public float centerX, centerY, scaleX, scaleY, angle;
		public float minX, minY, maxX, maxY;
		public Object characteristic;
		public boolean flipY, flipX;

		public boolean isFlipY() {
			return flipY;
		}

		public boolean isFlipX() {
			return flipX;
		}

		public Img(int id, Bitmap bitmap, int resourceId, Resources res, int type, Object object) {
			this.id = id;
			this.bitmap = bitmap;
			this.resourceId = resourceId;
			this.resourceType = type;
			firstLoad = true;
			this.characteristic = object;
			flipX = flipY = false;
			nativeBitmap = null;
			filterPosition = 38;
			getMetrics(res);
		}

		public Img(int id, String path, int resourceId, Resources res, int type, Object object) {
			this.id = id;
			this.path = path;
			this.resourceId = resourceId;
			this.resourceType = type;
			this.characteristic = object;
			flipX = flipY = false;
			nativeBitmap = null;
			filterPosition = 38;
			getMetrics(res);
		}

		/**
		 * The longer screen side becomes displayWidth in landscape and displayHeight in portrait;
		 * 1080x1920 in portrait gives 1080 by 1920.
		 */
		private void getMetrics(Resources res) {
			DisplayMetrics metrics = res.getDisplayMetrics();
			displayWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math
					.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
			displayHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math
					.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
		}

		/**
		 * Runs only once per image. Resources are sampled toward 250*scale pixels and files toward
		 * 125*scale, so scale 3.0 targets 750 and 375. The fit scale is the larger ratio: a
		 * 375x500 bitmap in a 300x300 area gives max(1.25, 1.667), so it is drawn 625x833.
		 */
		public void load(Resources res) {
			if (firstLoad) {
				getMetrics(res);
				if (resourceId > 0) {
					bitmap = ImageHelper.decodeSampledBitmapFromResource(res, resourceId, (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f));
					if (path != null)
						bitmap = ExifUtil.rotateBitmap(path, bitmap);
				} else {
					bitmap = ImageHelper.decodeSampledBitmapFromResource(path, (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
					if (path != null)
						bitmap = ExifUtil.rotateBitmap(path, bitmap);
				}

				drawable = new BitmapDrawable(getResources(), bitmap);

				width = (drawable.getIntrinsicWidth());
				height = (drawable.getIntrinsicHeight());

				float cx, cy, sx, sy;
				cx = myWidth / 2.0f;
				cy = myHeight / 2.0f;
				sx = sy = Math.max(((float) width / myWidth), ((float) height / myHeight));

				firstLoad = false;

				// Grid placement uses the fit scale at the cell center; otherwise lookAtLastValues
				// reuses the last transform, or the image is centered. Outside the grid, a fit
				// scale above 3 or below 0.1 is rejected by setPos, and the image takes the last*
				// values.
				if (firstInit && lookAtLastValues) {
					setPos(lastX, lastY, sx, sy, 0.0f);
					lookAtLastValues = false;
				} else if (lookAtLastValues) {
					setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
					lookAtLastValues = false;
				} else
					setPos(cx, cy, sx, sy, 0.0f);
			}
		}

		/**
		 * Like load(Resources) without the decode or the grid case; the caller's bitmap becomes
		 * this image's bitmap, and unload will recycle it.
		 */
		public void load(Bitmap bitmap) {
			if (firstLoad) {
				this.bitmap = bitmap;
				drawable = new BitmapDrawable(getResources(), this.bitmap);
				width = (drawable.getIntrinsicWidth());
				height = (drawable.getIntrinsicHeight());
				float cx, cy, sx, sy;
				cx = myWidth / 2.0f;
				cy = myHeight / 2.0f;
				sx = sy = Math.max(((float) width / myWidth), ((float) height / myHeight));
				firstLoad = false;
				if (lookAtLastValues) {
					setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
					lookAtLastValues = false;
				} else
					setPos(cx, cy, sx, sy, 0.0f);
			}
		}

		/**
		 * Decodes the whole file; if decoding fails, bitmap is null and the drawable has no size.
		 */
		public void load(String filePath) {
			if (firstLoad) {
				bitmap = BitmapFactory.decodeFile(filePath);
				drawable = new BitmapDrawable(getResources(), bitmap);
				width = (drawable.getIntrinsicWidth());
				height = (drawable.getIntrinsicHeight());
				float cx, cy, sx, sy;
				cx = myWidth / 2.0f;
				cy = myHeight / 2.0f;
				sx = sy = Math.max(((float) width / myWidth), ((float) height / myHeight));
				firstLoad = false;
				if (lookAtLastValues) {
					setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
					lookAtLastValues = false;
				} else
					setPos(cx, cy, sx, sy, 0.0f);
			}
		}

		/**
		 * Recycles both bitmaps and drops the drawable; firstLoad stays false, so later load calls
		 * do nothing.
		 */
		public void unload() {
			drawable = null;
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			if (nativeBitmap != null) {
				nativeBitmap.recycle();
				nativeBitmap = null;
			}
			characteristic = null;
			System.gc();
		}

		/**
		 * In uniform mode the single controller scale is used for both axes.
		 */
		public boolean setPos(PositionAndScale newImgPosAndScale) {
			return (setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(),
					((UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0) ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
					((UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0) ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(),
					newImgPosAndScale.getAngle()));
		}

		public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
			// width/2 is integer division, so a 375-pixel-wide image uses 187 times scaleX as its
			// half-width.
			float ws = (width / 2 * scaleX), hs = (height / 2 * scaleY);
			float newMinX = centerX - ws, newMinY = centerY - hs, newMaxX = centerX + ws, newMaxY = centerY + hs;

			// Rejects a box that ends up less than SCREEN_MARGIN inside an edge: with myWidth 600
			// and margin 98, minX 510 > 502 is refused. On rejection the fields are reset from the
			// shared statics, and min/max keep their previous values.
			if (!firstInit && ((newMinX > (myWidth - SCREEN_MARGIN)) || (newMaxX < SCREEN_MARGIN) || (newMinY > (myHeight - SCREEN_MARGIN))
					|| (newMaxY < SCREEN_MARGIN))) {
				this.centerX = lastX;
				this.centerY = lastY;
				this.scaleX = lastScaleX;
				this.scaleY = lastScaleY;
				this.angle = lastAngle;
				return false;
			} else if (((scaleX > 3.0 && !firstInit) || (scaleY > 3.0 && !firstInit) || (scaleX < 0.1 && !firstInit) || (scaleY < 0.1 && !firstInit))
					&& !Constants.LONG_CLICK) {
				this.centerX = lastX;
				this.centerY = lastY;
				this.scaleX = lastScaleX;
				this.scaleY = lastScaleY;
				this.angle = lastAngle;
				return false;
			} else {
				lastX = centerX;
				lastY = centerY;
				lastScaleX = scaleX;
				lastScaleY = scaleY;
				lastAngle = angle;
				this.centerX = centerX;
				this.centerY = centerY;
				// Only the stored scale is capped at 3.0, which happens during grid init or a long
				// press; the bounds and the statics keep the uncapped value.
				this.scaleX = scaleX > 3.0 ? 3.0f : scaleX;
				this.scaleY = scaleY > 3.0 ? 3.0f : scaleY;
				this.angle = angle;
				this.minX = newMinX;
				this.minY = newMinY;
				this.maxX = newMaxX;
				this.maxY = newMaxY;
				return true;
			}
		}

		/**
		 * Undoes the rotation about the rectangle's center for a copy of the point, then tests it
		 * against the unrotated rectangle; a pure rotation can always be inverted.
		 */
		public boolean pointInRotatedRect(float pts[], RectF rcf, float rotation) {
			boolean rv = false;

			Matrix rotMat = new Matrix();
			float result[] = Arrays.copyOf(pts, 2);

			rotMat.setRotate(rotation, rcf.centerX(), rcf.centerY());

			Matrix invMat = new Matrix();
			if (rotMat.invert(invMat)) {
				invMat.mapPoints(result);
				rv = inclusiveContains(rcf, result[0], result[1]);
			}

			return rv;
		}

		public boolean inclusiveContains(RectF r, float x, float y) {
			if (x > r.right || x < r.left)
				return false;
			if (y > r.bottom || y < r.top)
				return false;
			return true;
		}

		/**
		 * The box is stored unrotated, so the angle is converted from radians to the degrees that
		 * Matrix expects.
		 */
		public boolean containsPoint(float scrnX, float scrnY) {
			float[] pt = { scrnX, scrnY };
			RectF rcf = new RectF(minX, minY, maxX, maxY);
			return pointInRotatedRect(pt, rcf, (float) (angle * 180.0f / Math.PI));
		}

		/**
		 * Rotates the canvas about the box center so the drawable, bounded by the unrotated box
		 * truncated to whole pixels, is drawn at its angle; save/restore keeps the rotation from
		 * reaching later images.
		 */
		public void draw(Canvas canvas) {
			if (drawable != null) {
				canvas.save();
				float xx = (maxX + minX) / 2.0f;
				float yy = (maxY + minY) / 2.0f;

				drawable.setBounds((int) (minX), (int) (minY), (int) (maxX), (int) (maxY));
				canvas.translate(xx, yy);
				canvas.rotate(angle * 180.0f / (float) (Math.PI));
				canvas.translate(-xx, -yy);
				drawable.draw(canvas);
				canvas.restore();
			} else
				Log.v("testLog", "drawable null");
		}

		public Drawable getDrawable() {
			return drawable;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}

		public float getMinX() {
			return minX;
		}

		public float getMaxX() {
			return maxX;
		}

		public float getMinY() {
			return minY;
		}

		public float getMaxY() {
			return maxY;
		}
	}
}
