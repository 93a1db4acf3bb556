/*
 * Does all its work in the constructor: it makes sure the app and image directories exist, then
 * reports that an analytics session has started.
 */
package com.ixtador.ocs.task;

import android.content.Context;

import com.ixtador.ocs.PathConstants;
import com.ixtador.ocs.util.AnalyticsReporter;
import com.ixtador.ocs.util.LogUtil;

import java.io.File;

/**
 * 应用启动时的初始化：建应用目录，上报统计会话开始
 */
public class AppInitializer {
    public AppInitializer(Context context) {
        makeDir(PathConstants.Paths.appDir);
        makeDir(PathConstants.Paths.imageDir);
        AnalyticsReporter.reportSessionStart();
        LogUtil.log("统计会话开始已上报");
    }

    private void makeDir(String path) {
        File dir = new File(path);
        // isDirectory short-circuits, so mkdirs runs only when the directory is missing; a failure
        // only logs false and throws nothing.
        boolean ok = dir.isDirectory() || dir.mkdirs();
        LogUtil.log("创建目录 " + path + " ==> " + ok);
    }
}
