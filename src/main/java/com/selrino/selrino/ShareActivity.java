/*
 * Static screen inviting the user to share the app with friends. It logs an analytics event and
 * fills localized texts. Its button opens ShareAllActivity with an "app" extra set to true.
 * Closing by the close button or back plays the r_in/r_out animation.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.Localize;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ShareActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);

        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ShowShareFriends, new Bundle());

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button openShareListActivityBtn = findViewById(R.id.shareAll);
        openShareListActivityBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ShareAllActivity.class);
                intent.putExtra("app", true);
                startActivity(intent);
                // bottom_in with stay keeps this screen still while the share list slides in from
                // below.
                overridePendingTransition(R.anim.bottom_in, R.anim.stay);
            }
        });
        openShareListActivityBtn.setText(Localize.translate("app_share_w_friends_share_btn"));

        ((TextView) findViewById(R.id.title)).setText(Localize.translate("app_menu_share_w_friends"));
        ((TextView) findViewById(R.id.subtitle)).setText(Localize.translate("app_share_w_friends_description"));
        ((TextView) findViewById(R.id.text1)).setText(Localize.translate("app_share_w_friends_text1"));
        ((TextView) findViewById(R.id.text2)).setText(Localize.translate("app_share_w_friends_text2"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the reverse animation replaces the default closing
        // transition.
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

}
