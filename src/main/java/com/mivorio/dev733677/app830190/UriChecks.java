package com.mivorio.dev733677.app830190;

import android.net.Uri;

/** What kind of link a URI is, and how it reads in a message. */
public class UriChecks {

    /** Whether the URI has the app's own scheme. */
    public static boolean isAppUri(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    public static boolean isIntentUri(Uri uri) {
        return "intent".equals(uri.getScheme());
    }

    /** The number of a tel: link as the dialer takes it, without slashes before it. */
    public static Uri toDialUri(Uri uri) {
        return Uri.parse("tel:" + uri.getSchemeSpecificPart().replaceFirst("^//", ""));
    }

    public static String toDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** Drops the extras of an intent: URI, from "#Intent;" on. */
    public static String cleanDisplayString(String string) {
        int extras = string.indexOf("#Intent;");
        return extras < 0 ? string : string.substring(0, extras);
    }
}
