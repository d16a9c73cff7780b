package com.elnevan.lite.start;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Android's numeric-address check (InetAddresses.isNumericAddress) as the device has it: only an
 * IPv4 or IPv6 literal is numeric. Robolectric's own resolves any name, so "localhost" passed as
 * an address, and the OSS SDK then took its endpoint for an IP that needs a Host header setting.
 */
@Implements(className = "libcore.net.InetAddressUtils", minSdk = 29, isInAndroidSdk = false)
public class NumericAddressShadow {
    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (!address.matches("\\d{1,3}(\\.\\d{1,3}){3}") && !address.matches("\\[?[0-9a-fA-F:.]*:[0-9a-fA-F:.]*]?")) {
            return null;
        }
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
