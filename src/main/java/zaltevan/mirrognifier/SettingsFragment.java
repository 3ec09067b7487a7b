/*
 * Shows a language spinner and an analytics checkbox, both stored in App.adManager's preferences.
 * setupSettings fills the widgets from the stored values before it attaches the listeners.
 * Choosing a language other than the stored one saves its code, applies the interface language
 * again, calls activity.f().c() and shows a fresh SettingsFragment.
 */
package zaltevan.mirrognifier;

import android.graphics.Color;
import android.os.Bundle;
import android.support.a.a.k;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingsFragment extends k implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener{

	private View rootView;
	MainScreenActivity activity;
	/**
	 * Stored language code ("no", "en" or "ar"); onItemSelected compares against it, so a pick
	 * equal to the stored code, such as the position set in setupSettings, returns early.
	 */
	private String selectedLanguage = "";

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		App.adManager.applyInterfaceLanguage();
		rootView = inflater.inflate(R.layout.settings_fragment, container, false);
		setupSettings();
		return rootView;
	}
	
	@Override
	public void a(Bundle savedInstanceState){
		App.adManager.applyInterfaceLanguage();
		super.a(savedInstanceState);
	}
	
	protected void setupSettings(){
		activity = (MainScreenActivity)j();
		Spinner slanguages = (Spinner)rootView.findViewById(R.id.slanguages);
		ArrayAdapter adapter = ArrayAdapter.createFromResource(
		        activity, R.array.languages, R.layout.spinner_item);
		slanguages.setAdapter(adapter);
		this.selectedLanguage = App.adManager.prefs.getString(a(R.string.spInterfaceLangauge), "no");
		slanguages.setId(6666);
		// Positions map to codes as 0 "no", 1 "en", 2 "ar"; any other stored code leaves the
		// spinner's default selection.
		if(selectedLanguage.equals("no")) slanguages.setSelection(0);
		else if(selectedLanguage.equals("en")) slanguages.setSelection(1);
		else if(selectedLanguage.equals("ar")) slanguages.setSelection(2);
		slanguages.setOnItemSelectedListener(this);
		
		CheckBox cbAnalytics = (CheckBox)rootView.findViewById(R.id.cbAnalytics);
		if(App.adManager.prefs.getBoolean(a(R.string.spSendAnalytics), true)) cbAnalytics.setChecked(true);
		// The listener is attached after the box is set, so setting it from preferences logs
		// nothing and stores nothing.
		cbAnalytics.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		switch (buttonView.getId()){
		case R.id.cbAnalytics:
			// The disable event is logged before false is stored, and the enable event after true
			// is stored.
			if(isChecked == false) App.adManager.logEvent("user", "Settings", "Analytics - Disabled");
			App.adManager.editor.putBoolean(a(R.string.spSendAnalytics), isChecked).commit();
			if(isChecked) App.adManager.logEvent("user", "Settings", "Analytics - Enabled");
			break;
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try{
			// Colors the spinner's shown item blue; a failure is only logged.
			TextView derpyText = (TextView)parent.getChildAt(0);
			derpyText.setTextColor(Color.BLUE);
		}catch(Exception ex){
			App.adManager.logEvent("ex", "Settings", "item selected 107="+ex.toString());
		}
		
		switch(position){
				case 0: if(!selectedLanguage.equals("no")){
							App.adManager.editor.putString(a(R.string.spInterfaceLangauge), "no").commit();
							selectedLanguage = "no";
						}else return;
						break;
				case 1: if(!selectedLanguage.equals("en")){
							App.adManager.editor.putString(a(R.string.spInterfaceLangauge), "en").commit();
							selectedLanguage = "en";
						}else return;
						break;
				case 2: if(!selectedLanguage.equals("ar")){
							App.adManager.editor.putString(a(R.string.spInterfaceLangauge), "ar").commit();
							selectedLanguage = "ar";
						}else return;
		}
		// Reached only when a new code was stored; unchanged picks return inside the switch.
		App.adManager.applyInterfaceLanguage();
		activity.f().c();
		activity.showFragment(new SettingsFragment(), true, true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
