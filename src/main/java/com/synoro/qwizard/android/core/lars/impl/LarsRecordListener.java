/*
 * Callback base class whose methods all do nothing by default, so a subclass overrides only the
 * events it needs.
 */
package com.synoro.qwizard.android.core.lars.impl;

import com.nortaren.ears.predator.Hypothesis;
import com.synoro.qwizard.android.core.lars.lib.MediaItemMtv;

import java.util.ArrayList;

/**
 * Low level listener for lars related events.
 */
public abstract class LarsRecordListener {

	public void onLarsRecorderInitiated() {} 
	
	public void onLarsRecorderUpdate() {} 
	
	public void onLarsRecorderRecorded(boolean finished) {}
	
	public void onLarsRecorderInitError() {}
	
	public void larsMessage(String message) {}
	
	public void larsError(String message, Integer code) {}
	
	/**
	 * mediaDetail is null when no metadata entry matches the top hypothesis id.
	 */
	public void larsResult(ArrayList<Hypothesis> result, MediaItemMtv mediaDetail, long serchDuration) {}
	
}
