/*
 * Static helpers used across the app that keep no state beyond constants: text parsing and
 * Markdown-to-HTML conversion, dp/sp/px conversion, small view animations, colour blending, alert
 * dialogs and tap-target hints, in-app link routing, map camera zoom, and bitmap loading and
 * saving. Several helpers build on one another. isInteger and getDistanceFrom parse through
 * getInteger, and descriptionIsShort and getDescription share toPlainText and one length limit.
 * Every colour getter calls interpolate with two fixed endpoints, and shakeAnimation converts its
 * offset with dpToPx.
 */
package com.selrino.selrino.utils;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.selrino.selrino.LoginActivity;
import com.selrino.selrino.R;
import com.selrino.selrino.deeplink.DeepLinkActivity;
import com.selrino.selrino.deeplink.DeeplinkManager;
import com.selrino.selrino.enumerations.OverlayType;
import com.selrino.selrino.tooltip.HintStep;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Limit counted on the visible text after HTML is stripped; descriptionIsShort and
     * getDescription both use it, so "short" means exactly "getDescription returns it uncut".
     */
    private static final int DESCRIPTION_SHORT_LENGTH = 300;

    private static final Pattern EMAIL_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
    /**
     * Digits, optional whitespace, then "km", in any case; group 1 holds only the digits, so
     * "20km" and "20 KM" both give "20".
     */
    private static final Pattern DISTANCE_REGEX = Pattern.compile("(\\d+)\\s*km", Pattern.CASE_INSENSITIVE);

    /**
     * ARGB ints with alpha in the top byte; COLOR_TRANSPARENT has zero alpha, so blending from it
     * fades opacity and colour together.
     */
    private static final int COLOR_PRIMARY_DARK = 0xFF1F1E1E;
    private static final int COLOR_PRIMARY_DARK_LIGHT = 0xFF3A3939;
    private static final int COLOR_RED = 0xFFFD6565;
    private static final int COLOR_WHITE = 0xFFFFFFFF;
    private static final int COLOR_BLACK = 0xFF000000;
    private static final int COLOR_GRAY = 0xFFE6E6E6;
    private static final int COLOR_TRANSPARENT = 0x00FFFFFF;

    /* ---- Text and parsing ---- */

    public static boolean validate(String email) {
        // The input is trimmed first, so surrounding spaces are accepted; null gives false instead
        // of throwing.
        return email != null && EMAIL_REGEX.matcher(email.trim()).matches();
    }

    public static Integer getInteger(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Trimmed before parsing; decimals, empty text or values outside the int range throw
            // NumberFormatException and become null, e.g. " 12 " gives 12 and "1.5" gives null.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isInteger(String value) {
        return getInteger(value) != null;
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character changes, using the default locale; the rest keeps its case, so
        // "hELLO" gives "HELLO".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String upperCaseFirst(String text) {
        return capitalize(text);
    }

    public static String upperCaseFirstOnly(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Unlike capitalize, the rest is lowercased: "hELLO" gives "Hello".
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    public static String insertString(String original, String toInsert, int index) {
        if (original == null) {
            return null;
        }
        // The index is clamped to [0, length], so -3 inserts at the start and 99 on "abc" appends
        // at the end.
        int position = Math.max(0, Math.min(index, original.length()));
        return original.substring(0, position) + toInsert + original.substring(position);
    }

    // **bold**, *italic* and new lines to HTML
    public static String convertMDtoHTML(String text) {
        return convertMD(text, "<i>$1</i>");
    }

    // same, with the italic parts in gray
    public static String convertMDtoHTMLGrayItalic(String text) {
        return convertMD(text, "<i><font color='#808080'>$1</font></i>");
    }

    /**
     * Bold runs before italic because the single-asterisk pattern would otherwise match inside
     * **...**, e.g. "**a** *b*" gives "<b>a</b> <i>b</i>". The lazy .+? closes each span at the
     * nearest marker, and since . does not cross newlines, markers on different lines are left
     * untouched. Newlines become <br> only after both passes.
     */
    private static String convertMD(String text, String italic) {
        if (text == null) {
            return "";
        }
        String html = text.replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>");
        html = html.replaceAll("\\*(.+?)\\*", italic);
        html = html.replace("\n", "<br>");
        return html;
    }

    private static String toPlainText(String description) {
        if (description == null) {
            return "";
        }
        // fromHtml drops the tags and decodes entities, and the trim removes outer whitespace, so
        // lengths below count only visible characters.
        return Html.fromHtml(description).toString().trim();
    }

    public static boolean descriptionIsShort(String description) {
        return toPlainText(description).length() <= DESCRIPTION_SHORT_LENGTH;
    }

    /**
     * @return the description as text, cut after DESCRIPTION_SHORT_LENGTH characters unless full
     */
    public static String getDescription(String description, boolean full) {
        String text = toPlainText(description);
        if (full || text.length() <= DESCRIPTION_SHORT_LENGTH) {
            return text;
        }
        // A hard cut at the limit is moved back to the last space so no word is split. When the
        // first 300 characters hold no space past index 0, the hard cut is kept. The ellipsis
        // makes the result at most 301 characters.
        String cut = text.substring(0, DESCRIPTION_SHORT_LENGTH);
        int lastSpace = cut.lastIndexOf(' ');
        if (lastSpace > 0) {
            cut = cut.substring(0, lastSpace);
        }
        return cut + "…";
    }

    public static String getDateAgo(Date date) {
        if (date == null) {
            return "";
        }
        // Minimum resolution is one minute, so spans shorter than that are not reported in
        // seconds; the wording comes from the system and follows its locale.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    // milliseconds to m:ss
    public static String formatTime(int time) {
        // Leftover milliseconds are dropped and minutes are not folded into hours: 125500 gives
        // 125 s, so "2:05", and 3600000 gives "60:00". Locale.US keeps the digits ASCII.
        int seconds = time / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    // distance in km written in a search query ("... 20 km"), or null
    public static Integer getDistanceFrom(String query) {
        if (query == null) {
            return null;
        }
        // find takes the first match anywhere in the query, so "bars 20 km" gives 20; a number too
        // large for int comes back null through getInteger.
        Matcher matcher = DISTANCE_REGEX.matcher(query);
        if (matcher.find()) {
            return getInteger(matcher.group(1));
        }
        return null;
    }

    public static <T> void removeDuplicates(ArrayList<T> list) {
        // The set keeps the first occurrence of each element by equals/hashCode in encounter
        // order; the list is then refilled in place, so callers holding the same list see the
        // change.
        LinkedHashSet<T> set = new LinkedHashSet<>(list);
        list.clear();
        list.addAll(set);
    }

    /* ---- Units and layout ---- */

    public static int dpToPx(int dp, Context context) {
        // Scales by screen density and rounds, e.g. 8 dp at density 2.0 gives 16 px; pxToDp is the
        // rounded inverse, so a round trip may differ by one.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static float spToPx(float sp, Context context) {
        // applyDimension with SP also follows the user's font scale, and the result is not
        // rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Only layout params that carry margins are changed; for any other kind the call does
        // nothing. requestLayout is needed for new margins to take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public static void setDrawable(Context context, ImageView imageView, int drawableRes) {
        imageView.setImageDrawable(ContextCompat.getDrawable(context, drawableRes));
    }

    // disables the view for a second
    public static void prevent2Click(final View view) {
        // The re-enable runnable runs from the view's own message queue after 1000 ms, so taps in
        // that second are ignored.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    public static void shakeAnimation(View view) {
        // Moves horizontally between 0 and 8 dp; CycleInterpolator(4) makes four back-and-forth
        // swings over 500 ms, ending where it started.
        TranslateAnimation shake = new TranslateAnimation(0, dpToPx(8, view.getContext()), 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(shake);
    }

    // grows the view by scale (0.1f = 10 %) and back
    public static void startGlowAnimation(final View view, final int duration, float scale) {
        if (view == null) {
            return;
        }
        // A running scale animation is cancelled first so repeated calls restart instead of
        // stacking. Each half lasts duration / 2 with integer division, so 301 ms gives two halves
        // of 150; scale 0.1f grows to 1.1 before returning to 1.
        view.animate().cancel();
        view.animate()
                .scaleX(1 + scale)
                .scaleY(1 + scale)
                .setDuration(duration / 2)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.animate().scaleX(1).scaleY(1).setDuration(duration / 2).start();
                    }
                })
                .start();
    }

    /* ---- Colours ---- */

    private static int interpolate(float percentage, int from, int to) {
        // The fraction is clamped, so -0.5 gives exactly from and 2 gives exactly to.
        // ArgbEvaluator blends alpha, red, green and blue separately, so 0.5 lands each channel
        // midway between the endpoints.
        float fraction = Math.max(0f, Math.min(1f, percentage));
        return (Integer) new ArgbEvaluator().evaluate(fraction, from, to);
    }

    public static int getPrimaryDarkToWhite(float percentage) {
        return interpolate(percentage, COLOR_PRIMARY_DARK, COLOR_WHITE);
    }

    public static int getPrimaryDarkLightToWhite(float percentage) {
        return interpolate(percentage, COLOR_PRIMARY_DARK_LIGHT, COLOR_WHITE);
    }

    public static int getColorRedToWhite(float percentage) {
        return interpolate(percentage, COLOR_RED, COLOR_WHITE);
    }

    public static int getColorWhiteToRed(float percentage) {
        return interpolate(percentage, COLOR_WHITE, COLOR_RED);
    }

    public static int getColorWhiteToBlack(float percentage) {
        return interpolate(percentage, COLOR_WHITE, COLOR_BLACK);
    }

    public static int getColorBlackToWhite(float percentage) {
        return interpolate(percentage, COLOR_BLACK, COLOR_WHITE);
    }

    public static int getColorTransparentToGray(float percentage) {
        return interpolate(percentage, COLOR_TRANSPARENT, COLOR_GRAY);
    }

    public static int getColorRedToPrimary(float percentage) {
        return interpolate(percentage, COLOR_RED, COLOR_PRIMARY_DARK);
    }

    public static int getColorTransparent() {
        return Color.TRANSPARENT;
    }

    /* ---- UI ---- */

    public static void displayAlert(Context context, String title, String message, DialogInterface.OnClickListener clickListener, boolean cancelable) {
        // A finishing activity can no longer show a dialog, so the alert is dropped silently.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable)
                .setPositiveButton(Localize.translate("app_ok"), clickListener);

        try {
            builder.create().show();
        } catch (Exception e) {
            // not an activity context
            Log.e(TAG, "Cannot show alert", e);
        }
    }

    /**
     * Tells the user that the action needs an account and proposes to log in.
     * The mirette (if any) is kept as pending deeplink to come back to it after the login.
     */
    public static void showNotConnectedOverlay(final Context context, View view, final String miretteId, OverlayType type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        // The dialog message is whatever the OverlayType's toString returns.
        builder.setMessage(type.toString());
        builder.setCancelable(true)
                .setPositiveButton(Localize.translate("app_account_se_connecter"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The mirette id goes to the DeeplinkManager singleton and its favourite
                        // flag is set before LoginActivity starts, so both are in place when login
                        // completes.
                        if (miretteId != null) {
                            DeeplinkManager.getInstance().handleDeeplink(miretteId);
                            DeeplinkManager.getInstance().deeplinkFromFavorite = true;
                        }

                        Intent intent = new Intent(context, LoginActivity.class);
                        // Starting an activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(Localize.translate("app_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    public static void showOverlay(Activity activity, HintStep step, TapTargetView.Listener listener) {
        // TapTarget.forView needs a live view, so a missing or finishing activity, a null step or
        // a step without a view shows nothing and the listener is never called.
        if (activity == null || activity.isFinishing() || step == null || step.getView() == null) {
            return;
        }

        // transparentTarget lets the highlighted view show through the inner circle, and
        // cancelable lets a tap outside dismiss the hint; the listener receives the hint's events.
        TapTargetView.showFor(activity,
                TapTarget.forView(step.getView(), step.getHint())
                        .outerCircleColorInt(COLOR_RED)
                        .targetCircleColorInt(COLOR_WHITE)
                        .titleTextColorInt(COLOR_WHITE)
                        .drawShadow(true)
                        .cancelable(true)
                        .transparentTarget(true),
                listener);
    }

    /**
     * Opens in the app the links of the sponsored contents that point to the app (selrino://...)
     *
     * @return true if the link was handled, false if the caller should open it as a website
     */
    public static boolean showWeatherSponso(Context context, String url) {
        // The prefix check is case-sensitive; anything else, including null, returns false so the
        // caller opens the link itself.
        if (url == null || !url.startsWith("selrino://")) {
            return false;
        }

        Intent intent = new Intent(context, DeepLinkActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // NEW_TASK is always added, so any Context, including a non-Activity one, can start the
        // deep link.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /* ---- Maps and bitmaps ---- */

    // drawable found by name, drawn at width x height
    public static Bitmap resizeMapIcons(Context context, String iconName, int width, int height) {
        // The drawable is looked up by name at run time, so iconName must match a drawable in the
        // app package.
        int drawableId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        // ARGB_8888 keeps the drawable's transparency; setBounds stretches it to width x height
        // whatever its own aspect ratio.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // camera centered on location, showing about distance meters across the screen
    public static CameraUpdate getZoomForDistance(LatLng location, int distance) {
        // Zoom is log2 of (this value × 360 / distance), clamped to 2–20, with a distance of 0 or
        // less treated as 1. At latitude 0 and 1000 m, 156543.03392 × 360 / 1000 ≈ 56355, which
        // gives a zoom of about 15.8. Higher latitudes shrink the cosine factor and so lower the
        // zoom.
        double metersPerPixelAtZoom0 = 156543.03392 * Math.cos(Math.toRadians(location.latitude));
        double zoom = Math.log(metersPerPixelAtZoom0 * 360 / Math.max(distance, 1)) / Math.log(2);
        zoom = Math.max(2, Math.min(20, zoom));
        return CameraUpdateFactory.newLatLngZoom(location, (float) zoom);
    }

    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        InputStream inputStream = null;
        try {
            // A missing or unreadable asset is logged and gives null; decodeStream can also return
            // null when the data is not an image. The stream is closed in every case.
            inputStream = context.getAssets().open(filePath);
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            Log.e(TAG, "Cannot open asset " + filePath, e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // writes files/images/shareimg.jpg (shared through the FileProvider)
    public static void saveToInternalStorage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // The mkdirs result is not checked; if the folder cannot be made, opening the file throws
        // and the error is logged.
        File directory = new File(context.getFilesDir(), "images");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        FileOutputStream outputStream = null;
        try {
            // The same file name is used on every call, so each save overwrites the previous
            // image; JPEG at quality 90 drops any alpha.
            outputStream = new FileOutputStream(new File(directory, "shareimg.jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (Exception e) {
            Log.e(TAG, "Cannot save image", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
