/*
 * Contact form that sends a help request to the server. onCreate localizes the texts, styles the
 * two reason radio buttons with a bold and a coloured span, prefills name and email from the
 * account, and, when an "id" extra is present, preselects the first reason and seeds the message.
 * The send button checks the fields in turn, stops at the first failure with a toast, then shows
 * the loading view and runs a WebConnect "contact" request. afterWebConnect hides the loading
 * view, reports the outcome and closes on success.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.CustomTypefaceSpan;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.utils.WebConnect;
import com.selrino.selrino.views.EditTextSized;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class HelpActivity extends Activity implements WebConnectInterface {

    /**
     * Read from the account once in onCreate and sent with the request.
     */
    private String userToken;
    private EditTextSized field1, field2, field3, field4, fieldPhone;
    /**
     * Reason sent with the request; stays null until a radio button with a String tag is clicked,
     * and the form refuses to send while it is null.
     */
    private String option = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_help);

        // Font applied to the part of each reason label named by its "_bold" text.
        Typeface font1 = Typeface.createFromAsset(getAssets(),  "fonts/proxima-bold.otf");

        ((TextView) findViewById(R.id.title)).setText(Localize.translate("app_contact_help"));
        ((TextView) findViewById(R.id.subtitle)).setText(Localize.translate("app_contact_help_subtitle"));
        ((TextView) findViewById(R.id.subtitle_1)).setText(Localize.translate("app_contact_you_are"));

        RadioButton rb1 = findViewById(R.id.rb1);
        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRadioButton(v);
            }
        });
        // Each reason's "_bold" and "_red" texts are looked up inside its full label to place the
        // spans.
        String textCase_1 = Localize.translate("app_contact_case_user");
        String textCase_1_bold = Localize.translate("app_contact_case_user_bold");
        String textCase_1_red = Localize.translate("app_contact_case_user_red");

        RadioButton rb2 = findViewById(R.id.rb2);
        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRadioButton(v);
            }
        });
        String textCase_2 = Localize.translate("app_contact_case_bug");
        String textCase_2_bold = Localize.translate("app_contact_case_bug_bold");
        String textCase_2_red = Localize.translate("app_contact_case_bug_red");

        rb1.setText(textCase_1);
        SpannableString s_rb1 = new SpannableString(rb1.getText().toString());
        // If a looked-up text is absent, indexOf gives -1 and setSpan throws; the empty catch then
        // keeps any span set before the failure, e.g. the bold span when only the "_red" text is
        // missing. The colour span runs from the "_red" text to the end of the label.
        try {
            s_rb1.setSpan(new CustomTypefaceSpan("" , font1), textCase_1.indexOf(textCase_1_bold), (textCase_1.indexOf(textCase_1_bold)+textCase_1_bold.length()), 0);
            s_rb1.setSpan(new ForegroundColorSpan(Color.parseColor("#fd6565")), textCase_1.indexOf(textCase_1_red), textCase_1.length(), 0);
        } catch (Exception e) {
        }
        rb1.setText(s_rb1);

        rb2.setText(textCase_2);
        SpannableString s_rb2 = new SpannableString(rb2.getText().toString());
        try {
            s_rb2.setSpan(new CustomTypefaceSpan("" , font1), textCase_2.indexOf(textCase_2_bold), (textCase_2.indexOf(textCase_2_bold)+textCase_2_bold.length()), 0);
            s_rb2.setSpan(new ForegroundColorSpan(Color.parseColor("#fd6565")), textCase_2.indexOf(textCase_2_red), textCase_2.length(), 0);
        } catch (Exception e) {
        }
        rb2.setText(s_rb2);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        field1 = findViewById(R.id.field1);
        field2 = findViewById(R.id.field2);
        field3 = findViewById(R.id.field3);
        field4 = findViewById(R.id.field4);
        fieldPhone = findViewById(R.id.field_phone);

        // First name is prefilled with the account username and the email field with the account
        // email; last name starts empty.
        field1.setText(Application.getInstance().getAccount().getUsername());
        field3.setText(Application.getInstance().getAccount().getEmail());

        ((TextInputLayout)findViewById(R.id.root_field1)).setHint(Localize.translate("app_contact_firstname"));
        ((TextInputLayout)findViewById(R.id.root_field2)).setHint(Localize.translate("app_contact_lastname"));
        ((TextInputLayout)findViewById(R.id.root_field3)).setHint(Localize.translate("app_contact_email"));
        ((TextInputLayout)findViewById(R.id.root_field4)).setHint(Localize.translate("app_contact_message"));
        ((TextInputLayout)findViewById(R.id.root_field_phone)).setHint(Localize.translate("app_contact_phone"));

        // An "id" extra marks the error path: logged as "error", first reason preselected and the
        // message seeded.
        if (getIntent().hasExtra("id")) {
            Bundle bundleAnalytics = new Bundle();
            bundleAnalytics.putString("type", "error");
            AnalyticsHelper.logEvent(HelpActivity.this, AnalyticsHelper.EventName.ShowContactUs, bundleAnalytics);
            // Selecting rb1 through onClickRadioButton also sets option, provided rb1 carries a
            // String tag.
            onClickRadioButton(findViewById(R.id.rb1));

            String miretteId = getIntent().getStringExtra("id");
            // An id ending in "_i" fills #NAME# in the "app_contact_message_inspi" template with
            // the suffix removed, e.g. "abc_i" gives "abc"; any other id fills the
            // "app_contact_message_mirette" template unchanged. Both end with " :\n" so typing
            // starts on a new line.
            if(!miretteId.endsWith("_i")){
                ((EditTextSized) findViewById(R.id.field4)).setText(Localize.translate("app_contact_message_mirette").replace("#NAME#", miretteId)+" :\n");
            }
            else {
                ((EditTextSized) findViewById(R.id.field4)).setText(Localize.translate("app_contact_message_inspi").replace("#NAME#", miretteId.substring(0, miretteId.length() - 2))+" :\n");
            }
        }
        else {
            Bundle bundleAnalytics = new Bundle();
            bundleAnalytics.putString("type", "problem");
            AnalyticsHelper.logEvent(HelpActivity.this, AnalyticsHelper.EventName.ShowContactUs, bundleAnalytics);
        }

        userToken = Application.getInstance().getAccount().getUserToken();

        ((Button) findViewById(R.id.save)).setText(Localize.translate("app_contact_send"));
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // validForm stops later checks, so only the first problem is reported, in this order:
            // reason, first name, last name, empty email, email format, message. Empty checks
            // compare raw text, so whitespace-only input passes them.
            boolean validForm = true;
            if(validForm && option == null){
                validForm = false;
                Toast.makeText(HelpActivity.this, Localize.translate("app_contact_no_checkbox_message"), Toast.LENGTH_LONG).show();
            }
            if(validForm && field1.getText().toString().equals("")){
                validForm = false;
                Toast.makeText(HelpActivity.this, Localize.translate("app_signup_firstname_empty_message"), Toast.LENGTH_LONG).show();
                field1.requestFocus();
            }
            if(validForm && field2.getText().toString().equals("")){
                validForm = false;
                Toast.makeText(HelpActivity.this, Localize.translate("app_contact_lastname_empty_message"), Toast.LENGTH_LONG).show();
                field2.requestFocus();
            }
            if(validForm && field3.getText().toString().equals("")){
                validForm = false;
                Toast.makeText(HelpActivity.this, Localize.translate("app_login_email_empty_message"), Toast.LENGTH_LONG).show();
                field3.requestFocus();
            }
            if(validForm && !Utils.validate(field3.getText().toString())) {
                validForm = false;
                Toast.makeText(HelpActivity.this, Localize.translate("app_login_email_incorrect_message"), Toast.LENGTH_LONG).show();
                field3.requestFocus();
            }
            if(validForm && field4.getText().toString().equals("")){
                validForm = false;
                Toast.makeText(HelpActivity.this, Localize.translate("app_contact_message_empty_message"), Toast.LENGTH_LONG).show();
                field4.requestFocus();
            }

            if(validForm) {
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                // Arguments are positional for the "contact" request; only the email is trimmed
                // and the locale is fixed to "fr_FR". The loading view stays up until
                // afterWebConnect.
                new WebConnect(HelpActivity.this).execute(new String[]{"contact", ApiUtils.cryptKey(), userToken, "fr_FR", "", field3.getText().toString().trim(), field1.getText().toString(), field2.getText().toString(), option, field4.getText().toString(), fieldPhone.getText().toString()});
            }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same slide animation as the success exit in afterWebConnect.
        super.onBackPressed();
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    @Override
    public void afterWebConnect(String type, String result) {
        findViewById(R.id.loading).setVisibility(View.GONE);
        if (!JsonParser.isStatusOK(result)) {
            Toast.makeText(this, Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, Localize.translate("app_contact_sent_message"), Toast.LENGTH_LONG).show();
        finish();
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    /**
     * Takes the clicked view's tag as option and swaps the two checkbox images so only the clicked
     * one shows checkbox_a. A view without a String tag still updates the images but leaves option
     * unchanged.
     */
    private void onClickRadioButton(View view) {

        int id = view.getId();
        if(view.getTag() != null && view.getTag() instanceof String)
            option = (String) view.getTag();

        ((ImageView) findViewById(R.id.tb_cb1)).setImageResource(R.id.rb1 == id ? R.drawable.checkbox_a : R.drawable.checkbox_b);
        ((ImageView) findViewById(R.id.tb_cb2)).setImageResource(R.id.rb2 == id ? R.drawable.checkbox_a : R.drawable.checkbox_b);

    }

}
