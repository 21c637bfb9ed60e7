/*
 * Holds string constants for an authorization request: parameter names, the redirect URL, the
 * requested permission scope and the app key.
 */
package com.renralin.visiospace.ui;

/**
 * Interface fields are implicitly public, static and final, so classes that implement this
 * interface can use these names without qualification.
 */
public interface ConstantS {
    // Application authorization parameters.
    static final String CLIENT_ID = "client_id";
    static final String RESPONSE_TYPE = "response_type";
    static final String DISPLAY = "display";
    static final String USER_REDIRECT_URL = "redirect_uri";
    static final String USER_SCOPE = "scope";
    static final String PACKAGE_NAME = "packagename";
    static final String KEY_HASH = "key_hash";

    // Information used when the access token is received.
    static final String REDIRECT_URL = "http://www.sina.com";

    // App information.
    static final String SCOPE = 
        "email,"
        + "direct_messages_read,"
        + "direct_messages_write,"
        + "friendships_groups_read,"
        + "friendships_groups_write,"
        + "statuses_to_me_read,"
        + "follow_app_official_microblog";
    
    /**
     * Unlike the entries above, this is a value to send, not a parameter name.
     */
    static final String APP_KEY = 
        "YOUR_APP_KEY";
    
}
