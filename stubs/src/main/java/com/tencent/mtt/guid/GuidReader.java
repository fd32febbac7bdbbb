/*
 * Stand-in for the maker's device guid library (com.tencent.mtt.guid): the guid is 32 hex digits made
 * from the device's build fingerprint, model and device name. Its only constructor takes no arguments
 * (the guid utilities of 004/005 create it by reflection).
 */
package com.tencent.mtt.guid;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GuidReader {
    private final String guid;

    public GuidReader() {
        String device = Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.DEVICE;
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(device.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            hex.setLength(0);
        }
        guid = hex.toString();
    }

    public String getStrGuid() {
        return guid;
    }

    public boolean isGuidValid() {
        return guid.length() == 32;
    }
}
