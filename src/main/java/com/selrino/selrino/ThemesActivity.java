/*
 * Lets the user choose the tags (themes) they follow and sends that choice to the server. Each
 * theme's checked state is first set from the account's followed tags. Grid taps then toggle that
 * state on the shared Theme objects. The save button collects the checked ids, shows a dialog, and
 * sends a delayed "stags" request only when at least five are checked. The afterWebConnect
 * callback finishes the flow by storing the ids on the account and closing the screen.
 */
package com.selrino.selrino;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selrino.selrino.adapters.ThemeAdapter;
import com.selrino.selrino.database.Theme;
import com.selrino.selrino.datasources.Tags;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.utils.WebConnect;
import com.selrino.selrino.views.CustomDialogFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class ThemesActivity extends FragmentActivity implements WebConnectInterface {

    private ThemeAdapter themeAdapter;
    /**
     * fromHome is set when the intent carries a "fromHome" extra, and it changes how back is
     * handled.
     */
    private boolean toSave = false, fromHome = false;
    private CustomDialogFragment dialog;
    /**
     * Rebuilt on every save click and kept as fields because afterWebConnect reads tagIds once the
     * request returns.
     */
    private ArrayList<String> selected;
    private ArrayList<Integer> tagIds;
    private ArrayList<Theme> themesList;
    private String userToken;
    private int primary, primaryDark;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);
        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ShowThemes, new Bundle());

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.title)).setText(Localize.translate("app_tags"));
        ((TextView)findViewById(R.id.subtitle)).setText(Localize.translate("app_tags_description"));

        if (getIntent().hasExtra("tosave"))
           toSave = false;

        if (getIntent().hasExtra("fromHome")) {
            fromHome = true;
        }

        themesList = Tags.getInstance().getAll();

        for (Theme theme : themesList) {
            // Each theme starts checked only if the account already follows its tag, so the grid
            // opens with the current choices.
            theme.setChecked(Application.getInstance().getAccount().isFollowingTag(Utils.getInteger(theme.getId())));
        }
        userToken = Application.getInstance().getAccount().getUserToken();
        
        // primary is the label colour for unchecked items and primaryDark the colour for checked
        // ones, as the item click handler below uses them.
        primary = Color.parseColor("#1f1e1e");
        primaryDark = Color.parseColor("#fd6565");

        themeAdapter = new ThemeAdapter(this, themesList);
        GridView gridView = findViewById(R.id.gridView);
        gridView.setAdapter(themeAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Theme theme = (Theme) themeAdapter.getItem(position);
                // The flag lives on the Theme object in the adapter, so the save loop and later
                // redraws see the same state.
                theme.setChecked(!theme.isChecked());
                if (theme.isChecked()) {
                    view.findViewById(R.id.grid_item_checked).setVisibility(View.VISIBLE);
                    ((TextView)view.findViewById(R.id.grid_item_label)).setTextColor(primaryDark);
                } else {
                    view.findViewById(R.id.grid_item_checked).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.grid_item_label)).setTextColor(primary);
                }
                // The tapped cell is updated directly for instant feedback, then the adapter
                // redraws every cell from the Theme flags.
                themeAdapter.notifyDataSetChanged();

            }
        });

        Button saveButton = findViewById(R.id.save);
        saveButton.setText(Localize.translate("app_tags_validate"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fm = getSupportFragmentManager();
                dialog = new CustomDialogFragment();
                Bundle bundle = new Bundle();

                tagIds = new ArrayList<>();
                selected = new ArrayList<>();
                // selected counts every checked theme, but tagIds only holds ids that parse as
                // integers, so an id like "abc" counts toward the minimum without being sent.
                for (int i = 0; i < themeAdapter.getCount(); i++) {
                    Theme theme = (Theme) themeAdapter.getItem(i);
                    if (theme.isChecked()) {
                        selected.add(theme.getId());
                        try {
                            tagIds.add(Integer.parseInt(theme.getId()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // For example, checked ids "3", "7" and "12" give "3,7,12".
                final String idsToSend = TextUtils.join(",", tagIds);

                // saving is only sent with at least 5 checked themes
                if (selected.size() >= 5) {
                    AnalyticsHelper.logEvent(ThemesActivity.this, AnalyticsHelper.EventName.ClicValidateTheme, new Bundle());
                    bundle.putInt("layout", R.layout.dialog_custom_round);

                    // The request starts 500 ms after the click, and the dialog shown below is
                    // visible while it runs.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new WebConnect(ThemesActivity.this)
                                    .execute("stags", ApiUtils.cryptKey(), userToken, "fr_FR", idsToSend);
                        }
                    }, 500);
                }
                else {
                    // With fewer than five themes checked, only the other dialog layout is shown
                    // and nothing is sent.
                    bundle.putInt("layout", R.layout.dialog_custom);
                }
                dialog.setArguments(bundle);
                dialog.show(fm, "");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When opened from home, back and the close button do nothing, so the user can only leave
        // through a successful save.
        if (!fromHome) {
            super.onBackPressed();
            overridePendingTransition(R.anim.r_in, R.anim.r_out);
        }
    }

    @Override
    public void afterWebConnect(String action, String json) {
        switch (action) {
            case "stags":
                // Stores the ids from the last save click, which are the ones sent in the request.
                Application.getInstance().getAccount().setTagsList(tagIds);
                try {
                    // Any error from dismiss is ignored so that finish still runs.
                    dialog.dismiss();
                } catch (Exception e) { }
                finish();
                break;
        }
    }
}
