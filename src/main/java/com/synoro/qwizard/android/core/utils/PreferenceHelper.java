package com.synoro.qwizard.android.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

	private static final String TAG = PreferenceHelper.class.getSimpleName();

	private static String PREF_NAME = "SYNORO_MPTV_PREF"; // shared preferences name

	private static SharedPreferences pref;
	private static SharedPreferences.Editor prefEditor;
	private static Context context;
	
	private static PreferenceHelper prefHelper;

	/**
	 * Constructor for preference helper
	 * @param context: App context needed to access sharedPreferences
	 */
	public PreferenceHelper(Context context) {
		super();
		PreferenceHelper.context = context;
	}
	
	/**
	 * Sets defaults before calling any of the functions of this class
	 * @param context
	 */
	@SuppressLint("CommitPrefEdits")
	public static void init(Context context){
		// init must run before getInstance or any instance method: pref and prefEditor are static
		// and stay null until then. A later call replaces them for every holder.
		PreferenceHelper.context = context;
		pref = PreferenceHelper.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		prefEditor = pref.edit();
		prefHelper = new PreferenceHelper(context);
	}
	
	public static PreferenceHelper getInstance(){
		// This only logs. The caller still gets null when init has not run.
		if(prefHelper == null) LogMe.w(PreferenceHelper.class.getSimpleName(), "PreferenceHelper has not been initialized");
		return prefHelper;
	}
	
	/**
	 * @param obj: All values will be converted to string
	 * @param prefKey: Shared preference key
	 */
	public void setPrefVal(Object obj, String prefKey) {
		// Every value is stored as a string, so read it back with getPrefVal and parse it. obj
		// must not be null. commit writes synchronously before returning.
		prefEditor.putString(prefKey, obj.toString());
		prefEditor.commit();
	}

    public String getPrefVal(String prefKey, String defValue) {
        return pref.getString(prefKey, defValue);
    }

	public SharedPreferences getSharedPreferences(){
		return pref;
	}
}
