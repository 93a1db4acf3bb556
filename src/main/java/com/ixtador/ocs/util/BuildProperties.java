/*
 * Loads the system build.prop file into a Properties object and answers key lookups against it,
 * returning the caller's default when a key is absent.
 */
package com.ixtador.ocs.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 
 * 类描述: 读取系统属性值工具类<br/>
 * 
 */
public class BuildProperties {

    private final Properties properties;

    /**
     * Private, so instances come only from getInstance, which reads the file afresh on each call;
     * a missing or unreadable file surfaces as IOException.
     */
    private BuildProperties() throws IOException {
        properties = new Properties();

        // Read from the /system/build.prop file
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            // try-with-resources closes the stream even when load fails.
            properties.load(in);
        }
    }

    public static BuildProperties getInstance() throws IOException {
        return new BuildProperties();
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

}
