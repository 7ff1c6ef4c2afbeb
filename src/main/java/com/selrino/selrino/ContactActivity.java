/*
 * Shows a contact form where the user picks one of six categories with radio buttons and fills in
 * first name, last name, email, message and an optional phone. The send button validates the
 * fields, shows a spinner and posts a "contact" request through WebConnect, which calls back into
 * afterWebConnect with the server reply. A click on a category stores the clicked view's String
 * tag in option and swaps the six checkbox images so the clicked one shows checkbox_a. Each
 * category label is restyled: a bold span covers one localized phrase, and a red span runs from
 * another localized phrase to the end of the label. Name and email are prefilled from the current
 * account.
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

public class ContactActivity extends Activity implements WebConnectInterface {

    /**
     * Stays null until a radio button with a String tag is clicked; the send handler refuses to go
     * on while it is null, and it is then sent as the category argument of the request.
     */
    private String option = null;
    /**
     * Going by the hints set in onCreate, field1 is the first name, field2 the last name, field3
     * the email, field4 the message and fieldPhone the phone.
     */
    private EditTextSized field1;
    private EditTextSized field2;
    private EditTextSized field3;
    private EditTextSized field4;
    private EditTextSized fieldPhone;

    /**
     * Wrapping the base context lets ViewPump interceptors act on every view this activity
     * inflates; it has to happen here, before setContentView in onCreate inflates the layout.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Read from the account in onCreate and passed as the third argument of every contact request.
     */
    private String userToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // Logged on each onCreate, so a recreated activity logs the event again.
        Bundle bundle = new Bundle();
        bundle.putString("type", "discuss");
        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ShowContactUs, bundle);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Loaded once and shared by the bold spans of all six labels.
        Typeface face = Typeface.createFromAsset(getAssets(),
                "fonts/" + "proxima-bold.otf");

        ((TextView) findViewById(R.id.title)).setText(Localize.translate("app_contact_contact"));
        ((TextView) findViewById(R.id.subtitle)).setText(Localize.translate("app_contact_envie_de_superpapoter"));
        ((TextView) findViewById(R.id.subtitle_1)).setText(Localize.translate("app_contact_you_are"));

        RadioButton bt1 = findViewById(R.id.rb1);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRadioButton(v);
            }
        });
        bt1.setText(Localize.translate("app_contact_case_fan"));

        // Span offsets below come from indexOf on this same plain text, so they line up with the
        // spannable's characters.
        SpannableString spannable = new SpannableString(bt1.getText().toString());

        String h1 = Localize.translate("app_contact_case_fan_bold");
        String h2 = Localize.translate("app_contact_case_fan_red");
        try {
            spannable.setSpan(
                    new CustomTypefaceSpan("", face),
                    bt1.getText().toString().indexOf(h1),
                    (bt1.getText().toString().indexOf(h1) + h1.length()), 0);

            // The red span starts at the first occurrence of h2 but always ends at the end of the
            // label, not after h2's length.
            spannable
                    .setSpan(
                            new ForegroundColorSpan(Color.parseColor("#fd6565")),
                            bt1.getText().toString().indexOf(h2),
                            bt1.getText().toString().length(), 0);
        } catch (Exception ig) {

        }
        // Set even when the try block failed, so the plain or partly styled text is still shown.
        bt1.setText(spannable);

        RadioButton bt2 = findViewById(R.id.rb2);
        bt2.setText(Localize.translate("app_contact_journalist"));
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRadioButton(v);
            }
        });
        spannable = new SpannableString(bt2.getText().toString());
        h1 = Localize.translate("app_contact_journalist_bold");
        h2 = Localize.translate("app_contact_journalist_red");
        try {
            spannable.setSpan(
                    new CustomTypefaceSpan("", face),
                    bt2.getText().toString().indexOf(h1),
                    (bt2.getText().toString().indexOf(h1) + h1.length()), 0);
            spannable
                    .setSpan(
                            new ForegroundColorSpan(Color.parseColor("#fd6565")),
                            bt2.getText().toString().indexOf(h2),
                            bt2.getText().toString().length(), 0);
        } catch (Exception ig) {

        }
        bt2.setText(spannable);

        RadioButton bt3 = findViewById(R.id.rb3);
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRadioButton(v);
            }
        });
        bt3.setText(Localize.translate("app_contact_businessman"));
        spannable = new SpannableString(bt3.getText().toString());
        h1 = Localize.translate("app_contact_businessman_bold");
        h2 = Localize.translate("app_contact_businessman_red");
        try {
            spannable.setSpan(
                    new CustomTypefaceSpan("", face),
                    bt3.getText().toString().indexOf(h1),
                    (bt3.getText().toString().indexOf(h1) + h1.length()), 0);
            spannable
                    .setSpan(
                            new ForegroundColorSpan(Color.parseColor("#fd6565")),
                            bt3.getText().toString().indexOf(h2),
                            bt3.getText().toString().length(), 0);
        } catch (Exception ig) {

        }
        bt3.setText(spannable);

        RadioButton bt4 = findViewById(R.id.rb4);
        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRadioButton(v);
            }
        });
        bt4.setText(Localize.translate("app_contact_commercial"));
        spannable = new SpannableString(bt4.getText().toString());
        h1 = Localize.translate("app_contact_commercial_bold");
        // The bold key for this label may hold several phrases separated by ";", each bolded at
        // its first occurrence. Example: "pro;firm" gives two bold spans. A missing phrase throws
        // and stops the remaining phrases and the red span.
        String h1Arr[] = h1.split(";");
        h2 = Localize.translate("app_contact_commercial_red");
        try {
            for (int i = 0; i < h1Arr.length; i++) {

                spannable.setSpan(
                        new CustomTypefaceSpan("", face),
                        bt4.getText().toString().indexOf(h1Arr[i]),
                        (bt4.getText().toString().indexOf(h1Arr[i]) + h1Arr[i].length()), 0);
            }
            spannable.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#fd6565")),
                    bt4.getText().toString().indexOf(h2),
                    bt4.getText().toString().length(), 0);
        } catch (Exception ig) {

        }
        bt4.setText(spannable);

        RadioButton bt5 = findViewById(R.id.rb5);
        bt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRadioButton(v);
            }
        });
        bt5.setText(Localize.translate("app_contact_candidate"));
        spannable = new SpannableString(bt5.getText().toString());
        h1 = Localize.translate("app_contact_candidate_bold");
        h2 = Localize.translate("app_contact_candidate_red");
        try {
            spannable.setSpan(
                    new CustomTypefaceSpan("", face),
                    bt5.getText().toString().indexOf(h1),
                    (bt5.getText().toString().indexOf(h1) + h1.length()), 0);

            spannable
                    .setSpan(
                            new ForegroundColorSpan(Color.parseColor("#fd6565")),
                            bt5.getText().toString().indexOf(h2),
                            bt5.getText().toString().length(), 0);
        } catch (Exception ig) {

        }
        bt5.setText(spannable);

        RadioButton bt6 = findViewById(R.id.rb6);
        bt6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRadioButton(v);
            }
        });
        bt6.setText(Localize.translate("app_contact_other"));
        spannable = new SpannableString(bt6.getText().toString());
        h1 = Localize.translate("app_contact_other_bold");
        h2 = Localize.translate("app_contact_other_red");
        try {
            spannable.setSpan(
                    new CustomTypefaceSpan("", face),
                    bt6.getText().toString().indexOf(h1),
                    (bt6.getText().toString().indexOf(h1) + h1.length()), 0);

            spannable
                    .setSpan(
                            new ForegroundColorSpan(Color.parseColor("#fd6565")),
                            bt6.getText().toString().indexOf(h2),
                            bt6.getText().toString().length(), 0);
        } catch (Exception ig) {

        }
        bt6.setText(spannable);

        field1 = findViewById(R.id.field1);
        field2 = findViewById(R.id.field2);
        field3 = findViewById(R.id.field3);
        field4 = findViewById(R.id.field4);
        fieldPhone = findViewById(R.id.field_phone);
        // Prefills are only defaults; the user can edit them before sending.
        field1.setText(Application.getInstance().getAccount().getUsername());
        field3.setText(Application.getInstance().getAccount().getEmail());
        ((TextInputLayout) findViewById(R.id.root_field1)).setHint(Localize.translate("app_contact_firstname"));
        ((TextInputLayout) findViewById(R.id.root_field2)).setHint(Localize.translate("app_contact_lastname"));
        ((TextInputLayout) findViewById(R.id.root_field3)).setHint(Localize.translate("app_contact_email"));
        ((TextInputLayout) findViewById(R.id.root_field4)).setHint(Localize.translate("app_contact_message"));
        ((TextInputLayout) findViewById(R.id.root_field_phone)).setHint(Localize.translate("app_contact_phone"));
        userToken = Application.getInstance().getAccount().getUserToken();

        ((Button) findViewById(R.id.save)).setText(Localize.translate("app_contact_send"));
        (findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check after the first runs only while isOK is still true, so at most one
                // toast shows and focus moves to the first field that fails.
                boolean isOK = true;

                // Checked first and without a focus change, since no text field is involved.
                if (option == null) {
                    Toast.makeText(ContactActivity.this, Localize.translate("app_contact_no_checkbox_message"),
                            Toast.LENGTH_LONG).show();
                    isOK = false;
                }

                // Only an exactly empty string is rejected; text made only of spaces passes these
                // checks.
                if (isOK && field1.getText().toString().equals("")) {
                    Toast.makeText(ContactActivity.this, Localize.translate("app_signup_firstname_empty_message"),
                            Toast.LENGTH_LONG).show();
                    field1.requestFocus();
                    isOK = false;
                }

                if (isOK && field2.getText().toString().equals("")) {
                    Toast.makeText(ContactActivity.this, Localize.translate("app_contact_lastname_empty_message"),
                            Toast.LENGTH_LONG).show();
                    field2.requestFocus();
                    isOK = false;
                }

                if (isOK && field3.getText().toString().equals("")) {
                    Toast.makeText(ContactActivity.this, Localize.translate("app_login_email_empty_message"),
                            Toast.LENGTH_LONG).show();
                    field3.requestFocus();
                    isOK = false;
                }

                // Runs only once the email is non-empty; Utils.validate gets the untrimmed text,
                // while the request sends the trimmed text.
                if (isOK && !Utils.validate(field3.getText().toString())) {
                    Toast.makeText(ContactActivity.this, Localize.translate("app_login_email_incorrect_message"),
                            Toast.LENGTH_LONG).show();
                    field3.requestFocus();
                    isOK = false;
                }

                // No check follows for fieldPhone, so the phone may be sent empty.
                if (isOK && field4.getText().toString().equals("")) {
                    Toast.makeText(ContactActivity.this, Localize.translate("app_contact_message_empty_message"),
                            Toast.LENGTH_LONG).show();
                    field4.requestFocus();
                    isOK = false;
                }

                if (isOK) {
                    // Hidden again in afterWebConnect on both success and failure.
                    findViewById(R.id.loading).setVisibility(View.VISIBLE);
                    // Arguments are positional: action, key, token, a fixed "fr_FR" locale, an
                    // empty string, trimmed email, first name, last name, category, message,
                    // phone. ContactOrganisationActivity uses the same order, with the event id
                    // where the category is here.
                    new WebConnect(ContactActivity.this).execute("contact", ApiUtils.cryptKey(),
                            userToken, "fr_FR", "", field3.getText().toString().trim(), field1.getText().toString(),
                            field2.getText().toString(), option, field4.getText().toString(),
                            fieldPhone.getText().toString());
                }

            }
        });
    }

    /**
     * super.onBackPressed finishes the activity; the reverse transition is applied right after so
     * closing slides the opposite way from opening.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    /**
     * The type argument is ignored. The spinner is hidden first so it disappears on both paths; on
     * failure the form stays open with its text intact so the user can send again.
     */
    @Override
    public void afterWebConnect(String type, String result) {
        findViewById(R.id.loading).setVisibility(View.GONE);
        if (!JsonParser.isStatusOK(result)) {
            Toast.makeText(ContactActivity.this, Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(ContactActivity.this, Localize.translate("app_contact_sent_message"),
                Toast.LENGTH_LONG).show();
        // Closes only after a successful status, using the same reverse animation as the back
        // button.
        ContactActivity.this.finish();
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    /**
     * The checkbox images follow the clicked view's id alone. Example: a click on rb3 gives tb_cb3
     * checkbox_a and the other five checkbox_b.
     */
    private void onClickRadioButton(View v) {

        int id = v.getId();
        // If the tag is missing or not a String, option keeps its previous value even though the
        // checkbox images still move to the clicked button.
        if (v.getTag() != null && v.getTag() instanceof String) {
            option = (String) v.getTag();
        }
        ((ImageView) findViewById(R.id.tb_cb1)).setImageResource((R.id.rb1 == id) ? R.drawable.checkbox_a : R.drawable.checkbox_b);
        ((ImageView) findViewById(R.id.tb_cb2)).setImageResource((R.id.rb2 == id) ? R.drawable.checkbox_a : R.drawable.checkbox_b);
        ((ImageView) findViewById(R.id.tb_cb3)).setImageResource((R.id.rb3 == id) ? R.drawable.checkbox_a : R.drawable.checkbox_b);
        ((ImageView) findViewById(R.id.tb_cb4)).setImageResource((R.id.rb4 == id) ? R.drawable.checkbox_a : R.drawable.checkbox_b);
        ((ImageView) findViewById(R.id.tb_cb5)).setImageResource((R.id.rb5 == id) ? R.drawable.checkbox_a : R.drawable.checkbox_b);
        ((ImageView) findViewById(R.id.tb_cb6)).setImageResource((R.id.rb6 == id) ? R.drawable.checkbox_a : R.drawable.checkbox_b);

    }

}
