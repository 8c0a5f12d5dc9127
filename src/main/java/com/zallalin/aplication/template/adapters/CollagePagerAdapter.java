/*
 * Supplies the pages of the collage picker: each page is a non-scrolling three-column grid whose
 * adapter is a fresh CollageGridAdapter built with the page index and the shared nativeAds list.
 * The nativeAds field is set from outside and must be assigned before pages are counted or bound.
 */
package com.zallalin.aplication.template.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.CMSAd;
import com.zallalin.aplication.template.R;
import com.zallalin.aplication.template.helpers.Constants;

import java.util.ArrayList;

public class CollagePagerAdapter extends RecyclerView.Adapter<CollagePagerAdapter.ViewHolder> {


    private LayoutInflater mInflater;
    Context mContext;
    ViewGroup parent;
    public ArrayList<CMSAd> nativeAds;

    public CollagePagerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public CollagePagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        return new ViewHolder(mInflater.inflate(R.layout.item_collage_pager, parent, false));
    }

    @Override
    public void onBindViewHolder(CollagePagerAdapter.ViewHolder holder, int position) {

        // A new grid adapter is created on every bind, so a recycled page shows the contents for
        // its new index.
        CollageGridAdapter adapter = new CollageGridAdapter(mContext, position, nativeAds);
        holder.collageGrid.setAdapter(adapter);

    }

    @Override
    public int getItemCount() {
        // if there are native ads, we make this much grid views (pages)

        return nativeAds != null && nativeAds.size() > 0 ? (Constants.getInstance().collages.size() + 8) / CollageGridAdapter.NUM_OF_ELEMENTS + 1 : (Constants.getInstance().collages.size()) / CollageGridAdapter.NUM_OF_ELEMENTS + 1;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RecyclerView collageGrid;

        public ViewHolder(View itemView) {
            super(itemView);

            collageGrid = itemView.findViewById(R.id.collageGrid);

            // Vertical scrolling is turned off so the twelve-cell grid stays fixed inside its
            // page.
            collageGrid.setLayoutManager(new GridLayoutManager(mContext, 3) {
                                             @Override
                                             public boolean canScrollVertically() {

                                                 return false;
                                             }
                                         }
            );
            collageGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);


        }
    }
}
