/*
 * Shows a small menu screen with a localized title and two texts, which either opens the contact
 * form (ContactActivity) or the help screen (HelpActivity). Both buttons start the next screen on
 * top of this one with the forward in/out animation, and back closes this screen with the reverse
 * r_in/r_out animation.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrino.selrino.utils.Localize;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ContactHelpActivity extends Activity {

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets ViewPump interceptors style the views inflated in
        // onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_help);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Set language
        ((TextView) findViewById(R.id.title)).setText(Localize.translate("app_menu_contact_help"));
        ((TextView) findViewById(R.id.text1)).setText(Localize.translate("app_contact_envie_de_superpapoter"));
        ((TextView) findViewById(R.id.text2)).setText(Localize.translate("app_contact_un_probleme"));

        findViewById(R.id.gotoContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so backing out of the contact form returns here.
                Intent intent = new Intent(getApplicationContext(),
                        ContactActivity.class);
                startActivity(intent);
                // Called right after startActivity so the forward animation replaces the default
                // transition for this launch.
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });

        findViewById(R.id.gotoHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        HelpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The override applies to both the close button and the system back key, since the close
        // listener calls this method.
        super.onBackPressed();
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

}
