package com.elnevan.lite.start;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.regex.Pattern;

/**
 * Android's InetAddresses.isNumericAddress takes only literal addresses; under Robolectric it also
 * takes any name that resolves (e.g. localhost), which sends the OSS SDK to its path-style branch
 * for the host-named endpoint. This answers as Android does.
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses {
    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return IPV4.matcher(address).matches() || address.indexOf(':') >= 0;
    }
}
