/*
 * Shows a web page inside a WebView and hands links the page cannot show itself to other apps.
 * onCreate sets up the WebView, attaches PageViewClient and PageChromeClient, and loads a path
 * from the launch intent (resolved under the asset folder), the saved WebView state, or a string
 * resource, in that order of preference. PageViewClient sends each navigation through handleUrl,
 * which passes phone, mail, map, market, video and other schemes to external activities and
 * records lastUrl so an about:blank navigation can return to it. Load errors swap the page for
 * about:blank and offer a retry of pageUrl. PageChromeClient parks geolocation prompts in
 * geoCallback and geoOrigin until onRequestPermissionsResult answers them, and the lifecycle
 * methods pause and resume the WebView and cookie syncing.
 */
package com.mivorio.dev733677.app830190;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev733677.app830190.ads.AdConfig;

import java.lang.reflect.InvocationTargetException;

public class Custompage746801
		extends MivorioActivity {
  /**
   * Static, so every instance of this activity shares one helper; isParentReachable hands it this
   * activity and the key "material".
   */
  private static MivorioActivity.ActivityHelper parentHelper = new MivorioActivity.ActivityHelper();
  /**
   * Set true in onResume and false in onPause; showRetryDialog builds its dialog only while this
   * is true, so no dialog is shown over a paused activity.
   */
  private boolean resumed;
  WebView webView;
  /**
   * -1 means not yet computed; onCreate fills it once from ActivityIndexer.
   */
  int parentIndex = -1;
  /**
   * The last URL that started loading, other than about:blank; both Retry and the refresh menu
   * item reload it, so they return to the real page rather than the blank error page.
   */
  private String pageUrl;
  private int pendingRequest = -1;
  /**
   * While true, every URL not caught by an earlier scheme check in handleUrl enters the generic
   * intent branch, including sms and smsto links and ordinary web URLs; the asset-page and
   * about:blank branches after it run only when this is false.
   */
  private boolean handleUnknownSchemes = true;
  MenuItem refreshItem;
  /**
   * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it because the
   * menu can be built after a load has already begun.
   */
  private boolean loading = false;
  /**
   * With this false, onCreate leaves WebView geolocation off and the chrome client denies every
   * location prompt straight away.
   */
  private boolean geolocationEnabled = false;
  /**
   * Drives all five zoom and viewport settings applied in onCreate.
   */
  private boolean zoomEnabled = true;
  /**
   * Both permissions are requested together under request code 1, the code
   * onRequestPermissionsResult matches on.
   */
  private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION };
  /**
   * Together with geoOrigin, holds a WebView location prompt open while the system permission
   * dialog is showing; both are cleared once the result is delivered.
   */
  private GeolocationPermissions.Callback geoCallback = null;
  private String geoOrigin = null;

  @Override
  protected boolean isParentReachable() {
    return parentHelper.isParentReachable(this, "material");
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  final class PageViewClient
      extends WebViewClient {
    /**
     * Starts empty and is overwritten by each URL that handleUrl loads or hands off; the
     * about:blank branch reads it to decide where to go back to.
     */
    String lastUrl = "";

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      // The renderer process crashed or was killed.  By returning
      // true, we pass responsibility for dealing with this issue
      // to the client.  This will stop this exception being passed
      // onto chained handlers and terminating the entire Android
      // app.
      if (webView != null) {
        // Nulling the field makes onDestroy, onSaveInstanceState, onKeyDown, the refresh item and
        // invokeWebViewMethod skip the dead view through their null checks.
        webView.destroy();
        webView = null;
      }
      return true;
    }

    /**
     * @param view the webview
     */
    private void showRetryDialog(final WebView view, final String url) {
      // Only show a retry dialog when the failing URL is the current page
      if (pageUrl != null && pageUrl.equals(url)) {
        // Loading about:blank hides the error page; onPageStarted does not record about:blank, so
        // pageUrl keeps the failing URL for Retry to reload.
        view.loadUrl("about:blank");
        // A dialog is built only for a resumed activity that is not finishing, so nothing is
        // attached to a window that is closing or in the background.
        if (resumed && !isFinishing()) {
          android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage746801.this);
          builder.setTitle("No Internet connection");
          builder.setMessage("Please check your connection and try again.");
          builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (pageUrl != null) {
                // pageUrl is read when Retry is clicked, not when the dialog was built, so it
                // reloads whatever page was current at that moment.
                view.loadUrl(pageUrl);
              }
            }
          });
          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
          builder.create().show();
        }
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // about:blank is skipped so that after an error pageUrl still names the page that failed.
      if (!url.equals("about:blank")) {
        pageUrl = url;
      }
      loading = true;
      // Expands the refresh item's action view as a progress indicator; onPageFinished collapses
      // it again.
      startLoadingIndicator();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      loading = false;
      if (refreshItem != null) {
        MenuItemCompat.collapseActionView(refreshItem);
      }

      // Ensure that cookies set by the WebView are committed to storage
      CookieSyncManager.getInstance().sync();

      // about:blank is loaded in place of a failed page; clear the history so
      // navigating back does not return to it.
      if (url.equals("about:blank")) {
        view.clearHistory();
      }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
      String failingUrl) {
      // Older error callback; the overload below covers newer platforms, and both reduce the error
      // to its failing URL and let showRetryDialog ignore failures of anything but the current
      // page.
      showRetryDialog(view, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.N) 
	@Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      showRetryDialog(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A null or empty URL is stored in lastUrl and returns true, so the WebView loads nothing.
      if (url != null && !url.equals("")) {
        Uri uri = Uri.parse(url);
        return handleUrl(view, uri);
      } else {
        lastUrl = url;
        return true;
      }
    }

    @TargetApi(Build.VERSION_CODES.N) 
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // Unlike the string overload, this one has no empty check and passes every request straight
      // to handleUrl.
      Uri uri = request.getUrl();
      return handleUrl(view, uri);
    }

    /**
     * Returns true only if an activity started; a messageId of 0 suppresses the toast. lastUrl is
     * set before the attempt so the about:blank branch can re-dispatch the link later, and the
     * callers in handleUrl ignore the result and return true either way.
     */
    private boolean launchIntentOrToast(String intentAction, Uri uri, int messageId) {
      lastUrl = uri.toString();
      // For these URI's we just invoke the activity and rely on it to handle the data passed to it
      try {
        Intent intent = new Intent(intentAction, uri);
        startActivity(intent);
        return true;
      } catch (Exception e) {
        // No activity could handle the intent
        if (messageId != 0) {
          Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
        }
      }
      return false;
    }

    /**
     * Same pattern as launchIntentOrToast, but the intent comes from
     * DeviceCapabilities.createSmsIntent using the link's scheme, and a failure always shows the
     * fixed no-app toast.
     */
    private boolean openUriWithApp(Uri uri, String scheme) {
      lastUrl = uri.toString();
      // For these URI's we just invoke the activity and rely on it to handle the data passed to it
      try {
        Intent intent = DeviceCapabilities.createSmsIntent(uri, scheme);
        startActivity(intent);
        return true;
      } catch (Exception e) {
        // No activity could handle the intent
        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
          Toast.LENGTH_SHORT).show();
      }
      return false;
    }

    // Decides how a URL is handled; returns true when the WebView should not load it itself.
    private boolean handleUrl(WebView view, Uri uri) {
      // Branches are tried in order and the first match wins. For example "tel:123" is not an app
      // URI, matches the tel branch, goes through UriChecks.toDialUri and IntentFactory.tagUri
      // into an ACTION_DIAL intent, and returns true so the WebView itself stays on the current
      // page.
      String scheme = uri.getScheme();
      String url = uri.toString();
      if (UriChecks.isAppUri(uri)) {
        if (!DeviceCapabilities.openAppUri(Custompage746801.this, uri)) {
          Toast.makeText(
            getApplicationContext(),
            getString(R.string.failed_to_open_url,
              UriChecks.toDisplayString(uri)),
            Toast.LENGTH_SHORT).show();
        }
        // lastUrl is recorded even when opening failed, so a later about:blank navigation retries
        // the same link.
        lastUrl = uri.toString();
        return true;
      } else if ("tel".equals(scheme)) {
        launchIntentOrToast(Intent.ACTION_DIAL, IntentFactory.tagUri(
          UriChecks.toDialUri(uri),
          5432), R.string.dialer_not_available);
        return true;
      } else if (!handleUnknownSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
        openUriWithApp(IntentFactory.tagUri(uri, 5432), scheme);
        return true;
      } else if ("mailto".equals(scheme)) {
        launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5418),
          R.string.no_email_clients_configured);
        return true;
      } else if ("geo".equals(scheme)) {
        launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5418),
          R.string.no_app_found_to_open_map_location);
        return true;
      } else if ("market".equals(scheme)) {
        launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5432),
          R.string.no_app_found_to_open_market_link);
        return true;
      } else if ("vnd.youtube".equals(scheme)) {
        launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5383),
          R.string.no_app_found_to_open_url);
        return true;
      } else if (handleUnknownSchemes) {
        Uri intentUri = null;
        String intentUrl = null;
        try {
          // Returning false lets the WebView load the intent URI itself.
          if (UriChecks.isIntentUri(uri)) {
            lastUrl = url;
            return false;
          }

          intentUri = IntentFactory.toIntentUri(uri);
          intentUrl = intentUri.toString();

          try {
            // A missing activity is caught here, so that case still records intentUrl and returns
            // true; any other exception from the conversion or the open jumps to the reporting
            // code below.
            DeviceCapabilities.openUrl(view.getContext(), intentUrl);
          } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
              Toast.LENGTH_SHORT).show();
          }
          lastUrl = intentUrl;
          return true;
        } catch (Exception e) {
          // Fall through to report the failure below
        }

        // The toast depends on how far the try got: an intent URI is shown cleaned, a converted
        // URI that would not open is shown as converted, and a null intentUri means conversion
        // itself failed.
        if (UriChecks.isIntentUri(uri)) {
          Toast.makeText(
            getApplicationContext(),
            getString(R.string.failed_to_open_url,
              UriChecks.cleanDisplayString(UriChecks.toDisplayString(uri))), Toast.LENGTH_SHORT)
            .show();
          lastUrl = url;
        } else if (intentUri != null) {
          // The converted URI could not be opened
          Toast.makeText(getApplicationContext(),
            getString(R.string.failed_to_open_url,
              UriChecks.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
          lastUrl = intentUrl;
        } else {
          // Failed to parse URI or failed to open URI
          Toast.makeText(
            getApplicationContext(),
            getString(R.string.failed_to_open_url,
              UriChecks.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
          lastUrl = url;
        }
        // Returns true even after a failure, so the WebView never loads a link that could not be
        // opened.
        return true;
      } else if ("file:///android_asset/webkit/".equals(url)) {
        // Let the WebView load this page itself
        return false;
      } else if ("about:blank".equalsIgnoreCase(url)) {
        // Going to about:blank: return to the last URL, handing custom schemes off again
        boolean customUri = false;
        // lastUrl decides the target: a link with one of the listed schemes goes back through
        // handleUrl to its app, anything else is reloaded in the WebView.
        Uri lastUri = Uri.parse(lastUrl);
        if (lastUri != null) {
          String lastScheme = lastUri.getScheme();
          customUri = "mivorio".equals(lastScheme)
            || "tel".equals(lastScheme)
            || "mailto".equals(lastScheme)
            || "geo".equals(lastScheme)
            || "market".equals(lastScheme)
            || "vnd.youtube".equals(lastScheme)
            || "sms".equals(lastScheme)
            || "smsto".equals(lastScheme);
        }
        if (customUri) {
          // The nested handleUrl result is ignored; returning true below keeps the WebView from
          // loading about:blank itself.
          handleUrl(view, lastUri);
        } else {
          view.loadUrl(lastUrl);
        }
        return true;
      } else {
        // Ordinary links are recorded and returned false so the WebView loads them normally.
        lastUrl = url;
        return false;
      }
    }
  }

  final class PageChromeClient extends WebChromeClient {

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
      long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Just automatically increase the DB quota if exceeded
      quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      if (geolocationEnabled) {
        // The request flow runs when either location permission is missing; with both already
        // granted it falls through to the direct answer at the end.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(
            Custompage746801.this,
            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || android.support.v4.content.ContextCompat
            .checkSelfPermission(
              Custompage746801.this,
              Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
          // Store the callback details because the OS handles the prompt for permissions itself
          geoCallback = callback;
          geoOrigin = origin;
          // Check if we should not prompt them
          if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage746801.this,
            Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat
            .shouldShowRequestPermissionRationale(
              Custompage746801.this,
              Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(Custompage746801.this, locationPermissions, 1);
          } else {
            // Ask the user to allow then request if OK
            String message = getString(R.string.location_permission_request);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_NEGATIVE:
                    // Cancel denies the stored prompt at once; OK leaves it pending until
                    // onRequestPermissionsResult.
                    geoCallback.invoke(geoOrigin, false, false);
                  break;
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Custompage746801.this, locationPermissions,
                      1);
                  break;
                }
              }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                // Dismissing the dialog without a button also denies, so the WebView prompt is not
                // left waiting.
                geoCallback.invoke(geoOrigin, false, false);
              }
            };
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage746801.this)
              .setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
            builder.setOnCancelListener(cancelListener);
            builder.create().show();
          }
          // Returns without answering; the stored callback is invoked later from the dialog or the
          // permission result.
          return;
        }
      }

      // Reached when geolocation is off or both permissions are held; geolocationEnabled is the
      // answer and retain is false, so the page asks again next time.
      callback.invoke(origin, geolocationEnabled, false);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Only the first onCreate on this instance computes the index; a value already set is kept.
    if (parentIndex == -1) {
      parentIndex = ActivityIndexer.indexOf(this);
    }

    setToolbarTitle(R.string.Custompage746801_activity_title);

    // Set up cookie syncing for the WebView
    CookieSyncManager.createInstance(this);
    webView = findViewById(R.id.webView1);
    webView.setWebChromeClient(new PageChromeClient());
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }

    // Use a WebViewClient so all links in WebView are intercepted to open action intents
    webView.setWebViewClient(new PageViewClient());

	// JavaScript, pop-up windows, Web SQL databases and DOM storage are all turned on so pages
	// that rely on them work inside the app.
	WebSettings s = webView.getSettings();
    s.setJavaScriptEnabled(true);
    s.setJavaScriptCanOpenWindowsAutomatically(true);
    s.setLightTouchEnabled(true);
    s.setDatabaseEnabled(true);
    // The database path is built from the package name, giving the app's own databases folder.
    s.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    s.setDomStorageEnabled(true);

    // Mixed-content mode and third-party cookie acceptance exist only from Lollipop on, so they
    // are guarded by the SDK check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
      s.setPluginState(WebSettings.PluginState.ON);
    }
    s.setBuiltInZoomControls(zoomEnabled);
    // Hides the on-screen zoom buttons while pinch zoom stays available whenever zoomEnabled is
    // true.
    s.setDisplayZoomControls(false);
    s.setSupportZoom(zoomEnabled);
    s.setLoadWithOverviewMode(zoomEnabled);
    s.setUseWideViewPort(zoomEnabled);

    // Downloads are not saved by the WebView; the URL is offered to a viewer for its MIME type,
    // and if none exists it is opened through DeviceCapabilities.openUrl.
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition,
        String mimeType, long contentLength) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimeType);
        try {
          Custompage746801.this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          // Fall back to opening the URL directly
          DeviceCapabilities.openUrl(webView.getContext(), url);
        }
      }
    });

    String startingUrl = "";
    Intent passedIntent = getIntent();
    if (passedIntent != null) {
      startingUrl = passedIntent
        .getStringExtra("com.mivorio.dev733677.app830190.NAVIGATION_PAGE");
    }
    if (startingUrl != null && !startingUrl.equals("") && isWithinAssetFolder(startingUrl)) {
      startingUrl = "file:///android_asset/Custompage746801" + startingUrl;
      webView.loadUrl(startingUrl);
    } else if (savedInstanceState != null) {
      webView.restoreState(savedInstanceState);
    } else {
      webView.loadUrl(getString(R.string.Custompage746801_webview_content));
    }

    // Loads the content ad into its layout slot; onDelayedAdLoad makes the same call when a
    // delayed ad becomes ready.
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (webView != null) {
      // Saves the WebView's history so onCreate can restore it when no start path is passed in.
      webView.saveState(outState);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only request code 1 with a pending prompt is handled here; any other result goes to the base
    // class.
    if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
      boolean granted = true;
      // An empty result array, as when the request is interrupted, counts as denied, and so does
      // any single permission not granted.
      if (grantResults.length > 0) {
        for (int result : grantResults) {
          if (result != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            break;
          }
        }
      } else {
        granted = false;
      }
      geoCallback.invoke(geoOrigin, granted, false);
      // Cleared so that a later result cannot answer a prompt that has already been answered.
      geoCallback = null;
      geoOrigin = null;
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Custom Page";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Custompage746801_activity_title);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.webview_main);
  }

  protected final void startLoadingIndicator() {
    // Does nothing until onCreateOptionsMenu has found the refresh item; that method starts the
    // indicator itself if a load is already running.
    if (refreshItem != null) {
      MenuItemCompat.expandActionView(refreshItem);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // If you press the back button...
    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
      // Back first steps through the WebView's history, and only leaves the activity once there is
      // nothing left to go back to.
      if (webView != null && webView.canGoBack()) {
        webView.goBack();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu items for use in the action bar
    getMenuInflater().inflate(R.menu.webview_options_menu, menu);
    // Initialise the reference so we can update the icon later
    refreshItem = menu.findItem(R.id.refresh);
    if (loading) {
      startLoadingIndicator();
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Reload the current page
      case R.id.refresh:
        if (webView != null) {
          // Reloads pageUrl rather than calling reload(), so after an error, when about:blank is
          // showing, refresh returns to the page that failed.
          if (pageUrl != null) {
            webView.loadUrl(pageUrl);
          } else {
            webView.reload();
          }
        }
      // The refresh item is reported as handled even when there is no WebView to reload.
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();

    // The WebView's onPause is called by name through reflection; the resumed flag is cleared last
    // so showRetryDialog stops building dialogs.
    invokeWebViewMethod("onPause");

    // Stop syncing cookies while paused
    CookieSyncManager.getInstance().stopSync();
    resumed = false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The view is destroyed and its reference dropped after the base class has run its own
    // teardown.
    if (webView != null) {
      webView.destroy();
      webView = null;
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Restarts the WebView by reflection and sets resumed so that error dialogs can be shown
    // again.
    invokeWebViewMethod("onResume");

    // Ensure changes can be made to the shared web cookies by the WebView
    CookieSyncManager.getInstance().startSync();
    resumed = true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Called when a delayed ad is ready; loads it into the content ad layout.
   */
  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  /**
   * Decodes the path, splits it on forward or back slashes and rejects it if any trimmed segment
   * is "..". For example "a%2F..%2Fb" decodes to "a/../b", so it returns false.
   */
  private static boolean isWithinAssetFolder(String relativePath) {
    String decoded = Uri.decode(relativePath);
    for (String segment : decoded.split("[/\\\\]")) {
      if ("..".equals(segment.trim())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Looks up a public no-argument WebView method by name and calls it; if the method is missing or
   * the call fails, nothing happens and no exception is raised.
   */
  private void invokeWebViewMethod(String name) {
    if (webView != null) {
      try {
        WebView.class.getMethod(name).invoke(webView);
      } catch (NoSuchMethodException e) {
        // Ignored since it is an older API
      } catch (IllegalAccessException e) {
        // Ignored as above
      } catch (InvocationTargetException e) {
        // Ignored as above
      }
    }
  }
}
