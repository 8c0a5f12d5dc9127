package com.zallalin.aplication.template.helpers;

import android.view.MotionEvent;

// Turns touches into a drag (one finger) or a pinch-scale and turn (two fingers) of the object under the first finger
public class MultiTouchController<T> {

	public interface MultiTouchObjectCanvas<T> {
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		// false when the object refuses the new position and scale
		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		// obj is null when the gesture ends
		void selectObject(T obj, PointInfo touchPoint);

		void nothingSelected();
	}

	// The first finger, or the midpoint of the first two
	public static class PointInfo {
		float x, y;

		public void set(PointInfo other) {
			x = other.x;
			y = other.y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	public static class PositionAndScale {
		float xOff, yOff, scale, scaleX, scaleY, angle;
		boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY, float scaleX, float scaleY,
				boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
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
	}

	MultiTouchObjectCanvas<T> objectCanvas;
	T selectedObject;
	PointInfo currPt = new PointInfo(), startPt = new PointInfo();
	PositionAndScale startPosAndScale = new PositionAndScale(), newPosAndScale = new PositionAndScale();
	// distance and angle (radians) of the line between the first two fingers; distance 0 with one finger
	float currDist, currLineAngle, startDist, startLineAngle;

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			track(event, -1);
			selectedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
			if (selectedObject == null)
				objectCanvas.nothingSelected();
			else
				objectCanvas.selectObject(selectedObject, currPt);
			anchor();
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			track(event, -1);
			anchor();
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			track(event, event.getActionIndex());
			anchor();
			return true;
		case MotionEvent.ACTION_MOVE:
			track(event, -1);
			if (selectedObject != null) {
				PositionAndScale s = startPosAndScale;
				float ratio = startDist > 0 ? currDist / startDist : 1;
				float turn = startDist > 0 ? currLineAngle - startLineAngle : 0;
				newPosAndScale.set(s.xOff + currPt.x - startPt.x, s.yOff + currPt.y - startPt.y,
						s.updateScale, s.updateScale ? s.scale * ratio : s.scale,
						s.updateScaleXY, s.updateScaleXY ? s.scaleX * ratio : s.scaleX, s.updateScaleXY ? s.scaleY * ratio : s.scaleY,
						s.updateAngle, s.updateAngle ? s.angle + turn : s.angle);
				objectCanvas.setPositionAndScale(selectedObject, newPosAndScale, currPt);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			track(event, -1);
			selectedObject = null;
			objectCanvas.selectObject(null, currPt);
			return true;
		default:
			return false;
		}
	}

	// Reads the first two fingers still down, leaving out the one at index lifted
	private void track(MotionEvent event, int lifted) {
		float[] xy = new float[4];
		int n = 0;
		for (int i = 0; i < event.getPointerCount() && n < 4; i++) {
			if (i != lifted) {
				xy[n++] = event.getX(i);
				xy[n++] = event.getY(i);
			}
		}
		if (n == 2) {
			xy[2] = xy[0];
			xy[3] = xy[1];
		}
		currPt.x = (xy[0] + xy[2]) / 2;
		currPt.y = (xy[1] + xy[3]) / 2;
		currDist = (float) Math.hypot(xy[2] - xy[0], xy[3] - xy[1]);
		currLineAngle = (float) Math.atan2(xy[3] - xy[1], xy[2] - xy[0]);
	}

	// The gesture goes on from the fingers now down and the object where it now is
	private void anchor() {
		startPt.set(currPt);
		startDist = currDist;
		startLineAngle = currLineAngle;
		if (selectedObject != null)
			objectCanvas.getPositionAndScale(selectedObject, startPosAndScale);
	}
}
