package com.zallalin.aplication.template;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.zallalin.aplication.template.adapters.CollageGridAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TemplateChooserTest {

	/**
	 * nativeAds is static and outlives a test, so ads left behind would shift the cells in the
	 * next one.
	 */
	@After
	public void noAds() {
		CMSMain.nativeAds.clear();
	}

	static RecyclerView firstPage() {
		MainActivity main = AppSteps.start();
		// The pager's first child is the first page, itself a RecyclerView grid.
		return (RecyclerView) ((RecyclerView) main.findViewById(R.id.collagePager)).getChildAt(0);
	}

	static View cell(RecyclerView page, int position) {
		// RecyclerView gives null for a position that is not laid out, so this throws there.
		return page.findViewHolderForAdapterPosition(position).itemView;
	}

	// the template a preview cell shows, or 0 when it is hidden
	static int template(RecyclerView page, int position) {
		ImageView preview = cell(page, position).findViewById(R.id.imagePreview);
		// The tag counts from 0, so tag 0 returns 1 and a hidden cell returns 0.
		return preview.getVisibility() == View.VISIBLE ? (Integer) preview.getTag() + 1 : 0;
	}

	@Test
	public void firstPageShowsTheTemplatesThreeToARow() {
		RecyclerView page = firstPage();
		assertEquals(CollageGridAdapter.NUM_OF_ELEMENTS, page.getAdapter().getItemCount());
		for (int position = 0; position < CollageGridAdapter.NUM_OF_ELEMENTS; position++)
			assertEquals(position < 4 ? position + 1 : 0, template(page, position));
		// Cells 0 and 2 share a row and cell 3 begins the next one, so a row holds three.
		assertEquals(cell(page, 0).getTop(), cell(page, 2).getTop());
		assertEquals(cell(page, 2).getBottom(), cell(page, 3).getTop());
	}

	@Test
	public void adCellsStandAtThirdAndEleventhPositionAndShiftTheTemplatesAfterThem() {
		CMSMain.nativeAds.add(new CMSAd("Short", "Open", ""));
		CMSMain.nativeAds.add(new CMSAd("An advertised app with a long name", "Install it now, it is free of charge", ""));
		RecyclerView page = firstPage();
		// -1 marks an ad cell. The ad at position 3 moves template 4 to position 4.
		int[] templates = {1, 2, 3, -1, 4, 0, 0, 0, 0, 0, 0, -1};
		for (int position = 0; position < templates.length; position++) {
			if (templates[position] < 0)
				assertNull(cell(page, position).findViewById(R.id.imagePreview));
			else
				assertEquals(templates[position], template(page, position));
		}
		View ad = cell(page, 3);
		// Titles are cut to 20 characters plus an ellipsis. Button texts are cut to 25 characters
		// with none.
		assertEquals("An advertised app wi…", ((TextView) ad.findViewById(R.id.txtNativeAdTitle)).getText().toString());
		assertEquals("Install it now, it is fre", ((TextView) ad.findViewById(R.id.txtNativeAdButtonTitle)).getText().toString());
		assertNotNull(cell(page, 11).findViewById(R.id.llNativeItemRoot));
	}
}
