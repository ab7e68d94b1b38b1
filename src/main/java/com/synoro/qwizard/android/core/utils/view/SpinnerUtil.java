package com.synoro.qwizard.android.core.utils.view;

import android.content.Context;

import com.synoro.qwizard.android.core.R;
import com.synoro.qwizard.android.core.utils.LogMe;

public class SpinnerUtil{

	private static final String TAG = SpinnerUtil.class.getSimpleName();
	
	public static enum SpinnerType{SPINNER_GENDER, SPINNER_COUNTRY, SPINNER_CITY}
	
	/**
	 * Looks for and returns the position of a string in a spinner adapter.
	 * @param ctx Needed for resources
	 * @return The position of the string in the spinner adapter (by default, 0 is returned). 
	 */
	public static int getArrObjPos(Context ctx, SpinnerType spinnerType, String strObj, int posCountry){
		int pos=0;
		String[] spinArrVal = null;
		switch (spinnerType) {
		case SPINNER_GENDER:
			LogMe.d(TAG, "spinner gender");
			spinArrVal = ctx.getResources().getStringArray(R.array.array_gender);
			break;
		case SPINNER_COUNTRY:
			LogMe.d(TAG, "spinner country");
			spinArrVal = ctx.getResources().getStringArray(R.array.array_country_name);
			break;
		case SPINNER_CITY:
			LogMe.d(TAG, "spinner city");
			// posCountry only matters for SPINNER_CITY.
			spinArrVal = getArrCity(ctx, posCountry);
			break;
		}
		
		// With no match pos stays 0, the same as a match on the first entry. With duplicates, the
		// last matching index wins.
		for(int i=0;i<spinArrVal.length;i++){
			if(spinArrVal[i].equalsIgnoreCase(strObj)){
				LogMe.d(TAG, "matched string in array adapter in position "+i);
				pos=i;
			}
		}
		LogMe.d(TAG, "returned match string in array adapter in position "+pos);
		return pos;
	}
	
	public static String[] getArrCity(Context ctx, int posCountry){
		
		String[] arrCity;
		// Every posCountry, including unknown ones, yields array_ph_city.
		switch (posCountry) {
		case 0:
			arrCity = ctx.getResources().getStringArray(R.array.array_ph_city);
			break;
		// by default Philippines
		default:
			arrCity = ctx.getResources().getStringArray(R.array.array_ph_city);
			break;
		}
		return arrCity;
	}
	
	public static String getCountryCode(Context ctx, int spinCountryPos){
		String[] countryCodeArr = ctx.getResources().getStringArray(R.array.array_country_code);
		// spinCountryPos indexes array_country_code directly, so that array must follow the
		// country spinner's order. An out-of-range position throws ArrayIndexOutOfBoundsException.
		return countryCodeArr[spinCountryPos];
	}
	
	/**
	 * Converts country code to country name (e.g. PH to Philippines)
	 * @param countryCode
	 * @return Country name
	 */
	public static String getCountryName(Context ctx, String countryCode){
		// These two arrays are parallel: entry i of one must match entry i of the other. An
		// unknown code falls back to the first name.
		String[] countryNameArr = ctx.getResources().getStringArray(R.array.array_country_name);
		String[] countryCodeArr = ctx.getResources().getStringArray(R.array.array_country_code);
		
		// initialize countryName with any data
		String countryName = countryNameArr[0]; 
		for(int i=0;i<countryCodeArr.length;i++){
			if(countryCodeArr[i].equalsIgnoreCase(countryCode)) countryName = countryNameArr[i];
		}
		return countryName;
	}
}
