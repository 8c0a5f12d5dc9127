/*
 * Finds the bounding rectangle of the opaque part of a mask bitmap by scanning its pixels row by
 * row. The constructor keeps the context and resets the shared static list of borders.
 */
package com.zallalin.aplication.template.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;

public class CollageController {
	Context			mContext;
	/**
	 * Static, so all instances share one list, and each new controller replaces it with an empty
	 * one.
	 */
	static public ArrayList<Rect>	borders;
	public CollageController(Context mContext){
		this.mContext		= mContext;
		borders = new ArrayList<>();
	}
	// Bounding box of the mask pixels whose alpha is above 127
	public Rect getMaskBorder(Bitmap mask){
		int[]	bordersCoordinates	= new int[4];
		boolean allBlackPrevious	= true;
		boolean allBlack 			= true;
		boolean firstColor			= false;
		int		maxX				= 0;
		int		minX				= 0;
		int width 					= mask.getWidth();
		int height = mask.getHeight();
		int[]	pixels = new int[width*height];
		mask.getPixels(pixels, 0,  mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
		minX = width;
		// Rows run from top to bottom. The top is the first row with an opaque pixel, and left and
		// right are the smallest and largest opaque columns over all rows. The bottom is the first
		// transparent row after an opaque row. For a 4x4 mask that is opaque at rows 1-2 and
		// columns 1-2, this gives Rect(1, 1, 2, 3). A fully transparent mask gives Rect(0, 0, 0,
		// 0).
		for(int i = 0; i < height; i++){
			for(int j = 0; j < width; j++){
				int pixel = pixels[i*width+j];
				if(Color.alpha(pixel) > 127){
					allBlack = false;
					if(!firstColor){
						bordersCoordinates[0] = i;
						firstColor = true;
					}

					if(j < minX){
						minX = j;
					}
					if(j > maxX){
						maxX = j;
					}
				}
			}
			if(allBlack && firstColor)
			{
				bordersCoordinates[1] = minX;
				if (!allBlackPrevious)
					bordersCoordinates[2] = i;
				bordersCoordinates[3] = maxX;
			}
			allBlackPrevious = allBlack;
			allBlack 	= true;
		}
		// Handles an opaque region that reaches the last row, where the in-loop update for the
		// bottom never ran.
		if(!allBlackPrevious)
		{
			bordersCoordinates[1] = minX;
			bordersCoordinates[2] = height;
			bordersCoordinates[3] = maxX;
		}
		return new Rect(bordersCoordinates[1], bordersCoordinates[0], bordersCoordinates[3], bordersCoordinates[2]);
	}
}
