package com.mivorio.dev733677.app830190;

import android.content.Intent;
import android.net.Uri;

/** The URIs that the custom page hands on to other apps. */
public class IntentFactory {

    /**
     * Tags a hierarchical URI with where it was handed on from, in a query parameter that the app
     * opening it passes over; an opaque URI (tel:, mailto:, geo:) has no room for one and stays.
     */
    public static Uri tagUri(Uri uri, int tag) {
        return uri.isHierarchical() ? uri.buildUpon().appendQueryParameter("tag", String.valueOf(tag)).build() : uri;
    }

    /** The intent: URI that views the URI in the app that takes its scheme. */
    public static Uri toIntentUri(Uri uri) {
        return Uri.parse(new Intent(Intent.ACTION_VIEW, uri).toUri(Intent.URI_INTENT_SCHEME));
    }
}
