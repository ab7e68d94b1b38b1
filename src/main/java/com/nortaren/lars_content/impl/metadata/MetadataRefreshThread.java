/*
 * Runs a metadata refresh on its own thread and reports the result through a Handler. run calls
 * MetaDataManager.refreshMetadata, which posts progress messages. It then sends exactly one
 * finished or error message. The nested callback maps those message codes onto a
 * ContentUpdateListener on the handler's thread.
 */
package com.nortaren.lars_content.impl.metadata;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nortaren.lars_content.ContentUpdateListener;

class MetadataRefreshThread extends Thread {
    static final String PARAM_PROGRESS = "PARAM_PROGRESS";
    static final String PARAM_MAX = "PARAM_MAX";

    static final int MSG_ON_METADATA_REFRESH_FINISHED = 1;
    static final int MSG_ON_METADATA_REFRESH_PROGRESS = 2;
    static final int MSG_ON_METADATA_REFRESH_ERROR = 3;
    
    /**
     * Returns false for every message, so the Handler still passes each one to its own
     * handleMessage after the listener is called.
     */
    static class MetadataRefreshHandlerCallback implements Handler.Callback {
        private ContentUpdateListener listener;

        MetadataRefreshHandlerCallback(ContentUpdateListener listener) {
            this.listener = listener;
        }
        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MetadataRefreshThread.MSG_ON_METADATA_REFRESH_FINISHED:
                    listener.onContentUpdateFinished();
                    break;
                case MetadataRefreshThread.MSG_ON_METADATA_REFRESH_PROGRESS:
                    // Progress messages carry both values in their data bundle, as filled in by
                    // MetaDataManager.syncMetadata.
                    listener.onContentUpdateProgress(msg.getData().getInt(MetadataRefreshThread.PARAM_PROGRESS), msg.getData().getInt(MetadataRefreshThread.PARAM_MAX));
                    break;
                case MetadataRefreshThread.MSG_ON_METADATA_REFRESH_ERROR:
                    // The error is reported with an empty string. The exception itself is only
                    // logged in run.
                    listener.onContentUpdateError("");
                    break;
                default:
                    //do nothing
            }
            return false;
        }
    }
    
    private String remoteUrl;
    private Context context;
    private Handler handler;
    
    MetadataRefreshThread (String remoteUrl, Context context, Handler handler) {
        this.remoteUrl = remoteUrl;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        MetaDataManager mdm = new MetaDataManager(context);
        // Any exception, including unchecked parse errors, ends the refresh with an error message
        // instead of a finished message.
        try {
            mdm.refreshMetadata(handler, remoteUrl);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "Error retrieving remote meta data.", e);
            handler.sendMessage(Message.obtain(handler, MSG_ON_METADATA_REFRESH_ERROR));
            return;
        }
        handler.sendMessage(Message.obtain(handler, MSG_ON_METADATA_REFRESH_FINISHED));
    }
        
    
}
