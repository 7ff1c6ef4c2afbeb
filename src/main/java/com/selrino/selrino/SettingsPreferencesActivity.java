/*
 * Shows the user's followed businesses, inspiration themes and tags, plus their push preferences,
 * as four sections, and sends follow changes to the server. onCreate localizes the titles, keeps
 * the section containers and calls load. load starts four asynchronous account loads, and each
 * completion fills its own section. A shared loadingCount keeps the spinner visible until all four
 * have called back. Business, theme and push rows come from adapters whose views are added
 * straight into LinearLayouts, while tag rows are built here with a switch wired to addTag or
 * removeTag.
 */
package com.selrino.selrino;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.selrino.selrino.adapters.CheckboxItemAdapter;
import com.selrino.selrino.adapters.FollowAdapter;
import com.selrino.selrino.database.Category;
import com.selrino.selrino.database.Theme;
import com.selrino.selrino.intefaces.LoadBusinessesInterface;
import com.selrino.selrino.intefaces.LoadInspiThemesInterface;
import com.selrino.selrino.intefaces.LoadTagsInterface;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.utils.WebConnect;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class SettingsPreferencesActivity extends AppCompatActivity {

    private LinearLayout businessesContainer;
    private LinearLayout inspiThemesContainer;
    private LinearLayout tagsContainer;
    private LinearLayout pushContainer;
    private View loading;

    /**
     * Each load completion replaces this list whole, and getName later searches it by id to name a
     * business in the toast.
     */
    private ArrayList<Category> businesses = new ArrayList<>();
    /**
     * Same role as businesses, but for inspiration themes: getName searches it when addInspiTheme
     * or removeInspiTheme shows a toast.
     */
    private ArrayList<Category> inspiThemes = new ArrayList<>();
    /**
     * Stays null until loadAccount completes and the push section is built.
     */
    private CheckboxItemAdapter pushAdapter;

    /**
     * Number of loads still pending; startLoading and stopLoading tie the spinner's visibility to
     * it.
     */
    private int loadingCount = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_preferences);

        // The close button goes through onBackPressed, so it also gets the custom exit animation.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.title)).setText(Localize.translate("app_menu_my_preferences"));
        ((TextView) findViewById(R.id.businesses_title)).setText(Localize.translate("app_preferences_businesses"));
        ((TextView) findViewById(R.id.inspi_themes_title)).setText(Localize.translate("app_preferences_inspi_themes"));
        ((TextView) findViewById(R.id.tags_title)).setText(Localize.translate("app_preferences_tags"));
        ((TextView) findViewById(R.id.push_title)).setText(Localize.translate("app_preferences_push"));

        this.businessesContainer = findViewById(R.id.businesses);
        this.inspiThemesContainer = findViewById(R.id.inspi_themes);
        this.tagsContainer = findViewById(R.id.tags);
        this.pushContainer = findViewById(R.id.push);
        this.loading = findViewById(R.id.main_loading);

        load();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the finishing activity uses r_in and r_out instead of the default
        // transition.
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    private void load() {
        // Each load is counted before it starts. With four loads the count reaches 4, and the
        // spinner hides only when the fourth completion brings it back to 0.
        startLoading();
        Application.getInstance().getAccount().loadBusinesses(new LoadBusinessesInterface() {
            @Override
            public void completion(ArrayList<Category> cats) {
                businesses = cats;
                // Completions can arrive in any order; each one touches only its own container and
                // title.
                fillSection(R.id.businesses_title, businessesContainer, new FollowAdapter(SettingsPreferencesActivity.this, businesses, true));
                stopLoading();
            }
        });

        startLoading();
        Application.getInstance().getAccount().loadInspiThemes(new LoadInspiThemesInterface() {
            @Override
            public void completion(ArrayList<Category> cats) {
                inspiThemes = cats;
                fillSection(R.id.inspi_themes_title, inspiThemesContainer, new FollowAdapter(SettingsPreferencesActivity.this, inspiThemes, false));
                stopLoading();
            }
        });

        startLoading();
        Application.getInstance().getAccount().loadTags(new LoadTagsInterface() {
            @Override
            public void completion(ArrayList<Theme> themes) {
                setupTags(themes);
                stopLoading();
            }
        });

        // push preferences are part of the account
        startLoading();
        Application.getInstance().getAccount().loadAccount(new SelrinoAPIInterface() {
            @Override
            public void onFinish(String result) {
                // getPushPreferences is read only once loadAccount has finished, so the adapter
                // sees the reloaded account; the result string is not used.
                pushAdapter = new CheckboxItemAdapter(SettingsPreferencesActivity.this, Application.getInstance().getAccount().getPushPreferences(), R.drawable.star_fill);
                fillSection(R.id.push_title, pushContainer, pushAdapter);
                stopLoading();
            }
        });
    }

    private void startLoading() {
        loadingCount++;
        loading.setVisibility(View.VISIBLE);
    }

    private void stopLoading() {
        loadingCount--;
        // The count is clamped at 0. A surplus stopLoading would otherwise leave it at -1, and a
        // later pair of starts would then reach only 1, so the first stop would hide the spinner
        // early.
        if (loadingCount <= 0) {
            loadingCount = 0;
            loading.setVisibility(View.GONE);
        }
    }

    // lists are inside the scroll view: rows are added to the container
    private void fillSection(int titleId, LinearLayout container, BaseAdapter adapter) {
        // Loads can complete after the activity has begun finishing; the guard skips building
        // views in that case.
        if (isFinishing()) {
            return;
        }

        // Clearing first makes a repeated call replace the rows instead of appending duplicates.
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The rows are added to a plain LinearLayout, so nothing is recycled and each row is
            // requested with a null convertView.
            container.addView(adapter.getView(i, null, container));
        }

        // With zero items both the title and the container are hidden, so an empty list removes
        // the whole section.
        int visibility = adapter.getCount() > 0 ? View.VISIBLE : View.GONE;
        findViewById(titleId).setVisibility(visibility);
        container.setVisibility(visibility);
    }

    /* ---- Tags ---- */

    private void setupTags(ArrayList<Theme> tags) {
        // Same finishing guard as fillSection, since this also runs from a load callback.
        if (isFinishing()) {
            return;
        }

        tagsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final Theme tag : tags) {
            // Passing false keeps the container's layout params without attaching the row; addView
            // attaches it below.
            View row = inflater.inflate(R.layout.follow_item, tagsContainer, false);

            TextView text = row.findViewById(R.id.text);
            text.setText(tag.getName());

            SwitchCompat sw = row.findViewById(R.id.swit);
            // The initial state comes from the account before the listener is attached, so this
            // setChecked does not fire addTag or removeTag.
            sw.setChecked(Application.getInstance().getAccount().isFollowingTag(Utils.getInteger(tag.getId())));
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        addTag(tag);
                    } else {
                        removeTag(tag);
                    }
                }
            });

            tagsContainer.addView(row);
        }

        // Mirrors fillSection: no tags hides both the tags title and the container.
        int visibility = tags.isEmpty() ? View.GONE : View.VISIBLE;
        findViewById(R.id.tags_title).setVisibility(visibility);
        tagsContainer.setVisibility(visibility);
    }

    private void addTag(final Theme tag) {
        // The spinner is shown directly here, outside loadingCount, and the request callback hides
        // it.
        loading.setVisibility(View.VISIBLE);
        // Unlike businesses and themes, the account is changed before the request is sent. The
        // request then carries the full followed-tag id list rather than one id.
        Application.getInstance().getAccount().followTag(Utils.getInteger(tag.getId()));
        // Read after followTag, so the list already includes the new tag.
        String ids = Application.getInstance().getAccount().getTagsListIdsString();

        new WebConnect(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String result) {
                loading.setVisibility(View.GONE);
                Toast.makeText(SettingsPreferencesActivity.this, Localize.translate("app_follow_add_message").replace("#NAME#", tag.getName()), Toast.LENGTH_LONG).show();
            }
        }).execute("stags", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", ids);
    }

    private void removeTag(final Theme tag) {
        loading.setVisibility(View.VISIBLE);
        Application.getInstance().getAccount().unfollowTag(Utils.getInteger(tag.getId()));
        // Read after unfollowTag, so the list sent no longer contains the removed tag.
        String ids = Application.getInstance().getAccount().getTagsListIdsString();

        new WebConnect(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String result) {
                loading.setVisibility(View.GONE);
                Toast.makeText(SettingsPreferencesActivity.this, Localize.translate("app_follow_remove_message").replace("#NAME#", tag.getName()), Toast.LENGTH_LONG).show();
            }
        }).execute("API_USET_USER_TAGS", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", ids);
    }

    /* ---- Businesses (FollowAdapter) ---- */

    public void addBusiness(final String id) {
        // The account is marked as following only inside the callback, once the request returns.
        // The callback reads neither type nor result.
        loading.setVisibility(View.VISIBLE);
        new WebConnect(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String result) {
                loading.setVisibility(View.GONE);
                Application.getInstance().getAccount().followBusiness(Utils.getInteger(id));
                // The name comes from getName over the loaded businesses, so an id not in that
                // list yields an empty name in the message.
                Toast.makeText(SettingsPreferencesActivity.this, Localize.translate("app_follow_add_message").replace("#NAME#", getName(businesses, id)), Toast.LENGTH_LONG).show();
            }
        }).execute("setBusiness", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", id);
    }

    public void removeBusiness(final String id) {
        // Mirrors addBusiness: the spinner is shown first, and the account is unfollowed only when
        // the request returns.
        loading.setVisibility(View.VISIBLE);
        new WebConnect(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String result) {
                loading.setVisibility(View.GONE);
                Application.getInstance().getAccount().unfollowBusiness(Utils.getInteger(id));
                Toast.makeText(SettingsPreferencesActivity.this, Localize.translate("app_follow_remove_message").replace("#NAME#", getName(businesses, id)), Toast.LENGTH_LONG).show();
            }
        }).execute("deleteBusiness", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", id);
    }

    /* ---- Inspi themes (FollowAdapter) ---- */

    public void addInspiTheme(final String id) {
        // Same flow as addBusiness, but for inspiration themes, with the name looked up in
        // inspiThemes.
        loading.setVisibility(View.VISIBLE);
        new WebConnect(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String result) {
                loading.setVisibility(View.GONE);
                Application.getInstance().getAccount().followInspiTheme(Utils.getInteger(id));
                Toast.makeText(SettingsPreferencesActivity.this, Localize.translate("app_follow_add_message").replace("#NAME#", getName(inspiThemes, id)), Toast.LENGTH_LONG).show();
            }
        }).execute("addInspisThemes", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", id);
    }

    public void removeInspiTheme(final String id) {
        // Mirrors addInspiTheme: the local unfollow happens only in the callback after the request
        // returns.
        loading.setVisibility(View.VISIBLE);
        new WebConnect(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String result) {
                loading.setVisibility(View.GONE);
                Application.getInstance().getAccount().unfollowInspiTheme(Utils.getInteger(id));
                Toast.makeText(SettingsPreferencesActivity.this, Localize.translate("app_follow_remove_message").replace("#NAME#", getName(inspiThemes, id)), Toast.LENGTH_LONG).show();
            }
        }).execute("delInspisThemes", ApiUtils.cryptKey(), Application.getInstance().getAccount().getUserToken(), "fr_FR", id);
    }

    /**
     * Linear search by string id that skips categories whose id is null. For example, id "12"
     * matches a category whose getId is "12". If nothing matches it returns an empty string, so
     * the toast's #NAME# is replaced with nothing.
     */
    private String getName(ArrayList<Category> categories, String id) {
        for (Category category : categories) {
            if (category.getId() != null && category.getId().equals(id)) {
                return category.getName();
            }
        }
        return "";
    }
}
