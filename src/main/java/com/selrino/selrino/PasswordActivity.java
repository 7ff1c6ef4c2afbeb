/*
 * Forgotten-password screen: it checks the typed email on the device and then sends a
 * "resetPassword" request through WebConnect. The request carries the crypt key, the account's
 * user token, the installation id, a fixed "fr_FR" locale and the email. WebConnect answers
 * through afterWebConnect, which picks the outcome by comparing the message returned by
 * JsonParser.getError to fixed strings. Only the success message closes the screen. Every other
 * outcome shows the go button again so the user can resubmit.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.utils.WebConnect;
import com.selrino.selrino.views.EditTextSized;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Implements WebConnectInterface so the WebConnect task can report back through afterWebConnect
 * with the method name it was started with.
 */
public class PasswordActivity extends Activity implements WebConnectInterface {

    private EditTextSized email;
    private LinearLayout go;
    private ProgressBar loading;
    /**
     * Read once in onCreate from the current account and sent with every reset request made from
     * this screen.
     */
    private String userToken;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        this.userToken = Application.getInstance().getAccount().getUserToken();

        this.loading = findViewById(R.id.loading);

        this.go = findViewById(R.id.go);
        // The button label is a TextView nested inside the go layout, not the layout itself.
        TextView text = this.go.findViewById(R.id.text);
        text.setText(Localize.translate("app_login_go"));

        TextView title = findViewById(R.id.title);
        title.setText(Localize.translate("app_password_forgotten_title"));

        TextView subtitle = findViewById(R.id.subtitle);
        subtitle.setText(Localize.translate("app_password_forgotten_description"));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.email = findViewById(R.id.email);
        this.email.init();

        TextInputLayout rootEmail = findViewById(R.id.root_email);
        // The localized hint is upper-cased before it is set on the TextInputLayout.
        rootEmail.setHint(Localize.translate("app_login_email").toUpperCase());

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check runs before Utils.validate, so an empty field gets its own
                // message rather than the format error.
                if(PasswordActivity.this.email.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), Localize.translate("app_login_email_empty_message"), Toast.LENGTH_LONG).show();
                } else if(!Utils.validate(PasswordActivity.this.email.getText().toString())){
                    Toast.makeText(getApplicationContext(), Localize.translate("app_login_email_incorrect_message"), Toast.LENGTH_LONG).show();
                } else {
                    // Hiding the go button stops a second submit while the request runs;
                    // afterWebConnect shows it again on every path except success.
                    PasswordActivity.this.go.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);

                    // The first argument is the method name that comes back as the method
                    // parameter of afterWebConnect; the rest are positional request values.
                    new WebConnect(PasswordActivity.this)
                            .execute(
                                    "resetPassword",
                                    ApiUtils.cryptKey(),
                                    userToken,
                                    ApiUtils.generateInstallationId(),
                                    "fr_FR",
                                    PasswordActivity.this.email.getText().toString()
                            );
                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Uses the r_in/r_out pair, unlike the fade used when the screen closes after success.
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    @Override
    public void afterWebConnect(String method, final String result) {
        // The spinner is hidden before the method switch, so it disappears for any method name,
        // even one with no case below.
        loading.setVisibility(View.GONE);
        switch (method){
            case "resetPassword":
                if(result != null){
                    Log.i("API_RESET_PASSWORD", "result="+result);

                    // The server's message comes through the same error field for success and
                    // failure, so a non-null value does not mean the request failed.
                    String error = JsonParser.getError(result);

                    if(error != null){
                        switch (error){
                            // Matching is on the exact text, so any other wording falls to the
                            // default branch and shows the network error. On success the go button
                            // stays hidden because the activity finishes.
                            case "Password reset email succesfully sent":
                                AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.StartForgetPassword, new Bundle());
                                Toast.makeText(this, Localize.translate("app_password_forgotten_success_message"), Toast.LENGTH_LONG).show();
                                finish();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;
                            case "Password reset already requested, wait 24h...":
                                go.setVisibility(View.VISIBLE);
                                Toast.makeText(this, Localize.translate("app_password_forgotten_in_progress_message"), Toast.LENGTH_LONG).show();
                                break;
                            case "User not found":
                                go.setVisibility(View.VISIBLE);
                                Toast.makeText(this, Localize.translate("app_password_forgotten_no_user_message"), Toast.LENGTH_LONG).show();
                                break;
                            default:
                                go.setVisibility(View.VISIBLE);
                                Toast.makeText(this, Localize.translate("app_network_error"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // No message in a non-null response is handled like a network failure.
                        go.setVisibility(View.VISIBLE);
                        Toast.makeText(this, Localize.translate("app_network_error"), Toast.LENGTH_LONG).show();
                    }
                }else {
                    // A null result, meaning no response, also shows the network error and brings
                    // the button back.
                    go.setVisibility(View.VISIBLE);
                    Toast.makeText(this, Localize.translate("app_network_error"), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
