/*
 * Combines cached and bundled song metadata for reading, and syncs the local cache with a remote
 * XML list. getMetadata reads every database row, then appends entries parsed from the bundled
 * asset file. refreshMetadata downloads and parses the remote list, deletes cached rows absent
 * from it, and then syncs each remote entry. Syncing downloads its fingerprint and images into the
 * app's private file area, writes the row, and posts progress to the handler given to
 * refreshMetadata. The database is opened and closed around each batch of work and is never left
 * open between calls.
 */
package com.nortaren.lars_content.impl.metadata;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nortaren.lars_content.MediaItem;
import com.nortaren.lars_content.impl.metadata.database.AdapterFactory;
import com.nortaren.lars_content.impl.metadata.database.MetaDataDatabase;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

class MetaDataManager {
    private Context context = null;
    private MetaDataDatabase metadataDb = null;
    /**
     * Set by refreshMetadata and read by syncMetadata to post progress, so it only holds a usable
     * handler while a refresh is running.
     */
    private Handler handler = null; //TODO could this be a constructor parameter ?

    MetaDataManager(Context context) {
        this.context = context;
        metadataDb = AdapterFactory.getMetaDataAdapter(this.context);
    }
    
    /**
     * Cached rows come first in the returned list, followed by any entries from the bundled asset
     * file; entries with the same id in both are not merged.
     */
    List<MediaItem> getMetadata() throws IOException, XmlPullParserException {
        Log.d(this.getClass().getName(), "getMetadata");

        metadataDb.open();
        List<AndroidMetadataEntry> metadataCached = metadataDb.getAll();
        metadataDb.close();

        List<AndroidMetadataEntry> metadataStatic = null; 
        try {
            // A missing asset file is logged and tolerated, giving a cached-only list. Any other
            // I/O or XML parse error propagates to the caller.
            InputStream xmlFileStream = context.getResources().getAssets().open(Settings.METADATA_FILE_NAME);
            metadataStatic = new AndroidMetadataParser().parseXml(xmlFileStream);
            xmlFileStream.close();
        } catch (FileNotFoundException e) {
            Log.i(this.getClass().getName(), "metadata filename not available: "+Settings.METADATA_FILE_NAME);
        }
        
        int size = metadataCached.size();
        int staticSize = (metadataStatic!=null)? metadataStatic.size() : 0;
        List<MediaItem> metadata = new ArrayList<MediaItem>(staticSize + size);
        metadata.addAll(metadataCached);
        if (metadataStatic != null) {
            metadata.addAll(metadataStatic);
        }
        
        return metadata;
    }

    /**
     * The whole remote list is parsed before the database is opened, so a network or parse failure
     * leaves the cache untouched. Old rows are removed before the sync so that the database holds
     * exactly the remote ids plus any updates.
     */
    void refreshMetadata(Handler handler, String remoteUrl) throws IOException, XmlPullParserException {
        Log.d(this.getClass().getName(), "refreshMetadata: "+remoteUrl);
        this.handler = handler;

        InputStream inputStream = getInputStream(remoteUrl);
        ArrayList<AndroidMetadataEntry> metadataRemote;
        try {
            metadataRemote = new AndroidMetadataParser().parseXml(inputStream);
        } finally {
            inputStream.close();
        }
        
        metadataDb.open();
        try {
            removeOldEntriesFromDb(metadataRemote);
            syncMetadata(metadataRemote);
        } finally {
            metadataDb.close();
        }
    }

    /**
     * Each remote entry is skipped if it has no id or equals its cached row, discarded if it lacks
     * a fingerprint URL or that download fails, and otherwise stored. Progress goes out only after
     * a stored entry. Example: 10 remote entries, 2 unchanged, 1 discarded and 7 stored yield 7
     * messages, the last reporting 8 of 10.
     */
    private void syncMetadata(ArrayList<AndroidMetadataEntry> metadataRemote) {
        Log.d(this.getClass().getName(), "syncMetadata");

        int updated = 0;
        int discarded = 0;
        
        Bundle progressBundle = new Bundle();
        // The maximum is the full remote count, so unchanged and skipped entries keep the reported
        // progress below the maximum.
        progressBundle.putInt(MetadataRefreshThread.PARAM_MAX, metadataRemote.size());
        
        for (AndroidMetadataEntry ameXml : metadataRemote) {
            Log.d(this.getClass().getName(), "processing '"+ameXml.id+"'");
            
            if (ameXml.id == null) {
                // no valid identifier
                Log.w(this.getClass().getName(), "meta data entry has no valid id, skip");
                continue;
            }
            
            AndroidMetadataEntry ameDb = metadataDb.get(ameXml.id);
            if (ameDb != null && ameXml.equals(ameDb)) {
                // unchanged
                Log.d(this.getClass().getName(), "meta data entry has not changed");
                continue;
            }

            if (ameXml.filename == null || ameXml.filename.length() == 0) {
                // no finger print data available
                Log.w(this.getClass().getName(), "Remote meta data entry '"+ameXml.id+"' does not contain finger print url, discarding entry.");
                discarded++;
                continue;
            }
            
            // finger print
            try {
                // The remote URL held in filename is replaced by the local name only after the
                // download succeeds. The stored row therefore names the private file that
                // removeOldEntriesFromDb later deletes.
                cacheRemoteFilePrivately(ameXml.filename, ameXml.id + ".fpa");
                ameXml.filename = ameXml.id + ".fpa";
            } catch (IOException e) {
                Log.w(this.getClass().getName(), "Could not load finger print for '"+ameXml.id+"', dicarding entry.", e);
                discarded++;
                continue;
            }
                    
            // image data
            cacheCoverImage(ameXml);
            cacheCouponImage(ameXml);

            // Replace rather than insert, because a changed entry already has a row under the same
            // id.
            metadataDb.replace(ameXml);

            updated++;
            progressBundle.putInt(MetadataRefreshThread.PARAM_PROGRESS, updated+discarded);
            Message message = Message.obtain(handler, MetadataRefreshThread.MSG_ON_METADATA_REFRESH_PROGRESS);
            // A copy is sent because progressBundle is reused and changed on the next iteration
            // while the receiver may still be reading this message.
            message.setData(new Bundle(progressBundle));
            handler.sendMessage(message);
        }

        Log.i(this.getClass().getName(), "entries remote: "+metadataRemote.size());
        Log.i(this.getClass().getName(), "entries updated: "+updated);
        Log.i(this.getClass().getName(), "entries discarded: "+discarded);
    }

    /**
     * A cover whose remote URL is already recorded reuses that image row instead of being
     * downloaded again. On download failure the cover fields are cleared, so the entry is still
     * stored without a cover.
     */
    private void cacheCoverImage(AndroidMetadataEntry ameXml) {
        if (ameXml.defaultCoverRemoteUrl == null || ameXml.defaultCoverRemoteUrl.length() == 0) {
            // no cover entry available
            Log.i(this.getClass().getName(), "Remote meta data entry '"+ameXml.id+"' contains no cover image url.");
            return;
        }
        
        long coverId = metadataDb.getImageId(ameXml.defaultCoverRemoteUrl);
        if (coverId > 0) {
            // already there
            ameXml.defaultCoverId = coverId;
        } else {
            try {
                ameXml.defaultCoverId = retrieveImage(ameXml.defaultCoverRemoteUrl, "cover_" + ameXml.id);
            } catch (IOException e) {
                Log.w(this.getClass().getName(), "Could not load image for '"+ameXml.id+"', dicarding image.", e);
                ameXml.defaultCoverId = -1L;
                ameXml.defaultCoverLocalFilename = null;
                ameXml.defaultCoverRemoteUrl = null;
            }
        }
    }

    /**
     * Unlike the cover, a failed coupon download only sets couponId to -1 and leaves
     * couponRemoteUrl in place.
     */
    private void cacheCouponImage(AndroidMetadataEntry ameXml) {
        if (ameXml.coupon == null) {
            // no coupon entry available
            Log.i(this.getClass().getName(), "Remote meta data entry '"+ameXml.id+"' contains no coupon.");
            return;
        }
        
        if (ameXml.couponRemoteUrl == null || ameXml.couponRemoteUrl.length() == 0) {
            // no coupon image entry available
            Log.i(this.getClass().getName(), "Coupon of remote meta data entry '"+ameXml.id+"' does not contain coupon image url.");
            return;
        }
        
        long imageId = metadataDb.getImageId(ameXml.couponRemoteUrl);
        if (imageId > 0) {
            // already there
            ameXml.couponId = imageId;
        } else {
            try {
                ameXml.couponId = retrieveImage(ameXml.couponRemoteUrl, "coupon_" + ameXml.id);
            } catch (IOException e) {
                Log.w(this.getClass().getName(), "Could not load image for '"+ameXml.id+"', dicarding image.", e);
                ameXml.couponId = -1L;
            }
        }
    }

    /**
     * The local name is the given prefix plus the extension of the URL's last path segment.
     * Example: a URL ending in "/img/a.jpg" with prefix "cover_42" gives "cover_42.jpg", and a
     * segment without a dot gives just "cover_42". Returns the new image row id.
     */
    private long retrieveImage(String url, String localFilename) throws IOException {
        Log.d(this.getClass().getName(), "retrieveImage");
        
        String name = url.substring(url.lastIndexOf('/') + 1);
        localFilename += name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
        Log.d(this.getClass().getName(), "defaultCoverRemoteUrl: " + url);
        Log.d(this.getClass().getName(), "localFilename: " + localFilename);

        cacheRemoteFilePrivately(url, localFilename);
        
        return metadataDb.insertImage(localFilename, url);
    }
    
    /**
     * Matching is by id with a nested scan, so the cost grows with cached times remote entries.
     */
    private void removeOldEntriesFromDb(List<AndroidMetadataEntry> metadataRemote) {
        Log.d(this.getClass().getName(), "removeOldEntriesFromDb");
        // determine entries that are not used any more (because they are in the database but not in the metadata file)
        List<AndroidMetadataEntry> metadataCached = metadataDb.getAll();
        List<AndroidMetadataEntry> deprecatedEntries = new Vector<AndroidMetadataEntry>();
        for (AndroidMetadataEntry ameC : metadataCached) {
            boolean found = false;
            for (AndroidMetadataEntry ameR : metadataRemote) {
                if (ameC.getId().equals(ameR.getId())) {
                    found = true;
                    break;
                }
            }
            
            if (!found) {
                deprecatedEntries.add(ameC);
                Log.i(this.getClass().getName(), "added for deletion: "+ameC.getId());
            }
        }
        
        // remove not used entries from the database
        Log.d(this.getClass().getName(), "removing " + deprecatedEntries.size() + " entries from database");
        for (AndroidMetadataEntry ame : deprecatedEntries) {
            Log.d(this.getClass().getName(), "removing id " + ame.id);
            // The row is deleted first so that getImageUsage below no longer counts this entry. A
            // cover still used by another entry is then kept.
            metadataDb.delete(ame.id);
            
            Log.d(this.getClass().getName(), "removing fingerprint " + ame.filename);
            if (!context.getFileStreamPath(ame.filename).delete()) {
                Log.e(this.getClass().getName(), "Could not delete fingerprint: " + ame.filename);
            }
            
            if (ame.defaultCoverId > 0 && metadataDb.getImageUsage(ame.defaultCoverId) <= 0) {
                Log.d(this.getClass().getName(), "removing cover " + ame.defaultCoverId + " " + ame.defaultCoverLocalFilename);
                if (!context.getFileStreamPath(ame.defaultCoverLocalFilename).delete()) {
                    Log.e(this.getClass().getName(), "Could not delete cover: " + ame.defaultCoverLocalFilename);
                }
                metadataDb.deleteImage(ame.defaultCoverId);
            }
        }
    }

    private void cacheRemoteFilePrivately(String remoteUrl, String localFilename) throws IOException {
        Log.d(this.getClass().getName(), "cacheRemoteFilePrivately: '"+remoteUrl+"' -> '"+localFilename+"'");
        InputStream inputStream = getInputStream(remoteUrl);
        // MODE_PRIVATE overwrites any existing file of the same name, so a re-download replaces
        // the old copy.
        FileOutputStream fileOutput = context.openFileOutput(localFilename, Context.MODE_PRIVATE);
        copyFile(inputStream, fileOutput);
    }

    /**
     * Copies in 1 KB chunks until read returns no more bytes, then closes both streams even if a
     * read or write fails.
     */
    private void copyFile(InputStream inputStream, FileOutputStream fileOutput) throws IOException {
        byte[] buffer = new byte[1024];
        int bufferLength = 0;

        // copy input to output stream
        try {
            while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                fileOutput.write(buffer, 0, bufferLength);
            }
        } finally {
            fileOutput.close();
            inputStream.close();
        }
    }

    private InputStream getInputStream(String remoteUrl) throws IOException {
        URL url = new URL(remoteUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoOutput(false);
        urlConnection.connect();
        // HttpURLConnection throws an IOException from getInputStream on an HTTP error status,
        // which callers treat as a failed download.
        return urlConnection.getInputStream();
    }
}
