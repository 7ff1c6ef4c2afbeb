/*
 * Runs the account settings screen: it fills the surname, email and password rows from the shared
 * account held by Application, and sends every edit, data request and deletion through one
 * reusable three-field dialog built by openDialog. Each action checks its inputs locally, shows
 * progressBar, starts a SelrinoAPI request, and in that request's onFinish callback hides the
 * progress bar and branches on the server message that JsonParser.getMessage extracts. A
 * successful edit writes the new value back into the account object and calls updateFields so the
 * rows match. A successful deletion logs out and returns to LoginActivity. updateFields runs once
 * with cached data and again after loadAccount completes.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.SelrinoAPI;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.views.EditTextSized;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Every row and dialog reads from and writes to the single account object reached through
 * Application.getInstance().getAccount(), so changes made here are visible elsewhere in the app.
 */
public class SettingsAccountActivity extends Activity {

    private final String TAG = "SettingsAccountActivity";

    /**
     * The row views are held as fields because updateFields rewrites the text2 values and the
     * Facebook check hides some of them after onCreate has finished building the screen.
     */
    private TextView surnameButton;
    private TextView surnameText2;

    private RelativeLayout surnameContainer;
    private RelativeLayout emailContainer;
    private RelativeLayout passwordContainer;


    private ProgressBar progressBar;

    /**
     * Chooses which of the dialog's three inputs openDialog shows, which hint and masking each
     * input gets, and which branch the positive button runs.
     */
    enum DialogType {
        CHANGE_SURNAME,
        CHANGE_EMAIL,
        CHANGE_PASSWORD,
        CONFIRM_DELETE,
        GET_EMAIL_FOR_DATA_REQUEST
    }

    private TextView emailButton;
    private TextView emailText2;


    private TextView passwordButton;
    private TextView passwordText2;

    private TextView requestDataButton;
    private TextView deleteButton;

    private ImageView surnameImageView;
    private TextView surnameText1;
    private ImageView emailImageView;
    private TextView emailText1;
    private ImageView passwordImageView;
    private TextView passwordText1;


    /**
     * Wraps the base context with ViewPump so that views inflated by this activity pass through
     * ViewPump's inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_account);

        // An event is logged with an empty Bundle every time the activity is created, including
        // when it is recreated after a configuration change.
        AnalyticsHelper.logEvent(
                this,
                AnalyticsHelper.EventName.ShowSettingsAccount,
                new Bundle());

        // The close button goes through onBackPressed so that it gets the same slide-out
        // transition as the system back key.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.title)).setText(Localize.translate("app_menu_my_account"));
        ((TextView) findViewById(R.id.personalInfo).findViewById(R.id.subtitle)).setText(Localize.translate("app_account_personal_details"));

        progressBar = findViewById(R.id.main_loading);

        // The surname, email and password rows share one layout with the ids image, text1, text2
        // and button, so each lookup is scoped to its container; a lookup on the whole activity
        // would return only the first matching view.
        surnameContainer = findViewById(R.id.surname);

        surnameImageView = surnameContainer.findViewById(R.id.image);
        surnameImageView.setImageResource(R.drawable.profile);

        surnameText1 = surnameContainer.findViewById(R.id.text1);
        surnameText1.setText(Localize.translate("app_account_surname"));

        // Left empty here; updateFields fills it from the account.
        surnameText2 = surnameContainer.findViewById(R.id.text2);

        surnameButton = surnameContainer.findViewById(R.id.button);
        surnameButton.setText(Localize.translate("app_account_validate_change"));
        surnameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openDialog(DialogType.CHANGE_SURNAME);
            }
        });
        // EMAIL
        emailContainer = findViewById(R.id.email);

        emailImageView = emailContainer.findViewById(R.id.image);
        emailImageView.setImageResource(R.drawable.at);

        emailText1 = emailContainer.findViewById(R.id.text1);
        emailText1.setText(Localize.translate("app_account_email"));

        emailText2 = emailContainer.findViewById(R.id.text2);

        emailButton = emailContainer.findViewById(R.id.button);
        emailButton.setText(Localize.translate("app_account_validate_change"));
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog(DialogType.CHANGE_EMAIL);
            }
        });

        // PASSWORD
        passwordContainer = findViewById(R.id.password);

        passwordImageView = passwordContainer.findViewById(R.id.image);
        passwordImageView.setImageResource(R.drawable.lock);

        passwordText1 = passwordContainer.findViewById(R.id.text1);
        passwordText1.setText(Localize.translate("app_account_password"));

        passwordText2 = passwordContainer.findViewById(R.id.text2);

        passwordButton = passwordContainer.findViewById(R.id.button);
        passwordButton.setText(Localize.translate("app_account_validate_change"));
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog(DialogType.CHANGE_PASSWORD);
            }
        });

        // DATA REQUEST
        requestDataButton = findViewById(R.id.requestData);
        requestDataButton.setText(Localize.translate("app_account_request_data"));

        // The data request starts with a confirmation dialog, and the actual request is sent only
        // from its positive button.
        requestDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // alert dialog

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SettingsAccountActivity.this, R.style.AlertDialog);

                builder.setTitle(
                        Localize.translate("app_account_request_data_title"));

                builder.setMessage(
                        Localize.translate("app_account_request_data_message"))
                        .setCancelable(true)
                        .setPositiveButton(
                                Localize.translate("app_account_request_data"),
                                new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        int id) {
                                    // If the account has a non-null, non-empty email, the data is
                                    // sent to that address straight away; otherwise the user is
                                    // asked for an address through the GET_EMAIL_FOR_DATA_REQUEST
                                    // dialog, whose positive button then calls sendDataTo.
                                    dialog.cancel();

                                    if (Application.getInstance().getAccount().getEmail() != null
                                            && !Application.getInstance().getAccount().getEmail().isEmpty()) {
                                        sendDataTo(Application.getInstance().getAccount().getEmail());
                                    } else {
                                        openDialog(DialogType.GET_EMAIL_FOR_DATA_REQUEST);
                                    }
                                }
                            }).setNegativeButton(
                                Localize.translate("app_cancel"),
                                new DialogInterface.OnClickListener() {
                                // The empty listener still lets the button close the dialog,
                                // because AlertDialog buttons dismiss the dialog by default.
                                public void onClick(
                                        final DialogInterface dialog,
                                        int id) {
                                }
                            });

                AlertDialog alertDialog = builder.create();
                // Showing a dialog while the activity is finishing can fail because its window is
                // going away, so the dialog is shown only while the activity is still alive.
                if (!isFinishing()) {
                    alertDialog.show();
                }
            }
        });

        // DELETE
        deleteButton = findViewById(R.id.delete);
        deleteButton.setText(Localize.translate("app_account_delete"));

        // Deletion takes two steps: this confirmation, then a password dialog of type
        // CONFIRM_DELETE that makes the actual API call.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // alert dialog

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SettingsAccountActivity.this, R.style.AlertDialog);

                builder.setTitle(
                        Localize.translate("app_account_delete_title"));

                builder.setMessage(
                        Localize.translate("app_account_delete_message"))
                        .setCancelable(true)
                        .setPositiveButton(
                                Localize.translate("app_account_delete_confirm"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            int id) {
                                        dialog.cancel();
                                        openDialog(DialogType.CONFIRM_DELETE);
                                    }
                                }).setNegativeButton(
                                Localize.translate("app_cancel"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            int id) {
                                    }
                                });

                AlertDialog alertDialog = builder.create();
                if (!isFinishing()) {
                    alertDialog.show();
                }
            }
        });

        // Only the surname button is hidden, so the surname is still displayed, while the whole
        // email and password rows are removed.
        if (Application.getInstance().getAccount().isFacebookUser()) {
            // Facebook accounts cannot edit surname, email or password here
            surnameButton.setVisibility(View.GONE);
            emailContainer.setVisibility(View.GONE);
            passwordContainer.setVisibility(View.GONE);
        }

        // Shows the cached values at once; the loadAccount callback below refreshes them once the
        // server answers, whatever its output is.
        updateFields();

        Application.getInstance().getAccount().loadAccount(new SelrinoAPIInterface() {
            @Override
            public void onFinish(String output) {
                updateFields();
            }
        });
    }

    /**
     * Copies the current account values into the rows. The password row always shows a fixed mask
     * and never the real password.
     */
    private void updateFields() {
        surnameText2.setText(Application.getInstance().getAccount().getUsername());
        emailText2.setText(Application.getInstance().getAccount().getEmail());
        passwordText2.setText("********");
    }

    /**
     * Builds a fresh dialog each time from account_dialog, which holds three identical inputs. The
     * dialogType switch sets hints and masking and hides unused inputs. The positive button is
     * wired only after the dialog is shown, so validation failures keep the dialog open.
     * dialogType and the input views are captured by the inner listeners, so they must stay
     * effectively final.
     */
    private void openDialog(DialogType dialogType) {

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, because the AlertDialog supplies the container when setView is
        // called below.
        final View view = inflater.inflate(R.layout.account_dialog, null);

        // INPUT 1
        RelativeLayout input1 = view.findViewById(R.id.input1);

        final TextInputLayout input1InputLayout = input1.findViewById(
                R.id.text_input_layout);

        final EditTextSized input1EditTextSized = input1.findViewById(
                R.id.edit_text_sized);

        // INPUT 2
        RelativeLayout input2 = view.findViewById(R.id.input2);

        final TextInputLayout input2InputLayout = input2.findViewById(
                R.id.text_input_layout);

        final EditTextSized input2EditTextSized = input2.findViewById(
                R.id.edit_text_sized);

        final ImageView input2ShowPassword = input2.findViewById(R.id.showPassword);
        // input2IsPassword is a field shared across dialogs, so it is reset to masked each time a
        // new dialog is built.
        input2IsPassword = true;
        // Toggles masking: when input2IsPassword is true the text is masked, so a tap switches to
        // plain TYPE_CLASS_TEXT and the flag becomes false; a second tap restores the password
        // variation and sets it back to true.
        input2ShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {

                // toggle password visibility
                if (!input2IsPassword) {
                    input2EditTextSized.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    input2EditTextSized.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // put the cursor at end
                input2EditTextSized.setSelection(input2EditTextSized.getText().length());

                input2IsPassword = !input2IsPassword;
            }
        });

        // The show-password icon appears only while the second input holds text. Clearing the
        // field hides the icon and forces masking back on, so the next text typed starts hidden.
        input2EditTextSized.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (input2EditTextSized.getText().length() > 0) {
                    input2ShowPassword.setVisibility(View.VISIBLE);
                } else {
                    input2ShowPassword.setVisibility(View.GONE);
                    // reset
                    input2EditTextSized.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    input2IsPassword = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // INPUT 3
        RelativeLayout input3 = view.findViewById(R.id.input3);

        final TextInputLayout input3InputLayout = input3.findViewById(
                R.id.text_input_layout);

        final EditTextSized input3EditTextSized = input3.findViewById(
                R.id.edit_text_sized);

        // Layout per type: surname, delete and email-for-data use only input1; email change uses
        // input1 for the new address and input2 for the password; password change uses all three
        // inputs.
        switch(dialogType) {

            case CHANGE_SURNAME:

                input1InputLayout.setHint(Localize.translate("app_account_surname_edit").toUpperCase());
                input1EditTextSized.init();

                input2.setVisibility(View.GONE);
                input3.setVisibility(View.GONE);

                break;
            case CHANGE_EMAIL:

                input1InputLayout.setHint(Localize.translate("app_account_email_edit").toUpperCase());
                input1EditTextSized.init();

                input2InputLayout.setHint(Localize.translate("app_account_password").toUpperCase());
                // The password transformation masks input2 for the email change, alongside the
                // input-type toggle above.
                input2EditTextSized.setTransformationMethod(new PasswordTransformationMethod());
                input2EditTextSized.init();

                input3.setVisibility(View.GONE);

                break;
            case CHANGE_PASSWORD:

                input1InputLayout.setHint(Localize.translate("app_account_password_edit_current").toUpperCase());
                input1EditTextSized.setTransformationMethod(new PasswordTransformationMethod());
                input1EditTextSized.init();

                input2InputLayout.setHint(Localize.translate("app_account_password_edit_new").toUpperCase());
                input2EditTextSized.setTransformationMethod(new PasswordTransformationMethod());
                input2EditTextSized.init();

                input3InputLayout.setHint(Localize.translate("app_account_password_edit_confirm").toUpperCase());
                input3EditTextSized.setTransformationMethod(new PasswordTransformationMethod());
                input3EditTextSized.init();

                break;
            case CONFIRM_DELETE:

                input1InputLayout.setHint(Localize.translate("app_account_password").toUpperCase());
                input1EditTextSized.setTransformationMethod(new PasswordTransformationMethod());
                input1EditTextSized.init();

                input2.setVisibility(View.GONE);
                input3.setVisibility(View.GONE);

                break;
            case GET_EMAIL_FOR_DATA_REQUEST:

                input1InputLayout.setHint(Localize.translate("app_account_email").toUpperCase());
                input1EditTextSized.init();

                input2.setVisibility(View.GONE);
                input3.setVisibility(View.GONE);

                break;
        }

        // All three inputs are cleared before the dialog is shown. Because the watcher is already
        // attached, clearing input2 also hides its show-password icon and resets input2IsPassword
        // to true.
        input1EditTextSized.setText("");
        input2EditTextSized.setText("");
        input3EditTextSized.setText("");

        // Only the surname dialog is prefilled, with the current username, so the user edits it
        // instead of retyping it.
        if (dialogType == DialogType.CHANGE_SURNAME) {
            input1EditTextSized.setText(Application.getInstance().getAccount().getUsername());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setView(view);
        builder.setCancelable(true);
        // Both buttons get null listeners here; the positive one is replaced once the dialog is
        // shown.
        builder.setNegativeButton(Localize.translate("app_cancel"), null);
        builder.setPositiveButton(Localize.translate("app_account_validate_edit"), null);
        final AlertDialog dialog = builder.create();
        // positive button listener is set on show so the dialog stays open on validation errors
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // getButton returns the button only after the dialog has been shown, which is why
                // this wiring lives in the OnShowListener.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {

                        // The texts are read when the button is clicked, so they reflect what the
                        // user typed.
                        String input1Text = input1EditTextSized.getText().toString();
                        String input2Text = input2EditTextSized.getText().toString();
                        String input3Text = input3EditTextSized.getText().toString();

                        switch(dialogType) {

                            case CHANGE_SURNAME:

                                // A break inside a check leaves the switch without closing the
                                // dialog, so the user can correct the input after the toast.
                                if (input1Text.trim().isEmpty()) {
                                    Toast.makeText(getApplicationContext(), Localize.translate("app_account_username_error_empty"), Toast.LENGTH_LONG).show();
                                    break;
                                }

                                progressBar.setVisibility(View.VISIBLE);

                                // The server result is judged only by the message string: "ok"
                                // counts as success, and anything else, including a null message,
                                // shows the generic retry toast.
                                new SelrinoAPI().changeUsername(input1Text, new SelrinoAPIInterface() {
                                    @Override
                                    public void onFinish(String output) {

                                        progressBar.setVisibility(View.GONE);

                                        String message = JsonParser.getMessage(output);
                                        Log.i(TAG, "message = " + message);

                                        if (message != null && message.equals("ok")) {

                                            dialog.cancel();
                                            // The account stores the trimmed name, so a name typed
                                            // with trailing spaces is shown without them.
                                            Application.getInstance().getAccount().setUsername(input1Text.trim());
                                            updateFields();

                                            // update username in MainActivity
                                            if (MainActivity.mActivityRef != null && MainActivity.mActivityRef.get() != null) {
                                                ((MainActivity) MainActivity.mActivityRef.get()).updateUsername();
                                            }

                                            // displayAlert takes a translation key, not display
                                            // text.
                                            displayAlert("app_account_username_success", null, true);
                                        } else {
                                            Toast.makeText(getApplicationContext(), Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }).execute();

                                break;
                            case CHANGE_EMAIL:

                                if (input1Text.trim().isEmpty()) {
                                    Toast.makeText(getApplicationContext(), Localize.translate("app_account_email_error"), Toast.LENGTH_LONG).show();
                                    break;
                                }

                                if (input2Text.trim().isEmpty()) {
                                    Toast.makeText(getApplicationContext(), Localize.translate("app_account_password_empty"), Toast.LENGTH_LONG).show();
                                    break;
                                }

                                // A new email equal to the current one is rejected before any
                                // network call; the comparison uses the trimmed input, so
                                // surrounding spaces do not avoid the check.
                                if (input1Text.trim().equals(Application.getInstance().getAccount().getEmail())) {
                                    Toast.makeText(getApplicationContext(), Localize.translate("app_account_email_same_as_current"), Toast.LENGTH_LONG).show();
                                    break;
                                }

                                progressBar.setVisibility(View.VISIBLE);

                                // Sends the current email, the trimmed new email and the password
                                // exactly as typed.
                                new SelrinoAPI().changeEmail(Application.getInstance().getAccount().getEmail(), input1Text.trim(), input2Text, new SelrinoAPIInterface() {
                                    @Override
                                    public void onFinish(String output) {

                                        progressBar.setVisibility(View.GONE);

                                        String message = JsonParser.getMessage(output);
                                        Log.i(TAG, "message = " + message);

                                        // Three exact server messages are recognised: the
                                        // email-change success string, an existing account with
                                        // the new email, and a wrong password. Any other output
                                        // gets the generic retry toast.
                                        if (message != null && message.equals("email change ok")) {

                                            dialog.cancel();

                                            // The account email is updated only after the server
                                            // confirms, so a failed request leaves the row
                                            // unchanged.
                                            Application.getInstance().getAccount().setEmail(input1Text.trim());
                                            updateFields();

                                            displayAlert("app_account_email_success", null, true);

                                        } else if (message != null && message.equals("Account already existing with this new email")) {
                                            Toast.makeText(getApplicationContext(), Localize.translate("app_account_email_already_exists"), Toast.LENGTH_LONG).show();
                                        } else if (message != null && message.equals("Wrong password")) {
                                            Toast.makeText(getApplicationContext(), Localize.translate("app_account_password_error"), Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getApplicationContext(), Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }).execute();

                                break;
                            case CHANGE_PASSWORD:

                                // The password checks use isEmpty without trimming, so a password
                                // made only of spaces passes and is sent as typed, unlike the
                                // trimmed checks used for names and emails.
                                if (input1Text.isEmpty()) {
                                    Toast.makeText(getApplicationContext(), Localize.translate("app_account_password_empty"), Toast.LENGTH_LONG).show();
                                    break;
                                }

                                if (input2Text.isEmpty()) {
                                    Toast.makeText(getApplicationContext(), Localize.translate("app_account_password_new_empty"), Toast.LENGTH_LONG).show();
                                    break;
                                }

                                if (input3Text.isEmpty()) {
                                    Toast.makeText(getApplicationContext(), Localize.translate("app_account_password_confirm_empty"), Toast.LENGTH_LONG).show();
                                    break;
                                }

                                // The new password and its confirmation must match exactly, case
                                // included; this check runs only after all three fields are known
                                // to be non-empty.
                                if (!input2Text.equals(input3Text)) {
                                    Toast.makeText(getApplicationContext(), Localize.translate("app_account_password_not_match"), Toast.LENGTH_LONG).show();
                                    break;
                                }

                                progressBar.setVisibility(View.VISIBLE);

                                new SelrinoAPI().changePassword(input1Text, input2Text, new SelrinoAPIInterface() {
                                    @Override
                                    public void onFinish(String output) {

                                        progressBar.setVisibility(View.GONE);

                                        String message = JsonParser.getMessage(output);
                                        Log.i(TAG, "message = " + message);

                                        if (message != null && message.equals("password change ok")) {

                                            dialog.cancel();

                                            // Nothing in the account object changes on success;
                                            // the password row keeps its fixed mask.
                                            displayAlert("app_account_password_success", null, true);

                                        } else if (message != null && message.equals("Wrong password")) {
                                            Toast.makeText(getApplicationContext(), Localize.translate("app_account_password_error"), Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getApplicationContext(), Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }).execute();

                                break;
                            case CONFIRM_DELETE:

                                // Unlike the password change, this check trims the input, so a
                                // password made only of spaces is rejected here, although the
                                // untrimmed text would be sent if it passed.
                                if (input1Text.trim().isEmpty()) {
                                    Toast.makeText(getApplicationContext(), Localize.translate("app_account_password_empty"), Toast.LENGTH_LONG).show();
                                    break;
                                }

                                progressBar.setVisibility(View.VISIBLE);

                                new SelrinoAPI().deleteAccount(input1Text, new SelrinoAPIInterface() {
                                    @Override
                                    public void onFinish(String output) {

                                        progressBar.setVisibility(View.GONE);

                                        String message = JsonParser.getMessage(output);
                                        Log.i(TAG, "message = " + message);

                                        if (message != null && message.equals("ok")) {

                                            dialog.cancel();

                                            // The success alert is not cancelable, so the user
                                            // must press OK, and that press runs the logout and
                                            // navigation below.
                                            displayAlert("app_account_deleted_title", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog1, int id) {

                                                    // log out and go back to the login screen
                                                    if (Application.getInstance().getAccount().isLoggedIn()) {
                                                        Application.getInstance().getAccount().logout();
                                                    }

                                                    Intent startIntent = new Intent(getApplicationContext(), LoginActivity.class);
                                                    // With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity
                                                    // is already in the task, the activities above it
                                                    // are removed and it is brought to the front instead
                                                    // of stacking a new copy on top.
                                                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(startIntent);

                                                    overridePendingTransition(R.anim.r_in, R.anim.r_out);

                                                    // Finishing the activity keeps the user from
                                                    // returning to the settings of the deleted account
                                                    // with the back key.
                                                    finish();
                                                }
                                            }, false);

                                        } else {

                                            if (message != null && message.equals("Wrong password")) {
                                                Toast.makeText(getApplicationContext(), Localize.translate("app_account_password_error"), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(getApplicationContext(), Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }).execute();

                                break;

                            case GET_EMAIL_FOR_DATA_REQUEST:

                                // Only emptiness is checked; the address format is left for the
                                // server to judge.
                                if (input1Text.trim().isEmpty()) {
                                    Toast.makeText(getApplicationContext(), Localize.translate("app_account_email_error"), Toast.LENGTH_LONG).show();
                                    break;
                                }
                                // The input dialog closes before the request starts; sendDataTo
                                // shows its own progress bar and the result message.
                                dialog.cancel();
                                sendDataTo(input1Text.trim());

                                break;
                        }
                    }
                });
            }
        });

        // getWindow may return null, so the attempt to open the soft keyboard sits in a try block;
        // if it fails, the dialog is still shown.
        try {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.show();
    }

    /**
     * Shows a one-button alert whose text comes from translating the given key. With a null
     * clickListener the OK button only closes the alert; cancelable decides whether back or an
     * outside tap can close it without that button.
     */
    public void displayAlert(String message, DialogInterface.OnClickListener clickListener, boolean cancelable) {

        // Returns at once when the activity is finishing, so no dialog is built for a window that
        // is going away.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                SettingsAccountActivity.this, R.style.AlertDialog);

        builder.setMessage(
                Localize.translate(message));

        builder.setCancelable(cancelable)
                .setPositiveButton(Localize.translate("app_ok"), clickListener);

        AlertDialog alertDialog = builder.create();

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * True while the second input is masked; it is written by the show-password toggle and by the
     * text watcher in openDialog.
     */
    private boolean input2IsPassword;

    /**
     * The transition is overridden after super so the closing activity uses the app's r_in and
     * r_out animations instead of the default.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    /**
     * Requests an export of the account data to the given address. On success the translated
     * message has its #VALUE# placeholder replaced by that same address, so the user sees where
     * the data will go.
     */
    public void sendDataTo(final String email) {

        progressBar.setVisibility(View.VISIBLE);

        new SelrinoAPI().requestData(email, new SelrinoAPIInterface() {
            @Override
            public void onFinish(String output) {

                progressBar.setVisibility(View.GONE);

                String message = JsonParser.getMessage(output);
                Log.i(TAG, "message = " + message);

                // Only the exact message "ok" counts as success; any other output, including a
                // null message, shows the generic retry toast.
                if (message != null && message.equals("ok")) {

                    // The success alert is built with the application context and not the
                    // activity, with no click listener and cancelable set to true.
                    Utils.displayAlert(getApplicationContext(),
                            Localize.translate("app_account_request_data_success_title"),
                            Localize.translate("app_account_request_data_success_message").replace("#VALUE#", email),
                            null,
                            true);

                } else {
                    Toast.makeText(getApplicationContext(), Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
    }

}
