/*
 * Lets a logged-in user view, edit and save their supernotif entries on the server. On create it
 * shows a loading view. A user who is not logged in gets an alert that leads to login. Otherwise
 * the account is reloaded and its supernotifs fill a non-scrolling RecyclerView through
 * SupernotifAdapter. The adapter calls back through SupernotifInterface: didChange shows the save
 * bar and copy duplicates an entry. Saving sends the adapter's data, then turns any field errors
 * in the reply into a localized alert and marks them in the list.
 */
package com.selrino.selrino;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.adapters.SupernotifAdapter;
import com.selrino.selrino.deeplink.DeeplinkManager;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.intefaces.SupernotifInterface;
import com.selrino.selrino.models.Supernotif;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.SelrinoAPI;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jonathanfinerty.once.Once;

public class SettingsSupernotifsActivity extends AppCompatActivity implements SupernotifInterface {

    private static final String TAG = SettingsSupernotifsActivity.class.getSimpleName();

    /**
     * Null until the account reload callback in onCreate builds it; dispatchTouchEvent checks for
     * null before using it.
     */
    private SupernotifAdapter supernotifAdapter;
    private RecyclerView recyclerView;
    /**
     * Save bar. It is hidden at start and after a confirmed successful save, and shown by
     * didChange when the adapter reports an edit.
     */
    private View saveContainer;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_supernotifs);

        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ShowSupernotifs, new Bundle());

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.title)).setText(Localize.translate("app_menu_supernotifs"));
        ((TextView) findViewById(R.id.subtitle)).setText(Localize.translate("app_menu_supernotifs_subtitle"));

        this.recyclerView = findViewById(R.id.recyclerView);
        // Vertical scrolling is disabled, so the list does not scroll by itself and just lays its
        // rows out one under another.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        this.recyclerView.setLayoutManager(layoutManager);

        // The loading view stays visible until either the not-logged-in branch or the account
        // reload callback hides it.
        findViewById(R.id.main_loading).setVisibility(View.VISIBLE);

        if (!Application.getInstance().getAccount().isLoggedIn()) {
            findViewById(R.id.main_loading).setVisibility(View.GONE);

            // The alert is not cancelable, so OK is the only way out. OK marks the once-flag done
            // and resets the deeplink manager before calling handleDeeplinkSupernotif. It then
            // starts LoginActivity in a cleared task and finishes this screen.
            displayAlert(Localize.translate("app_deeplink_supernotifs_not_logged_title"), Localize.translate("app_deeplink_supernotifs_not_logged_message"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Once.markDone("popupSupernotifsShouldHaveBeenOpenedKey");
                    DeeplinkManager.getInstance().reset();
                    DeeplinkManager.getInstance().handleDeeplinkSupernotif();

                    Intent intent = new Intent(SettingsSupernotifsActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    SettingsSupernotifsActivity.this.finish();
                }
            }, false);

        } else {
            // The list is built only inside this callback, from the account's supernotifs after
            // the reload; the json argument is not read.
            Application.getInstance().getAccount().loadAccount(new SelrinoAPIInterface() {

                @Override
                public void onFinish(String json) {

                    supernotifAdapter = new SupernotifAdapter(SettingsSupernotifsActivity.this, SettingsSupernotifsActivity.this, Application.getInstance().getAccount().getSupernotifs());
                    recyclerView.setAdapter(supernotifAdapter);

                    supernotifAdapter.notifyDataSetChanged();
                    findViewById(R.id.main_loading).setVisibility(View.GONE);

                    // A null or empty email gets a non-cancelable alert whose OK leaves the
                    // screen, though the list has already been filled.
                    if (Application.getInstance().getAccount().getEmail() == null || Application.getInstance().getAccount().getEmail().isEmpty()) {
                        displayAlert(Localize.translate("app_menu_supernotifs_error_no_mail_title"), Localize.translate("app_menu_supernotifs_error_no_mail_message"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                onBackPressed();
                            }
                        }, false);
                    }
                }
            });
        }

        this.saveContainer = findViewById(R.id.save_container);
        this.saveContainer.setVisibility(View.GONE);

        Button saveBtn = findViewById(R.id.save);
        saveBtn.setText(Localize.translate("app_menu_supernotifs_save"));
        saveBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Earlier error marks are cleared before the request, so only errors from this
                // reply are shown.
                supernotifAdapter.clearErrors();

                SelrinoAPI api = new SelrinoAPI();
                api.saveSupernotifs(supernotifAdapter.getData(), new SelrinoAPIInterface() {
                    @Override
                    public void onFinish(String result) {

                        Log.i("[API]", "saveSupernotifs result : " + result);

                        // Any reply whose message is missing or not exactly "ok" is handled as a
                        // failure.
                        String message = JsonParser.getMessage(result);
                        if (message == null || !message.equals("ok")) {
                            final ArrayList<String> fields = JsonParser.getFields(result);

                            String title = Localize.translate("app_menu_supernotifs_error");
                            String subtitle = "";
                            // With no fields, the title is the generic error and the message is
                            // empty. With fields such as ["radius"], the title becomes the
                            // error_subtitle text and the message the radius text. If the fields
                            // match no case, the message stays the generic error.
                            if (!fields.isEmpty()) {
                                // Field errors: generic error moves to the message, unless a more specific one applies
                                subtitle = title;
                                title = Localize.translate("app_menu_supernotifs_error_subtitle");
                                // Only one message is shown. Tags win over the location fields,
                                // which win over city_not_covered, which wins over radius.
                                if (fields.contains("tags")) {
                                    subtitle = Localize.translate("app_menu_supernotifs_error_tags");
                                } else if (fields.contains("city") || fields.contains("country") || fields.contains("addressGoogle") || fields.contains("addressX") || fields.contains("addressY")) {
                                    subtitle = Localize.translate("app_menu_supernotifs_error_city");
                                } else if (fields.contains("city_not_covered")) {
                                    subtitle = Localize.translate("app_menu_supernotifs_error_city_not_covered");
                                } else if (fields.contains("radius")) {
                                    subtitle = Localize.translate("app_menu_supernotifs_error_radius");
                                }
                            }

                            displayAlert(title, subtitle, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Only after OK are the edition id and field list from the
                                    // reply passed to the adapter, so it can mark the faulty
                                    // entry.
                                    Integer editionId = JsonParser.getEditionId(result);
                                    supernotifAdapter.showError(editionId, fields, recyclerView);

                                    // The list is refreshed once after 300 ms. Timer runs its task
                                    // on a background thread, hence runOnUiThread. The timer
                                    // cancels itself so its thread ends after this single run.
                                    Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            timer.cancel();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    supernotifAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }, 300);

                                }
                            }, false);

                        } else {
                            // The analytics event is logged only on a successful save.
                            AnalyticsHelper.logEvent(SettingsSupernotifsActivity.this, AnalyticsHelper.EventName.ClicValidateSupernotifs, new Bundle());

                            displayAlert("", Localize.translate("app_menu_supernotifs_save_success"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The save bar is hidden only once OK on the success alert is
                                    // pressed.
                                    saveContainer.setVisibility(View.GONE);
                                }
                            }, false);
                        }
                    }
                }).execute();
            }
        });
    }

    /**
     * When an EditText that is not a WebView's has focus, an up or move touch outside its bounds
     * hides the keyboard and refreshes the list.
     */
    @Override public boolean dispatchTouchEvent( MotionEvent ev ) {
        View v = getCurrentFocus();
        if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
                && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {

            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Maps raw screen coordinates into the parent's coordinates, where getLeft..getRight
            // apply. Example: view at screen x 100, left 20, right 220; a touch at raw x 350 gives
            // 350 + 20 − 100 = 270, which is past 220, so it counts as outside.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                MainActivity.hideKeyboard(this);
                if (supernotifAdapter != null) {
                    supernotifAdapter.notifyDataSetChanged();
                }
            }

        }
        // The event is always passed on, so the touch still reaches its target after the keyboard
        // is hidden.
        return super.dispatchTouchEvent( ev );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the r_in/r_out animation to closing. The close button and the no-email alert
        // also route through here.
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    @Override
    public void didChange() {
        this.saveContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void copy(Supernotif supernotif) {
        // After the adapter duplicates the entry, a cancelable alert with no OK listener confirms
        // the copy.
        this.supernotifAdapter.copy(supernotif);
        displayAlert("", Localize.translate("app_menu_supernotifs_copy_criterias_success"), null, true);
    }

    /**
     * Returns at once if the activity is finishing, so no dialog is shown for a screen that is
     * closing. The flag goes to setCancelable, so it controls back-button and outside-touch
     * dismissal together. A null listener lets OK simply dismiss the dialog.
     */
    public void displayAlert(String mainTitle, String subTitle, DialogInterface.OnClickListener okBtnListener, boolean isCanceledOnTouchOutside) {
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setTitle(mainTitle);
        builder.setMessage(subTitle);

        builder
                .setCancelable(isCanceledOnTouchOutside)
                .setPositiveButton(Localize.translate("app_ok"), okBtnListener);

        AlertDialog mDialog = builder.create();
        mDialog.show();
    }

}
