/*
 * Lists thumbnails of one kind, chosen by the prefix string, and when native ads are supplied
 * places an ad in every third cell. The constructor sets numOfElements from the matching Constants
 * list and builds the types list through getItemsTypes, which getItemCount and getItemViewType
 * then read. Element cells turn their position back into a zero-based item index, load the
 * drawable named prefix plus that index, and report clicks through the optional MyInterface
 * listener with the index and prefix.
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
import com.zallalin.aplication.template.R;
import com.zallalin.aplication.template.helpers.Constants;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class UniversalAdapter extends RecyclerView.Adapter<UniversalAdapter.UniversalHolder> {

    public static final int ELEMENT = 0;
    public static final int NATIVE = 1;
    MyInterface mListener;
    ViewGroup parent;
    int numOfElements;
    public ArrayList<Integer> types;
    public ArrayList<CMSAd> nativeAds;
    private LayoutInflater mInflater;
    Context mContext;
    FrameLayout.LayoutParams params;
    FrameLayout.LayoutParams nativeParams;
    /**
     * Drawable name stem, also handed to the listener as the type on click.
     */
    String prefix;
    public static int nativeAdTitleColor = Color.WHITE;
    public static int nativeAdBottomTitleColor = Color.WHITE;


    public void setListener(MyInterface mListener) {
        this.mListener = mListener;
    }

    public UniversalAdapter(Context context, String prefix, int itemWidth, ArrayList<CMSAd> nativeAds) {
        this.prefix = prefix;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Ad cells are 1.2 times as wide as they are tall, e.g. itemWidth 100 gives 120 x 100,
        // while element cells are square.
        nativeParams = new FrameLayout.LayoutParams((int) (1.2f * itemWidth), itemWidth);
        params = new FrameLayout.LayoutParams(itemWidth, itemWidth);


        // A prefix other than these four leaves numOfElements at 0, so the list is empty.
        if (prefix.equals("frame_s"))
            numOfElements = Constants.getInstance().frames.size();
        if (prefix.equals("filter_thumb"))
            numOfElements = Constants.getInstance().filters.size();

        if (prefix.equals("color"))
            numOfElements = Constants.getInstance().colors.size();

        if (prefix.equals("pattern"))
            numOfElements = Constants.getInstance().patterns.size();


        types = new ArrayList<>();
        this.nativeAds = nativeAds;
        getItemsTypes();
    }

    public void getItemsTypes() {

        // Clears first so repeated calls rebuild rather than append; with no ads there is one
        // element cell per item.
        types.clear();
        if (nativeAds != null && nativeAds.size() > 0) {

            // every third cell is a native ad
            for (int i = 0; i < numOfElements + numOfElements / 2; i++) {
                // Cells 2, 5, 8 and so on are ads. With 5 elements the loop makes 5 + 2 = 7 cells,
                // ads at 2 and 5, elements at 0, 1, 3, 4 and 6, so every element gets a cell.
                if ((i + 1) % 3 == 0) {
                    types.add(NATIVE);
                } else {
                    types.add(ELEMENT);
                }


            }
        } else {
            for (int i = 0; i < numOfElements; i++) {
                types.add(ELEMENT);

            }
        }
    }

    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        // Any view type other than ELEMENT gets the ad layout.
        return viewType == ELEMENT ? new ViewHolder(mInflater.inflate(R.layout.item_collage_grid, parent, false)) : new NativeHolder(mInflater.inflate(R.layout.item_native, parent, false));
    }

    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }


    @Override
    public int getItemCount() {

        // The count follows types, so it includes the ad cells.
        return types.size();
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

            // The static colours are read only here, so changes reach only holders created
            // afterwards.
            txtNativeAdButtonTitle.setTextColor(nativeAdBottomTitleColor);
            txtNativeAdTitle.setTextColor(nativeAdTitleColor);

            itemView.setLayoutParams(nativeParams);
        }

        /**
         * Titles over 20 characters keep 20 and gain an ellipsis; null or empty text comes back
         * unchanged.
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
         * Call-to-action text is cut to 25 characters without an ellipsis.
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


            if (nativeAds == null || nativeAds.size() == 0)
                return;

            // Ads are reused in turn, e.g. with 2 ads the cell at position 5 shows ad 1.
            int i = position % nativeAds.size();

            txtNativeAdTitle.setText(formatTitleText(nativeAds.get(i).getName()));
            txtNativeAdButtonTitle.setText(formatCallToActionText(nativeAds.get(i).getCallToAction()));

            // The ad body stays invisible under the progress bar until onLoadingComplete; the
            // failed and cancelled callbacks leave it so.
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
            // Interaction registration needs the context to be an Activity.
            nativeAds.get(i).registerViewForInteraction((Activity) mContext, llNativeItemRoot);
            mustView = nativeAds.get(i).mustIncludeView(mContext);


            // A recycled holder may still hold the last ad's must-include view, so it is removed
            // before the new one is added, and the ad label follows whether one was supplied.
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
            itemView.setLayoutParams(params);
        }

        @Override
        public void setData(int position) {


            // skip the native cells that come before this one
            if (nativeAds != null && nativeAds.size() > 0)
                position = position - position / 3;

            // One ad precedes every full group of three cells, so position 4 becomes 4 - 1 = 3 and
            // position 6 becomes 6 - 2 = 4; indices start at 0, so the first drawable is the
            // prefix followed by 0.
            int resID = mContext.getResources()
                    .getIdentifier(prefix + position, "drawable", mContext.getPackageName());
            imagePreview.setImageResource(resID);
            // The tag carries the item index to the click handler, which also passes the prefix so
            // one listener can tell the lists apart; clicks are dropped while no listener is set.
            imagePreview.setTag(position);
            imagePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (Integer) view.getTag();
                    if (mListener != null)
                        mListener.clickOnFrameOrFilter(index, prefix);
                }
            });
        }
    }

    /**
     * Common base so one adapter can hold both cell kinds; its setData does nothing until
     * overridden.
     */
    public class UniversalHolder extends RecyclerView.ViewHolder {

        public UniversalHolder(View itemView) {
            super(itemView);
        }

        public void setData(int i) {

        }
    }

    /**
     * Callback for a tapped element, receiving its zero-based index and the adapter's prefix.
     */
    public interface MyInterface {
        void clickOnFrameOrFilter(int index, String type);
    }
}
