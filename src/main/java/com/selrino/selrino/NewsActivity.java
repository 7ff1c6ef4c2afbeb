package com.selrino.selrino;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.deeplink.DeeplinkManager;
import com.selrino.selrino.enumerations.TabType;
import com.selrino.selrino.intefaces.DeeplinkCompletionHandler;
import com.selrino.selrino.models.Referer;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.Localize;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class NewsActivity extends Activity {

    /**
     * Parsed from the "referer" extra in onCreate. It stays null when that extra is absent or
     * empty, and is passed unchanged to the stat record.
     */
    private Referer referer;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its inflation interceptors reach every view
        // this activity inflates, so it has to happen here, before setContentView.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // onCreate runs again whenever the activity is recreated, for example after a rotation, so
        // this event is logged once per creation and not once per article.
        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ShowNews, new Bundle());

        Log.i("NewsActivity", "getIntent().getExtras()=" + getIntent().getExtras());
        // see if we have a referrer
        if (getIntent().getStringExtra("referer") != null && !getIntent().getStringExtra("referer").isEmpty()) {
            // Only a non-null, non-empty string reaches the JSON parser, so an empty "referer"
            // extra is handled the same as a missing one.
            this.referer = Referer.fromJson(getIntent().getStringExtra("referer"));
            Log.i("NewsActivity", "getIntent() has extra referer " + this.referer);
        } else {
            Log.i("NewsActivity", "getIntent() has no extra referer");
        }

        (findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActivity.this.onBackPressed();
            }
        });

        final TextView title = findViewById(R.id.title);
        // A missing "title" extra passes null, which a TextView shows as empty text.
        title.setText(getIntent().getStringExtra("title"));

        final TextView text = findViewById(R.id.text);

        final String contentString = getIntent().getStringExtra("text");
        // Without a "text" extra the body keeps its layout text, but the movement method below is
        // still installed.
        if (contentString != null) {
            // API 24 and up use the two-argument fromHtml; the one-argument form is deprecated
            // there and only runs on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FROM_HTML_MODE_COMPACT: this option is being used by applications to display
                // platform-formatted text for display in a TextView.
                Spanned html = Html.fromHtml(contentString, Html.FROM_HTML_MODE_COMPACT);
                text.setText(getClickableHtml(html));
            } else {
                @SuppressWarnings("deprecation")
                Spanned html = Html.fromHtml(contentString);
                text.setText(getClickableHtml(html));
            }
        }

        // LinkMovementMethod is what turns taps into onClick calls on the spans added by
        // getClickableHtml; without it the links render but never respond.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        System.out.println(getIntent().getStringExtra("img") + " ----------- exc");
        // Without an "img" extra the URI is null, and that null is handed to the drawee view.
        Uri uri = getIntent().getStringExtra("img") != null ? Uri.parse(getIntent().getStringExtra("img")) : null;
        SimpleDraweeView draweeView = findViewById(R.id.img);
        draweeView.setImageURI(uri);

        String newsId = getIntent().getStringExtra("id");
        if (newsId != null) {
            // The application context is cast to this package's Application class, so a different
            // application class would throw ClassCastException here.
            Application app = (Application) getApplicationContext();
            app.statsDb.createNewStat(this, newsId, false, true, false, this.referer);
        }

        findViewById(R.id.copyright).setVisibility(View.GONE);
        if (getIntent().hasExtra("copyright")) {
            final String url = getIntent().getStringExtra("copyright");
            if (url != null && !url.isEmpty()) {
                ((TextView) findViewById(R.id.copyright)).setText(Localize.translate("app_news_copyright"));
                findViewById(R.id.copyright).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsHelper.logEventShowWebview(NewsActivity.this, AnalyticsHelper.WebsiteSource.other);
                        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        NewsActivity.this.overridePendingTransition(R.anim.in, R.anim.out);
                    }
                });
                findViewById(R.id.copyright).setVisibility(View.VISIBLE);
            }
        }

        findViewById(R.id.share).setVisibility(View.GONE);
        if (getIntent().hasExtra("slug")) {
            // The "slug" value is what gets shared, sent as EXTRA_TEXT through ACTION_SEND with
            // the type text/html.
            final String url = getIntent().getStringExtra("slug");
            if (url != null && !url.isEmpty()) {
                findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, url);
                        share.setType("text/html");
                        startActivity(share);
                    }
                });
                findViewById(R.id.share).setVisibility(View.VISIBLE);
            }
        }

        final ImageView illustration = findViewById(R.id.illustration);
        illustration.setVisibility(View.GONE);
        if (getIntent().hasExtra("videoUrl")) {
            final String videoUrl = getIntent().getStringExtra("videoUrl");
            // The literal text "null" counts as absent here, like a null or empty value.
            if (videoUrl != null && !videoUrl.isEmpty() && !videoUrl.equals("null")) {
                illustration.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                            // open the YouTube player in full-screen mode
                            intent.putExtra("force_fullscreen", true);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(NewsActivity.this, Localize.translate("app_missing_youtube_app"), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                illustration.setVisibility(View.VISIBLE);
            }
        }

        TextView button = findViewById(R.id.button);
        button.setVisibility(View.GONE);
        if (getIntent().hasExtra("buttonUrl") && getIntent().hasExtra("buttonName")) {
            final String buttonUrl = getIntent().getStringExtra("buttonUrl");
            final String buttonName = getIntent().getStringExtra("buttonName");
            // Both extras must exist, and both values must be non-null, non-empty and not the text
            // "null", before the button appears.
            if (buttonUrl != null && !buttonUrl.isEmpty() && !buttonUrl.equals("null") && buttonName != null && !buttonName.isEmpty() && !buttonName.equals("null")) {
                button.setText(buttonName);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is handed to the DeeplinkManager singleton before
                        // proceedToDeeplink is asked to resolve it. The outcome comes back through
                        // one of the handler methods below, each of which except
                        // completeOpenSupermatch calls reset on the singleton.
                        DeeplinkManager.getInstance().handleDeeplink(buttonUrl, null, true);
                        DeeplinkManager.getInstance().proceedToDeeplink(NewsActivity.this, new DeeplinkCompletionHandler() {
                            @Override
                            public void completeWithIntent(Intent intent) {
                                startActivity(intent);
                                NewsActivity.this.overridePendingTransition(R.anim.up, R.anim.down);
                                DeeplinkManager.getInstance().reset();
                            }

                            @Override
                            public void completeOpenSupermatch() {

                            }

                            @Override
                            public void completeWithChangeTab(TabType tabType, final boolean isSub) {
                                // No tab change happens from this screen; only the singleton's
                                // state is reset.
                                DeeplinkManager.getInstance().reset();
                            }

                            @Override
                            public void showDialogAndLogout(String title, String message) {
                                DeeplinkManager.getInstance().reset();
                            }

                            @Override
                            public void error() {
                                Toast.makeText(NewsActivity.this, Localize.translate("app_deeplink_error"), Toast.LENGTH_LONG).show();
                                DeeplinkManager.getInstance().reset();
                            }
                        }, true);
                    }
                });
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse transition is set right after super.onBackPressed starts finishing, so
        // leaving animates opposite to the in/out animations used when opening.
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    /**
     * Copies the parsed HTML into a mutable builder so spans can be added, then passes every
     * URLSpan found across the whole text to setLinkClickable. A body with no links comes back
     * with the same text and spans.
     */
    private CharSequence getClickableHtml(Spanned html) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(html);
        URLSpan[] spans = spannableStringBuilder.getSpans(0, html.length(), URLSpan.class);

        for (URLSpan span : spans ) {
            setLinkClickable(spannableStringBuilder, span);
        }
        return spannableStringBuilder;
    }

    /**
     * Adds a ClickableSpan with exactly the start, end and flags of the given URLSpan. The URLSpan
     * itself is left in place, so both spans cover the same range.
     */
    private void setLinkClickable(final SpannableStringBuilder clickable, final URLSpan urlSpan) {

        int start = clickable.getSpanStart(urlSpan);
        int end = clickable.getSpanEnd(urlSpan);
        int flags = clickable.getSpanFlags(urlSpan);

        ClickableSpan clickableSpan = new ClickableSpan()
        {
            public void onClick(View view)
            {
                AnalyticsHelper.logEventShowWebview(NewsActivity.this, AnalyticsHelper.WebsiteSource.other);
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                // The URL is read from the original span at tap time, exactly as it appeared in
                // the HTML.
                intent.putExtra("url", urlSpan.getURL());
                startActivity(intent);
                NewsActivity.this.overridePendingTransition(R.anim.in, R.anim.out);
            }
        };

        clickable.setSpan(clickableSpan, start, end, flags);
    }
}
