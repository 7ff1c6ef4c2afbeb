/*
 * Shows a form for contacting the organizer of the item whose id arrives as the intent extra "id",
 * prefilling the message with a localized template that names that id. On send, the first name,
 * last name, email, phone and message must all be filled and the email must pass Utils.validate.
 * After that a "contactorg" request goes out through WebConnect. When afterWebConnect receives an
 * OK status it records a ContactOrganizer interest mark for the id, confirms with a toast and
 * closes; on failure it leaves the form open.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.datasources.InterestMarksManager;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.utils.WebConnect;
import com.selrino.selrino.views.EditTextSized;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ContactOrganisationActivity extends Activity implements WebConnectInterface {
    /**
     * Going by the hints set in onCreate, field1 is the first name, field2 the last name, field3
     * the email, field4 the phone and field5 the message; the order differs from ContactActivity,
     * where the message is field4.
     */
    private EditTextSized field1;
    private EditTextSized field2;
    private EditTextSized field3;
    private EditTextSized field4;
    private EditTextSized field5;

    protected void attachBaseContext(Context newBase) {
        // Must run before setContentView so ViewPump can act on the inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private String userToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_organisation);

        TextView closeView = findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        field1 = findViewById(R.id.field1);
        field2 = findViewById(R.id.field2);
        field3 = findViewById(R.id.field3);
        field4 = findViewById(R.id.field4);
        field5 = findViewById(R.id.field5);
        // Without the extra, onBackPressed finishes the activity, but onCreate still runs to its
        // end and the screen is set up before it closes. With it, every "#NAME#" in the template
        // is replaced by the id. Example: id "42" turns "#NAME#" into "42", and " :\n" is appended
        // so the user types on a new line.
        if (getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
            field5.setText(Localize.translate("app_contact_message_mirette").replace("#NAME#", id) + " :\n");
        } else {
            onBackPressed();
        }
        field1.setText(Application.getInstance().getAccount().getUsername());
        field3.setText(Application.getInstance().getAccount().getEmail());
        ((TextInputLayout) findViewById(R.id.root_field1)).setHint(Localize.translate("app_contact_firstname"));
        ((TextInputLayout) findViewById(R.id.root_field2)).setHint(Localize.translate("app_contact_lastname"));
        ((TextInputLayout) findViewById(R.id.root_field3)).setHint(Localize.translate("app_contact_email"));
        ((TextInputLayout) findViewById(R.id.root_field4)).setHint(Localize.translate("app_contact_phone"));
        ((TextInputLayout) findViewById(R.id.root_field5)).setHint(Localize.translate("app_contact_message"));


        userToken = Application.getInstance().getAccount().getUserToken();

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOK = true;

                // Same chain as the contact form: once a check fails, isOK skips the later ones,
                // so only one toast shows and focus lands on the first failing field.
                if (field1.getText().toString().equals("")) {
                    Toast.makeText(ContactOrganisationActivity.this, Localize.translate("app_signup_firstname_empty_message"),
                            Toast.LENGTH_LONG).show();
                    field1.requestFocus();
                    isOK = false;
                }

                if (isOK && field2.getText().toString().equals("")) {
                    Toast.makeText(ContactOrganisationActivity.this, Localize.translate("app_contact_lastname_empty_message"),
                            Toast.LENGTH_LONG).show();
                    field2.requestFocus();
                    isOK = false;
                }

                if (isOK && field3.getText().toString().equals("")) {
                    Toast.makeText(ContactOrganisationActivity.this, Localize.translate("app_password_forgotten_description"),
                            Toast.LENGTH_LONG).show();
                    field3.requestFocus();
                    isOK = false;
                }

                if (isOK && !Utils.validate(field3.getText().toString())) {
                    Toast.makeText(ContactOrganisationActivity.this, Localize.translate("app_login_email_incorrect_message"),
                            Toast.LENGTH_LONG).show();
                    field3.requestFocus();
                    isOK = false;
                }

                // Unlike ContactActivity, the phone is required here.
                if (isOK && field4.getText().toString().equals("")) {
                    Toast.makeText(ContactOrganisationActivity.this, Localize.translate("app_contact_phone_empty_message"),
                            Toast.LENGTH_LONG).show();
                    field4.requestFocus();
                    isOK = false;
                }

                // The message starts prefilled, so this fails only if the user clears it.
                if (isOK && field5.getText().toString().equals("")) {
                    Toast.makeText(ContactOrganisationActivity.this, Localize.translate("app_contact_message_empty_message"),
                            Toast.LENGTH_LONG).show();
                    field5.requestFocus();
                    isOK = false;
                }

                if (isOK) {
                    findViewById(R.id.loading).setVisibility(View.VISIBLE);
                    // The id is read again from the intent rather than from the id field; the
                    // phone is the last argument and the message comes just before it.
                    new WebConnect(ContactOrganisationActivity.this).execute("contactorg", ApiUtils.cryptKey(),
                            userToken, "fr_FR", "", field3.getText().toString().trim(), field1.getText().toString(),
                            field2.getText().toString(), getIntent().getStringExtra("id"), field5.getText().toString(),
                            field4.getText().toString());
                }

            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    /**
     * The type argument is ignored; the spinner is hidden first so it clears on both paths.
     */
    @Override
    public void afterWebConnect(String type, String result) {
        findViewById(R.id.loading).setVisibility(View.GONE);
        if (!JsonParser.isStatusOK(result)) {
            Toast.makeText(ContactOrganisationActivity.this, Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
            return;
        }

        // A Mirette carrying only the id is built so the interest mark can be recorded for that
        // item with no further data.
        if (this.id != null) {
            Mirette mirette = new Mirette();
            mirette.setId(this.id);
            InterestMarksManager.addInterestMark(mirette, InterestMark.EventName.ContactOrganizer, "");
        }

        Toast.makeText(ContactOrganisationActivity.this, Localize.translate("app_contact_sent_message"),
                Toast.LENGTH_LONG).show();
        // Finishes only after a successful reply, with the reverse animation used by the back
        // button.
        ContactOrganisationActivity.this.finish();
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    /**
     * Set in onCreate only when the "id" extra exists, and read again in afterWebConnect to record
     * the interest mark.
     */
    private String id;

}
