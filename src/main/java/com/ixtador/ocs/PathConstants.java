/*
 * Builds external-storage paths once, when the nested Paths interface is first used.
 */
package com.ixtador.ocs;

/**
 * 路径常量类
 */

public interface PathConstants {
    interface Paths {
        /**
         * Interface fields are static final and evaluated when Paths is first touched, and appDir
         * reads OCSApplication.getAppContext(), so Paths must not be used before
         * Application.onCreate.
         */
        String appDir       = android.os.Environment.getExternalStorageDirectory ().getAbsolutePath () +
                              "/" + OCSApplication.getAppContext ().getString ( R.string.app_name ) + "/";
        String tempPhotoPath = android.os.Environment.getExternalStorageDirectory ().getAbsolutePath () + "/temp.jpg";
        String imageDir      = appDir + "/image";
    }
}
