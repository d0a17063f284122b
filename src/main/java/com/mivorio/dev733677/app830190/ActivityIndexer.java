package com.mivorio.dev733677.app830190;

import android.app.Activity;

import java.util.Arrays;

/** The app's screens, in the order that the home list shows them. */
public class ActivityIndexer {
    static final Class<?>[] SCREENS = {
        Custompage746801.class,
        Photogallery_1595414541_a254001563_Content.class,
        Photogallery_1595417440_c8f179a2b2_Content.class,
        Photogallery_1595418914_e605ef114b_Content.class,
        Photogallery_1595420290_f68c53a9a2_Content.class,
        Photogallery_1595421009_09fdd744a4_Content.class,
        Photogallery_1595424748_427dfa5cd2_Content.class,
        Photogallery_1595422215_875fd857e7_Content.class,
    };

    /** The activity's position in the list of screens, or -1 when it is not one of them. */
    public static int indexOf(Activity activity) {
        return Arrays.asList(SCREENS).indexOf(activity.getClass());
    }
}
