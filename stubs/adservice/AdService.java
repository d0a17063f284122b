/*
 * Stand-in for the banner ad network's SDK, which is not rebuilt here. Started by the first screen
 * that shows a banner, it becomes ready a moment later, tells those waiting, and then gives banners that show a
 * plain placeholder marked as an ad.
 */
package adservice;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class AdService {
    public interface ReadyListener {
        void onReady();
    }

    private static final long START_MILLIS = 1000;
    private static Context application;
    private static boolean ready;
    private static final List<ReadyListener> waiting = new ArrayList<>();

    /** Whether the service, started for this context's application, is ready. */
    public static boolean isReady(Context context) {
        return ready && application == context.getApplicationContext();
    }

    /** Starts the service for this context's application, if it is not started, and tells the listener when it is ready. */
    public static void whenReady(Context context, ReadyListener listener) {
        final Context app = context.getApplicationContext();
        if (app != application) {
            application = app;
            ready = false;
            waiting.clear();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (application == app) {
                        ready = true;
                        for (ReadyListener each : new ArrayList<>(waiting)) {
                            each.onReady();
                        }
                        waiting.clear();
                    }
                }
            }, START_MILLIS);
        }
        waiting.add(listener);
    }

    /** A banner for the placement: a plain placeholder marked as an ad. */
    public static View newBanner(Context context, String placement) {
        TextView banner = new TextView(context);
        banner.setText("Ad · " + placement);
        banner.setGravity(Gravity.CENTER);
        banner.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        banner.setBackgroundColor(Color.rgb(255, 213, 79));
        banner.setTextColor(Color.BLACK);
        return banner;
    }
}
