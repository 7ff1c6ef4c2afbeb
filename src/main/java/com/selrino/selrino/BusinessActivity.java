/*
 * Opens a business detail screen from a Gson-serialized business passed in the "business" intent
 * extra, then refreshes it from the server. onCreate rejects a missing or id-less business,
 * records an analytics event and a stat row, and calls loadData. loadData binds the intent copy at
 * once and fetches the full record asynchronously. On success it replaces the field and rebinds;
 * on failure it offers a retry that calls loadData again, or a way back out of the screen.
 */
package com.selrino.selrino;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.models.Business;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.SelrinoAPI;

import org.json.JSONObject;

public class BusinessActivity extends DetailCompatActivity {

    /**
     * Starts as the intent copy and is replaced only by a fetched business that has an id.
     */
    Business business;

    private static final String TAG = BusinessActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Init business
        if (getIntent().hasExtra("business")) {
            business = new Gson().fromJson(getIntent().getStringExtra("business"), Business.class);
        }

        // Guards every later use of business.getId(); the return is needed because finish() does
        // not stop the rest of onCreate from running.
        if (business == null || business.getId() == null) {
            Log.e(TAG, "Cannot open activity without business id");
            Toast.makeText(this, Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Event
        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ShowBusiness, new Bundle());
        ((Application) getApplication()).statsDb.createNewStatBusiness(business.getId(), referer);

        // Api call
        loadData();
    }

    private void loadData() {

        mLoading.setVisibility(View.VISIBLE);
        // Shows the intent copy, with the flag true, so the screen is not empty while the request
        // runs; the bind after a successful fetch passes false.
        bindData(business, true);

        new SelrinoAPI().getBusiness(business.getId(), new SelrinoAPIInterface() {
            @Override
            public void onFinish(String response) {
                // Hidden before parsing, so the spinner goes away on success and failure alike.
                mLoading.setVisibility(View.GONE);

                Business fetchedBusiness = null;

                // Any parse error, including a response that is not a JSON object, leaves
                // fetchedBusiness null and falls through to the error dialog.
                try {
                    JSONObject objBusiness = new JSONObject(response);
                    fetchedBusiness = new Business(objBusiness);
                } catch (Exception ex) {
                    Log.e(TAG, "Cannot parse business", ex);
                }

                if (fetchedBusiness != null && fetchedBusiness.getId() != null) {
                    business = fetchedBusiness;
                    Log.i(TAG, "Business=" + business);

                    bindData(business, false);
                } else {
                    // The dialog cannot be cancelled, so the user must choose: retry re-enters
                    // loadData and may bring this dialog up again, and cancel goes back.
                    AlertDialog.Builder builder = new AlertDialog.Builder(BusinessActivity.this, R.style.AlertDialog);
                    builder.setTitle(Localize.translate("app_error_detail_title"));
                    builder.setMessage(Localize.translate("app_error_detail_message"))
                            .setCancelable(false)
                            .setPositiveButton(Localize.translate("app_error_detail_button"), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    loadData();
                                }
                            })
                            .setNegativeButton(Localize.translate("app_cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    onBackPressed();
                                }
                            });
                    AlertDialog alert = builder.create();

                    // The callback can arrive after the activity has begun finishing, and a dialog
                    // must not be shown on a window that is going away.
                    if (!BusinessActivity.this.isFinishing()) {
                        alert.show();
                    }
                }

            }
        }).execute();
    }

}
