/*
 * Receives progress counts, completion, or an error message from content updates.
 */
package com.nortaren.lars_content;

public interface ContentUpdateListener {
	public void onContentUpdateProgress(int current, int total);
	public void onContentUpdateFinished();
	public void onContentUpdateError(String error);
}
