/*
 * Loads every row of the barcodes table into a list of maps, one per scan, and shows them in a
 * staggered-grid RecyclerView whose adapter shares this fragment's MultiSelector. Each map holds
 * the code, a validity icon and text, a country label and flag bitmap, the scan date, the row id
 * and the comment. The contextual action bar callback reads the selected positions to select all,
 * open a web search for the first selected code, edit that row's comment, or delete the selected
 * rows from both the list and the database. Each database action opens a fresh BarcodeData and
 * closes it in a finally block.
 */
package com.ixvalia.checkbarcode;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanHistoryFragment extends Fragment {
	
	private View emptyView;
	/**
	 * Index i here is the adapter position and the MultiSelector position, so every removal from
	 * this list must be mirrored by an adapter notify.
	 */
	private ArrayList<HashMap<String,Object>> data;
	
	private final String CODE_ATTR = "code";
	private final String IMG_IS_OK_ATTR = "is_ok_img";
	private final String TEXT_IS_OK_ATTR = "is_ok_text";
	private final String COUNTRY_NAME_ATTR = "country_name";
	private final String COUNTRY_FLAG_ATTR = "country_flag";
	private final String SCAN_DATE_ATTR = "scan_date";
	private final String ID_ATTR = "id";
	private final String COMMENT_ATTR = "comment_attr";
	
	private BarcodeData barcodesDb;
	
	/**
	 * Set by showContextualActionBar and cleared by closeContextualActionBar; null whenever no
	 * action bar is open.
	 */
	private ActionMode contextualActonBar;
	
	/**
	 * Assigned only in onCreateActionMode, so they stay null if the action mode was created while
	 * the fragment had no activity.
	 */
	public MenuItem selectAll;
	public MenuItem searchInWeb;
	public MenuItem edit;
	public MenuItem delete;
	
	private RecyclerViewAdapter mAdapter;

	private MultiSelector mMultiSelector = new MultiSelector();
	
	/**
	 * Receives the action-bar events; it works on mMultiSelector positions, which index into data.
	 */
	public ActionMode.Callback mContextualCallback = new ModalMultiSelectorCallback(mMultiSelector) {

		@Override
	    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
			if (getActivity() != null) {
				getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);
				
				selectAll = menu.findItem(R.id.action_select_all);
				searchInWeb = menu.findItem(R.id.action_search_in_internet);
				edit = menu.findItem(R.id.action_edit_comment);
				delete = menu.findItem(R.id.action_delete);
			}
	        return true;
	    }
	 
		@Override
	    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
			boolean result = false;
			
			switch (menuItem.getItemId()) {
				
				case R.id.action_select_all :
					// Marks every position from 0 to size-1. Edit and search are then hidden
					// because both act only on the first selected position, and only delete stays
					// available.
					for (int i=0; i<data.size(); i++) {
						mMultiSelector.setSelected(i, 0, true);
					}
					edit.setVisible(false);
					edit.setEnabled(false);
					searchInWeb.setVisible(false);
					searchInWeb.setEnabled(false);
					selectAll.setVisible(false);
					selectAll.setEnabled(false);
					delete.setVisible(true);
					delete.setEnabled(true);
					result = true;
					break;
					
				case R.id.action_search_in_internet :
					// Only the first selected position is used; the "" prefix turns the stored
					// Object into a String.
					String codeStr = "" + data.get(mMultiSelector.getSelectedPositions().get(0)).get(CODE_ATTR);
					String query = null;
					try {
						// Every Java platform must support utf-8, so the catch is not reached in
						// practice.
						query = URLEncoder.encode(codeStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String url = "http://www.google.com/search?q=" + query;
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					result = true;
					break;
				
				case R.id.action_edit_comment :
					if (getActivity() != null) {
						final EditText input = new EditText(getActivity());                              
						input.setInputType(InputType.TYPE_CLASS_TEXT);
						// The null check keeps the literal text "null" out of the field when the
						// row has no comment yet.
						if (data.get(mMultiSelector.getSelectedPositions().get(0)).get(COMMENT_ATTR) != null) {
							input.setText("" + data.get(mMultiSelector.getSelectedPositions().get(0)).get(COMMENT_ATTR));
						}
						
						// Rounds the dimension to whole pixels, for example 15.6 + 0.5 = 16.1,
						// which truncates to 16.
						int paddingInPixels = (int) (getResources().getDimension(R.dimen.screen_border_padding) + 0.5f);
						TextView tvDescription = new TextView(getActivity());
						tvDescription.setText(R.string.edit_barcode_summary);
						LinearLayout ll = new LinearLayout(getActivity());
						ll.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						ll.setLayoutParams(linLayoutParam);
						ll.setPadding(paddingInPixels, 0, paddingInPixels, 0);
						ll.addView(tvDescription);
						ll.addView(input);
						
						new MaterialDialog.Builder(getActivity())
								.title(R.string.edit_barcode_title)
								.positiveText(R.string.button_ok_text)
								.negativeText(R.string.butt_cancel)
								.customView(ll, false)
								.callback(new MaterialDialog.ButtonCallback() {
									@Override 
									public void onPositive(MaterialDialog dialog) {
										String comment = "" + input.getText();
										// The id is read before the map is changed. The list is
										// updated and redrawn first, and then the row is written
										// through a BarcodeData that is closed even if the update
										// throws.
										String id = "" + data.get(mMultiSelector.getSelectedPositions().get(0)).get(ID_ATTR);
										data.get(mMultiSelector.getSelectedPositions().get(0)).put(COMMENT_ATTR, comment);
										mAdapter.notifyDataSetChanged();
										barcodesDb = new BarcodeData(getActivity());
										try {
											editComment(comment, id);
										} finally {
											barcodesDb.close();
										}
										closeContextualActionBar();
									}
								}).show();
					}
					result = true;
					break;
					
				case R.id.action_delete :
					if (getActivity() != null) {
						new MaterialDialog.Builder(getActivity())
								.title(R.string.title_del_dialog)
								.content(R.string.are_u_shure_del)
								.positiveText(R.string.butt_del)
								.negativeText(R.string.butt_cancel)
								.callback(new MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(MaterialDialog dialog) {
										// Positions are read when OK is pressed, so they reflect
										// the selection at that moment.
										List<Integer> positions = mMultiSelector.getSelectedPositions();

										// The loop walks backwards so that removing index i does
										// not shift indexes still to be checked. With positions
										// {1, 3} in a list of 5, it removes 3 and then 1, whereas
										// going forwards would delete the wrong item. A
										// BarcodeData is opened and closed on every pass,
										// including passes that delete nothing.
										for (int i=data.size()-1; i>=0; i--) {

											barcodesDb = new BarcodeData(getActivity());
											try {
												if (positions.contains(i)) {
													deleteBarcodeById("" + data.get(i).get(ID_ATTR));
													data.remove(i);
												}
											} finally {
												barcodesDb.close();
											}
										}
										mAdapter.notifyDataSetChanged();
										// The empty view reappears once the last row is gone.
										if (mAdapter.getItemCount() == 0) {
											emptyView.setVisibility(View.VISIBLE);
										} else {
											emptyView.setVisibility(View.GONE);
										}
										closeContextualActionBar();
									}
								}).show();
					}
					result = true;
					break;
			}
	        return result;
	    }
	 
		@Override
	    public void onDestroyActionMode(ActionMode actionMode) {
	        // Runs however the bar ends (back, finish, or pause), so selection highlights never
	        // outlive the bar.
	        if (mMultiSelector != null) {
	            mMultiSelector.clearSelections();
	            mAdapter.disableSelection();
			}
	    }
	};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.history_fragment, null);
        
        emptyView = rootView.findViewById(R.id.empty);
        
        if (getActivity() != null) {
	        barcodesDb = new BarcodeData(getActivity());
	        try {
	        	BarcodeDataHelper mBarcodeHelper = new BarcodeDataHelper();
	        	
	        	// Column indexes follow FROM in getBarcodesFromDb: 0 barcode, 1 isreal, 2
	        	// country_name, 4 date_str, 5 _id, 6 comment. Column 3 is fetched but never read
	        	// here.
	        	Cursor cursor = getBarcodesFromDb();
	        	data = new ArrayList<>(cursor.getCount());
	            while (cursor.moveToNext()) {
	                HashMap<String,Object> m = new HashMap<>();
	                m.put(CODE_ATTR, cursor.getString(0));
	                
	                // Only the value 1 counts as real; any other stored value shows the bad icon
	                // and text.
	                if (cursor.getInt(1) == 1) {
	                	m.put(IMG_IS_OK_ATTR, BitmapFactory.decodeResource(getResources(), R.drawable.good));
	                	m.put(TEXT_IS_OK_ATTR, getString(R.string.barcode_real));
	                } else {
	                	m.put(IMG_IS_OK_ATTR, BitmapFactory.decodeResource(getResources(), R.drawable.bad));
	                	m.put(TEXT_IS_OK_ATTR, getString(R.string.barcode_is_fake));
	                }
	                
	                // Expects the stored code to begin with three digits, for example
	                // "4601234567890" gives 460. A shorter code or a non-digit prefix throws here.
	                CountryCode mCountry = mBarcodeHelper.findCountryByCode((Integer.parseInt(cursor.getString(0).substring(0, 3))));
	                if (mCountry == null) {
	                	m.put(COUNTRY_NAME_ATTR, getString(R.string.country_is_unknown));
	                } else {
	                	// A zero country_name flag leaves the label empty. Otherwise a nonzero
	                	// flag image id gives the "country is" wording, and a zero id gives the
	                	// category wording.
	                	if (cursor.getInt(2) != 0) {
	                		if (mCountry.getFlagImgId() != 0) {
	                			m.put(COUNTRY_NAME_ATTR, getString(R.string.country_is) + " " + getString(mCountry.getCountryNameStrId()));
	                		} else {
	                			m.put(COUNTRY_NAME_ATTR, getString(R.string.country_is_category) + " " + getString(mCountry.getCountryNameStrId()));
	                		}
	                	} else {
	                		m.put(COUNTRY_NAME_ATTR, "");
	                	}
	                }
	                // A bitmap is decoded only when a flag resource exists; otherwise the key
	                // holds null.
	                if (mCountry != null && mCountry.getFlagImgId() != 0) {
	                	m.put(COUNTRY_FLAG_ATTR, BitmapFactory.decodeResource(getResources(), mCountry.getFlagImgId()));
	                } else {
	                	m.put(COUNTRY_FLAG_ATTR, null);
	                }

	                m.put(SCAN_DATE_ATTR, cursor.getString(4));
	                m.put(ID_ATTR, cursor.getInt(5));
	                m.put(COMMENT_ATTR, cursor.getString(6));
	                data.add(m);
	            }
	            cursor.close();
	            
	            RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewHistory);

	            View twoRowsFlagView = rootView.findViewById(R.id.two_row_flag_view);
	            // The column count depends on which marker view the inflated layout contains:
	            // neither gives 1, the two-row view gives 2, and the three-row view gives 3,
	            // overriding the two-row result.
	            int columnsCount = twoRowsFlagView == null ? 1 : 2;
	            View threeRowFlagView = rootView.findViewById(R.id.three_row_flag_view);
	            columnsCount = threeRowFlagView == null ? columnsCount : 3;

	            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(columnsCount, StaggeredGridLayoutManager.VERTICAL));
	            mAdapter = new RecyclerViewAdapter (data, this, mMultiSelector);
	            mRecyclerView.setAdapter(mAdapter);
	            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

				if (mAdapter.getItemCount() == 0) {
					rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
				} else {
					rootView.findViewById(R.id.empty).setVisibility(View.GONE);
				}
	        } finally {
	        	// The cursor is already closed above; this releases the helper even if building
	        	// the list throws.
	        	barcodesDb.close();
	        }

	        Toast.makeText(getActivity(), R.string.call_menu_hint, Toast.LENGTH_LONG).show();
        }
        
        return rootView;
    }

	public void showContextualActionBar() {
		try {
			if (getActivity() != null) {
				// Assumes the host activity is a MainMaterialActivity. A NullPointerException is
				// swallowed, leaving contextualActonBar unchanged.
				contextualActonBar = ((MainMaterialActivity) getActivity()).startSupportActionMode(mContextualCallback);
			}
		}
		catch (NullPointerException e) {}
	}
	
	public void closeContextualActionBar() {
		try {
			// finish() triggers onDestroyActionMode. Any exception, such as the field being null,
			// is swallowed, so calling this with no bar open has no effect.
			contextualActonBar.finish();
			contextualActonBar = null;
		}
		catch (Exception e) {}
	}
	
	/**
	 * Returns rows newest first by scan_time, with ties broken by date_str. The caller must close
	 * the cursor before closing barcodesDb.
	 */
	private Cursor getBarcodesFromDb() {
		String[] FROM = {"barcode", "isreal", "country_name", "country_flag", "date_str", "_id", "comment"};
		SQLiteDatabase db = barcodesDb.getReadableDatabase();
				    		
		return db.query("barcodes", FROM, null, null, null, null, "scan_time DESC, date_str DESC"); 
	}
	
	private void deleteBarcodeById(String id) {
		SQLiteDatabase db = barcodesDb.getWritableDatabase();
		// The id is concatenated into the where clause; callers pass the integer stored under
		// ID_ATTR.
		db.delete("barcodes", "_id=" + id, null);
	}
	
	private void editComment(String comment, String id) {
		SQLiteDatabase writeDb = barcodesDb.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("comment", comment);
		
		// Changes only the row whose _id matches; the in-memory map is updated separately by the
		// caller.
		writeDb.update("barcodes", values, "_id = " + id, null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closing here keeps the bar and its selection from persisting while the fragment is not
		// in the foreground.
		closeContextualActionBar();
	}
	
}
