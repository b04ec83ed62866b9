/*
 * Reads the device's Wi-Fi MAC address by walking the network interfaces and formatting the wlan0
 * hardware address.
 */
package com.xy.sdk.common.helper;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

public class MacUtil {

    /**
     * The wlan0 hardware address as "aa:bb:cc:dd:ee:ff", or "" when the system does not give it.
     */
    public static String getMac(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] addr = ni.getHardwareAddress();
                // Interfaces other than wlan0, and a wlan0 without a hardware address, are
                // skipped.
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || addr == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : addr) {
                    // Each byte becomes two lowercase hex digits with colons between them, so 0x0A
                    // becomes "0a".
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
