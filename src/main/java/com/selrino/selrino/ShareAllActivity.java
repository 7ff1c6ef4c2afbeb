/*
 * Builds a share screen for either one item, described by intent extras, or the app itself, and
 * sends the chosen content to email, SMS, the clipboard, several messaging or social apps, or the
 * system share target. onCreate first fills the share fields with app-level defaults, where the
 * localized link gets the user's token and id substituted in. It then overwrites those fields from
 * the item extras, or switches to contest text when a "contest" extra is present. Buttons tied to
 * a package are wired only when that package is found, and are hidden otherwise. Every click
 * handler logs an analytics event and records a Share interest mark before it builds its intent
 * from the shared fields.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.datasources.InterestMarksManager;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.List;

public class ShareAllActivity extends Activity {

    /**
     * Intro line placed before the body text in the email and SMS messages; it stays empty unless
     * an item "id" extra was supplied.
     */
    private String pretextToShare;
    /**
     * Used as the email subject, the clipboard label and the copy toast suffix; it is the fixed
     * app title by default, or the item's title.
     */
    private String titleToShare;
    /**
     * Body text; newlines are turned into <br> for the HTML email and kept as-is in the SMS body.
     */
    private String textToShare;
    /**
     * Either the literal "icon" sentinel, which makes the email and SMS handlers save the bundled
     * asset image, or the item's picture URL, which makes them capture the hidden imageCache view
     * instead.
     */
    private String imageToShare;
    /**
     * Link shared by every channel; the default is the localized app link, and it becomes the
     * contest link or the item slug depending on the extras.
     */
    private String urlToShare;
    /**
     * Set only when the intent carries an "id" extra; every click handler passes it to
     * InterestMarksManager as-is.
     */
    private Mirette mirette;

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to the views this
     * activity inflates.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A null token or user id is turned into "" so the replace calls below get a non-null
        // replacement; the placeholder is then simply removed from the link.
        String userToken = Application.getInstance().getAccount().getUserToken();
        if (userToken == null) {
            userToken = "";
        }
        String userId = Application.getInstance().getAccount().getUserId();
        if (userId == null) {
            userId = "";
        }

        // Both placeholders are swapped in order; a template holding #USER_ID# twice gets both
        // replaced, because String.replace substitutes every occurrence.
        urlToShare = Localize.translate("app_share_link").replace("#USER_TOKEN#", userToken).replace("#USER_ID#", userId);
        titleToShare = "- "+"Selrino"+" -";
        pretextToShare = "";
        textToShare = Localize.translate("app_share_message_2");
        imageToShare = "icon";

        // Logged on every creation, before the layout is inflated, so the event counts screen
        // opens and not completed shares.
        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.CliShare, new Bundle());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_all);

        // Routing the close button through onBackPressed gives it the same fade transition as the
        // system back action.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ShareAllActivity.this.onBackPressed();
            }
        });

        final SimpleDraweeView image = findViewById(R.id.image);
        // imageCache loads the same picture as image; it is kept hidden and is only shown briefly
        // so its drawing cache can be turned into the bitmap attached to email and SMS.
        final SimpleDraweeView imageCache = findViewById(R.id.imageCache);
        TextView title = findViewById(R.id.custom_fonts);
        title.setText(Localize.translate("app_share_title"));

        if (getIntent().hasExtra("id")) {
            String id = getIntent().getStringExtra("id");
            mirette = new Mirette();
            mirette.setId(id);

            // A missing extra falls back to "", so Uri.parse and setText never receive null from
            // an absent key.
            String pictureUrl = getIntent().hasExtra("squarePictureUrl") ? getIntent().getStringExtra("squarePictureUrl") : "";
            String titleText = getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "";
            String slug = getIntent().hasExtra("slug") ? getIntent().getStringExtra("slug") : "";
            String descriptionText = getIntent().hasExtra("description") ? getIntent().getStringExtra("description") : "";
            image.setImageURI(Uri.parse(pictureUrl));
            imageCache.setImageURI(Uri.parse(pictureUrl));
            title.setText(titleText);

            // For an item, the slug replaces the app link outright, so the user token and id are
            // not part of what is shared.
            urlToShare = slug;
            // The id suffix picks the pretext: for example "42_i" ends with "_i" and gets the
            // app_share_message_inspi text, while "42" gets app_share_message.
            if (id.endsWith("_i")) {
                pretextToShare = Localize.translate("app_share_message_inspi");
            } else {
                pretextToShare = Localize.translate("app_share_message");
            }
            titleToShare = titleText;
            textToShare = descriptionText;
            imageToShare = pictureUrl;
        } else {
            // The contest extra only changes the link and body; title and pretext keep their
            // defaults and imageToShare stays "icon".
            if (getIntent().hasExtra("contest")) {
                urlToShare = Localize.translate("app_share_link_concours").replace("#USER_TOKEN#", userToken).replace("#USER_ID#", userId);
                textToShare = Localize.translate("app_contest_share_message");
            }

            // Builds a res: URI whose path is the numeric resource id of the drawable, which is
            // how the image view is pointed at a bundled resource rather than a remote picture.
            image.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.springbreak)).build());
        }

        LinearLayout email = findViewById(R.id.email);
        TextView emailText = email.findViewById(R.id.text);
        emailText.setText(Localize.translate("app_share_email"));
        LinearLayout sms = findViewById(R.id.sms);
        TextView smsText = sms.findViewById(R.id.text);
        smsText.setText(Localize.translate("app_share_sms"));
        LinearLayout link = findViewById(R.id.link);
        TextView linkText = link.findViewById(R.id.text);
        linkText.setText(Localize.translate("app_share_copy_link"));
        LinearLayout facebook = findViewById(R.id.facebook);
        LinearLayout whatsapp = findViewById(R.id.whatsapp);
        LinearLayout messenger = findViewById(R.id.messenger);
        LinearLayout twitter = findViewById(R.id.twitter);
        LinearLayout all = findViewById(R.id.all);
        TextView allText = all.findViewById(R.id.text);
        allText.setText(Localize.translate("app_share_more"));

        // getApplicationInfo throws NameNotFoundException when the package is absent, so the
        // listener is attached only when the package is installed, and the catch hides the button
        // otherwise.
        try {
            getPackageManager().getApplicationInfo("com.google.android.gm", 0);
            email.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("to", "email");
                    AnalyticsHelper.logEvent(ShareAllActivity.this, AnalyticsHelper.EventName.CliShareTo, bundle);

                    InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.Share, "");

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, titleToShare);
                    // The HTML is converted to a Spanned, so the receiver gets styled text with a
                    // clickable link: pretext, two line breaks, the body with newlines as <br>,
                    // two line breaks, then the URL as an anchor.
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
                            "<html><body><p>" + pretextToShare + "<br><br>" + textToShare.replace("\n", "<br>") +
                                    "<br><br><a href='" + urlToShare + "'>" + urlToShare + "</a></p></body></html>"));

                    // Removing the previous file first means the exists check below only sees an
                    // image written during this click, so a failed save leaves the message without
                    // an attachment rather than with an older picture.
                    new File(getFilesDir(), "images/shareimg.jpg").delete();
                    if (imageToShare.equals("icon")) {
                        Utils.saveToInternalStorage(ShareAllActivity.this, Utils.getBitmapFromAsset(ShareAllActivity.this, "springbreak.jpg"));
                    } else {
                        try {
                            // The view must be visible and measured with unspecified size before
                            // buildDrawingCache can render it; any exception here is swallowed and
                            // the share goes ahead without an image.
                            imageCache.setVisibility(View.VISIBLE);
                            imageCache.setDrawingCacheEnabled(true);
                            imageCache.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            imageCache.buildDrawingCache(true);
                            Bitmap viewBmp = imageCache.getDrawingCache();
                            Utils.saveToInternalStorage(ShareAllActivity.this, viewBmp);
                            imageCache.setDrawingCacheEnabled(false);
                            imageCache.setVisibility(View.GONE);
                        } catch (Exception ignored) {
                        }
                    }

                    try {
                        File imagePath = new File(getFilesDir(), "images/shareimg.jpg");
                        // The authority string must match a FileProvider declared for the app;
                        // getUriForFile throws when the path is not covered, which the catch turns
                        // into a share without attachment.
                        Uri contentUri = FileProvider.getUriForFile(ShareAllActivity.this, "com.selrino.selrino.provider", imagePath);
                        if (imagePath.exists()) {
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        }
                    } catch (Exception ignored) {
                    }

                    intent.setType("image/*");
                    // Grants the receiving app temporary read access to the content URI in
                    // EXTRA_STREAM.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Only activities whose class name contains "android.gm" are used; the first
                    // match is launched and the loop stops, and if none match the click does
                    // nothing.
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        if (!resolveInfo.activityInfo.name.contains("android.gm")) {
                            continue;
                        }
                        ActivityInfo activity = resolveInfo.activityInfo;
                        ComponentName componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.setComponent(componentName);
                        startActivity(intent);
                        break;
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            email.setVisibility(View.GONE);
        }

        // SMS support is inferred by scanning every ACTION_SEND handler for a class name
        // containing "mms"; a single match is enough, and any failure leaves the button hidden.
        boolean hasMms = false;
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);

            for (ResolveInfo app : activities) {
                if (app.activityInfo.name.contains("mms")) {
                    hasMms = true;
                }
            }
        } catch (Exception ignored) {
        }

        if (hasMms == true) {
            sms.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("to", "sms");
                    AnalyticsHelper.logEvent(ShareAllActivity.this, AnalyticsHelper.EventName.CliShareTo, bundle);

                    InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.Share, "");

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The body joins pretext, a space, the text, a newline and the URL; with the
                    // default empty pretext it begins with a single space.
                    intent.putExtra("sms_body", pretextToShare + " " + textToShare + "\n" + urlToShare);

                    new File(getFilesDir(), "images/shareimg.jpg").delete();
                    if (imageToShare.equals("icon")) {
                        Utils.saveToInternalStorage(ShareAllActivity.this, Utils.getBitmapFromAsset(ShareAllActivity.this, "springbreak.jpg"));
                    } else {
                        try {
                            imageCache.setVisibility(View.VISIBLE);
                            imageCache.setDrawingCacheEnabled(true);
                            imageCache.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            imageCache.buildDrawingCache(true);
                            Bitmap viewBmp = imageCache.getDrawingCache();
                            Utils.saveToInternalStorage(ShareAllActivity.this, viewBmp);
                            imageCache.setDrawingCacheEnabled(false);
                            imageCache.setVisibility(View.GONE);
                        } catch (Exception ignored) {
                        }
                    }

                    try {
                        File imagePath = new File(getFilesDir(), "images/shareimg.jpg");
                        Uri contentUri = FileProvider.getUriForFile(ShareAllActivity.this, "com.selrino.selrino.provider", imagePath);
                        if (imagePath.exists()) {
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        }
                    } catch (Exception ignored) {
                    }

                    intent.setType("image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Same targeting as the email handler, but it matches class names containing
                    // "mms" and launches only the first of them.
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        if (!resolveInfo.activityInfo.name.contains("mms")) {
                            continue;
                        }
                        ActivityInfo activity = resolveInfo.activityInfo;
                        ComponentName componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.setComponent(componentName);
                        startActivity(intent);
                        break;
                    }
                }
            });
        } else {
            sms.setVisibility(View.GONE);
        }

        link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("to", "copy");
                AnalyticsHelper.logEvent(ShareAllActivity.this, AnalyticsHelper.EventName.CliShareTo, bundle);

                InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.Share, "");

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard receives the URL only; the title serves solely as the clip's
                // label.
                ClipData clip = ClipData.newPlainText(titleToShare, urlToShare);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ShareAllActivity.this, Localize.translate("app_share_clipbloard_title") + " " + titleToShare, Toast.LENGTH_LONG).show();
            }
        });

        try {
            getPackageManager().getApplicationInfo("com.twitter.android", 0);
            twitter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("to", "twitter");
                    AnalyticsHelper.logEvent(ShareAllActivity.this, AnalyticsHelper.EventName.CliShareTo, bundle);

                    InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.Share, "");
                    // Uri.encode keeps ':' and '/' unescaped, so the URL's scheme and path stay
                    // readable, while characters such as '?', '&' and '=' become %3F, %26 and %3D
                    // and cannot break the tweet intent's own query string.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?url=" + Uri.encode(urlToShare, ":/")));

                    List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                    // Each match whose package starts with "com.twitter" overwrites the package,
                    // so the last such match wins; with no match the intent stays unrestricted and
                    // any VIEW handler can open the URL.
                    for (ResolveInfo info : matches) {
                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                            intent.setPackage(info.activityInfo.packageName);
                        }
                    }
                    startActivity(intent);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            twitter.setVisibility(View.GONE);
        }

        try {
            getPackageManager().getApplicationInfo("com.whatsapp", 0);
            whatsapp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("to", "whatsapp");
                    AnalyticsHelper.logEvent(ShareAllActivity.this, AnalyticsHelper.EventName.CliShareTo, bundle);

                    InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.Share, "");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/html");
                    intent.setPackage("com.whatsapp");
                    intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                    // An ActivityNotFoundException is swallowed, so the tap silently does nothing
                    // when no matching activity accepts the intent.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            whatsapp.setVisibility(View.GONE);
        }

        all.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("to", "more");
                AnalyticsHelper.logEvent(ShareAllActivity.this, AnalyticsHelper.EventName.CliShareTo, bundle);

                InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.Share, "");
                // No package or component is set, so the system picks among every app that handles
                // ACTION_SEND for text/html.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                shareIntent.setType("text/html");
                startActivity(shareIntent);
            }
        });

        try {
            getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            facebook.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("to", "facebook");
                    AnalyticsHelper.logEvent(ShareAllActivity.this, AnalyticsHelper.EventName.CliShareTo, bundle);

                    InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.Share, "");
                    Intent i = new Intent();
                    i.setPackage("com.facebook.katana");
                    i.setAction(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, urlToShare);
                    PackageManager pm = getPackageManager();
                    // resolveActivity returns null when no activity in the package accepts a
                    // text/plain ACTION_SEND, and in that case the user is shown a toast instead
                    // of a failed launch.
                    if (i.resolveActivity(pm) != null) {
                        startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please update Facebook to continue", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            facebook.setVisibility(View.GONE);
        }

        try {
            getPackageManager().getApplicationInfo("com.facebook.orca", 0);
            messenger.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("to", "messenger");
                    AnalyticsHelper.logEvent(ShareAllActivity.this, AnalyticsHelper.EventName.CliShareTo, bundle);

                    InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.Share, "");
                    // Unlike the Facebook handler, this one starts the activity without checking
                    // that it resolves first.
                    Intent intent = new Intent();
                    intent.setPackage("com.facebook.orca");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                    startActivity(intent);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            messenger.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the fade animations replace the default transition
        // of the finishing activity.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
