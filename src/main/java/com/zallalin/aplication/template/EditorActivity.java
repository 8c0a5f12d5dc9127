/*
 * Builds the editing screen for the template picked in MainActivity. The container is made a
 * square the width of the screen, and the template's frame image is set. Each cell's mask drawable
 * is scaled to that square and trimmed to its bounding rectangle. The trimmed mask is placed as a
 * CollageArea below the frame, at that rectangle's offset. Photo paths left in the application
 * object by MainActivity go to the cells one by one, in order.
 */
package com.zallalin.aplication.template;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.zallalin.aplication.template.collage.CollageApplication;
import com.zallalin.aplication.template.customComponents.CollageArea;
import com.zallalin.aplication.template.helpers.CollageController;
import com.zallalin.aplication.template.helpers.Constants;
import com.zallalin.aplication.template.helpers.SubFooterController;

import java.util.ArrayList;

// Editor: one CollageArea per cell mask of the current template, each with its photo, under the frame
public class EditorActivity extends Activity {
	public CollageArea currCollage;
	public boolean clickOnSaveOrShare, filterInProgress;
	public boolean enableTap = true;
	public RelativeLayout footer, collageContainer;
	public ImageView collage;
	public ArrayList<CollageArea> mCollageAreas = new ArrayList<>();
	public ArrayList<CMSAd> mynativeAds = CMSMain.nativeAds;
	LinearLayout optionContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		collageContainer = findViewById(R.id.collageContainer);
		collage = findViewById(R.id.collage);
		footer = findViewById(R.id.footer);
		optionContainer = findViewById(R.id.optionContainer);
		int width = getResources().getDisplayMetrics().widthPixels;
		// The height equals the width, so the container is square; the masks are scaled to width x
		// width below, so their coordinates match this square.
		collageContainer.getLayoutParams().height = width;
		// Constants.currentCollage must already hold the 1-based template number; for example, 2
		// loads template_pattern2.
		collage.setImageResource(getResources().getIdentifier("template_pattern" + Constants.currentCollage, "drawable", getPackageName()));

		CollageController collageController = new CollageController(this);
		ArrayList<String> paths = ((CollageApplication) getApplication())._SelectedImagePath;
		// The collages list counts from 0 and currentCollage from 1, hence the -1: template 3
		// reads index 2 and gets 2 cells.
		int cells = Constants.getInstance().collages.get(Constants.currentCollage - 1);
		for (int k = 1; k <= cells; k++) {
			Bitmap mask = BitmapFactory.decodeResource(getResources(),
					getResources().getIdentifier("mask" + Constants.currentCollage + "_" + k, "drawable", getPackageName()));
			mask = Bitmap.createScaledBitmap(mask, width, width, true);
			// The area takes both the size and the offset of this rectangle, so each cell covers
			// exactly its own part of the square.
			Rect r = collageController.getMaskBorder(mask);
			// The rectangles build up in the static borders list, one per cell, in k order.
			CollageController.borders.add(r);
			CollageArea area = new CollageArea(this);
			area.setWidth(r.width());
			area.setHeight(r.height());
			area.setEditorActivity(this);
			// The mask is cropped to the same rectangle, so it lines up with the area's own
			// coordinates.
			area.setFinalMask(Bitmap.createBitmap(mask, r.left, r.top, r.width(), r.height()));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(r.width(), r.height());
			params.leftMargin = r.left;
			params.topMargin = r.top;
			// Each area is inserted at the frame's current index, which puts it just below the
			// frame; the frame stays on top of every cell.
			collageContainer.addView(area, collageContainer.indexOfChild(collage), params);
			mCollageAreas.add(area);
			// Cells beyond the number of picked photos get no photo, so one photo in a 4-cell
			// template fills only cell 1; photos beyond the cell count are not used.
			if (k <= paths.size()) {
				ArrayList<String> photo = new ArrayList<>();
				photo.add(paths.get(k - 1));
				area.init(photo, new int[]{1, 1});
			}
		}

		findViewById(R.id.backgroundImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While enableTap is false, taps are ignored, so a second submenu is never stacked
				// onto the footer.
				if (enableTap) {
					enableTap = false;
					optionContainer.setVisibility(View.INVISIBLE);
					// Passing false inflates the submenu with the footer's layout params but does
					// not attach it; the next line adds it.
					RelativeLayout submenu = (RelativeLayout) getLayoutInflater().inflate(R.layout.submenu_background, footer, false);
					footer.addView(submenu);
					new SubFooterController(submenu, EditorActivity.this);
				}
			}
		});
	}

	// redraws every cell, so that only the current one shows its cross
	public void invalidate() {
		for (CollageArea c : mCollageAreas)
			c.invalidate();
	}
}
