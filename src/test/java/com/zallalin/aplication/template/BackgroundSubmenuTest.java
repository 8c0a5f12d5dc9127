package com.zallalin.aplication.template;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.zallalin.aplication.template.customComponents.CollageArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSubmenuTest {
	EditorActivity editor;
	View submenu;

	// From the start into the editor with template 2 and two photos, and its background option tapped
	@Before
	public void openBackgroundSubmenu() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		editor = AppSteps.openEditor(2, AppSteps.jpeg(dir, "first.jpg", 1), AppSteps.jpeg(dir, "second.jpg", 1));
		tap(editor.findViewById(R.id.backgroundImageView));
		submenu = editor.footer.getChildAt(1);
	}

	@After
	public void noAds() {
		CMSMain.nativeAds.clear();
	}

	static void tap(View view) {
		view.performClick();
		AppSteps.settle();
	}

	// Taps an option of the submenu; the list it opens
	RecyclerView open(int option) {
		tap(submenu.findViewById(option));
		return editor.footer.getChildAt(2).findViewById(R.id.list);
	}

	void pick(RecyclerView list, int position) {
		tap(AppSteps.cell(list, position).findViewById(R.id.imagePreview));
	}

	int color(int n) {
		return editor.getResources().getColor(editor.getResources().getIdentifier("color" + n, "color", editor.getPackageName()));
	}

	Bitmap frame() {
		return ((BitmapDrawable) editor.collage.getDrawable()).getBitmap();
	}

	@Test
	public void colourFramePatternFrameAndCellColourEachPaintTheirPartAndBackReturns() {
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.optionContainer).getVisibility());

		// palette, color2: the frame lines in color2, clear over the cells
		pick(open(R.id.paletteImageView), 2);
		assertEquals(color(2), frame().getPixel(5, 5));
		assertEquals(0, Color.alpha(frame().getPixel(80, 160)));
		tap(editor.footer.getChildAt(2).findViewById(R.id.back));
		assertEquals(2, editor.footer.getChildCount());
		assertEquals(View.VISIBLE, submenu.getVisibility());

		// pattern, pattern1: the frame lines in its red and white stripes
		pick(open(R.id.patternImageView), 1);
		Set<Integer> topLine = new HashSet<>();
		for (int x = 0; x < frame().getWidth(); x++)
			topLine.add(frame().getPixel(x, 5));
		assertEquals(new HashSet<>(Arrays.asList(Color.rgb(220, 40, 40), Color.WHITE)), topLine);
		assertEquals(0, Color.alpha(frame().getPixel(80, 160)));
		tap(editor.footer.getChildAt(2).findViewById(R.id.back));

		// none, color3: every cell's background
		pick(open(R.id.noneImageView), 3);
		for (CollageArea area : editor.mCollageAreas)
			assertEquals(color(3), ((ColorDrawable) area.getBackground()).getColor());
		tap(editor.footer.getChildAt(2).findViewById(R.id.back));

		// the submenu's back: the option row again
		tap(submenu.findViewById(R.id.back));
		assertEquals(1, editor.footer.getChildCount());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.optionContainer).getVisibility());
		assertTrue(editor.enableTap);
	}

	@Test
	public void everyThirdCellOfAListIsAnAdAndTheColoursAroundItKeepTheirOrder() throws Exception {
		CMSMain.nativeAds.add(new CMSAd("An advertised app with a long name", "Install it now, it is free of charge", "drawable://" + R.drawable.pattern2));
		RecyclerView list = open(R.id.paletteImageView);
		assertEquals(9, list.getAdapter().getItemCount());
		for (int position = 0; position < 9; position++)
			assertEquals(position % 3 == 2, AppSteps.cell(list, position).findViewById(R.id.imagePreview) == null);
		View ad = AppSteps.cell(list, 2);
		assertEquals("An advertised app wi…", ((TextView) ad.findViewById(R.id.txtNativeAdTitle)).getText().toString());
		assertEquals("Install it now, it is fre", ((TextView) ad.findViewById(R.id.txtNativeAdButtonTitle)).getText().toString());
		ImageView picture = ad.findViewById(R.id.imgNativeAd);
		for (int wait = 0; wait < 100 && picture.getDrawable() == null; wait++) {
			Thread.sleep(20);
			AppSteps.settle();
		}
		assertNotNull(picture.getDrawable());
		assertEquals(View.VISIBLE, ad.findViewById(R.id.llNativeItemRoot).getVisibility());

		// the cell after the ad is the third colour
		pick(list, 3);
		assertEquals(color(2), frame().getPixel(5, 5));
	}

	@Test
	public void anotherOptionTappedWhileAListIsOpenOpensNothing() {
		RecyclerView list = open(R.id.paletteImageView);
		tap(submenu.findViewById(R.id.noneImageView));
		assertEquals(3, editor.footer.getChildCount());
		// still the palette's list: a colour paints the frame, not the cells
		pick(list, 1);
		assertEquals(color(1), frame().getPixel(5, 5));
		assertNull(editor.mCollageAreas.get(0).getBackground());
	}
}
