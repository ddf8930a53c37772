/*
 * Binds scan-history rows, each a map of display values, into card views and drives
 * multi-selection for the history fragment's contextual action bar. A long press opens the bar,
 * selects the item and turns on tap selection. Later taps toggle selection and then show or hide
 * the fragment's select-all, edit, web search and delete menu items by the count of selected
 * positions. The adapter keeps the caller's list and selector by reference, so changes to the list
 * reach the view only after the adapter is notified.
 */
package com.ixvalia.checkbarcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for RecyclerView
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder>{
    /**
     * Keys that each row map must use. onBindViewHolder reads values only through these, and it
     * casts the flag and status icon values to Bitmap.
     */
    private final String CODE_ATTR = "code";
    private final String IMG_IS_OK_ATTR = "is_ok_img";
    private final String TEXT_IS_OK_ATTR = "is_ok_text";
    private final String COUNTRY_NAME_ATTR = "country_name";
    private final String COUNTRY_FLAG_ATTR = "country_flag";
    private final String SCAN_DATE_ATTR = "scan_date";
    private final String COMMENT_ATTR = "comment_attr";
    /**
     * Set by a long press and cleared only by disableSelection. While false, taps leave the
     * selection unchanged but still refresh the menu items.
     */
    private boolean tapSelectionEnabled = false;

    private MultiSelector mMultiSelector;
    private ScanHistoryFragment mHistoryFragment;
    private ArrayList<HashMap<String, Object>> barcodeData;

    public RecyclerViewAdapter(ArrayList<HashMap<String, Object>> data,
                               ScanHistoryFragment historyFragment,
                               MultiSelector multiSelector){
        barcodeData = data;
        mHistoryFragment = historyFragment;
        mMultiSelector = multiSelector;
    }

    /**
     * Only resets tap mode: selections already held by the MultiSelector are kept.
     */
    public void disableSelection(){
        tapSelectionEnabled = false;
    }

    /**
     * class holder for RecyclerView item
     */
    class MyViewHolder extends SwappingHolder
            implements View.OnClickListener, View.OnLongClickListener {

        //Views from item view
        private TextView barcode;
        private TextView scanTime;
        private TextView isGoodLabel;
        private ImageView iconIsGood;
        private LinearLayout countryInfoLayout;
        private TextView countryName;
        private ImageView countryFlag;
        private TextView comment;

        public MyViewHolder(View itemView) {
            super(itemView, mMultiSelector);
            Resources resources = mHistoryFragment.getResources();

            setSelectionModeBackgroundDrawable(resources
                    .getDrawable(R.drawable.card_selectable));

            barcode = (TextView) itemView.findViewById(R.id.textViewCode);
            scanTime = (TextView) itemView.findViewById(R.id.textViewTime);
            isGoodLabel = (TextView) itemView.findViewById(R.id.textViewIsGood);
            iconIsGood = (ImageView) itemView.findViewById(R.id.imageViewIconIsReal);
            countryInfoLayout = (LinearLayout) itemView.findViewById(R.id.histCountryInfo);
            countryName = (TextView) itemView.findViewById(R.id.textViewCountryName);
            countryFlag = (ImageView) itemView.findViewById(R.id.imageViewFlag);
            comment = (TextView) itemView.findViewById(R.id.textViewComment);

            // Clicks are handled on the ripple child, not on the root item view, and the holder is
            // stored as its tag.
            View ripple = itemView.findViewById(R.id.ripple);
            ripple.setTag(this);
            ripple.setOnClickListener(this);
            ripple.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // isActivated reflects whether this holder is currently selected, so the tap flips its
            // state.
            if(tapSelectionEnabled) {
                if (isActivated()) {
                    //deselect this item
                    mMultiSelector.setSelected(this, false);
                } else {
                    //select this item
                    mMultiSelector.setSelected(this, true);
                }
            }
            try {
                // Zero selections after the tap close the action bar. When every row is selected,
                // select-all is hidden.
                if(mMultiSelector.getSelectedPositions().size() == 0){
                    mHistoryFragment.closeContextualActionBar();
                    mMultiSelector.clearSelections();
                } else if(mMultiSelector.getSelectedPositions().size() == getItemCount()){
                    mHistoryFragment.selectAll.setEnabled(false);
                    mHistoryFragment.selectAll.setVisible(false);
                } else {
                    mHistoryFragment.selectAll.setEnabled(true);
                    mHistoryFragment.selectAll.setVisible(true);
                }

                // Edit and web search appear only when exactly one position is selected. For
                // example, selecting a second row hides them again.
                if(mMultiSelector.getSelectedPositions().size() == 1) {
                    mHistoryFragment.edit.setEnabled(true);
                    mHistoryFragment.edit.setVisible(true);
                    mHistoryFragment.searchInWeb.setEnabled(true);
                    mHistoryFragment.searchInWeb.setVisible(true);
                } else {
                    mHistoryFragment.edit.setEnabled(false);
                    mHistoryFragment.edit.setVisible(false);
                    mHistoryFragment.searchInWeb.setEnabled(false);
                    mHistoryFragment.searchInWeb.setVisible(false);
                }

                // Delete shows only when at least one position is selected.
                if(mMultiSelector.getSelectedPositions().size() == 0){
                    mHistoryFragment.delete.setEnabled(false);
                    mHistoryFragment.delete.setVisible(false);
                } else {
                    mHistoryFragment.delete.setEnabled(true);
                    mHistoryFragment.delete.setVisible(true);
                }
            } catch (NullPointerException e){
                // A NullPointerException anywhere in the block is printed, and the remaining menu
                // updates are skipped.
                e.printStackTrace();
            }
        }

        /**
         * Enters selection mode even when tap mode is already on. Returning true consumes the
         * press, so no click follows it.
         */
        @Override
        public boolean onLongClick(View v) {
            mHistoryFragment.showContextualActionBar();
            mMultiSelector.setSelected(this, true);
            tapSelectionEnabled = true;
            return true;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //create a new View
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.barcode_in_history, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {
        // Values are appended to "" to form text, so a missing key shows as the word null instead
        // of throwing.
        HashMap<String, Object> barcode = barcodeData.get(position);
        //set values in view elements
        viewHolder.barcode.setText(barcode.get(CODE_ATTR) + "");
        viewHolder.scanTime.setText(barcode.get(SCAN_DATE_ATTR) + "");
        viewHolder.isGoodLabel.setText(barcode.get(TEXT_IS_OK_ATTR) + "");
        // The status icon is cast to Bitmap, so a value of another type throws ClassCastException.
        viewHolder.iconIsGood.setImageBitmap((Bitmap) barcode.get(IMG_IS_OK_ATTR));
        viewHolder.comment.setText(barcode.get(COMMENT_ATTR) + "");

        // A row counts as real when its status text equals the barcode_real string. Only then is
        // the country block shown and the code coloured card_good. A missing status value throws
        // NullPointerException here.
        if(barcode.get(TEXT_IS_OK_ATTR).toString().equals(mHistoryFragment.getString(R.string.barcode_real))){
            viewHolder.barcode.setTextColor(mHistoryFragment.getResources().getColor(R.color.card_good));
            viewHolder.countryInfoLayout.setVisibility(View.VISIBLE);
            Bitmap resBitmap = (Bitmap) barcode.get(COUNTRY_FLAG_ATTR);
            // A null flag hides the flag view, since a recycled holder may still show a previous
            // row's image.
            if(resBitmap != null){
                viewHolder.countryFlag.setImageBitmap(resBitmap);
                viewHolder.countryFlag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.countryFlag.setVisibility(View.GONE);
            }

            // An empty country name collapses the name view. This toString also throws if the name
            // key is absent.
            if(barcode.get(COUNTRY_NAME_ATTR).toString().length() > 0){
                viewHolder.countryName.setText(barcode.get(COUNTRY_NAME_ATTR) + "");
                viewHolder.countryName.setVisibility(View.VISIBLE);
            } else {
                viewHolder.countryName.setVisibility(View.GONE);
            }
        } else {
            viewHolder.barcode.setTextColor(mHistoryFragment.getResources().getColor(R.color.card_bad));
            viewHolder.countryInfoLayout.setVisibility(View.GONE);
        }
        // The comment view stays visible only for non-empty comments. The explicit else matters
        // because holders are reused and could keep a VISIBLE state from an earlier row.
        if(barcode.get(COMMENT_ATTR) != null && !barcode.get(COMMENT_ATTR).toString().equals("")){
            viewHolder.comment.setText(barcode.get(COMMENT_ATTR) + "");
            viewHolder.comment.setVisibility(View.VISIBLE);
        } else {
            viewHolder.comment.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return barcodeData.size();
    }
}
