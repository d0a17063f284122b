/*
 * Builds one photo page from the arguments that newInstance sets. onCreateView decodes the asset,
 * fills in the title and caption, shows or hides the captions block and logs the photo.
 * setCaptionsVisible writes the choice into the arguments as well as onto the view, so a view
 * created later, or after recreation, starts in the latest state.
 */
package com.mivorio.dev733677.app830190;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/** One page of a photo screen: the photo from the assets with its title and caption. */
public class PhotoViewerFragment extends Fragment {
    /**
     * This is not kept in the arguments, so it is null in a fragment that the framework recreates.
     */
    private AnalyticsTracker tracker;
    private View captions;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, AnalyticsTracker tracker) {
        Bundle args = new Bundle();
        args.putString("assetPath", assetPath);
        args.putString("title", title);
        args.putString("caption", caption);
        args.putBoolean("captionsVisible", captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.tracker = tracker;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ImageView photo = view.findViewById(R.id.photo);
        // When the asset cannot be opened, the page still shows, with its title and caption but no
        // photo.
        try (InputStream in = getActivity().getAssets().open(args.getString("assetPath"))) {
            photo.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Log.w("PhotoViewerFragment", "no photo at " + args.getString("assetPath"), e);
        }
        // A long press on the photo opens the screen's context menu.
        getActivity().registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString("caption"));
        captions = view.findViewById(R.id.captions);
        captions.setVisibility(args.getBoolean("captionsVisible") ? View.VISIBLE : View.GONE);
        if (tracker == null) {
            // A page that the framework restored after a recreation was handed no tracker.
            tracker = AnalyticsTracker.getInstance(getActivity());
        }
        // This runs each time the view is created, so a page rebuilt after recreation logs its
        // photo again.
        tracker.trackPhoto(args.getString("assetPath"), args.getString("title"));
        return view;
    }

    /** Shows or hides the title and caption, fading them when animate is true. */
    public void setCaptionsVisible(final boolean visible, boolean animate) {
        getArguments().putBoolean("captionsVisible", visible);
        if (captions == null) {
            return;
        }
        // Cancelling first keeps an earlier fade's end action from changing the visibility after
        // this call, since that action only runs when its animation ends normally.
        captions.animate().cancel();
        if (animate) {
            // Fading in from GONE needs the view visible at alpha 0 first. Hiding a block that is
            // already hidden briefly makes it visible at alpha 0, and the end action sets it GONE
            // again.
            if (captions.getVisibility() != View.VISIBLE) {
                captions.setAlpha(0f);
                captions.setVisibility(View.VISIBLE);
            }
            captions.animate().alpha(visible ? 1f : 0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    captions.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Alpha is reset because a cancelled fade can leave it anywhere between 0 and 1.
            captions.setAlpha(1f);
            captions.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
