package com.tencent.ai.tvs.info;

/**
 * Product id and device serial number of the last login or token request; read by getClientId.
 */
public class ProductManager {
    private static final ProductManager mInstance = new ProductManager();

    /**
     * Public and mutable with no locking; both start empty rather than null.
     */
    public String productId = "";
    public String dsn = "";

    private ProductManager() {
    }

    public static ProductManager getInstance() {
        return mInstance;
    }
}
