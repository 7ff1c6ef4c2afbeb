/*
 * Runs a three-page sign-up wizard in which each page is a CreateAccountPageFragment tagged
 * "step1" to "step3", all added to one container and shown one at a time. The next button
 * validates the visible page, then advances or, on the last page, sends a "createlogin" request
 * through WebConnect built from fields of all three pages. afterWebConnect logs the user in and
 * opens MainActivity as a fresh task, or shows an error and restores the button. currentStep is
 * the shared state: saved across recreation and read by back navigation, the button label and
 * validation.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrino.selrino.database.User;
import com.selrino.selrino.fragments.CreateAccountPageFragment;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.utils.WebConnect;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class CreateAccountActivity extends AppCompatActivity implements WebConnectInterface {

    private static final String TAG = CreateAccountActivity.class.getSimpleName();

    /**
     * Sizes the fragment array, both loops and the tags; validate handles index 0, index 1 and
     * every other index in its final branch.
     */
    private static final int STEPS_COUNT = 3;

    /**
     * Index i holds the fragment tagged "step" + (i + 1), e.g. index 0 is "step1".
     */
    private CreateAccountPageFragment[] steps = new CreateAccountPageFragment[STEPS_COUNT];
    /**
     * Zero-based index of the visible page; it must stay in 0..STEPS_COUNT-1 because it indexes
     * steps directly.
     */
    private int currentStep = 0;

    private LinearLayout next;
    private TextView nextText;
    private ProgressBar loading;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump take part in view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        this.loading = findViewById(R.id.loading);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.next = findViewById(R.id.next);
        this.nextText = this.next.findViewById(R.id.text);
        this.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure validate has already shown a toast, so the click simply leaves the
                // user on the same page.
                if (!validate(currentStep)) {
                    return;
                }

                MainActivity.hideKeyboard(CreateAccountActivity.this);

                // With three pages, currentStep 1 gives 2 < 3 and moves to page 3, while
                // currentStep 2 gives 3 < 3, false, and submits.
                if (currentStep + 1 < STEPS_COUNT) {
                    showStep(currentStep + 1);
                } else {
                    createAccount();
                }
            }
        });

        // pages "1" (email & approvals), "2" (passwords), "3" (firstname)
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragments with their hidden or shown
        // state, so they are looked up by tag; adding them again would stack duplicate pages in
        // the container.
        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt("step", 0);
            for (int i = 0; i < STEPS_COUNT; i++) {
                steps[i] = (CreateAccountPageFragment) fragmentManager.findFragmentByTag("step" + (i + 1));
            }
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < STEPS_COUNT; i++) {
                Bundle arguments = new Bundle();
                // The page number is passed as a string, "1" to "3", not as an int.
                arguments.putString("step", "" + (i + 1));
                steps[i] = new CreateAccountPageFragment();
                steps[i].setArguments(arguments);
                transaction.add(R.id.container, steps[i], "step" + (i + 1));
                // On a fresh start currentStep is 0, so pages 2 and 3 are added hidden and only
                // page 1 shows.
                if (i != currentStep) {
                    transaction.hide(steps[i]);
                }
            }
            transaction.commit();
        }

        // Also runs after recreation, so a restored last page shows the final label instead of the
        // layout default.
        updateNextButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate with 0 as default, so a missing value restarts at page 1.
        outState.putInt("step", currentStep);
    }

    @Override
    public void onBackPressed() {
        // Back first walks to the previous page, e.g. from page 3 to page 2; only on page 1 does
        // it close the activity.
        if (currentStep > 0) {
            showStep(currentStep - 1);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    /**
     * The current page is hidden before currentStep is updated; doing these in the other order
     * would hide the target page instead.
     */
    private void showStep(int step) {
        getSupportFragmentManager().beginTransaction()
                .hide(steps[currentStep])
                .show(steps[step])
                .commit();
        currentStep = step;
        updateNextButton();
    }

    /**
     * Pages 1 and 2 get the "next" label; the last page gets the same "go" label as the login
     * screen.
     */
    private void updateNextButton() {
        if (currentStep + 1 < STEPS_COUNT) {
            nextText.setText(Localize.translate("app_signup_next"));
        } else {
            nextText.setText(Localize.translate("app_login_go"));
        }
    }

    /**
     * The page's own validate runs first; the checks below add toasts specific to each page's
     * fields.
     */
    private boolean validate(int step) {
        CreateAccountPageFragment page = steps[step];
        if (!page.validate()) {
            return false;
        }

        if (step == 0) {
            // Email is trimmed before the empty and format checks, so "  " counts as empty.
            String email = page.getEmail().trim();
            if (email.isEmpty()) {
                Toast.makeText(getApplicationContext(), Localize.translate("app_login_email_empty_message"), Toast.LENGTH_LONG).show();
                return false;
            }
            if (!Utils.validate(email)) {
                Toast.makeText(getApplicationContext(), Localize.translate("app_login_email_incorrect_message"), Toast.LENGTH_LONG).show();
                return false;
            }
        } else if (step == 1) {
            // Passwords are not trimmed, so spaces count, and the match check is exact and
            // case-sensitive.
            if (page.getPassword1().isEmpty()) {
                Toast.makeText(getApplicationContext(), Localize.translate("app_account_password_empty"), Toast.LENGTH_LONG).show();
                return false;
            }
            if (page.getPassword2().isEmpty()) {
                Toast.makeText(getApplicationContext(), Localize.translate("app_account_password_confirm_empty"), Toast.LENGTH_LONG).show();
                return false;
            }
            if (!page.getPassword1().equals(page.getPassword2())) {
                Toast.makeText(getApplicationContext(), Localize.translate("app_account_password_not_match"), Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            // Only the trimmed value is checked; createAccount trims it again before sending.
            if (page.getFirstName().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), Localize.translate("app_signup_firstname_empty_message"), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    private void createAccount() {
        // The button is hidden while the request runs, so it cannot be tapped again;
        // afterWebConnect brings it back on failure.
        next.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // Values are positional after the method name: key, user token, locale, email, first
        // password, first name, then the two checkbox states as "true" or "false".
        new WebConnect(this).execute(
                "createlogin",
                ApiUtils.cryptKey(),
                Application.getInstance().getAccount().getUserToken(),
                Localize.getInstance().currentLocale(),
                steps[0].getEmail().trim(),
                steps[1].getPassword1(),
                steps[2].getFirstName().trim(),
                steps[0].getNewsletterAnswer().isChecked() ? "true" : "false",
                steps[0].getGoodDealsAnswer().isChecked() ? "true" : "false"
        );
    }

    @Override
    public void afterWebConnect(String method, String result) {
        Log.i(TAG, method + " result=" + result);

        // A null result skips parsing and keeps user null, which leads to the failure branch
        // below.
        User user = null;
        if (result != null) {
            user = JsonParser.getAuth(new User(), result);
        }

        if (user == null) {
            next.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);

            // No error text gives the network message, text starting "Account already existing"
            // gives the localized duplicate-email message, and any other server text is shown as
            // is.
            String error = result != null ? JsonParser.getError(result) : null;
            String message;
            if (error == null || error.isEmpty()) {
                message = Localize.translate("app_network_error");
            } else if (error.startsWith("Account already existing")) {
                message = Localize.translate("app_account_email_already_exists");
            } else {
                message = error;
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        // The account is stored before the OneSignal update, which sends that logged-in user.
        Application.getInstance().getAccount().loginUser(user);
        Application.getInstance().getAccount().logUserToOneSignal();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Clearing the task removes the sign-up and login screens, so back from MainActivity does
        // not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
