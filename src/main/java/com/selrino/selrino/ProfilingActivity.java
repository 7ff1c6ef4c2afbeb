/*
 * Shows a checklist built from the JSON string passed in the launching intent under "profiling"
 * and lets the user submit the chosen entries. On creation it parses that extra and ends at once
 * with a toast if nothing usable comes back; otherwise it fills a list through a checkbox adapter.
 * The submit button collects each item's profiling parameters into a JSON array and sends them
 * through an asynchronous API call, then asks the user in a dialog how to continue. Every exit
 * path goes through onBackPressed, so each close uses the same fade transition.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selrino.selrino.adapters.CheckboxItemAdapter;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.models.CheckboxItem;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.SelrinoAPI;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfilingActivity extends AppCompatActivity {
    View mContainer;
    TextView mTitle;
    ListView mListView;
    Button mButton;
    ProgressBar mLoading;

    CheckboxItemAdapter checkboxItemAdapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so the views this activity inflates pass through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_profiling);

        ArrayList<CheckboxItem> checkboxItemArrayList = null;

        // The list is parsed only when the extra exists and is non-empty; otherwise it stays null
        // and the check below ends the activity.
        if (getIntent().hasExtra("profiling") && !getIntent().getStringExtra("profiling").isEmpty()) {
            checkboxItemArrayList = JsonParser.getWhyList(getIntent().getStringExtra("profiling"));
        }

        // Need data, finish
        if (checkboxItemArrayList == null || checkboxItemArrayList.isEmpty()) {
            Toast.makeText(this, Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Views are looked up only after the early return, so an activity that is finishing never
        // touches them.
        mContainer = findViewById(R.id.container);
        mTitle = findViewById(R.id.title);
        mListView = findViewById(R.id.listview);
        mButton = findViewById(R.id.valid);
        mLoading = findViewById(R.id.loading);

        mTitle.setText(Localize.translate("app_profiling_title"));
        mButton.setText(Localize.translate("app_profiling_button"));

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The adapter holds the items and their checkbox state; validate reads them back through
        // getElements.
        checkboxItemAdapter = new CheckboxItemAdapter(this, checkboxItemArrayList, CheckboxItemAdapter.Type.PROFILING);
        mListView.setAdapter(checkboxItemAdapter);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                validate();
            }
        });

    }

    /**
     * Items whose profiling params are null are skipped. For example, three items with one null
     * result give a two-element array.
     */
    private void validate() {
        final JSONArray profilingListParams = new JSONArray();
        for (CheckboxItem item : checkboxItemAdapter.getElements()) {
            JSONObject jsonObject = item.getProfilingParams();

            if (jsonObject != null) {
                profilingListParams.put(jsonObject);
            }
        }

        // With nothing to send, no request is made and no result is set, so the caller gets the
        // default canceled result.
        if (profilingListParams.length() == 0) {
            onBackPressed();
        } else {
            mLoading.setVisibility(View.VISIBLE);

            // onFinish does not inspect the result string; it hides the spinner and opens the
            // dialog for any response it receives.
            new SelrinoAPI().putProfilingList(profilingListParams, new SelrinoAPIInterface() {
                @Override
                public void onFinish(String result) {
                    mLoading.setVisibility(View.GONE);
                    // Hiding the form leaves only the dialog visible over an empty screen.
                    mContainer.setVisibility(View.GONE);

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ProfilingActivity.this, R.style.AlertDialog);

                    alertBuilder.setTitle(Localize.translate("app_profiling_success_title"));

                    // Not cancelable, so the user must pick one of the two buttons.
                    alertBuilder.setMessage(Localize.translate("app_profiling_success_message"))
                            .setCancelable(false)
                            .setPositiveButton(Localize.translate("app_profiling_success_ok"), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();

                                    Intent returnIntent = new Intent();
                                    // Only this button reports RESULT_OK; the other button closes
                                    // without setting a result.
                                    setResult(Activity.RESULT_OK, returnIntent);

                                    onBackPressed();
                                }
                            })
                    .setNegativeButton(Localize.translate("app_profiling_success_later"), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            onBackPressed();
                        }
                    });

                    final AlertDialog alertDialog = alertBuilder.create();

                    // The dialog is shown only while the activity is not finishing; otherwise the
                    // screen simply closes.
                    if (!ProfilingActivity.this.isFinishing()) {
                        alertDialog.show();
                    } else {
                        onBackPressed();
                    }
                }
            }).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super so the fade applies to this close.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
