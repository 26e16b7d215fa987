/*
 * Hands out fixed strings through one lazily created shared instance. Three getters return the
 * crypto key, one returns the licence key and three return the document password.
 */
package com.evrorex.maglibrary.utils;

public class Values {

    // The 16-byte AES key shared with the server for the encrypted ids and issue keys.
    private static final String CRYPTO_KEY = "EvrorexKey2016!!";
    private static final String LICENSE_KEY = "evrorex-billing-license";
    private static final String PDF_PASSWORD = "evrorex";

    private static Values instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized Values getInstance() {
        if (instance == null) {
            instance = new Values();
        }
        return instance;
    }

    /**
     * Returns the shared instance rather than a new object.
     */
    public static Values create() {
        return getInstance();
    }

    public String getKey() {
        return CRYPTO_KEY;
    }

    public String getEncryptionKey() {
        return CRYPTO_KEY;
    }

    public String getCryptoKey() {
        return CRYPTO_KEY;
    }

    public String getLicenseKey() {
        return LICENSE_KEY;
    }

    public String getDocumentPassword() {
        return PDF_PASSWORD;
    }

    public String getPdfPassword() {
        return PDF_PASSWORD;
    }

    public String getDefaultPassword() {
        return PDF_PASSWORD;
    }
}
