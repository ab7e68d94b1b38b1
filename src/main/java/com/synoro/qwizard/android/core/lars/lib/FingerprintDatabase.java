package com.synoro.qwizard.android.core.lars.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.nortaren.ears.local.RefDb;
import com.nortaren.ears.xtr.Fingerprint;
import com.nortaren.ears.xtr.Signature;
import com.synoro.qwizard.android.core.utils.LogMe;
import com.synoro.qwizard.android.core.utils.file.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Wrapper around {@link RefDb} which allows to add {@link Fingerprint}s in
 * the background without locking thread which calls it.
 */
public class FingerprintDatabase extends AsyncTask<Void, Bundle, Void> {

	private static final String TAG = FingerprintDatabase.class.getName();
	
	/**
	 * Metadata describing fingerprints
	 */
	private List<MediaItemMtv> metadata = null;
	
	private Context context = null;
	
	/**
	 * 
	 * @param metadata - List of metadata describing all the saved
	 * 					 fingerprints.
	 */
	public FingerprintDatabase(List<MediaItemMtv> metadata, Context ctx) {
		this.metadata = metadata;
		this.context = ctx;
	}
	
	/**
	 * Initiates loading of all fingerprints from supplied metadata
	 */
	public void load() {
		// An AsyncTask executes only once, so each instance loads only once.
		this.execute();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(Bundle... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		long startTime = System.currentTimeMillis();
		int size = metadata.size();
		Log.i(TAG, "loading " + size + " fingerprints");
		RefDb refdb = RefDbInstance.getRefdb();
		// The shared RefDb is emptied first. Only the fingerprints in this metadata list remain
		// after loading.
		refdb.reset();
		
		for (MediaItemMtv metadata : metadata) {
			InputStream fileIn = null;
			try {
				switch (metadata.getOrigin()) {
					case remote:
						// Remote fingerprints are read from app-private files. Local ones are read
						// from the app cache directory.
						fileIn = context.openFileInput(metadata.getFingerprintLocalFilename());
						break;
					case local: 
						File fileCache = FileUtil.getAppCacheDirectory(context);
						String fpaInfFile = metadata.getFingerprintLocalFilename();
						File fpaFile = new File(fileCache, fpaInfFile);
						String fn = fpaFile.getPath();
						LogMe.d(TAG, fn);
						String r;
						int i = fn.lastIndexOf('.');
						// A path without an extension after its first character is logged and
						// skipped.
						if (i > 0) {
							r = fn.substring(0, i);
							fpaInfFile = "fingerprints" + File.separator + r + ".fpa"; // object local search path
							fileIn = new FileInputStream(fpaFile);
						} else {
							Log.e(TAG, "Bad filename: " + fn);
							continue;
						}
						break;
				}
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] data = new byte[16384]; // 16K
				int nRead;
				while ((nRead = fileIn.read(data, 0, data.length)) != -1) {
					buffer.write(data, 0, nRead);
				}
				buffer.flush(); // appending to byteBuffer is finished

				ByteBuffer buf = ByteBuffer.allocateDirect(buffer.size());
				buf.put(buffer.toByteArray());
				Fingerprint fp = new Signature(buf).getFingerprint();
				// register a fingerprint key in the internal database:
				// - if key in metadata is empty then take a fingerprint id generated from fingerprint content
				if (metadata.getId() == null || metadata.getId().length() == 0) {
					metadata.setId(fp.idFromContent());
				} else {
					// add a key from metadata
					fp.id(metadata.getId());
				}
				refdb.add(fp, RefDb.EarsAddMode.EARS_REPLACE);
			} catch (IOException e) {
				Log.e(TAG, "Could not load finger print file: " + metadata.getFingerprintLocalFilename(), e);
			} finally {
				// Closes the stream on every path, including the skip and error paths.
				IOUtils.closeQuietly(fileIn);
			}
		}
		
		Log.i(TAG, refdb.count() + " fingerprints total time: " + (System.currentTimeMillis() - startTime) + " ms");
		return null;
	}
}
