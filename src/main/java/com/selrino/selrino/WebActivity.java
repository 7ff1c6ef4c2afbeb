/*
 * Shows a web page in an in-app WebView from the "url" intent extra. In onCreate the URL is given
 * a scheme if it has none, cookies are set, doc/docx/pdf links are sent through the Google Docs
 * viewer, and the spinner is set up. A WebViewClient then manages the spinner and the title. It
 * also sends SSL failures and "market" links to outside apps. The share button sends the URL
 * exactly as it was received.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrino.selrino.utils.Localize;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebActivity extends Activity {

    /**
     * Holds the rewritten URL that is actually loaded, which can differ from the "url" extra.
     */
    private String url;
    private ProgressBar loading;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        loading = findViewById(R.id.loading);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebView webView = findViewById(R.id.webview);

        url = getIntent().getStringExtra("url");

        if (url == null) {
            // A missing extra ends the activity at once with a network error message.
            Toast.makeText(this, Localize.translate("app_network_error"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (!Pattern.compile("^https?://").matcher(url).find()){
            url = "http://"+url;
        }
        // Cookies are set before the WebView loads anything so the first request already carries
        // them.
        setSelrinoCookie();

        if (Pattern.compile("\\.(doc|docx|pdf)$").matcher(url).find()) {
            // Uri.encode leaves ':' and '/' as they are and escapes other reserved characters, so
            // the viewer gets the document URL as one query value.
            url = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url, ":/");
        }

        // The spinner is hidden from the start for URLs with this fixed prefix and shown for every
        // other URL.
        if (Pattern.compile("^https://www\\.adpaper-com\\.example/").matcher(url).find()) {
            loading.setVisibility(View.GONE);
        } else {
            loading.setVisibility(View.VISIBLE);
        }

        Log.i("WebActivity", "opening " + url);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("WebActivity", "erreur ssl:"+error.getUrl());

                // When the failing URL is known, the page is handed to an outside viewer and this
                // screen closes; otherwise the WebView is left as it is.
                if (error != null && error.getUrl() != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(error.getUrl()));
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("WebActivity", "" + error);
                // Hides the spinner so it does not stay up after a failed load.
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Handler handler = new Handler();
                // Hides the spinner two seconds after a page starts, even if onPageFinished has
                // not fired yet.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.GONE);
                    }
                }, 2000); // au cas ou la page poursuit son chargement
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
                Pattern fileReg = Pattern.compile("\\.(doc|docx|pdf)$");
                Pattern imgReg = Pattern.compile("\\.(jpg|jpeg|png|gif|tiff)$");
                Matcher docMatcher = fileReg.matcher(url);
                Matcher imgMatcher = imgReg.matcher(url);
                String title = "";
                // Because && binds tighter than ||, the title is cleared when the page title is
                // "Redirector" or when the URL ends in a document or image extension; otherwise
                // the page title is shown if there is one.
                if (view != null && view.getTitle() != null && view.getTitle().equals("Redirector") || docMatcher.find() || imgMatcher.find()) {
                    title = "";
                } else if (view!=null && view.getTitle() != null){
                    title = view.getTitle();
                }
                ((TextView)findViewById(R.id.title)).setText(title);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    Uri uri = Uri.parse(url);
                    if (uri != null && uri.getScheme() != null) {
                        // Only "market" links are handled here, and returning false lets the
                        // WebView load every other URL itself.
                        if (uri.getScheme().equals("market")) {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                Activity host = (Activity) view.getContext();
                                host.startActivity(i);
                                finish();
                                return true;
                            } catch (ActivityNotFoundException anfe) {
                                view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                // Shares the original extra, not the rewritten or viewer-wrapped url field.
                share.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("url"));
                share.setType("text/html");
                startActivity(share);
            }
        });

        webView.loadUrl(url);

    }

    /**
     * Enables cookies and removes session cookies. It then sets an origin=android cookie for the
     * com, lu, fr and be variants of one fixed domain and syncs the store. Any failure is only
     * printed, so the page still loads.
     */
    private void setSelrinoCookie(){
        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            String[] countries = new String[] { "com", "lu", "fr", "be" };
            for (String country : countries) {
                cookieManager.setCookie("https://www.adpaper-" + country + ".example/",
                        "origin=android ; Domain=adpaper-" + country + ".example");
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same reverse transition as the other screens use when going back.
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

}
