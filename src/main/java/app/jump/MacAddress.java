package app.jump;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

/** Reads and normalizes MAC addresses of network interfaces. */
public final class MacAddress {

    /**
     * Returns the MAC address of the given interface, formatted as
     * lowercase hex without separators, e.g. {@code "aabbccddeeff"}.
     * Returns {@code null} if the address cannot be read.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();

            if (nifs == null) {
                return null;
            }

            while (nifs.hasMoreElements()) {
                NetworkInterface nif = nifs.nextElement();

                if (nif != null && interfaceName.equals(nif.getName())) {
                    byte[] address = nif.getHardwareAddress();

                    if (address == null || address.length == 0) {
                        return null;
                    }

                    StringBuilder sb = new StringBuilder();

                    for (byte b : address) {
                        sb.append(String.format("%02x", b));
                    }

                    return normalizeMac(sb.toString());
                }
            }
        } catch (Exception e) {
            // Fall through and return null.
        }

        return null;
    }

    public static String normalizeMac(String raw) {
        if (raw == null) {
            return null;
        }

        String clean = raw.trim()
                .replace(":", "")
                .toLowerCase(Locale.US);

        if (clean.matches("^[0-9a-f]{12}$")) {
            return clean;
        }

        return null;
    }
}
