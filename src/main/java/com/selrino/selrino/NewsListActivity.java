/*
 * Loads the news list from the API and shows it in a vertical RecyclerView with dividers, then
 * fetches an article's detail when it is selected. A single loading view is shown during the list
 * request and during each detail request, and hidden when that request answers. A detail marked as
 * custom news opens its slug in WebActivity; any other article opens in NewsActivity, with its
 * fields passed as string extras. A null or unparsable list response brings up a dialog that
 * either retries loadData or leaves the screen.
 */
package com.selrino.selrino;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.adapters.NewsAdapter;
import com.selrino.selrino.intefaces.NewsSelectedHandler;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.models.News;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.utils.SelrinoAPI;
import com.selrino.selrino.utils.WebConnect;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class NewsListActivity extends AppCompatActivity {

    /**
     * The one loading overlay shared by the list request and every detail request; each request
     * shows it first and hides it in its callback.
     */
    private View loader;
    private RecyclerView recyclerView;
    /**
     * Created in setupView with only a context. The list and the selection handler reach it
     * through setData after a successful list request.
     */
    private NewsAdapter adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ShowNewsList, new Bundle());

        ((TextView) findViewById(R.id.title)).setText(Localize.translate("app_news_title"));
        // setupView has to run before loadData, because loadData uses loader and adapter, and
        // setupView is what assigns them.
        setupView();
        loadData();
    }

    private void setupView() {
        loader = findViewById(R.id.loading);

        (findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsListActivity.this.onBackPressed();
            }
        });

        // get a reference to the recycler view
        recyclerView = findViewById(R.id.recyclerView);

        // vertical list with dividers between items
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The divider takes its orientation from the layout manager, so dividers always run across
        // the list direction.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter = new NewsAdapter(this);
        // set the adapter
        recyclerView.setAdapter(adapter);
    }

    private void loadData() {
        loader.setVisibility(View.VISIBLE);
        // A new API object is built on every call, including each retry from the error dialog.
        SelrinoAPI api = new SelrinoAPI();
        api.getNewsList(new SelrinoAPIInterface() {
            @Override
            public void onFinish(String data) {
                // This callback serves both outcomes: a null response and a parse that returns
                // null both lead to the error dialog below.
                loader.setVisibility(View.GONE);
                ArrayList<News> newsList = data != null ? JsonParser.getNewsList(data) : null;
                if (newsList != null) {
                    // The handler receives only a news id. The full article is fetched by a
                    // separate WebConnect request, not taken from the list item.
                    adapter.setData(newsList, new NewsSelectedHandler() {
                        @Override
                        public void selected(final Integer newsId) {
                            loader.setVisibility(View.VISIBLE);
                            WebConnect webConnect = new WebConnect(new WebConnectInterface() {
                                @Override
                                public void afterWebConnect(String type, String data) {
                                    loader.setVisibility(View.GONE);
                                    // A null parse result only shows a toast; the loader has
                                    // already been hidden in either case.
                                    News news = JsonParser.getNews(data);
                                    if (news != null) {
                                        if (news.isCustomNews()) {
                                            Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                                            intent.putExtra("url", news.getSlug());
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
                                            // The Integer id becomes a string by concatenation
                                            // because NewsActivity reads "id" with getStringExtra;
                                            // a null id would become the text "null".
                                            intent.putExtra("id", newsId+"");
                                            intent.putExtra("mainTitle", news.getTitle());
                                            // NewsActivity's title view shows the short text
                                            // passed under "title", not the article title.
                                            intent.putExtra("title", news.getShortText());
                                            intent.putExtra("text", news.getHtmlText());
                                            intent.putExtra("img", news.getImageUrl());
                                            intent.putExtra("slug", news.getSlug());
                                            // Each value is put even when null. NewsActivity
                                            // checks for null and empty, and for video and button
                                            // also the text "null", before showing the matching
                                            // control.
                                            intent.putExtra("copyright", news.getCopyright());
                                            intent.putExtra("videoUrl", news.getVideoUrl());
                                            intent.putExtra("buttonUrl", news.getButtonUrl());
                                            intent.putExtra("buttonName", news.getButtonName());
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    } else {
                                        Toast.makeText(NewsListActivity.this, Localize.translate("app_error_detail_message"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            // The detail request passes, in this order: the "news" command, a key
                            // from ApiUtils, the user's token, a fixed fr_FR locale, the latitude
                            // and longitude as strings, and the id.
                            String token = Application.getInstance().getAccount().getUserToken();
                            webConnect.execute("news", ApiUtils.cryptKey(), token, "fr_FR", MyLocationManager.getUserLocation().getLatitude()+"", MyLocationManager.getUserLocation().getLongitude()+"", newsId+"");
                        }
                    });
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewsListActivity.this, R.style.AlertDialog);
                    builder.setTitle(Localize.translate("app_error_detail_title"));
                    builder.setMessage(Localize.translate("app_error_detail_message"))
                            .setCancelable(false)
                            .setPositiveButton(Localize.translate("app_error_detail_button"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Retry closes the dialog and calls loadData again, which
                                    // shows the loader and sends a fresh request.
                                    dialog.cancel();
                                    loadData();
                                }
                            })
                            .setNegativeButton(Localize.translate("app_cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    NewsListActivity.this.onBackPressed();
                                }
                            });
                    AlertDialog alert = builder.create();
                    // The response can arrive after the user has left, and showing a dialog for a
                    // finishing activity can fail, so it is shown only while the activity is not
                    // finishing.
                    if (!NewsListActivity.this.isFinishing()) {
                        alert.show();
                    }
                }
            }
        }).execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse transition, to match the forward animations used when this screen was opened.
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }
}
