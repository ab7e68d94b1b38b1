package com.nortaren.lars_content.impl.metadata;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

interface Settings {
    // synchronisation parameters
    String BASIC_AUTH_USERNAME = "";
    /**
     * AUTHENTICATOR returns these credentials. It has an effect only once installed, for example
     * through Authenticator.setDefault.
     */
    String BASIC_AUTH_PASSWORD = "";
    boolean USE_BASIC_AUTH_FOR_SYNC = false;

    /*
     * Files caching - this section deals with locations of cached files. 
     */    
    /** directory within the Android file section where cover images should be
     * stored */
    String COVERDIR =  "cover"+File.separator; 

    String COUPON_DIR =  "coupons"+File.separator; 

    /** all cached files, even when retrieved remotely, are stored in the private
     * file area of the application.*/
    
    /*
     * Meta data
     */
    String METADATA_FILE_NAME = "metadata.xml";

    String CONTENT_URL_PREFIX = "update_";
    String CONTENT_URL_EXTENSION = ".xml";
    
    //CONVENIENCE - do not adapt
    Authenticator AUTHENTICATOR = new Authenticator() {
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            // Builds a fresh char array for every request.
            return new PasswordAuthentication(BASIC_AUTH_USERNAME, BASIC_AUTH_PASSWORD.toCharArray());
        }
    };
}
