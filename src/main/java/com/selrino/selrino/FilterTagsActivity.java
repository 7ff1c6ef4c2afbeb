/*
 * Lets the user pick tags for the shared current search from a list backed by TagsAdapter, which
 * holds the selection while the screen is open. Nothing reaches Searches.current until save, which
 * passes the selected tags to setTagIds, flags the filters as changed, logs a "validate" event and
 * finishes with a true result. Back leaves the search untouched and logs "cancel".
 */
package com.selrino.selrino;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selrino.selrino.adapters.TagsAdapter;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.Localize;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class FilterTagsActivity extends AppCompatActivity {

    private RelativeLayout container;
    private TagsAdapter tagsAdapter;
    private ListView list;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_tags);

        // The adapter owns the checked state that save later reads through getSelectedTags.
        tagsAdapter = new TagsAdapter(this, null, null);
        list = findViewById(R.id.list);
        list.setAdapter(tagsAdapter);
        tagsAdapter.notifyDataSetChanged();

        Button save = findViewById(R.id.save);
        save.setText(Localize.translate("app_date_picker_validate"));
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The logged count is whatever setTagIds returns for this selection.
                int validateCount = Searches.current.setTagIds(tagsAdapter.getSelectedTags());
                Searches.hasChangeFilters = true;

                Bundle bundle = new Bundle();
                bundle.putString("type", "validate");
                bundle.putInt("count", validateCount);
                AnalyticsHelper.logEvent(FilterTagsActivity.this, AnalyticsHelper.EventName.FilterWhat, bundle);

                Intent output = new Intent();
                // The result is only a flag; the caller reads the new tags from Searches.current.
                output.putExtra("result", true);

                setResult(RESULT_OK, output);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Bundle bundle = new Bundle();
        bundle.putString("type", "cancel");
        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.FilterWhat, bundle);
    }

}
