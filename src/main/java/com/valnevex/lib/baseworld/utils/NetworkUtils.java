/*
 * Walks the network interfaces and their addresses in the order the system lists them and returns
 * the first match as text. Any failure is printed and gives null.
 */
package com.valnevex.lib.baseworld.utils;

import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

    /** This device's first IPv4 address that is not the loopback one, or null. */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    // A four-byte address is IPv4; IPv6 addresses are sixteen bytes long.
                    if (!a.isLoopbackAddress() && a.getAddress().length == 4) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
