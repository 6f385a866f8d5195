/*
 * Holds this product's settings in one lazily created instance, which reads the classpath resource
 * /rmm-product.properties once, on the first getInstance call. A missing or unreadable resource is
 * only logged and leaves the set empty, so getValue then answers null for every key.
 */
package com.me.rmm.common;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This product's own settings, read once from the classpath resource rmm-product.properties.
 */
public class RmmProductLoader {

    private static Logger logger = Logger.getLogger("RmmLogger");
    private static RmmProductLoader instance;
    private final Properties properties = new Properties();

    private RmmProductLoader() {
        try (InputStream in = RmmProductLoader.class.getResourceAsStream("/rmm-product.properties")) {
            if (in != null) {
                properties.load(in);
            } else {
                logger.log(Level.SEVERE, "rmm-product.properties not found on the classpath");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in loading rmm-product.properties", e);
        }
    }

    /**
     * Synchronized so that concurrent first calls build and load only one instance.
     */
    public static synchronized RmmProductLoader getInstance() {
        if (instance == null) {
            instance = new RmmProductLoader();
        }
        return instance;
    }

    /**
     * Null for a key the resource lacks.
     */
    public String getValue(String key) {
        return properties.getProperty(key);
    }
}
