/*
 * Shows one of four popups chosen by the "popupType" Intent extra. onCreate first clears the
 * texts, then fills the title, image, description and buttons for that type. It also sets or
 * clears the Once flags that type uses. After the switch, views left empty are hidden, and links
 * in the description are rebuilt so they open through CustomerTextClick. onBackPressed is the
 * shared exit: it does nothing for RGPD, and otherwise logs the type's analytics event with "ok"
 * or "close" depending on isOk. SUPERMATCH and RGPD report RESULT_OK to the caller when confirmed.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.AnalyticsHelper.EventName;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.SelrinoAPI;
import com.selrino.selrino.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import jonathanfinerty.once.Once;

/**
 * ACTIVITY USED AS POPUP
 */
public class PopupActivity extends AppCompatActivity {

    /**
     * RGPD : Show RGPD messages to end-users.
     * CONTEST : Show the contest image.
     * SUPERNOTIF : Show link to end-users so they can configure their newsletters.
     * SUPERMATCH : Show information about supermatch.
     */
    public enum PopupType {
        CONTEST, SUPERNOTIF, SUPERMATCH, RGPD;

        /**
         * Matching is exact and case-sensitive; null and any unknown text map to SUPERNOTIF. For
         * example "RGPD" gives RGPD, but "rgpd" or "Contest" gives SUPERNOTIF.
         */
        public static PopupType getFromString(String text) {
            if(text == null){
                return SUPERNOTIF;
            } else if(text.equals("contest")){
                return CONTEST;
            } else if(text.equals("supermatch")){
                return SUPERMATCH;
            } else if(text.equals("RGPD")){
                return RGPD;
            } else {
                return SUPERNOTIF;
            }
        }
    }
    /**
     * Used when the Intent has no "popupType" extra.
     */
    private PopupType popupType = PopupType.SUPERNOTIF;

    private TextView title;
    private SimpleDraweeView imageView;
    private TextView description;
    private Button validate;
    private Button notNow;

    /**
     * Set only in the SUPERNOTIF, SUPERMATCH and RGPD branches; CONTEST leaves it null, so
     * onBackPressed logs no event for it.
     */
    private EventName eventName;
    /**
     * Set to true by confirming buttons before they close the popup, so the logged result is "ok"
     * rather than "close".
     */
    private boolean isOk = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);

        if(getIntent().hasExtra("popupType")) {
            popupType = PopupType.getFromString(getIntent().getStringExtra("popupType"));
        }

        title = findViewById(R.id.title);
        // The texts are cleared so that the emptiness checks after the switch hide whatever the
        // chosen type does not fill in.
        title.setText("");
        imageView = findViewById(R.id.image);
        description = findViewById(R.id.description);

        // Link setup failures are only printed; the popup still opens.
        try {
            description.setMovementMethod(LinkMovementMethod.getInstance());
            description.setLinkTextColor(ContextCompat.getColor(getApplicationContext(), R.color.accent));
        } catch (Exception e) {
            e.printStackTrace();
        }
        description.setText("");
        validate = findViewById(R.id.valid);
        notNow = findViewById(R.id.not_now);
        notNow.setText("");

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        switch (popupType) {
            case CONTEST:
                // Only the language "en" gets the English image; a null or any other language gets
                // the French one.
                if(Localize.getInstance().getLang() != null && Localize.getInstance().getLang().equals("en")){
                    imageView.setImageResource(R.drawable.contest_en);
                } else {
                    imageView.setImageResource(R.drawable.contest_fr);
                }
                // A ratio of width to height of 0.75 makes the image taller than wide: a 300px
                // wide view is 400px high.
                imageView.setAspectRatio(0.75f);

                validate.setText(Localize.translate("app_contest_accept"));
                validate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            case SUPERNOTIF:
                eventName = EventName.PopupSupernotif;
                // Marks the popup as open in a static MainActivity flag and clears the Once key,
                // so it counts as not done until the user acts.
                MainActivity.popupSupernotifAlreadyOpen = true;
                Once.clearDone("popupSupernotifsShouldHaveBeenOpenedKey");

                title.setText(Html.fromHtml(Utils.convertMDtoHTML(Localize.translate("app_popup_newsletter_title"))));

                // The country code is lower-cased before matching: "FR" gives the fr image, "BE"
                // the be image, and any other code the lu image.
                if(Searches.current.countryIso.toLowerCase().equals("fr")) {
                    imageView.setImageResource(R.drawable.newsletter_fr);
                } else if(Searches.current.countryIso.toLowerCase().equals("be")) {
                    imageView.setImageResource(R.drawable.newsletter_be);
                } else {
                    imageView.setImageResource(R.drawable.newsletter_lu);
                }

                validate.setText(Localize.translate("app_popup_newsletter_button"));
                validate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOk = true;
                        // Only the confirm button marks this Once key; "not now" leaves it unset.
                        Once.markDone("popupSupernotifsSeenKe0");
                        Intent intent = new Intent(getApplicationContext(), SettingsSupernotifsActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in, R.anim.out);
                        // Called after starting the settings screen, so the popup closes and logs
                        // "ok" while the new activity opens on top.
                        onBackPressed();
                    }
                });

                notNow.setText(Localize.translate("app_popup_newsletter_not_now"));
                notNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                break;
            case SUPERMATCH:
                eventName = EventName.PopupSupermatch;

                title.setText(Html.fromHtml(Utils.convertMDtoHTML(Localize.translate("app_popup_supermatch_title"))));
                description.setText(Html.fromHtml(Utils.convertMDtoHTML(Localize.translate("app_popup_supermatch_message"))));
                imageView.setImageResource(R.drawable.popup_supermatch);

                validate.setText(Localize.translate("app_popup_supermatch_button"));
                validate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both SUPERMATCH buttons set RESULT_OK before onBackPressed so the result
                        // reaches the caller; only "got it" also marks the Once key.
                        isOk = true;
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK,returnIntent);
                        onBackPressed();
                    }
                });

                notNow.setText(Localize.translate("app_popup_supermatch_got_it"));
                notNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOk = true;
                        Once.markDone("popupSupermatchSeenKey0");
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        onBackPressed();
                    }
                });

                break;
            case RGPD:
                eventName = EventName.PopupPrivacy;

                // Mark the privacy popup as not seen until it is accepted.
                Once.clearDone("popupGDPRSeenKey1");

                // Unlike the other types, the RGPD texts go straight to Html.fromHtml without the
                // Markdown conversion.
                title.setText(Html.fromHtml(Localize.translate("app_rgpd_title")));
                description.setText(Html.fromHtml(Localize.translate("app_rgpd_message")));

                if(Searches.current.countryIso.toLowerCase().equals("fr")) {
                    imageView.setImageResource(R.drawable.privacy);
                } else if(Searches.current.countryIso.toLowerCase().equals("be")) {
                    imageView.setImageResource(R.drawable.privacy);
                } else {
                    imageView.setImageResource(R.drawable.privacy);
                }

                validate.setText(Html.fromHtml(Localize.translate("app_rgpd_accept")));
                validate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses finish() directly because onBackPressed returns at once for RGPD,
                        // so no PopupPrivacy analytics event is logged on this path.
                        isOk = true;

                        Once.markDone("popupGDPRSeenKey1");
                        // The consent is stored locally first, then the API update is started with
                        // no callback, so the popup closes without waiting for the request.
                        Application.getInstance().acceptPrivacy();

                        SelrinoAPI consentAPI = new SelrinoAPI();
                        consentAPI.updateGDPRConsentState().execute();

                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });

                // With the close and not-now buttons hidden and back ignored, the accept button is
                // the only way out of the RGPD popup.
                notNow.setVisibility(View.GONE);
                findViewById(R.id.close).setVisibility(View.GONE);

                break;
        }

        if(title.getText().toString().isEmpty()){
            title.setVisibility(View.GONE);
        }
        if(description.getText().toString().isEmpty()){
            description.setVisibility(View.GONE);
        } else {
            // clearSpans drops every span, including formatting such as bold, and then only the
            // URL ranges get a CustomerTextClick span. For example, a link over characters 10 to
            // 14 gets a new span over 10 to 14.
            CharSequence text = description.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();

                for (URLSpan span : urls) {
                    style.setSpan(new CustomerTextClick(getApplicationContext(), span.getURL()), sp.getSpanStart(span), sp.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                description.setText(style);
            }
        }
        // A type that sets no confirm label leaves the button hidden.
        if(validate.getText().toString().isEmpty()){
            validate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed(){
        // Back is ignored for RGPD, so that popup can only be closed by accepting.
        if(popupType == PopupType.RGPD){
            return;
        }
        super.onBackPressed();
        // Logged only for types that set eventName; the result reflects isOk at the moment of
        // closing.
        if(eventName != null) {
            Bundle parameters = new Bundle();
            if(isOk) {
                parameters.putString("result", "ok");
            } else {
                parameters.putString("result", "close");
            }
            AnalyticsHelper.logEvent(this, eventName, parameters);
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Opens a link from the description with ACTION_VIEW. NEW_TASK is needed because it is given
     * the application context, not an activity.
     */
    private static class CustomerTextClick extends ClickableSpan {
        private String mUrl;
        private Context mContext;

        CustomerTextClick(Context context, String url) {
            mUrl = url;
            mContext = context;
        }

        @Override
        public void onClick(View widget) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setPackage("com.android.chrome");
            try {
                // First tries the package named in setPackage. If that start throws, the package
                // is cleared and any app that handles the URL is used; a failure on that second
                // try is not caught.
                mContext.startActivity(i);
            } catch (Exception e) {
                i.setPackage(null);
                mContext.startActivity(i);
            }
        }
    }
}
