/*
 * Shows the most recently scanned barcode from the barcodes table: its code, whether its control
 * sum passes, and its country or category with a flag, or an empty-state message when the table
 * has no rows. A search link opens a web search for that code. The comment dialog writes the typed
 * text to the same newest row and displays it. Each database access opens its own BarcodeData and
 * closes it in a finally block.
 */
package com.ixvalia.checkbarcode;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ScanResultFragment extends Fragment {
		
	/**
	 * Replaced with a new instance for each database operation, since every operation closes the
	 * one it used.
	 */
	private BarcodeData barcodeDb;
	/**
	 * Kept as a field so the dialog callback can show the saved comment.
	 */
	private TextView commentTV;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scan_result_fragment, null);

        TextView barcodeTV = (TextView) rootView.findViewById(R.id.textViewCode);
        TextView isRealTV = (TextView) rootView.findViewById(R.id.textViewIsGood);
        commentTV = (TextView) rootView.findViewById(R.id.textViewBarcodeComment);

        TextView countryNameTV = (TextView) rootView.findViewById(R.id.textViewCountryName);
        ImageView flagView = (ImageView) rootView.findViewById(R.id.imageViewFlag);
        ImageView isRealIcon = (ImageView) rootView.findViewById(R.id.imageViewIconIsReal);
        LinearLayout countryInfo = (LinearLayout) rootView.findViewById(R.id.countryInfoLayout);

        if (getActivity() != null) {
        	// Declared final so the search click listener can capture the code that was shown.
        	final String codeStr;
	        try {
	        	barcodeDb = new BarcodeData(getActivity());
	        	codeStr = getLastBarcodeFromDb();
	        	
	        	if (codeStr != null) {
	        		BarcodeDataHelper mBarcodeHelper = new BarcodeDataHelper();
	        		boolean isReal = true;
	        		
		    		barcodeTV.setText(codeStr + " ");
		    		
		    		// Codes of three characters or fewer skip the control-sum check and are
		    		// treated as real.
		    		if (codeStr.length() > 3) {
		    			isReal = mBarcodeHelper.checkControlSum(codeStr);
		    		}

			    	if (isReal) {
			    		isRealTV.setText(getString(R.string.barcode_real));
			    		isRealTV.setTextColor(getResources().getColor(R.color.card_good));
			    		isRealIcon.setImageResource(R.drawable.good);
			    		isRealIcon.setVisibility(View.VISIBLE);
			    		
				    	countryInfo.setVisibility(View.VISIBLE);
				    	// Parses the first three digits as the lookup key, for example
				    	// "4601234567890" gives 460.
				    	CountryCode myCountry = mBarcodeHelper.findCountryByCode((Integer.parseInt(codeStr.substring(0, 3))));
				    	
				    	if (myCountry == null) {
				    		countryNameTV.setText(getString(R.string.country_is_unknown));
				    	} else if (myCountry.getLowBound() < 977 && myCountry.getCountryNameStrId() != R.string.kupon) {
				    		countryNameTV.setText(getString(R.string.country_is) + " " + getString(myCountry.getCountryNameStrId()));
				    		flagView.setImageResource(myCountry.getFlagImgId());
				    	} else {
				    		countryNameTV.setText(getString(R.string.country_is_category) + " " + getString(myCountry.getCountryNameStrId()));
				    	}
			    	} else {
			    		isRealTV.setText(getString(R.string.barcode_is_fake));
			    		isRealTV.setTextColor(getResources().getColor(R.color.card_bad));
			    		isRealIcon.setImageResource(R.drawable.bad);
			    	}
		    	} else {
		    		(rootView.findViewById(R.id.textViewEmpty)).setVisibility(View.VISIBLE);
		    		(rootView.findViewById(R.id.card_view)).setVisibility(View.GONE);
		    		(rootView.findViewById(R.id.layout_link)).setVisibility(View.GONE);
		    		(rootView.findViewById(R.id.textViewAddComment)).setVisibility(View.GONE);
		    	}
	        } finally {
	        	// Runs whether or not a barcode was found, so the helper opened above is always
	        	// released.
	        	barcodeDb.close();
	        }
	        
	        LinearLayout searchLayout = (LinearLayout) rootView.findViewById(R.id.layout_link);
	    	// Registered even when the table is empty, although this link is then hidden.
	    	searchLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String query = null;
					try {
						query = URLEncoder.encode(codeStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String url = "http://www.google.com/search?q=" + query;
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
	    	});
        }
        
        TextView addComment = (TextView) rootView.findViewById(R.id.textViewAddComment);
        // Registered whenever the view is created, but the dialog opens only while an activity is
        // attached.
        addComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					final EditText input = new EditText(getActivity());
					input.setInputType(InputType.TYPE_CLASS_TEXT);
	                        
					int paddingInPixels = (int) (getResources().getDimension(R.dimen.screen_border_padding) + 0.5f);
					TextView tvDescription = new TextView(getActivity());
					tvDescription.setText(R.string.add_comment);
					LinearLayout ll = new LinearLayout(getActivity());
					ll.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					ll.setLayoutParams(linLayoutParam);
					ll.setPadding(paddingInPixels, 0, paddingInPixels, 0);
					ll.addView(tvDescription);
					ll.addView(input);
							
					new MaterialDialog.Builder(getActivity())
							.title(R.string.enter_comment)
							.positiveText(R.string.button_ok_text)
							.negativeText(R.string.butt_cancel)
							.customView(ll, false)
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									try {
										if (getActivity() != null) {
											barcodeDb = new BarcodeData(getActivity());
											// The row is written first, and then the comment view
											// is filled and made visible. The finally block closes
											// barcodeDb afterwards.
											addComment(input.getText().toString());
											commentTV.setText(input.getText().toString());
											commentTV.setVisibility(View.VISIBLE);
									    }
									} finally {
										barcodeDb.close();
									}
								}
							}).show();
					}
			}
		});

        
        return rootView;
    }
	
	/**
	 * Targets the row that getLastBarcodeFromDb shows: the newest by scan_time, then date_str.
	 * Nothing is written when the table is empty.
	 */
	private void addComment (String comment) {
		String[] FROM = {"_id"};
		SQLiteDatabase readDb = barcodeDb.getReadableDatabase();
		Cursor cursor = readDb.query("barcodes", FROM, null, null, null, null, "scan_time DESC, date_str DESC LIMIT 1");
		
		// On a fresh cursor, moveToNext moves to the single newest row if one exists.
		if (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			SQLiteDatabase writeDb = barcodeDb.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("comment", comment);
			
			writeDb.update("barcodes", values, "_id = " + id, null);
			// The writable handle is closed here, and the readable handle is closed after the
			// cursor below.
			writeDb.close();
		}

		cursor.close();
		readDb.close();
	}
	
	/**
	 * Returns the barcode of the newest row, or null when the table is empty.
	 */
	private String getLastBarcodeFromDb() {
		String[] FROM = {"barcode"};
		SQLiteDatabase readDb = barcodeDb.getReadableDatabase();
		// "LIMIT 1" is appended to the order-by text, so SQLite returns at most one row.
		Cursor cursor = readDb.query("barcodes", FROM, null, null, null, null, "scan_time DESC, date_str DESC LIMIT 1");
		String barcode = null;

		if (cursor.moveToNext()) {
			barcode = cursor.getString(0);
		}

		cursor.close();
		readDb.close();

		return barcode;
	}
}
