package com.synoro.qwizard.android.core.utils;

import org.apache.commons.lang.RandomStringUtils;

public class StringUtils extends org.springframework.util.StringUtils{

	/**
	 * Trims trailing whitespace, drops a leading whitespace and collapses
	 * consecutive whitespace characters into one.
	 * @param str
	 * @return
	 */
	public static String trimMoreThanOneWhiteSpace(String str){
		String tempStr = str;
		
		// Null or invalid input is returned unchanged.
		if(!FieldValidator.isStringValid(str)) return tempStr;
		tempStr = trimTrailingWhitespace(str);
		
		// Each removal rebuilds the string and restarts the scan at index 1, so index 0 is only
		// looked at once and at most one leading whitespace is dropped. Example: " a   b " becomes
		// "a b".
		for(int i = 0;i<tempStr.length();i++){
			if(i!=0){
				// convert string to char array
				char[] strArr = tempStr.toCharArray();
				if(Character.isWhitespace(strArr[i]) && Character.isWhitespace(strArr[i-1])){
					// rebuild tempStr without the char at position i
					StringBuilder tempSb = new StringBuilder();
					for(int k=0;k<tempStr.length();k++){
						if(k!=i) tempSb.append(strArr[k]);
					}
					tempStr = tempSb.toString();
					// reset iterator i
					i=0;
				}
			} else if(i==0){
				char[] strArr = tempStr.toCharArray();
				if(Character.isWhitespace(strArr[i])){
					StringBuilder tempSb = new StringBuilder();
					for(int k=0;k<tempStr.length();k++){
						if(k!= i) tempSb.append(strArr[k]);
					}
					tempStr = trimTrailingWhitespace(tempSb.toString());
					i=0;
				}
			}
		}

		return tempStr;
	}
	
	/**
	 * Returns a randomly generated alpha-numeric String with size=len
	 * @param len
	 * @return
	 */
	public static String generateRandomString(int len){
		// len must not be negative, or RandomStringUtils throws. Zero gives an empty string.
		return RandomStringUtils.randomAlphanumeric(len);
	}
}
