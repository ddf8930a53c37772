/*
 * Shows a settings screen whose two checkboxes and two spinners read and write the app's default
 * SharedPreferences, and gives static readers so other code can query the same keys with only a
 * Context. onCreateView fills each control from its stored value, attaches this fragment as the
 * listener, and builds a PendingIntent that relaunches the app. onCheckedChanged saves checkbox
 * changes. onItemSelected saves spinner picks: a new language also schedules a relaunch and ends
 * the process, while a new scanner choice is only stored.
 */
package com.ixvalia.checkbarcode;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

	/**
	 * Built in onCreateView and fired by the alarm in onItemSelected, so the language branch
	 * depends on onCreateView having run with an attached activity.
	 */
	PendingIntent intent;
	
	private static final String SFX_PREFERENCE = "sfx";
	private static final String VIBRA_PREFERENCE = "vibra";
	private static final String LANG_PREFERENCE = "lang";
	/**
	 * The saved key is this exact string; renaming it loses saved settings.
	 */
	private static final String SCANNER_PREFERENCE = "scunner";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.settings_fragment, null);
				
		// Every control setup needs a Context, so a detached fragment returns the bare layout with
		// no values or listeners.
		if (getActivity() != null) {
			
			CheckBox sfxChck = (CheckBox) rootView.findViewById(R.id.checkBoxSfx);
			// The stored state is set before the listener is attached, so restoring it does not
			// write the value back.
			sfxChck.setChecked(isSfxEnable(getActivity()));
			sfxChck.setOnCheckedChangeListener(this);
			
			CheckBox vibraChck = (CheckBox) rootView.findViewById(R.id.checkBoxVibra);
			vibraChck.setChecked(isVibraEnable(getActivity()));
			vibraChck.setOnCheckedChangeListener(this);
			
			Spinner langSpinner = (Spinner) rootView.findViewById(R.id.spinnerLang);
			
			// The stored language value is the spinner position, so positions 0 to 3 map to these
			// four strings in this order, and reordering them changes the meaning of saved values.
			final String[] data = { getString(R.string.lang_def), getString(R.string.lang_eng), getString(R.string.lang_ru), getString(R.string.lang_ua) };
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, data);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			langSpinner.setAdapter(adapter);
			langSpinner.setPrompt(getString(R.string.language_tile));
			// A Spinner still reports its initial selection to the listener after layout, and the
			// equality check in onItemSelected turns that call into a no-op.
			langSpinner.setSelection(getSelectedLang());
			langSpinner.setOnItemSelectedListener(this);
			
			Spinner scunnerSpinner = (Spinner) rootView.findViewById(R.id.spinnerScunner);
			
			// Position 0 or 1 here is the int stored under the scanner key and returned by
			// getSelectedScaner.
			final String[] dataScunner = { getString(R.string.scunner_standart), getString(R.string.scunner_zxing) };
			
			ArrayAdapter<String> adapterScunner = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dataScunner);
			adapterScunner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			scunnerSpinner.setAdapter(adapterScunner);
			scunnerSpinner.setPrompt(getString(R.string.scunner_title));
			scunnerSpinner.setSelection(getSelectedScaner(getActivity()));
			scunnerSpinner.setOnItemSelectedListener(this);

			Intent i = getActivity().getPackageManager()
					.getLaunchIntentForPackage(getActivity().getPackageName());
			// With FLAG_ACTIVITY_CLEAR_TOP, launching this intent clears activities above the
			// target in an existing task.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent = PendingIntent.getActivity(getActivity(), 0, i, 0);
			
			Button otherApps = (Button) rootView.findViewById(R.id.buttonOtherApps);
			otherApps.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent appsIntent = new Intent(Intent.ACTION_VIEW);
			        appsIntent.setData(Uri
			                .parse("http://play.google.com/store/apps/developer?id=Sample+Studio"));
					startActivity(appsIntent);
				}
			});
			
		}
		
		return rootView;
	}
	
	/**
	 * Defaults to true when the key was never written, so sound is on until the user unchecks it.
	 */
	public static boolean isSfxEnable(Context context) {
		
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SFX_PREFERENCE, true);
	}
	
	public static boolean isVibraEnable(Context context) {
		
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(VIBRA_PREFERENCE, true);
	}
	
	/**
	 * Falls back to 0, the first language entry, when the fragment is detached.
	 */
	private int getSelectedLang() {
		
		if (getActivity() != null) {
			
			return PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(LANG_PREFERENCE, 0);
			
		} else {
			
			return 0;
		}	
	}
	
	/**
	 * Returns the stored scanner position, or 0 if none was ever saved.
	 */
	public static int getSelectedScaner(Context context) {
		
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(SCANNER_PREFERENCE, 0);
	}	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (getActivity() != null) {
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = prefs.edit();
			
			// One listener serves both checkboxes, and the view id picks the key; any other button
			// commits an empty edit.
			if (buttonView.getId() == R.id.checkBoxSfx) {
				editor.putBoolean(SFX_PREFERENCE, buttonView.isChecked());
			} else if (buttonView.getId() == R.id.checkBoxVibra) {
				editor.putBoolean(VIBRA_PREFERENCE, buttonView.isChecked());
			}
			// commit writes synchronously, so the value is stored before the handler returns.
			editor.commit();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		
		if (parent.getId() == R.id.spinnerLang) {
			
			// Skipped when the position equals the stored one, for example on the spinner's first
			// callback.
			if (pos != getSelectedLang() && getActivity() != null) {
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(LANG_PREFERENCE, pos);
				editor.commit();
				
				// restart the app a second later so the new language is applied
				AlarmManager mgr = (AlarmManager) getActivity().getSystemService(
						Context.ALARM_SERVICE);
				// commit above is synchronous, so the new language is saved before System.exit
				// ends the process, and the relaunch reads it fresh.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
						intent);
				System.exit(1);
			}			
			
		} else if (parent.getId() == R.id.spinnerScunner) {
			
			// A scanner change is only stored and takes effect wherever getSelectedScaner is next
			// read.
			if (getActivity() != null && pos != getSelectedScaner(getActivity())) {
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(SCANNER_PREFERENCE, pos);
				editor.commit();
			}		
			
		}
	}

	/**
	 * Nothing is stored when the selection clears.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// nothing
	}
}
