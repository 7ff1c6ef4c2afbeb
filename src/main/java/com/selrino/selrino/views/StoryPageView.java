/*
 * Plays one story as a sequence of photo or video medias, with a segmented progress bar, back and
 * forward tap zones, an author header and an optional deeplink button. Call setup first, because
 * it stores the story and listeners that every later call reads. After that, startMedia or the tap
 * zones call loadMedia, which resets playback and fills the text views. It then starts either a
 * Fresco image load or a video. When the image or video is ready, its listener sets that segment's
 * duration and starts the progress view. When a segment finishes, the progress view calls skip.
 * currentMediaIndex is the state shared by all these callbacks.
 */
package com.selrino.selrino.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.selrino.selrino.Application;
import com.selrino.selrino.R;
import com.selrino.selrino.adapters.StoryPagerAdapter;
import com.selrino.selrino.basic.Media;
import com.selrino.selrino.basic.Story;
import com.selrino.selrino.deeplink.DeeplinkManager;
import com.selrino.selrino.enumerations.MediaType;
import com.selrino.selrino.enumerations.TabType;
import com.selrino.selrino.intefaces.DeeplinkCompletionHandler;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.views.mediasprogressview.MediasProgressView;

import javax.annotation.Nullable;

public class StoryPageView extends RelativeLayout {
    private Story story;
    private StoryPagerAdapter.PageChangeListener pageChangeListener;
    private StoryPagerAdapter.OnCloseListener onCloseListener;
    /**
     * Index into story.getMedias() of the media on screen. It is set before loading starts, so the
     * ready listeners and pause/resume read the new media.
     */
    private Integer currentMediaIndex;
    /**
     * Time of the last ACTION_DOWN on a tap zone. A press longer than limit (400 ms) counts as a
     * hold-to-pause, not a tap.
     */
    private long pressTime = 0L;
    private long limit = 400L;
    /**
     * mLoader covers a single media while it loads. mLoaderMain is shown while a button deeplink
     * resolves.
     */
    private ProgressBar mLoader;
    private ProgressBar mLoaderMain;
    private SimpleDraweeView mImage;
    private VideoView mVideoView;
    private View mRewind;
    private View mSkip;
    private TextView mTitle;
    private TextView mTime;
    private TextView mAuthor;
    private SimpleDraweeView mImageAuthor;
    private ImageView mClose;
    private Button mButton;
    private MediasProgressView mMediasProgressView;






    public StoryPageView(Context context) {
        super(context);
        init();
    }

    public StoryPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StoryPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates story_page into this view and binds its children. The close click forwards to
     * onCloseListener, which is only assigned in setup.
     */
    private void init(){
        inflate(getContext(), R.layout.story_page, this);
        currentMediaIndex = 0;
        mMediasProgressView = findViewById(R.id.stories_progress);
        mRewind = findViewById(R.id.rewind);
        mSkip = findViewById(R.id.skip);
        mImage = findViewById(R.id.image);
        mVideoView = findViewById(R.id.video);
        mLoader = findViewById(R.id.loading);
        mTime = findViewById(R.id.time);
        mImageAuthor = findViewById(R.id.authorImage);
        mTitle = findViewById(R.id.title);
        mAuthor = findViewById(R.id.author);
        mClose = findViewById(R.id.close);
        mButton = findViewById(R.id.button);
        mLoaderMain = findViewById(R.id.loading_big);

        mClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseListener.onClosePressed();
            }
        });
    }


    /**
     * Stops the progress animation and video playback. Call it when the page is discarded.
     */
    public void destroy(){
        mMediasProgressView.destroy();
        mVideoView.stopPlayback();
    }

    /**
     * Stores the story and listeners, sizes the progress bar and wires the tap zones. It also
     * loads the author header. It does not start playback; startMedia does that.
     */
    public void setup(Story story, final StoryPagerAdapter.PageChangeListener pageChangeListener, StoryPagerAdapter.OnCloseListener onCloseListener){
        this.story = story;
        this.pageChangeListener = pageChangeListener;
        this.onCloseListener = onCloseListener;
        // One progress segment per media, so segment indexes match currentMediaIndex.
        mMediasProgressView.setMediasCount(story.getMedias().size());
        // When the current segment runs out, the story advances exactly as a tap on the skip zone
        // would.
        mMediasProgressView.setMediasProgressListener(new MediasProgressView.MediasProgressListener() {
            @Override
            public void onComplete() {
                skip();
            }
        });

        mRewind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rewind();
            }
        });
        // Both zones share one touch listener, so holding either one pauses the story.
        mRewind.setOnTouchListener(onTouchListener);

        mSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        mSkip.setOnTouchListener(onTouchListener);

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(story.getPictureUrl()))
                .build();

        // Reusing the previous controller lets Fresco recycle it when setup runs again on a
        // recycled page.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setOldController(mImageAuthor.getController())
                .setImageRequest(imageRequest)
                .build();
        mImageAuthor.setController(draweeController);

        mAuthor.setText(story.getAuthor());


    }

    /**
     * Only onFinalImageSet acts. A photo has no length of its own, so the segment uses the
     * duration stored on the media.
     */
    ControllerListener controllerListener = new ControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            mLoader.setVisibility(View.GONE);
            // For example, a photo at index 2 with a duration of 5000 sets segment 2 to that value
            // and starts the animation from segment 2.
            mMediasProgressView.setMediaDuration(currentMediaIndex, story.getMedias().get(currentMediaIndex).getDuration());
            mMediasProgressView.startMedias(currentMediaIndex);
        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {

        }

        @Override
        public void onFailure(String id, Throwable throwable) {

        }

        @Override
        public void onRelease(String id) {

        }

        @Override
        public void onSubmit(String id, Object callerContext) {

        }
    };

    /**
     * If the progress animation is already running, for example when a paused page comes back into
     * view, playback resumes where it stopped. Otherwise the current media is loaded from scratch.
     */
    public void startMedia(){
        if(mMediasProgressView.isAnimationInProgress()){
            resume();
        }else{
            loadMedia(currentMediaIndex);
        }
    }

    /**
     * The previous video and the progress are stopped before the index changes. Until then, the
     * old media's playback and the new one's loading would overlap.
     */
    private void loadMedia(int mediaIndex){
        mVideoView.stopPlayback();
        mVideoView.invalidate();
        mMediasProgressView.pause();
        currentMediaIndex = mediaIndex;
        mMediasProgressView.setProgressTo(currentMediaIndex);
        Media media = story.getMedias().get(mediaIndex);
        // Records a stat and the account's media id on every load, rewinds included, so one media
        // can be recorded several times.
        Application.getInstance().statsDb.createNewStatStoryMedia(media.getId() + "");
        Application.getInstance().getAccount().addMediaId(media.getId());



        if(media.getDate() != null){
            mTime.setText(Utils.getDateAgo(media.getDate()));
            mTime.setVisibility(View.VISIBLE);
        }else{
            mTime.setVisibility(View.GONE);
        }

        // When a media has no title, the title view is hidden.
        if(media.getTitle() != null){
            mTitle.setText(media.getTitle());
            mTitle.setVisibility(View.VISIBLE);


                // Color.parseColor throws IllegalArgumentException on a string it cannot read. The
                // catch logs the error and leaves the current text color in place.
                String color = media.getTitleColor();
                if(color != null && !color.isEmpty()){
                    try{
                        mTitle.setTextColor(Color.parseColor(color));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }


        }else{
            mTitle.setVisibility(View.GONE);
        }
        final String slug = media.getSlug();
        final String buttonName = media.getButtonName();

        // The button appears only when both slug and buttonName are present. A new listener is set
        // on each load, so it captures the current media's slug.
        if(slug != null && buttonName != null){
            mButton.setText(buttonName);
            mButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    AnalyticsHelper.logEvent(getContext(), AnalyticsHelper.EventName.ClicStoryButton, data);

                    mLoaderMain.setVisibility(VISIBLE);
                    // handleDeeplink registers the slug, then proceedToDeeplink resolves it and
                    // reports through exactly one handler method. Every handler path hides
                    // mLoaderMain.
                    DeeplinkManager.getInstance().handleDeeplink(slug, null, true);
                    DeeplinkManager.getInstance().proceedToDeeplink(getContext(), new DeeplinkCompletionHandler() {
                        @Override
                        public void completeWithIntent(Intent intent) {
                            // The cast requires this view to live in an Activity context.
                            getContext().startActivity(intent);
                            ((Activity) getContext()).overridePendingTransition(R.anim.up, R.anim.down);
                            DeeplinkManager.getInstance().reset();
                            // The big loader is hidden 500 ms after the new activity starts, not
                            // at once.
                            mLoaderMain.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mLoaderMain.setVisibility(View.GONE);
                                }
                            }, 500);


                        }

                        @Override
                        public void completeWithChangeTab(TabType tabType, boolean cleanBackStack) {
                            mLoaderMain.setVisibility(GONE);

                        }

                        @Override
                        public void error() {
                            mLoaderMain.setVisibility(GONE);
                            Toast.makeText(getContext(), Localize.translate("app_deeplink_error"), Toast.LENGTH_LONG).show();
                            DeeplinkManager.getInstance().reset();
                        }

                        @Override
                        public void showDialogAndLogout(String title, String message) {
                            mLoaderMain.setVisibility(GONE);
                        }

                        @Override
                        public void completeOpenSupermatch() {
                            mLoaderMain.setVisibility(GONE);
                        }
                    }, false);

                }
            });
            mButton.setVisibility(View.VISIBLE);
        }else{
            mButton.setVisibility(View.GONE);
        }

        // Both media views start hidden. Setting alpha, not visibility, keeps the VideoView laid
        // out so its surface exists while the video prepares.
        mImage.setVisibility(View.GONE);
        mVideoView.setAlpha(0.0f);
        mLoader.setVisibility(View.VISIBLE);
        if(media.getType() == MediaType.PHOTO){
            mImage.setVisibility(View.VISIBLE);
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(media.getUrl()))
                    .build();

            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setOldController(mImage.getController())
                    .setControllerListener(controllerListener)
                    .setImageRequest(imageRequest)
                    .build();
            mImage.setController(draweeController);
        }else if(media.getType() == MediaType.VIDEO){
            // The listener is attached again for each video, because onPrepared detaches it after
            // it first fires.
            mVideoView.setOnPreparedListener(onPreparedListener);
            // Playback uses the URL that the application's proxy returns for the media URL, not
            // the raw media URL.
            String proxyUrl = Application.getProxy(getContext()).getProxyUrl(media.getUrl());
            mVideoView.setVideoPath(proxyUrl);
            mVideoView.requestFocus();
            mVideoView.start();
        }
    }

    /**
     * Fires once per video path. For videos, the segment length comes from
     * MediaPlayer.getDuration(), in milliseconds, not from the media model.
     */
    MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mVideoView.setOnPreparedListener(null);
            mLoader.setVisibility(View.GONE);
            mMediasProgressView.setMediaDuration(currentMediaIndex, mp.getDuration());
            mMediasProgressView.startMedias(currentMediaIndex);
            // The video becomes visible only 100 ms after it is prepared.
            mVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoView.setAlpha(1.0f);
                }
            }, 100);

        }
    };

    /**
     * Restarts the VideoView only for video medias. The progress resumes for both types.
     */
    public void resume() {
        if (story.getMedias().get(currentMediaIndex).getType() == MediaType.VIDEO) {
            mVideoView.start();
        }
        mMediasProgressView.resume();
    }

    /**
     * Mirrors resume: the progress pauses first, then the video if the current media is one.
     */
    public void pause()
    {
        mMediasProgressView.pause();
        if (story.getMedias().get(currentMediaIndex).getType() == MediaType.VIDEO) {
            mVideoView.pause();
        }
    }

    /**
     * On ACTION_DOWN it pauses and returns false, so the view still sees the press and can later
     * fire its click. On ACTION_UP it always resumes. A press over 400 ms returns true, which
     * consumes the up event so rewind or skip does not run. A shorter tap returns false, and the
     * click goes through.
     */
    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    pressTime = System.currentTimeMillis();
                    pause();
                    return false;
                }
                case MotionEvent.ACTION_UP: {
                    long now = System.currentTimeMillis();
                    resume();
                    return limit < now - pressTime;
                }
            }
            return false;
        }
    };

    /**
     * On the first media the index would become -1, for example 0 to -1, so control passes to the
     * previous page instead.
     */
    private void rewind() {
        int newMediaIndex = currentMediaIndex - 1;
        if (newMediaIndex < 0) {
            pageChangeListener.previousPage();
        } else {
            loadMedia(newMediaIndex);
        }
    }

    /**
     * For example, with 3 medias at index 2, the new index 3 is at least the size 3, so control
     * passes to the next page. At index 1 it loads index 2.
     */
    private void skip() {
        int newMediaIndex = currentMediaIndex + 1;
        if (newMediaIndex >= story.getMedias().size()) {
            pageChangeListener.nextPage();
        } else {
            loadMedia(newMediaIndex);
        }
    }
}
