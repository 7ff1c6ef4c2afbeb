/*
 * Lists the push notifications held by the NotificationManager singleton, with pull-to-refresh, a
 * mark-all-as-read action and tap-to-open. Each of these starts the refresh spinner and asks the
 * singleton to do the work. Its completion handler then refreshes the adapter, re-evaluates the
 * read-all button and stops the spinner. Tapping an item that has a URL sends it through
 * DeeplinkManager and marks the item read. A static flag records whether the screen is between
 * onStart and onStop, and a new intent carrying "reload" refreshes the list.
 */
package com.selrino.selrino;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selrino.selrino.adapters.NotificationsAdapter;
import com.selrino.selrino.deeplink.DeeplinkManager;
import com.selrino.selrino.enumerations.TabType;
import com.selrino.selrino.intefaces.CompletionHandler;
import com.selrino.selrino.intefaces.DeeplinkCompletionHandler;
import com.selrino.selrino.notifications.NotificationManager;
import com.selrino.selrino.notifications.PushNotification;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class NotificationsActivity extends AppCompatActivity {

    private ListView list;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NotificationsAdapter notificationsAdapter;
    private TextView buttonReadAll;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);

        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ShowNotifications, new Bundle());

        // 70 dp converted to pixels gives the spinner's start offset, and twice that gives its
        // end; if the conversion returns 140, the spinner travels from 140 px to 280 px.
        int marginPx = Utils.dpToPx(70, this);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // false keeps the spinner unscaled while it moves between the two offsets.
        swipeRefreshLayout.setProgressViewOffset(false, marginPx, marginPx * 2);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });

        ((TextView) findViewById(R.id.title)).setText(Localize.translate("app_notifications"));

        buttonReadAll = findViewById(R.id.readAll);
        // Safe to call before the adapter exists, because it reads only the NotificationManager
        // and the button.
        updateReadAllButton();

        (findViewById(R.id.readAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationsActivity.this.swipeRefreshLayout.setRefreshing(true);
                // The spinner stays on until complete runs; only then are the adapter, the button
                // and the spinner updated.
                NotificationManager.getInstance().markAllAsRead(NotificationsActivity.this, new CompletionHandler() {
                    @Override
                    public void complete() {
                        notificationsAdapter.notifyDataSetChanged();
                        NotificationsActivity.this.updateReadAllButton();
                        NotificationsActivity.this.swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        notificationsAdapter = new NotificationsAdapter(this);

        list = findViewById(R.id.list);
        list.setAdapter(notificationsAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, final int i, long l) {
                // Position i indexes the manager's getAll list directly, so the adapter has to
                // present items in that same order.
                final PushNotification notif = NotificationManager.getInstance().getAll().get(i);
                if (notif.getUrl() != null && !notif.getUrl().isEmpty()) {
                    NotificationsActivity.this.swipeRefreshLayout.setRefreshing(true);
                    // The push id is converted with toString, so an item with a URL must also have
                    // a non-null push id.
                    DeeplinkManager.getInstance().handleDeeplink(notif.getUrl(), notif.getPushId().toString(), true);
                    DeeplinkManager.getInstance().proceedToDeeplink(NotificationsActivity.this, new DeeplinkCompletionHandler() {
                        @Override
                        public void completeWithIntent(Intent intent) {
                            startActivity(intent);
                            NotificationsActivity.this.overridePendingTransition(R.anim.up, R.anim.down);
                            DeeplinkManager.getInstance().reset();
                        }

                        @Override
                        public void completeOpenSupermatch() {

                        }

                        @Override
                        public void completeWithChangeTab(TabType tabType, final boolean isSub) {
                            // Unlike the other outcomes, this one does not reset the manager. It
                            // passes the deeplink in again, starts MainActivity with CLEAR_TOP,
                            // which removes activities above an existing MainActivity in the task,
                            // and then finishes this screen.
                            DeeplinkManager.getInstance().handleDeeplink(notif.getUrl(), notif.getPushId().toString());
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void showDialogAndLogout(String title, String message) {

                        }

                        @Override
                        public void error() {
                            Toast.makeText(NotificationsActivity.this, Localize.translate("app_deeplink_error"), Toast.LENGTH_LONG).show();
                            DeeplinkManager.getInstance().reset();
                        }
                    }, false);

                    // Marking as read starts right after proceedToDeeplink is called, without
                    // waiting for its outcome, and its completion is what stops the spinner
                    // started above.
                    NotificationManager.getInstance().markAsRead(NotificationsActivity.this, i, new CompletionHandler() {
                        @Override
                        public void complete() {
                            notificationsAdapter.notifyDataSetChanged();
                            NotificationsActivity.this.updateReadAllButton();
                            NotificationsActivity.this.swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                } else {
                    // An item without a URL is only logged; it is not marked read and no spinner
                    // is started.
                    Log.e("NotificationsActivity", "Cannot open deeplink because URL is null");
                }
            }
        });

        (findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationsActivity.this.onBackPressed();
            }
        });

        updateData();
    }

    /**
     * True from onStart to onStop. Because it is static and package-private, it reflects the most
     * recent instance and can be read by other classes in this package.
     */
    static boolean active;

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.r_in, R.anim.r_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only intents carrying a "reload" extra trigger a refresh; the new intent is not stored
        // with setIntent, so getIntent still returns the original.
        if (intent.hasExtra("reload")) {
            updateData();
        }
    }

    /**
     * Shows the spinner and asks the manager to fetch notifications; the list, the button and the
     * spinner update only in the completion handler.
     */
    public void updateData() {
        swipeRefreshLayout.setRefreshing(true);
        NotificationManager.getInstance().getPushNotifications(NotificationsActivity.this, new CompletionHandler() {
            @Override
            public void complete() {
                notificationsAdapter.notifyDataSetChanged();
                NotificationsActivity.this.updateReadAllButton();
                NotificationsActivity.this.swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void updateReadAllButton() {
        // When nothing is left unread, the button's text is cleared as well as hidden.
        if (NotificationManager.getInstance().hasNotificationToUnread()) {
            buttonReadAll.setText(Localize.translate("app_notifications_mark_all"));
            buttonReadAll.setVisibility(View.VISIBLE);
        } else {
            buttonReadAll.setText("");
            buttonReadAll.setVisibility(View.GONE);
        }
    }
}
