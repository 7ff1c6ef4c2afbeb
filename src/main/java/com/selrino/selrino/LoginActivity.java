/*
 * Sign-in screen for email and password or Facebook, with links to password reset, sign-up and
 * skipping. Email login checks the fields locally and then sends "login" through WebConnect.
 * Facebook login goes through LoginManager, whose result reaches the callback via
 * onActivityResult, then a Graph "me" request whose profile is sent as "gblogin". Both answers end
 * in afterWebConnect, which logs the user in and opens MainActivity as a new task, or restores the
 * buttons and shows a mapped error. facebookId carries the Graph id from the profile callback to
 * afterWebConnect.
 */
package com.selrino.selrino;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.textfield.TextInputLayout;
import com.selrino.selrino.database.User;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.utils.WebConnect;
import com.selrino.selrino.views.EditTextSized;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements WebConnectInterface {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditTextSized email;
    private EditTextSized password;
    private LinearLayout go;
    private LinearLayout facebook;
    private ProgressBar loading;

    private CallbackManager callbackManager;
    /**
     * Set in the Graph callback and read in afterWebConnect; empty when the profile has no id.
     */
    private String facebookId;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        this.loading = findViewById(R.id.loading);

        TextView title = findViewById(R.id.title);
        title.setText(Localize.translate("app_account_se_connecter"));

        this.email = findViewById(R.id.email);
        this.email.init();
        TextInputLayout rootEmail = findViewById(R.id.root_email);
        // Hints are upper-cased from the translated text, e.g. "Email" shows as "EMAIL".
        rootEmail.setHint(Localize.translate("app_login_email").toUpperCase());

        this.password = findViewById(R.id.password);
        this.password.init();
        TextInputLayout rootPassword = findViewById(R.id.root_password);
        rootPassword.setHint(Localize.translate("app_login_mot_de_passe").toUpperCase());

        this.go = findViewById(R.id.go);
        TextView goText = this.go.findViewById(R.id.text);
        goText.setText(Localize.translate("app_login_go"));
        this.go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        TextView passwordForgotten = findViewById(R.id.password_forgotten);
        passwordForgotten.setText(Localize.translate("app_password_forgotten_title"));
        passwordForgotten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), PasswordActivity.class));
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });

        TextView createAccount = findViewById(R.id.create_account);
        createAccount.setText(Localize.translate("app_login_create_account"));
        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CreateAccountActivity.class));
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });

        TextView skip = findViewById(R.id.skip);
        skip.setText(Localize.translate("app_login_skip"));
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this is the task root, back would close the app, so MainActivity is opened;
                // otherwise back returns to the screen that opened login.
                if (isTaskRoot()) {
                    openMainActivity();
                } else {
                    onBackPressed();
                }
            }
        });

        // Facebook
        this.callbackManager = CallbackManager.Factory.create();
        // The callback only fires when onActivityResult forwards the result to callbackManager.
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(TAG, "Facebook login success");
                loadFacebookProfile(loginResult);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "Facebook login cancelled");
                // Restores the buttons hidden when the Facebook button was tapped.
                showButtons();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, "Facebook login error", exception);
                showButtons();
                Toast.makeText(LoginActivity.this, Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
            }
        });

        this.facebook = findViewById(R.id.facebook);
        TextView facebookText = this.facebook.findViewById(R.id.text);
        facebookText.setText(Localize.translate("app_login_facebook"));
        this.facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons are hidden before the Facebook flow starts; every outcome of the
                // callback or the server call restores or leaves this screen.
                hideButtons();
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email", "user_age_range", "user_gender"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook login result never reaches the registered callback.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    private void login() {
        // Email is trimmed but the password is sent exactly as typed.
        String emailText = this.email.getText().toString().trim();
        String passwordText = this.password.getText().toString();

        // Checks run in order and only the first failing one shows a toast: empty email, bad
        // format, then empty password.
        if (emailText.equals("")) {
            Toast.makeText(getApplicationContext(), Localize.translate("app_login_email_empty_message"), Toast.LENGTH_LONG).show();
        } else if (!Utils.validate(emailText)) {
            Toast.makeText(getApplicationContext(), Localize.translate("app_login_email_incorrect_message"), Toast.LENGTH_LONG).show();
        } else if (passwordText.equals("")) {
            Toast.makeText(getApplicationContext(), Localize.translate("app_account_password_empty"), Toast.LENGTH_LONG).show();
        } else {
            // Hidden until afterWebConnect either shows them again on failure or leaves the
            // screen.
            hideButtons();

            new WebConnect(this).execute(
                    "login",
                    ApiUtils.cryptKey(),
                    Application.getInstance().getAccount().getUserToken(),
                    Localize.getInstance().currentLocale(),
                    emailText,
                    passwordText
            );
        }
    }

    private void loadFacebookProfile(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null profile means the Graph request failed; logging out of Facebook lets the
                // next tap start a fresh login.
                if (object == null) {
                    Log.e(TAG, "Facebook profile not loaded: " + response);
                    LoginManager.getInstance().logOut();
                    showButtons();
                    Toast.makeText(LoginActivity.this, Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
                    return;
                }

                Log.i(TAG, "Facebook profile=" + object);
                facebookId = object.optString("id", "");

                // Missing fields are sent as empty strings; age_range is a JSON object, so
                // optString sends its JSON text, e.g. {"min":21}, and verified becomes "true" or
                // "false".
                new WebConnect(LoginActivity.this).execute(
                        "gblogin",
                        ApiUtils.cryptKey(),
                        Application.getInstance().getAccount().getUserToken(),
                        Localize.getInstance().currentLocale(),
                        object.optString("email", ""),
                        object.optString("first_name", ""),
                        object.optString("last_name", ""),
                        facebookId,
                        object.optString("age_range", ""),
                        object.optString("gender", ""),
                        String.valueOf(object.optBoolean("verified", false))
                );
            }
        });

        Bundle parameters = new Bundle();
        // Only fields listed here come back in the profile, so any field read above but not listed
        // is sent empty.
        parameters.putString("fields", "id,email,first_name,last_name,age_range,gender,verified");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void afterWebConnect(String method, String result) {
        Log.i(TAG, method + " result=" + result);

        User user = null;
        if (result != null) {
            user = JsonParser.getAuth(new User(), result);
        }

        // A failed gblogin also logs out of Facebook, so no Facebook session remains without an
        // app login.
        if (user == null) {
            if (method.equals("gblogin")) {
                LoginManager.getInstance().logOut();
            }
            showButtons();
            showError(result);
            return;
        }

        // The user is stored first, then the Facebook id for gblogin only, then the OneSignal
        // update sends that user.
        Application.getInstance().getAccount().loginUser(user);
        if (method.equals("gblogin")) {
            Application.getInstance().getAccount().setFacebookId(facebookId);
        }
        Application.getInstance().getAccount().logUserToOneSignal();

        openMainActivity();
    }

    /**
     * Null or empty error gives the network message; "Wrong password" and "User not found" must
     * match exactly, so other spellings are shown raw.
     */
    private void showError(String result) {
        String error = result != null ? JsonParser.getError(result) : null;

        String message;
        if (error == null || error.isEmpty()) {
            message = Localize.translate("app_network_error");
        } else if (error.equals("Wrong password")) {
            message = Localize.translate("app_account_password_error");
        } else if (error.equals("User not found")) {
            message = Localize.translate("app_password_forgotten_no_user_message");
        } else {
            message = error;
        }

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Hides both sign-in buttons and shows the spinner while a request is in flight.
     */
    private void hideButtons() {
        this.go.setVisibility(View.GONE);
        this.facebook.setVisibility(View.GONE);
        this.loading.setVisibility(View.VISIBLE);
    }

    private void showButtons() {
        this.go.setVisibility(View.VISIBLE);
        this.facebook.setVisibility(View.VISIBLE);
        this.loading.setVisibility(View.GONE);
    }

    // the pending deeplink (DeeplinkManager) is proceeded by MainActivity
    private void openMainActivity() {
        // Clearing the task drops this screen and anything under it, so back from MainActivity
        // does not return to login.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
