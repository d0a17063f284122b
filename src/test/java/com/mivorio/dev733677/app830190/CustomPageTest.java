/*
 * Drives Custompage746801 through its WebView and chrome clients. It covers the page opened from
 * the navigation extra, how each link scheme is handed to another app or answered with a toast,
 * the refresh item and its loading indicator, the retry dialog after a load error, back
 * navigation, downloads and location prompts.
 */
package com.mivorio.dev733677.app830190;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomPageTest {
    private static final String CONTENT = "file:///android_asset/Custompage746801/index.html";

    /**
     * The navigation extra names the page to open; null names none.
     */
    private static Custompage746801 open(String navigationPage) {
        Intent intent = new Intent().putExtra("com.mivorio.dev733677.app830190.NAVIGATION_PAGE", navigationPage);
        return Robolectric.buildActivity(Custompage746801.class, intent).setup().get();
    }

    private static WebViewClient client(Custompage746801 page) {
        return shadowOf(page.webView).getWebViewClient();
    }

    @Test
    public void opensItsContentOrTheAssetPageNamedWithoutGoingUpTheFolders() throws Exception {
        assertEquals(CONTENT, RuntimeEnvironment.getApplication().getString(R.string.Custompage746801_webview_content));
        // open throws if the asset is missing, which fails the test before any URL is checked.
        RuntimeEnvironment.getApplication().getAssets().open("Custompage746801/index.html").close();
        assertEquals(CONTENT, shadowOf(open(null).webView).getLastLoadedUrl());
        // A named page is resolved inside the page's asset folder and keeps its fragment.
        assertEquals(CONTENT + "#links", shadowOf(open("/index.html#links").webView).getLastLoadedUrl());
        // Paths that climb out of the folder, whether plainly or with percent-encoded dots, fall
        // back to the default content.
        assertEquals(CONTENT, shadowOf(open("/../x.html").webView).getLastLoadedUrl());
        assertEquals(CONTENT, shadowOf(open("/a/%2E%2E/x.html").webView).getLastLoadedUrl());
    }

    @Test
    public void linksOfEachSchemeStartTheirIntentOrShowTheirToastWhenNoAppTakesIt() {
        Custompage746801 page = open(null);
        // Each row gives the link, the action and data of the intent it must start, and the toast
        // shown when no app takes it. Only the market link is expected to gain a tag parameter.
        String[][] links = {
            {"tel:+15555550100", Intent.ACTION_DIAL, "tel:+15555550100", "No phone app is available."},
            {"mailto:support@example.com", Intent.ACTION_VIEW, "mailto:support@example.com", "No email app is set up."},
            {"geo:0,0?q=Studio", Intent.ACTION_VIEW, "geo:0,0?q=Studio", "No app found to open this place."},
            {"market://details?id=x", Intent.ACTION_VIEW, "market://details?id=x&tag=5432", "No app store found to open this link."},
            {"vnd.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc", "No app found to open this link."},
            {"https://www.example.com/", Intent.ACTION_VIEW, "https://www.example.com/", "No app found to open this link."},
        };
        for (String[] link : links) {
            // True means the page handled the link itself instead of loading it in the WebView.
            assertTrue(client(page).shouldOverrideUrlLoading(page.webView, link[0]));
            Intent started = shadowOf(page).getNextStartedActivity();
            assertEquals(link[1], started.getAction());
            assertEquals(link[2], started.getDataString());
        }
        // A link with the app's own scheme must resolve to the home screen.
        assertTrue(client(page).shouldOverrideUrlLoading(page.webView, "mivorio://home"));
        assertEquals(HomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().resolveActivity(page.getPackageManager()).getClassName());
        // This intent: URI is declined: the method returns false and nothing is started.
        assertFalse(client(page).shouldOverrideUrlLoading(page.webView, "intent://x#Intent;scheme=foo;end"));
        assertNull(shadowOf(page).getNextStartedActivity());

        // From here on, Robolectric throws ActivityNotFoundException for intents that nothing
        // resolves, so every link takes the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String[] link : links) {
            assertTrue(client(page).shouldOverrideUrlLoading(page.webView, link[0]));
            assertEquals(link[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void refreshReloadsThePageAndItsItemShowsTheIndicatorWhileThePageLoads() {
        Custompage746801 page = open(null);
        // The item's expanded action view is the loading indicator.
        MenuItem refresh = shadowOf(page).getOptionsMenu().findItem(R.id.refresh);
        shadowOf(page).clickMenuItem(R.id.refresh);
        // The first refresh, before any load is reported, calls reload once.
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());

        client(page).onPageStarted(page.webView, CONTENT + "#links", null);
        assertTrue(refresh.isActionViewExpanded());
        client(page).onPageFinished(page.webView, CONTENT + "#links");
        assertFalse(refresh.isActionViewExpanded());
        // After a load of the #links URL is reported, refresh loads that URL again.
        shadowOf(page).clickMenuItem(R.id.refresh);
        assertEquals(CONTENT + "#links", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void aLoadErrorShowsTheRetryDialogWhoseRetryLoadsThePageAgain() {
        Custompage746801 page = open(null);
        client(page).onPageStarted(page.webView, CONTENT, null);
        // An error for a URL other than the page's own shows no dialog.
        client(page).onReceivedError(page.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://elsewhere.example/");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        client(page).onReceivedError(page.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", CONTENT);
        // An error for the page itself replaces it with about:blank and offers Retry.
        assertEquals("about:blank", shadowOf(page.webView).getLastLoadedUrl());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Retry", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the queued click handling run before the URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CONTENT, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughTheHistoryDownloadsGoToAViewerAndLocationIsDeclined() {
        Custompage746801 page = open(null);
        // With history available, back steps back once in the WebView instead of leaving the
        // screen.
        shadowOf(page.webView).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());

        // A download must start a viewer intent that carries the reported MIME type.
        shadowOf(page.webView).getDownloadListener().onDownloadStart("https://www.example.com/a.pdf", "", "", "application/pdf", 10);
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());

        // Slot 0 records that the callback ran, and slot 1 the permission it passed.
        boolean[] answer = new boolean[2];
        shadowOf(page.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.com",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answer[0] = true;
                        answer[1] = allow;
                    }
                });
        assertTrue(answer[0]);
        assertFalse(answer[1]);
    }
}
