/*
 * One page of the account-creation wizard; the "step" argument picks the layout. Step "3" asks for
 * a first name, step "2" for a password and its confirmation, and any other value for the email
 * plus two opt-in checkboxes. Each instance fills only its own step's fields, so getters for
 * another step's fields see null. The two Answer objects exist from construction and are bound to
 * the checkbox holders only on the email page.
 */
package com.selrino.selrino.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.selrino.selrino.CreateAccountActivity;
import com.selrino.selrino.R;
import com.selrino.selrino.basic.wizard.Answer;
import com.selrino.selrino.enumerations.AnswerCheckListener;
import com.selrino.selrino.intefaces.Steps;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.viewholders.WizardTextViewHolder;
import com.selrino.selrino.views.EditTextSized;

public class CreateAccountPageFragment extends Fragment implements Steps {

    /**
     * Set only for the step this instance shows; the others stay null.
     */
    private EditTextSized password1;
    private EditTextSized password2;
    private EditTextSized firstname;
    private EditTextSized email;
    private WizardTextViewHolder newsletter;
    private WizardTextViewHolder goodDeals;

    private boolean isPassword1 = true;
    private boolean isPassword2 = true;

    private Answer newsletterAnswer;
    private Answer goodDealsAnswer;

    /**
     * Labels are translated here, before any view exists, so they use the language loaded when the
     * fragment is constructed.
     */
    public CreateAccountPageFragment() {
        newsletterAnswer = new Answer(0, Localize.translate("app_account_checkbox_newsletter"), false);
        goodDealsAnswer = new Answer(0, Localize.translate("app_account_checkbox_good_deals"), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final CreateAccountActivity activity = ((CreateAccountActivity) getActivity());
        ViewGroup root;
        // getArguments() must be non-null and hold "step" as a String. A value stored as an int
        // makes getString return null, and this equals call then throws.
        if (getArguments().getString("step").equals("3")) {//Page firstname
            root = (ViewGroup) inflater.inflate(R.layout.ca_step_3, container, false);
            ((TextView) root.findViewById(R.id.title)).setText(Localize.translate("app_signup_firstname_title"));
            firstname = root.findViewById(R.id.firstname);
            firstname.init();
            ((TextInputLayout) root.findViewById(R.id.root_field1)).setHint(Localize.translate("app_signup_firstname").toUpperCase());
        } else if (getArguments().getString("step").equals("2")) {//Page passwords
            root = (ViewGroup) inflater.inflate(R.layout.ca_step_2, container, false);
            ((TextView) root.findViewById(R.id.title)).setText(Localize.translate("app_signup_password_title"));
            initPasswords(root);
            ((TextInputLayout) root.findViewById(R.id.root_field1)).setHint(Localize.translate("app_login_mot_de_passe").toUpperCase());
            ((TextInputLayout) root.findViewById(R.id.root_field2)).setHint(Localize.translate("app_signup_password_confirm").toUpperCase());
        } else {//Page email & approvals
            root = (ViewGroup) inflater.inflate(R.layout.ca_step_1, container, false);
            ((TextView) root.findViewById(R.id.title)).setText(Localize.translate("app_signup_email_title"));

            email = root.findViewById(R.id.email);
            email.init();
            ((TextInputLayout) root.findViewById(R.id.root_email)).setHint(Localize.translate("app_login_email").toUpperCase());

            // Each holder wraps one checkbox view and is bound to the matching Answer built in the
            // constructor; the listeners do nothing.
            newsletter = new WizardTextViewHolder(getContext(), root.findViewById(R.id.newsletter));
            goodDeals = new WizardTextViewHolder(getContext(), root.findViewById(R.id.good_deals));

            newsletter.bind(newsletterAnswer, new AnswerCheckListener() {
                @Override
                public void onCheck() {
                }
            });
            goodDeals.bind(goodDealsAnswer, new AnswerCheckListener() {
                @Override
                public void onCheck() {
                }
            });
        }
        return root;
    }

    /**
     * Catches any exception, including the NullPointerException on a non-email step, and returns
     * "" instead.
     */
    public String getEmail() {
        try {
            return this.email.getText().toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Throws NullPointerException unless this instance showed step "2", because only initPasswords
     * sets these fields.
     */
    public String getPassword1() {
        return password1.getText().toString();
    }

    public String getPassword2() {
        return password2.getText().toString();
    }

    /**
     * Likewise, firstname is null on any page other than step "3".
     */
    public String getFirstName() {
        return firstname.getText().toString();
    }

    /**
     * Called only from the step "2" branch, after the layout holding both password views is
     * inflated.
     */
    private void initPasswords(ViewGroup root) {
        password1 = root.findViewById(R.id.password1);
        password1.init();
        password2 = root.findViewById(R.id.password2);
        password2.init();
    }

    public Answer getNewsletterAnswer() {
        return newsletterAnswer;
    }

    /**
     * Only replaces the field. The holder was bound in onCreateView to the earlier Answer, and
     * bind is not called again.
     */
    public void setNewsletterAnswer(Answer newsletterAnswer) {
        this.newsletterAnswer = newsletterAnswer;
    }

    public Answer getGoodDealsAnswer() {
        return goodDealsAnswer;
    }

    public void setGoodDealsAnswer(Answer goodDealsAnswer) {
        this.goodDealsAnswer = goodDealsAnswer;
    }

    /**
     * Performs no checks and returns true for every step.
     */
    @Override
    public boolean validate() {
        return true;
    }
}
