/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.belrimex.vberhkuser.app;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.belrimex.vberhkuser.app.permission.JPUSH_MESSAGE";
    }
}
