/*
 * Shows a full-screen welcome ad image that can be dismissed by dragging. The image is loaded from
 * an app-private file named in the intent. An invisible, tappable view is placed over it, with a
 * position worked out from the screen width. A ZoomLayout zooms the image, animates it in onStart
 * and runs a dismiss timer from onResume. Tapping the hotspot stops the timer and opens the ad
 * URL, either in an outside browser or in WebActivity.
 */
package com.selrino.selrino;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.views.ZoomLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.FileInputStream;

import jonathanfinerty.once.Once;

import xyz.klinker.android.drag_dismiss.activity.DragDismissActivity;

public class WelcomeAdActivity extends DragDismissActivity {
    private static final String TAG = "WelcomeAdActivity";

    String adUrl;
    /**
     * Stays null if the file cannot be opened or decoded, and the ImageView is then given a null
     * bitmap.
     */
    Bitmap bmp;
    ImageView imageView;
    RelativeLayout container;
    boolean openUrlOutside;
    int id;
    ZoomLayout zoomlayout;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public View onCreateContent(final LayoutInflater inflater, final ViewGroup parent,
                                final Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_welcome_ad, parent, false);

        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ShowWelcome, new Bundle());


        id = getIntent().getIntExtra("id",0);
        adUrl = getIntent().getStringExtra("adUrl");
        String pictureFilename = getIntent().getStringExtra("pictureFilename");
        // Chooses in openAd between an outside browser and the in-app WebActivity.
        openUrlOutside = getIntent().getBooleanExtra("openUrlOutside", false);

        try{
            FileInputStream is = openFileInput(pictureFilename);
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        ((TextView)layout.findViewById(R.id.text)).setText(Localize.translate("app_welcome_go"));
        imageView = layout.findViewById(R.id.imageView);
        imageView.setImageBitmap(bmp);

        imageView.measure(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // The measured width and height are the base for every scaled size below.
        float imageWidth = imageView.getMeasuredWidth();
        float imageHeight = imageView.getMeasuredHeight();
        Log.d(TAG, "Image Width=" + imageWidth + ", Height=" + imageHeight);


        container = layout.findViewById(R.id.container);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;

        Log.d(TAG, "Screen Width=" + screenWidth + ", Height=" + screenHeight);

        // Height uses the same factor, so the image keeps its aspect ratio. For example, a 1080 px
        // wide screen and a 540 px wide image give a scale of 2.
        float scaleX = screenWidth / imageWidth;
        float scaleY = scaleX;

        Log.d(TAG, "Scale =" + scaleX+"");

        float imgWidthOnScreen = imageWidth * scaleX;
        float imgHeightOnScreen = imageHeight * scaleX;
        Log.d(TAG, "Image scaled Width=" + imgWidthOnScreen  + ", Height=" + imgHeightOnScreen);


        // With a scale of 2, the hotspot is 540 px wide and tall and its radius is 270 px.
        float adDiametreOnScreen = 270 * scaleX;
        float adRadiusOnScreen = adDiametreOnScreen / 2;

        // It gets no image, so it is an invisible tap target over the ad image.
        ImageView adView = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)adDiametreOnScreen,(int)adDiametreOnScreen);
        // This centres the hotspot across the screen and moves it 110*scale below the vertical
        // centre. With a 1080x1920 screen and a scale of 2, the margins are 270 left and
        // 960+220-270 = 910 top.
        params.leftMargin = (int)((screenWidth /2) -adRadiusOnScreen);
        params.topMargin = (int)((screenHeight /2) + (110*scaleY) -adRadiusOnScreen);

        container.addView(adView,params);

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAd(view);
            }
        });

        zoomlayout = layout.findViewById(R.id.scrollView);
        zoomlayout.init(this);
        zoomlayout.setScale(2);
        zoomlayout.applyScaleAndTranslation();
        // The factor passed is the screen height less 100, divided by the scaled image height.
        zoomlayout.setScaleCenterAd((screenHeight-100) / imgHeightOnScreen);

        layout.findViewById(R.id.drag_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Records that the welcome screen has been shown, using the Once library key.
        Once.markDone("welcomeTimerOnceKey");

        ((Application)this.getApplicationContext()).statsDb.createNewStatCampaign(this,""+id,true,null);

        return layout;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs the centring animation over 1500 ms each time the activity becomes visible.
        zoomlayout.performCenterAdAnimation(1500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer is started on every resume and is stopped only when the ad is opened.
        zoomlayout.startDismissTimer();
    }

    public void openAd(View view){
        AnalyticsHelper.logEventShowWebview(this, AnalyticsHelper.WebsiteSource.adWelcome);

        zoomlayout.stopDismissTimer();
        if (openUrlOutside){

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // First tries Chrome; if starting it throws, the package is cleared and any app that
            // can view the URL is used.
            i.setPackage("com.android.chrome");
            try {
                startActivity(i);
            } catch (Exception e) {
                i.setPackage(null);
                startActivity(i);
            }
        }else {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", adUrl);
            // NEW_TASK is set on both paths, so the ad opens in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the vertical exit transition, matching the drag-to-dismiss style.
        overridePendingTransition(R.anim.r_up, R.anim.r_down);
    }
}
