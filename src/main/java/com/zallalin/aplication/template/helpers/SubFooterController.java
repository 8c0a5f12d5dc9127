/*
 * Drives the background sub-footer of the editor. Three buttons (none, palette, pattern) each
 * inflate a submenu into the activity's footer, with a horizontal list fed by a UniversalAdapter.
 * Each button also records in type which kind of change the list applies. When an item is picked,
 * clickOnFrameOrFilter reads type and does one of three things: it recolours every collage area,
 * or fills the template mask with a colour, or fills it with a tiled pattern. The enableTap flag
 * and the back handlers keep only one submenu open at a time. They also restore the button row and
 * the activity's tap flag when a submenu or this menu closes.
 */
package com.zallalin.aplication.template.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.zallalin.aplication.template.EditorActivity;
import com.zallalin.aplication.template.R;
import com.zallalin.aplication.template.adapters.UniversalAdapter;
import com.zallalin.aplication.template.customComponents.CollageArea;

public class SubFooterController implements View.OnClickListener,
		UniversalAdapter.MyInterface {
	/**
	 * Values for type. They are set when a submenu opens and read when an item in its list is
	 * picked.
	 */
	public static final int BG = 0, COLOR = 1, PATTERN = 2;
	Context mContext;
	int type;
	RelativeLayout root;
	private ImageView submenuItem;
	private LinearLayout submenuBackgroundOptions;
	private ImageView noneImageView, paletteImageView, patternImageView, back;
	private PorterDuffXfermode	mPorterDuffXferMode;
	Bitmap										frame;
	Bitmap										filledFrame;
	EditorActivity				mEditorActivity;
	UniversalAdapter			mUniversalAdapter;
	/**
	 * Cleared when a submenu opens and set again by either back handler, so a second tap cannot
	 * stack another submenu in the footer.
	 */
	boolean						enableTap			= true;

	public void setContext(Context context) {
		this.mContext = context;
	}

	private void findViews(View v) {
		 submenuItem					= v.findViewById(R.id.submenuItem);
		 submenuBackgroundOptions		= v.findViewById(R.id.submenuBackgroundOptions);
		noneImageView					= v.findViewById(R.id.noneImageView);
		paletteImageView				= v.findViewById(R.id.paletteImageView);
		patternImageView				= v.findViewById(R.id.patternImageView);
		back							= v.findViewById(R.id.back);
		noneImageView.setOnClickListener(this);
		paletteImageView.setOnClickListener(this);
		patternImageView.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * The view must contain the four button ids, since findViews registers this object as their
	 * click listener. The DST_IN mode is built once here and reused for every fill.
	 */
	public SubFooterController(RelativeLayout v, EditorActivity mEditorActivity) {
		this.mEditorActivity = mEditorActivity;
		root = v;
		findViews(v);
        setContext(v.getContext());
		mPorterDuffXferMode			= new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	}

	/**
	 * Splits the current footer width so the icon column takes 20% and the list takes 80%, placed
	 * to the right of the icons. The footer must already be laid out, or its width is 0.
	 */
	public void setLayoutParamsToSubmenu(View v) {
        
        LinearLayout iconsContainer = v.findViewById(R.id.iconsContainer);
        RelativeLayout recyclerContainer = v.findViewById(R.id.recyclerContainer);
          RelativeLayout.LayoutParams iconsContainerParams = new RelativeLayout.LayoutParams((int)(mEditorActivity.footer.getWidth() * 0.2f), RelativeLayout.LayoutParams.MATCH_PARENT);


        RelativeLayout.LayoutParams recyclerContainerParams = new RelativeLayout.LayoutParams((int)(mEditorActivity.footer.getWidth() * 0.8f), RelativeLayout.LayoutParams.MATCH_PARENT);
        recyclerContainerParams.addRule(RelativeLayout.RIGHT_OF, R.id.iconsContainer);

		iconsContainer.setLayoutParams(iconsContainerParams);

        recyclerContainer.setLayoutParams(recyclerContainerParams);
	}

	@Override
	public void onClick(final View v) {
		// Runs for every click, including unknown ids, so the button row hides before any case.
		// Only the submenu's back handler shows it again.
		root.setVisibility(View.INVISIBLE);
		RelativeLayout bgListRoot;
		RecyclerView bgList;
		switch (v.getId()) {
		case R.id.back:


			// Closes this whole menu: it shows the option container held by the root's parent and
			// removes the root from the footer.
			CMSMain.showInterstitialForActionID(mEditorActivity, mContext.getString(R.string.cms_back_button));
			((RelativeLayout) root.getParent()).findViewById(
					R.id.optionContainer).setVisibility(View.VISIBLE);
			mEditorActivity.footer.removeView(root);

			mEditorActivity.enableTap = true;
			enableTap = true;
			break;
		case R.id.noneImageView:
			if (enableTap) {
				CMSMain.showInterstitialForActionID(mEditorActivity, mContext.getString(R.string.cms_click));

				enableTap = false;
				// Inflated without a parent, so its height comes from the params set below, which
				// copy the current height of the button row.
				bgListRoot = (RelativeLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.submenu, null);
					setLayoutParamsToSubmenu(bgListRoot);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, root.getHeight());
					bgListRoot.setLayoutParams(params);
				mEditorActivity.footer.addView(bgListRoot);
				 mUniversalAdapter = new UniversalAdapter(
						 mEditorActivity, "color",
						mEditorActivity.footer.getHeight(),
						mEditorActivity.mynativeAds);
				bgList = bgListRoot.findViewById(R.id.list);
				bgList.setLayoutManager(new LinearLayoutManager(mContext,
						LinearLayoutManager.HORIZONTAL, false));
				mUniversalAdapter.setListener(this);
				bgList.setAdapter(mUniversalAdapter);
				ImageView backBtn=bgListRoot.findViewById(R.id.back);
				// The back button carries its own submenu root in its tag, so one shared listener
				// can remove whichever submenu it belongs to.
				backBtn.setTag(bgListRoot);
				backBtn.setOnClickListener(onBackClickListener);
				ImageView icon = bgListRoot.findViewById(R.id.icon);
		    	icon.setImageResource(mContext.getResources().getIdentifier("bck_small_disabled", "drawable", mContext.getPackageName()));
				// Uses the colour list, but with type BG a pick recolours the collage areas
				// instead of the frame.
				type = BG;
			
			
			}
			break;
		case R.id.paletteImageView:
			if (enableTap) {
				CMSMain.showInterstitialForActionID(mEditorActivity, mContext.getString(R.string.cms_click));

				enableTap = false;
				bgListRoot = (RelativeLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.submenu, null);
				setLayoutParamsToSubmenu(bgListRoot);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, root.getHeight());
				bgListRoot.setLayoutParams(params);

				mEditorActivity.footer.addView(bgListRoot);
				 mUniversalAdapter = new UniversalAdapter(
						 mEditorActivity, "color",
						mEditorActivity.footer.getHeight(),
						mEditorActivity.mynativeAds);
				bgList = bgListRoot.findViewById(R.id.list);
				bgList.setLayoutManager(new LinearLayoutManager(mContext,
						LinearLayoutManager.HORIZONTAL, false));
				mUniversalAdapter.setListener(this);
				bgList.setAdapter(mUniversalAdapter);
				ImageView backBtn=bgListRoot.findViewById(R.id.back);
				backBtn.setTag(bgListRoot);
				backBtn.setOnClickListener(onBackClickListener);

				ImageView icon = bgListRoot.findViewById(R.id.icon);
		    	icon.setImageResource(mContext.getResources().getIdentifier("pallete_small_disabled", "drawable", mContext.getPackageName()));
				type = COLOR;
			
			}
			break;
		case R.id.patternImageView:
			if (enableTap) {
				CMSMain.showInterstitialForActionID(mEditorActivity, mContext.getString(R.string.cms_click));

				enableTap = false;

				bgListRoot = (RelativeLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.submenu, null);
				setLayoutParamsToSubmenu(bgListRoot);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, root.getHeight());
				bgListRoot.setLayoutParams(params);

				mEditorActivity.footer.addView(bgListRoot);
				mUniversalAdapter = new UniversalAdapter(
						mEditorActivity, "pattern",
						mEditorActivity.footer.getHeight(),
						mEditorActivity.mynativeAds);
				bgList = bgListRoot.findViewById(R.id.list);
				bgList.setLayoutManager(new LinearLayoutManager(mContext,
						LinearLayoutManager.HORIZONTAL, false));
				mUniversalAdapter.setListener(this);
				bgList.setAdapter(mUniversalAdapter);
				ImageView backBtn=bgListRoot.findViewById(R.id.back);
				backBtn.setTag(bgListRoot);
				backBtn.setOnClickListener(onBackClickListener);
				ImageView icon = bgListRoot.findViewById(R.id.icon);
		    	icon.setImageResource(mContext.getResources().getIdentifier("pattern_small_disabled", "drawable", mContext.getPackageName()));
				type = PATTERN;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the submenu stored in the tag, shows the button row again, and re-enables taps both
	 * here and in the activity.
	 */
	View.OnClickListener onBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			mEditorActivity.footer.removeView((View) v.getTag());
			root.setVisibility(View.VISIBLE);
			CMSMain.showInterstitialForActionID(mEditorActivity, mContext.getString(R.string.cms_back_button));

			mEditorActivity.enableTap = true;
			enableTap = true;

		}
	};

	@Override
	public void clickOnFrameOrFilter(
			int position, String prefix) {
		// Positions map to resources by name: color0, color1, and so on for colours, and pattern0,
		// pattern1, and so on for patterns. Each list position needs a matching resource;
		// getIdentifier returns 0 when none exists, and looking up that id fails.
		switch (type) {
		case BG:
			// Applies the same colour to every collage area.
			for (CollageArea c : mEditorActivity.mCollageAreas) {
				c.setBackgroundColor(mContext.getResources().getColor(
						mContext.getResources().getIdentifier("color" + (position), 
								"color", 
								mContext.getPackageName())));
			}
			break;
		case COLOR:
			// The mask drawable for the current collage is named template_pattern followed by
			// Constants.currentCollage.
			int res = mContext.getResources().getIdentifier("template_pattern" + Constants.currentCollage, "drawable", mContext.getPackageName());
			frame = BitmapFactory.decodeResource(mContext.getResources(), res);
			// Both the mask and the filled bitmap are scaled to the container width in both
			// dimensions, so the frame is square.
			frame = Bitmap.createScaledBitmap(frame, mEditorActivity.collageContainer.getWidth(), mEditorActivity.collageContainer.getWidth(), true);
			filledFrame =  Bitmap.createBitmap(mEditorActivity.collageContainer.getWidth(), mEditorActivity.collageContainer.getWidth(), Bitmap.Config.ARGB_4444);
			filledFrame.eraseColor(mContext.getResources().getColor(
					mContext.getResources().getIdentifier("color" + (position), 
					"color", mContext.getPackageName())));
			Canvas c = new Canvas(filledFrame);
			Paint output = new Paint(Paint.ANTI_ALIAS_FLAG);
	        output.setFilterBitmap(true);
	        output.setDither(false);
	        // DST_IN keeps the solid colour only where the mask is opaque and scales it by the
	        // mask's alpha, which cuts the frame shape out of the fill.
	        output.setXfermode(mPorterDuffXferMode);		 
			c.drawBitmap(frame, 0, 0, output);
			mEditorActivity.collage.setImageBitmap(filledFrame);
			break;
		case PATTERN:
			makeFrame(mContext.getResources()
							.getIdentifier("pattern" + (position), 
									"drawable", mContext.getPackageName()));
			break;
		default:
			break;
		}
		// Passes the click action id on every pick, whatever the type.
		CMSMain.showInterstitialForActionID(mEditorActivity, mContext.getString(R.string.cms_click));

	}

	/**
	 * Does the same as the COLOR case, except the fill is the given texture tiled to the size of
	 * the mask rather than a solid colour.
	 */
	public void makeFrame(int resID) {
		int res = mContext.getResources().getIdentifier("template_pattern" + Constants.currentCollage, "drawable", mContext.getPackageName());
		frame = BitmapFactory.decodeResource(mContext.getResources(), res);
		frame = Bitmap.createScaledBitmap(frame, mEditorActivity.collageContainer.getWidth(), mEditorActivity.collageContainer.getWidth(), true);
		filledFrame =  BitmapFactory.decodeResource(mContext.getResources(), resID);
		filledFrame = makeBitmapFromTexture(filledFrame, frame.getWidth(), frame.getHeight());
		Canvas c = new Canvas(filledFrame);
		Paint output = new Paint(Paint.ANTI_ALIAS_FLAG);
        output.setFilterBitmap(true);
        output.setDither(false);
        output.setXfermode(mPorterDuffXferMode);
		c.drawBitmap(frame, 0, 0, output);
		mEditorActivity.collage.setImageBitmap(filledFrame);

	}


	 // Tiles a scaled copy of the texture over a bitmap of the given size
	 public Bitmap makeBitmapFromTexture(Bitmap texture, float width, float height){
	        // The cast applies to width before the integer division, so the tile count is
	        // floor(width / textureWidth) + 1. For a width of 500 and a 200-pixel texture, that is
	        // 3 tiles, each scaled to ceil(500 / 3) = 167 pixels, giving 501 pixels in total to
	        // cover 500.
	        int sizeWidth=(int) width/texture.getWidth()+1;
	        int sizeHeight=(int) height/texture.getHeight()+1;
	        
	        Bitmap bitmap=Bitmap.createScaledBitmap(texture, (int)Math.ceil(width/sizeWidth), (int)Math.ceil(height/sizeHeight), false);
	        Bitmap bmp=Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);

	        Canvas comboImage = new Canvas(bmp);


	         // Draws the tiles in a grid from the top-left corner. The part of the last column or
	         // row that extends past the bitmap is clipped.
	         for(int i=0;i<sizeWidth;i++){
	         for(int j=0;j<sizeHeight;j++){
	         comboImage.drawBitmap(bitmap, bitmap.getWidth()*i, bitmap.getHeight()*j, null);
	         }
	         }

	        return bmp;
	    }

}
