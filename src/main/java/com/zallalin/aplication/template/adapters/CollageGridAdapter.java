/*
 * Fills one page of the collage picker: a fixed grid of twelve cells in which, when native ads are
 * supplied and the page index is 0 to 3, two page-specific cells show an ad and the rest show
 * collage thumbnails. The constructor builds the types list through getItemsTypes, which
 * getItemViewType then reads to pick one of the two holders made in onCreateViewHolder. Both
 * holders share square layout params a third of the screen wide. The collage holder turns its cell
 * into a global template number using the ad slots that getItemsTypes stored, so getItemsTypes
 * must run before binding.
 */
package com.zallalin.aplication.template.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallalin.aplication.template.MainActivity;
import com.zallalin.aplication.template.R;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class CollageGridAdapter extends RecyclerView.Adapter<CollageGridAdapter.UniversalHolder> {

    public static final int COLLAGE = 0;
    public static final int NATIVE = 1;
    int pagePosition;
    private LayoutInflater mInflater;
    Context mContext;
    ViewGroup parent;
    /**
     * Cells per page; getItemCount always reports this, and getItemsTypes always fills exactly
     * this many types entries, so getItemViewType stays in range.
     */
    public static final int NUM_OF_ELEMENTS = 12;
    public ArrayList<Integer> types;
    public ArrayList<CMSAd> nativeAds;
    FrameLayout.LayoutParams nativeParams;
    private int width;
    /**
     * These static colours are read only in the NativeHolder constructor, so a change reaches only
     * holders created afterwards.
     */
    public static int nativeAdTitleColor = Color.WHITE;
    public static int nativeAdBottomTitleColor = Color.WHITE;
    /**
     * Zero-based ad slots for this page, written by getItemsTypes for pages 0 to 3 and read by
     * ViewHolder.setData to skip ad cells when numbering templates; they stay 0 until assigned.
     */
    int native1, native2;

    public CollageGridAdapter(Context context, int pagePosition, ArrayList<CMSAd> nativeAds) {
        this.pagePosition = pagePosition;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        types = new ArrayList<>();
        this.nativeAds = nativeAds;
        // Each cell is a square a third of the screen wide, matching the three-column grid; a 1080
        // px wide screen gives 360 x 360 cells.
        width = context.getResources().getDisplayMetrics().widthPixels / 3;
        nativeParams = new FrameLayout.LayoutParams(width, width);
        getItemsTypes();
    }

    /**
     * Clears types first, so calling it again rebuilds rather than appends; a null or empty ad
     * list makes every cell a collage.
     */
    public void getItemsTypes() {

        types.clear();
        if (nativeAds != null && nativeAds.size() > 0) {

            // Pages 0 to 3 each place ads at their own two indices; any later page gets collages
            // only, even when ads are present.
            for (int i = 0; i < NUM_OF_ELEMENTS; i++) {

                if (pagePosition == 0) {
                    native1 = 3; //4
                    native2 = 11; //12

                    if (i == native1 || i == native2) {
                        types.add(NATIVE);
                    } else {
                        types.add(COLLAGE);
                    }

                } else if (pagePosition == 1) {
                    native1 = 5; //6
                    native2 = 10; //11

                    if (i == native1 || i == native2) {
                        types.add(NATIVE);
                    } else {
                        types.add(COLLAGE);
                    }

                } else if (pagePosition == 2) {
                    native1 = 0; //1
                    native2 = 8; //9

                    if (i == native1 || i == native2) {
                        types.add(NATIVE);
                    } else {
                        types.add(COLLAGE);
                    }
                } else if (pagePosition == 3) {
                    native1 = 3; //4
                    native2 = 11; //12

                    if (i == native1 || i == native2) {
                        types.add(NATIVE);
                    } else {
                        types.add(COLLAGE);
                    }
                } else {
                    types.add(COLLAGE);
                }


            }
        } else {
            for (int i = 0; i < NUM_OF_ELEMENTS; i++) {
                types.add(COLLAGE);
            }
        }


    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public CollageGridAdapter.UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        // Any view type other than COLLAGE yields a NativeHolder; layouts are inflated unattached
        // so RecyclerView can add them itself.
        return viewType == COLLAGE ? new ViewHolder(mInflater.inflate(R.layout.item_collage_grid, parent, false)) : new NativeHolder(mInflater.inflate(R.layout.item_native, parent, false));
    }

    @Override
    public void onBindViewHolder(CollageGridAdapter.UniversalHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return NUM_OF_ELEMENTS;//every page always has the same number of cells
    }

    class NativeHolder extends UniversalHolder {

        ImageView imgNativeAd;
        AutofitTextView txtNativeAdButtonTitle;
        AutofitTextView txtNativeAdTitle;
        RelativeLayout rlMustViewHolder;
        LinearLayout llNativeItemRoot;
        AutofitTextView txtAdText;
        ProgressBar pbLoading;

        public NativeHolder(View itemView) {
            super(itemView);

            imgNativeAd = itemView.findViewById(R.id.imgNativeAd);
            txtNativeAdButtonTitle = itemView.findViewById(R.id.txtNativeAdButtonTitle);
            txtNativeAdTitle = itemView.findViewById(R.id.txtNativeAdTitle);
            txtAdText = itemView.findViewById(R.id.txtAdText);
            rlMustViewHolder = itemView.findViewById(R.id.rlMustViewHolder);
            llNativeItemRoot = itemView.findViewById(R.id.llNativeItemRoot);
            pbLoading = itemView.findViewById(R.id.pgLoading);

            txtNativeAdButtonTitle.setTextColor(nativeAdBottomTitleColor);
            txtNativeAdTitle.setTextColor(nativeAdTitleColor);

            itemView.setLayoutParams(nativeParams);
        }


        /**
         * Titles longer than 20 characters keep 20 and gain an ellipsis, so a 30-character name
         * becomes 21 characters; null or empty text is returned as is.
         */
        private String formatTitleText(String titleText) {
            if (titleText != null && !titleText.equalsIgnoreCase("")) {
                if (titleText.length() > 20) {
                    titleText = titleText.subSequence(0, 20) + "…";

                    return titleText;

                }
            }

            return titleText;
        }

        /**
         * Call-to-action text is cut to its first 25 characters with no ellipsis; shorter, empty
         * or null text is returned unchanged.
         */
        private String formatCallToActionText(String callToActionText) {
            if (callToActionText != null && !callToActionText.equalsIgnoreCase("")) {
                if (callToActionText.length() > 25) {
                    callToActionText = callToActionText.subSequence(0, 25).toString();

                    return callToActionText;

                }
            }

            return callToActionText;
        }

        @Override
        public void setData(int position) {

            // With no ads nothing is bound, so a recycled holder keeps its previous content.
            if (nativeAds == null || nativeAds.size() == 0)
                return;

            // Cycles through the ads by cell position, e.g. with 3 ads the cell at position 11
            // shows ad 2.
            int i = position % nativeAds.size();

            txtNativeAdTitle.setText(formatTitleText(nativeAds.get(i).getName()));
            txtNativeAdButtonTitle.setText(formatCallToActionText(nativeAds.get(i).getCallToAction()));

            // The ad body stays hidden behind the progress bar until its image arrives; only
            // onLoadingComplete reveals it, the failed and cancelled callbacks change nothing.
            llNativeItemRoot.setVisibility(View.INVISIBLE);
            pbLoading.setVisibility(View.VISIBLE);

            String link = nativeAds.get(i).splashHorizontalLink();
            ImageLoader.getInstance().displayImage(link, imgNativeAd, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    pbLoading.setVisibility(View.VISIBLE);

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                    if (pbLoading != null && llNativeItemRoot != null) {
                        pbLoading.setVisibility(View.INVISIBLE);
                        llNativeItemRoot.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });


            View mustView = null;
            // Registration needs the context to be an Activity; the ad may then supply a view that
            // must be shown alongside it.
            nativeAds.get(i).registerViewForInteraction((Activity) mContext, llNativeItemRoot);
            mustView = nativeAds.get(i).mustIncludeView(mContext);


            // A recycled holder may still carry the previous ad's must-include view, so the
            // container is emptied before a new one is added, and the ad label follows whether one
            // was supplied.
            if (rlMustViewHolder != null) {
                if (rlMustViewHolder.getChildCount() > 0) {
                    rlMustViewHolder.removeAllViews();
                }
            }

            txtAdText.setVisibility(View.GONE);

            if (mustView != null) {
                rlMustViewHolder.addView(mustView);
                txtAdText.setVisibility(View.VISIBLE);
            }
        }
    }

    public class ViewHolder extends UniversalHolder {
        ImageView imagePreview;

        public ViewHolder(View itemView) {
            super(itemView);
            this.imagePreview = itemView.findViewById(R.id.imagePreview);
            itemView.setLayoutParams(nativeParams);//here we set size equal to native size
        }

        @Override
        public void setData(int position) {

            int otherPagePosition = 0;

            if (nativeAds != null && nativeAds.size() > 0) {

                // pages with ads hold 10 collages, the two native cells are skipped
                otherPagePosition = pagePosition * 10;
                // Templates are numbered from 1, and each ad slot before this cell shifts the
                // number down by one. For page 1 (slots 5 and 10): position 7 gives 8 - 1 + 10 =
                // template17, and position 11 gives 12 - 2 + 10 = template20.
                int otherPosition = position + 1;

                if (position > native2) {
                    otherPosition -= 2;
                } else if (position > native1) {
                    otherPosition -= 1;
                }

                position = otherPagePosition + otherPosition;

            } else {
                // Without ads each page holds twelve templates, e.g. page 1 position 0 maps to
                // template13.
                int otherPosition = position + 1;
                otherPagePosition = pagePosition * NUM_OF_ELEMENTS;
                position = otherPagePosition + otherPosition;
            }

            // getIdentifier returns 0 when no drawable has that name, which the branch below uses
            // to hide cells past the last template.
            int resID = mContext.getResources()
                    .getIdentifier("template" + position, "drawable", mContext.getPackageName());

            if (resID != 0) {
                imagePreview.setVisibility(View.VISIBLE);
                imagePreview.setImageResource(resID);
                // The tag stores the zero-based collage index (template number minus 1) that a
                // click passes on; the cast requires the context to be a MainActivity.
                imagePreview.setTag((position - 1));
                imagePreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = (Integer) view.getTag();
                        ((MainActivity) mContext).clickedOnItemInGrid(index);
                    }
                });
            } else {
                imagePreview.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Common base so one adapter can hold both cell kinds; its setData does nothing and each
     * subclass overrides it.
     */
    public class UniversalHolder extends RecyclerView.ViewHolder {

        public UniversalHolder(View itemView) {
            super(itemView);
        }

        public void setData(int i) {
        }
    }
}
