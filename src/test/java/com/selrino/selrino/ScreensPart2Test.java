/*
 * Runs screen tests under Robolectric: each test builds activities, gives them taps, drags and
 * clicks, then checks the views and what ApiServer's in-memory Store recorded for this
 * installation. Launching, location and row lookups come statically from ScreensPart1Test. The
 * private helpers at the end open screens in the order the app needs: favourites, then detail,
 * then organizer; or main screen, then deep link, then supermatch. Many waits go through
 * waitAnimated, which moves the main looper's clock in 100 ms steps, because openDetail pauses the
 * choreographer and frames then only advance when the clock does.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selrino.selrino.basic.AudioPlayer;
import com.selrino.selrino.basic.FeedActionButton;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.basic.Review;
import com.selrino.selrino.basic.StorySlider;
import com.selrino.selrino.basic.TopToBottom;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.database.Stats;
import com.selrino.selrino.datasources.AudioManager;
import com.selrino.selrino.deeplink.DeeplinkManager;
import com.selrino.selrino.enumerations.OverlayType;
import com.selrino.selrino.fragments.TabFragment;
import com.selrino.selrino.models.WelcomeAds;
import com.selrino.selrino.notification_media_player.NotificationMediaPlayerService;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.NotificationPublisher;
import com.selrino.selrino.views.MiretteCardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jonathanfinerty.once.Once;

import selrinoapi.ApiServer;
import selrinoapi.Store;

import static com.selrino.selrino.ScreensPart1Test.inParis;
import static com.selrino.selrino.ScreensPart1Test.inPlace;
import static com.selrino.selrino.ScreensPart1Test.launchMain;
import static com.selrino.selrino.ScreensPart1Test.layout;
import static com.selrino.selrino.ScreensPart1Test.nextStarted;
import static com.selrino.selrino.ScreensPart1Test.row;
import static com.selrino.selrino.ScreensPart1Test.serverUser;
import static com.selrino.selrino.ScreensPart1Test.startMain;
import static com.selrino.selrino.ScreensPart1Test.startMainHere;
import static com.selrino.selrino.ScreensPart1Test.tab;
import static com.selrino.selrino.ScreensPart1Test.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 15: supermatch, organizer, profiling, wizard, stories, welcome ad and the feed cards, against the API stand-in. */
@RunWith(SelrinoTestRunner.class)
public class ScreensPart2Test {

    @Before
    public void freshProcess() throws Exception {
        // Each test starts from the state TestSupport.resetProcessState sets up rather than from
        // whatever the previous test left behind.
        TestSupport.resetProcessState();
    }

    @After
    public void closeMainScreens() {
        // Closes the main screens that startMain or launchMain opened, including the second one
        // that some tests open.
        ScreensPart1Test.closeMains();
    }

    /* ---- Supermatch ---- */

    @Test
    public void supermatchSwipeRightLikesAndLeftDislikes() {
        // openSupermatch fills the deck from the discover feed; the card on top at the start is
        // the one the first drag acts on.
        SupermatchActivity supermatch = openSupermatch();
        MiretteCardView liked = topCard(supermatch);

        // A 200 px drag to the right likes the card. The wait needs both the top card to change
        // and the server map to hold its key, because the view swap and the API call finish
        // separately.
        drag(supermatch, 200);
        waitAnimated(() -> topCard(supermatch) != liked && serverUser().supermatch.containsKey(key(liked.getMirette())));
        // After the swap a new card is on top, and it is the one the leftward drag below dislikes.
        MiretteCardView disliked = topCard(supermatch);
        drag(supermatch, -200);
        waitAnimated(() -> serverUser().supermatch.containsKey(key(disliked.getMirette())));

        // Likes are stored as TRUE under the key() form of the id, and a like also adds the
        // numeric id to favMirettes.
        assertEquals(Boolean.TRUE, serverUser().supermatch.get(key(liked.getMirette())));
        assertTrue(serverUser().favMirettes.contains(Integer.valueOf(liked.getMirette().getId())));
        assertEquals(Boolean.FALSE, serverUser().supermatch.get(key(disliked.getMirette())));
        assertNotSame(disliked, topCard(supermatch));
        // The page counter starts at 1 and rises by one per rated card; two cards have been rated,
        // so it reads 3.
        assertEquals("3", ((TextView) supermatch.findViewById(R.id.current_page)).getText().toString());
    }

    /**
     * Moves 200 px in 30 ms and lifts at 60 ms, without the 200 ms hold that drag() adds, so the
     * card must be liked from the flick alone.
     */
    @Test
    public void supermatchFastFlickLikesTheCard() {
        SupermatchActivity supermatch = openSupermatch();
        MiretteCardView liked = topCard(supermatch);
        View cards = supermatch.findViewById(R.id.card_container);
        long down = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, 100, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, 350, 100, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 350, 100, 0));

        waitAnimated(() -> topCard(supermatch) != liked && Boolean.TRUE.equals(serverUser().supermatch.get(key(liked.getMirette()))));
    }

    @Test
    public void supermatchDeckHoldsEachEventOnce() {
        // Collects the ids of rateable mirettes in every slider row of the discover tab,
        // duplicates kept. It leaves out ads (non-empty getAd), see-more tiles and weather tiles.
        SupermatchActivity supermatch = openSupermatch();
        List<String> ids = new ArrayList<>();
        for (Object row : tab((MainActivity) MainActivity.mActivityRef.get(), "discover").arrayList) {
            if (row instanceof MirettesArrayList) {
                for (Object element : (MirettesArrayList<?>) row) {
                    if (element instanceof Mirette && ((Mirette) element).getAd().isEmpty() && !((Mirette) element).isSeeMore() && !((Mirette) element).isWeather()) {
                        ids.add(((Mirette) element).getId());
                    }
                }
            }
        }
        long distinct = ids.stream().distinct().count();

        // Checks the premise: without an id that appears in two sliders, the count check below
        // would pass even if the deck kept duplicates.
        assertTrue("an event shows in two sliders", distinct < ids.size());
        // The total label is " / " plus the number of distinct ids. With 12 collected ids of which
        // 10 are distinct, it must read " / 10", not " / 12".
        assertEquals(" / " + distinct, ((TextView) supermatch.findViewById(R.id.total_page)).getText().toString());
    }

    @Test
    public void supermatchReasonsWhyNotAreSent() {
        SupermatchActivity supermatch = openSupermatch();
        MiretteCardView card = topCard(supermatch);

        // not_interested opens the list of reasons instead of disliking the card at once.
        card.findViewById(R.id.not_interested).performClick();
        ListView reasons = supermatch.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> reasons.getAdapter() != null && !reasons.getAdapter().isEmpty());
        // A 3000 px height lets the ListView create a child for every reason; only laid-out
        // children are searched below.
        layout(reasons, 3000);
        for (int i = 0; i < reasons.getChildCount(); i++) {
            ToggleButton reason = reasons.getChildAt(i).findViewById(R.id.tb);
            // Only the reason labelled "Trop cher" is ticked, and the server must receive it as
            // type "other" with key "price".
            if (reason.getText().toString().equals("Trop cher")) {
                reason.performClick();
            }
        }
        supermatch.findViewById(R.id.bottomButton).performClick();
        TestSupport.waitUntil(() -> !serverUser().supermatchWhy.isEmpty());

        // Exactly one entry arrives, so only ticked reasons are sent.
        assertEquals(1, serverUser().supermatchWhy.size());
        Map<?, ?> sent = (Map<?, ?>) serverUser().supermatchWhy.get(0);
        assertEquals("other", sent.get("type"));
        assertEquals("price", sent.get("key"));
        // Sending the reasons also dislikes the card, which is stored as FALSE.
        waitAnimated(() -> Boolean.FALSE.equals(serverUser().supermatch.get(key(card.getMirette()))));
    }

    @Test
    public void supermatchWithNothingToRateShowsTheEnd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupermatchActivity.class);
        // An empty JSON array gives a deck with nothing to rate.
        intent.putExtra("arrayListString", "[]");
        SupermatchActivity supermatch = Robolectric.buildActivity(SupermatchActivity.class, intent).setup().get();

        // No card view is added for an empty deck, and the end message is shown instead.
        assertNull(topCard(supermatch));
        assertEquals(View.VISIBLE, supermatch.findViewById(R.id.no_result).getVisibility());
        assertEquals(Localize.translate("app_supermatch_end"), ((TextView) supermatch.findViewById(R.id.no_result_text)).getText().toString());
    }

    /* ---- Organizer ---- */

    @Test
    public void organizerShowsThePlanAndSetsTheReminder() {
        // The organizer tests use a signed-in account whose email is confirmed.
        logIn(true);
        OrganizerActivity organizer = openOrganizer(openDetail(101));
        RecyclerView plan = organizer.findViewById(R.id.recyclerView);

        // Looks for the section titles and the parking name among the texts that
        // ScreensPart1Test.texts returns for the plan.
        List<String> texts = texts(plan, 8000);
        for (String title : new String[]{"Weather", "Getting there", "Parking", "After", "Your opinion", "Parking Bercy Seine"}) {
            assertTrue(title, texts.contains(title));
        }
        ((SwitchCompat) plan.findViewById(R.id.swit)).performClick();

        // The reminder switch has just been toggled, so an alarm must be scheduled whose
        // PendingIntent targets NotificationPublisher.
        ScheduledAlarm reminder = shadowOf((AlarmManager) organizer.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(reminder);
        assertEquals(NotificationPublisher.class.getName(), shadowOf(reminder.operation).getSavedIntent().getComponent().getClassName());
        // The expected trigger is today at 19:30:00.000 local time, built from
        // Calendar.getInstance. It matches only if the app places the reminder on the day the test
        // runs.
        Calendar hourBefore = Calendar.getInstance();
        hourBefore.set(Calendar.HOUR_OF_DAY, 19);
        hourBefore.set(Calendar.MINUTE, 30);
        hourBefore.set(Calendar.SECOND, 0);
        hourBefore.set(Calendar.MILLISECOND, 0);
        assertEquals(hourBefore.getTimeInMillis(), reminder.triggerAtTime);
    }

    @Test
    public void organizerRowsShowTheirContentOnceAfterScrolling() {
        logIn(true);
        OrganizerActivity organizer = openOrganizer(openDetail(101));
        RecyclerView plan = organizer.findViewById(R.id.recyclerView);
        // A 400 px height keeps only a few rows attached, so the large scrolls below force holders
        // to be recycled and rebound.
        layout(plan, 400);

        for (int dy : new int[]{4000, -4000}) {
            plan.scrollBy(0, dy);
            layout(plan, 400);
        }
        // After rebinding, each row's container must hold at most one child. Content added on
        // every bind without removing the old content would show twice.
        for (int i = 0; i < plan.getChildCount(); i++) {
            ViewGroup container = plan.getChildAt(i).findViewById(R.id.container);
            assertTrue(container == null || container.getChildCount() <= 1);
        }
    }

    @Test
    public void organizerFeedbackIsSent() {
        logIn(true);
        OrganizerActivity organizer = openOrganizer(openDetail(101));
        RecyclerView plan = organizer.findViewById(R.id.recyclerView);
        // 8000 px lays out the whole plan, so the feedback row with its rating, text and button
        // exists.
        layout(plan, 8000);

        ((RatingBar) plan.findViewById(R.id.rating)).setRating(4);
        ((EditText) plan.findViewById(R.id.edit_text)).setText("Très pratique");
        plan.findViewById(R.id.button).performClick();
        // Lays the plan out again on each tick so pending changes reach the views before the
        // success title's visibility is checked.
        waitAnimated(() -> {
            layout(plan, 8000);
            return plan.findViewById(R.id.success_title).getVisibility() == View.VISIBLE;
        });

        // lastFeedback returns the newest entry for this installation's token. The rating may
        // arrive as any Number type, so it is compared as an int.
        Map<String, Object> feedback = lastFeedback();
        assertEquals(4, ((Number) feedback.get("rating")).intValue());
        assertEquals("Très pratique", feedback.get("text"));
    }

    /* ---- Profiling ---- */

    @Test
    public void profilingTicksAreSent() {
        DetailActivity detail = openDetail(101);
        detail.findViewById(R.id.profiling).performClick();
        // The profiling screen is opened for a result. Its intent carries the data that
        // ProfilingActivity needs; without that data the activity closes, as
        // profilingWithoutDataCloses shows.
        IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        ProfilingActivity profiling = Robolectric.buildActivity(ProfilingActivity.class, started.intent).setup().get();

        ListView list = profiling.findViewById(R.id.listview);
        layout(list, 3000);
        assertEquals("CONCERT", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // rb1 on the first row and rb2 on the second row: the server stores "like" for keyword1
        // and "dislike" for keyword2.
        list.getChildAt(0).findViewById(R.id.rb1).performClick();
        list.getChildAt(1).findViewById(R.id.rb2).performClick();
        profiling.findViewById(R.id.valid).performClick();
        TestSupport.waitUntil(() -> serverUser().profiling.size() == 2);

        assertEquals("like", serverUser().profiling.get("keyword1"));
        assertEquals("dislike", serverUser().profiling.get("keyword2"));
        // Once the answers are saved a dialog appears, and its positive button finishes the
        // activity with RESULT_OK.
        waitAnimated(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitAnimated(profiling::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profiling).getResultCode());
    }

    @Test
    public void profilingWithoutDataCloses() {
        // Built with no intent. The activity finishes during setup and shows the generic error
        // toast.
        ProfilingActivity profiling = Robolectric.buildActivity(ProfilingActivity.class).setup().get();
        assertTrue(profiling.isFinishing());
        assertEquals(Localize.translate("app_error_try_again"), ShadowToast.getTextOfLatestToast());
    }

    /* ---- Keyword chip ---- */

    @Test
    public void keywordChipFollowsAndUnfollows() {
        RecyclerView keywords = keywordsOfASignedInDetail();
        TextView concert = keywords.getChildAt(0).findViewById(R.id.text);
        assertEquals("CONCERT", concert.getText().toString());

        // The first tap follows keyword id 1 on the server and the second tap unfollows it; the
        // local account must agree afterwards.
        concert.performClick();
        TestSupport.waitUntil(() -> serverUser().keywords.contains(1));
        concert.performClick();
        TestSupport.waitUntil(() -> serverUser().keywords.isEmpty());
        assertFalse(Application.getInstance().getAccount().isFollowingKeyword(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the tooltip closes, as on a device
    }

    @Test
    public void keywordFollowedWhilePulsingReturnsToItsSize() {
        // Advances the clock until some chip is scaled above 1.05, that is, caught in the middle
        // of a pulse. Frames are paused, so only waitAnimated moves it.
        RecyclerView keywords = keywordsOfASignedInDetail();
        View[] pulsing = new View[1];
        waitAnimated(() -> {
            for (int i = 0; i < keywords.getChildCount(); i++) {
                if (keywords.getChildAt(i).getScaleX() > 1.05f) {
                    pulsing[0] = keywords.getChildAt(i);
                }
            }
            return pulsing[0] != null;
        });

        pulsing[0].findViewById(R.id.text).performClick();

        // Right after the follow tap the chip's scale must be exactly 1.0, with zero tolerance,
        // not left at the size the pulse had reached.
        assertEquals(1.0f, pulsing[0].getScaleX(), 0f);
        assertEquals(1.0f, pulsing[0].getScaleY(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the tooltip closes, as on a device
    }

    @Test
    public void keywordChipNeedsAnAccount() {
        // No logIn here, so the installation has no signed-in user.
        DetailActivity detail = openDetail(101);
        RecyclerView keywords = detail.findViewById(R.id.keyword);
        layout(keywords, 300);

        keywords.getChildAt(0).findViewById(R.id.text).performClick();
        waitAnimated(() -> ShadowDialog.getLatestDialog() != null);

        // Tapping a chip only asks for an account, through a dialog whose message is the TAG
        // overlay's string; nothing is followed locally or on the server.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(OverlayType.TAG.toString(), message.getText().toString());
        assertFalse(Application.getInstance().getAccount().isFollowingKeyword(1));
        assertTrue(serverUser().keywords.isEmpty());
    }

    /* ---- Wizard ---- */

    @Test
    public void wizardSavesTheAnswers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WizardActivity.class);
        // The wizard loads its workflow by the "name" extra, here "profile".
        intent.putExtra("name", "profile");
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, intent).setup().get();
        ViewPager pager = wizard.findViewById(R.id.pager);
        TestSupport.waitUntil(() -> pager.getAdapter() != null);

        // The button of the intro page moves on to the first question.
        page(pager, "Quelques questions pour mieux vous connaître").findViewById(R.id.button).performClick();
        View who = page(pager, "Avec qui sortez-vous le plus souvent ?");
        // Two taps on this question but only one id is stored, so this question keeps a single
        // answer.
        tapAnswer(who, "En couple");
        tapAnswer(who, "Entre amis");
        who.findViewById(R.id.button).performClick();
        // Waiting on the server's answers shows that the button sends the page's answers.
        TestSupport.waitUntil(() -> Arrays.asList(13).equals(answers(1)));
        View likes = page(pager, "Qu'aimez-vous faire ?");
        // Four taps with Expositions tapped twice: the second tap deselects it, leaving two
        // answers, so the server holds two ids.
        tapAnswer(likes, "Concerts");
        tapAnswer(likes, "Expositions");
        tapAnswer(likes, "Sport");
        tapAnswer(likes, "Expositions");
        likes.findViewById(R.id.button).performClick();
        TestSupport.waitUntil(() -> Arrays.asList(21, 23).equals(answers(2)));

        // Saving the second question leaves the first question's stored answer unchanged.
        assertEquals(Arrays.asList(13), answers(1));
        // Pages are zero-based: intro 0, questions 1 and 2. After the second question the pager
        // sits on page 3.
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void wizardOfAnUnknownWorkflowCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WizardActivity.class);
        // A workflow name the server does not know makes the wizard finish and show the generic
        // error toast.
        intent.putExtra("name", "nothing");
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, intent).setup().get();
        TestSupport.waitUntil(wizard::isFinishing);

        assertEquals(Localize.translate("app_error_try_again"), ShadowToast.getTextOfLatestToast());
    }

    /* ---- Stories ---- */

    @Test
    public void storyOpensFromTheFeedAndPagesThroughItsMedias() {
        MainActivity main = startMain().get();
        // The story slider row holds its own horizontal RecyclerView of stories.
        RecyclerView stories = row(tab(main, "discover"), o -> o instanceof StorySlider).findViewById(R.id.recyclerView);
        layout(stories, 400);
        // Tapping the first story must start StoriesActivity with storyIndex 0.
        stories.getChildAt(0).performClick();
        Intent intent = nextStarted(StoriesActivity.class);
        StoriesActivity activity = Robolectric.buildActivity(StoriesActivity.class, intent).setup().get();
        // The first pager child is the page of the opened story.
        View page = ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(0);
        TextView title = page.findViewById(R.id.title);

        assertEquals(0, intent.getIntExtra("storyIndex", -1));
        assertEquals("Ce soir : jazz sur la Seine", title.getText().toString());
        // Skip moves to the next media of the same story. Each media shown is recorded as a
        // "story_media" stat, with ids "1" then "2".
        page.findViewById(R.id.skip).performClick();
        assertEquals("Le festival électro commence demain", title.getText().toString());
        assertEquals(Arrays.asList("1", "2"), storyMediaStats());
        // Skipping past the last media closes the activity.
        page.findViewById(R.id.skip).performClick();
        assertTrue(activity.isFinishing());

        // Rebinding the slider after viewing must draw the first story's image at half alpha.
        stories.getAdapter().notifyDataSetChanged();
        layout(stories, 400);
        assertEquals(0.5f, stories.getChildAt(0).findViewById(R.id.image).getAlpha(), 0.01f);
    }

    /* ---- Welcome ad ---- */

    @Test
    public void welcomeAdShownOnceUntilItsTimerEnds() {
        // Marks this Once key done beforehand, so the check that depends on it counts as already
        // done.
        Once.markDone("popupGDPRSeenKey1");
        inParis();
        MainActivity main = launchMain().get();
        Intent intent = nextStarted(WelcomeAdActivity.class);
        Robolectric.buildActivity(WelcomeAdActivity.class, intent).setup();

        // The ad's target url is passed to WelcomeAdActivity in the "adUrl" extra.
        assertEquals("https://partner.example/welcome", intent.getStringExtra("adUrl"));
        // Showing the ad starts its 24-hour Once timer and records a campaign stat with id "1".
        assertTrue(Once.beenDone(TimeUnit.HOURS, 24, WelcomeAds.welcomeTimerOnceKey));
        assertEquals("1", Application.getInstance().statsDb.getAllStatsCampaign().get(0).getId());

        // Reloads while the timer runs, idles 2 s, then drains every started activity and fails if
        // any of them is the welcome ad.
        main.loadContent(true, false);
        TestSupport.waitUntil(() -> !main.isRefreshing());
        TestSupport.idleFor(2000);
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(started.getComponent().getClassName().equals(WelcomeAdActivity.class.getName()));
        }
    }

    /* ---- Feed cards ---- */

    @Test
    public void audioCardPlaysWithAMediaNotificationThatPauses() {
        ActivityController<MainActivity> main = startMain();
        TabFragment discover = tab(main.get(), "discover");
        String sound = null;
        // Keeps the url of the last AudioPlayer row in the tab; with a single audio row it is that
        // row's url.
        for (Object row : discover.arrayList) {
            if (row instanceof AudioPlayer) {
                sound = ((AudioPlayer) row).getSoundUrl();
            }
        }
        final String url = sound;
        // Registers media for the url before the play tap, so the player the app creates has a
        // duration.
        mediaPlayers(url);

        row(discover, o -> o instanceof AudioPlayer).findViewById(R.id.player).performClick();
        TestSupport.waitUntil(() -> AudioManager.getInstance().isPlaying(url));
        // With the sound playing, pausing the activity must post the media notification with id
        // 654.
        main.pause();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE));
        assertNotNull(notifications.getNotification(654));

        // A "pause" command in the "DO" extra, handled by the service, stops playback and cancels
        // that notification.
        Intent pause = new Intent(main.get(), NotificationMediaPlayerService.class);
        pause.putExtra("DO", "pause");
        Robolectric.buildIntentService(NotificationMediaPlayerService.class, pause).handleIntent();

        assertFalse(AudioManager.getInstance().isPlaying(url));
        assertNull(notifications.getNotification(654));
    }

    @Test
    public void soundTappedAgainWhilePreparingPlaysAndIsFreedForTheNext() {
        // Both sound urls sit under the API base url taken from the "selrino.api.url" system
        // property.
        String first = System.getProperty("selrino.api.url") + "/sounds/first.mp3", second = System.getProperty("selrino.api.url") + "/sounds/second.mp3";
        List<MediaPlayer> players = mediaPlayers(first, second);

        // The first call starts preparing the first player.
        AudioManager.getInstance().playSound(first, null);
        // while it prepares, a call its state does not allow fails as on a device
        shadowOf(players.get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // A second request for the same url while it prepares must avoid any call its state
        // forbids and still end with the sound playing.
        AudioManager.getInstance().playSound(first, null);
        TestSupport.waitUntil(() -> AudioManager.getInstance().isPlaying(first));
        // Switching to the second url must release the first player, which then reaches END.
        AudioManager.getInstance().playSound(second, null);
        TestSupport.waitUntil(() -> AudioManager.getInstance().isPlaying(second));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        AudioManager.getInstance().pause();
    }

    @Test
    public void audioSeekBarOfAnotherTrackLeavesTheLoadedOne() {
        ActivityController<MainActivity> brussels = startInBrussels();
        // Takes the sound url of the first AudioPlayer row in the Brussels feed.
        String url = ((AudioPlayer) tab(brussels.get(), "discover").arrayList.stream().filter(o -> o instanceof AudioPlayer).findFirst().get()).getSoundUrl();
        List<MediaPlayer> players = mediaPlayers(url);
        View playerButton = row(tab(brussels.get(), "discover"), o -> o instanceof AudioPlayer).findViewById(R.id.player);
        playerButton.performClick();
        TestSupport.waitUntil(() -> AudioManager.getInstance().isPlaying(url));
        // A second tap on the same button; the position read just after is the one that must not
        // move.
        playerButton.performClick();
        int position = players.get(0).getCurrentPosition();

        // A second main screen from startMain gives another feed's audio row, whose seek bar
        // belongs to a track that is not loaded.
        SeekBar other = row(tab(startMain().get(), "discover"), o -> o instanceof AudioPlayer).findViewById(R.id.seek_bar);
        long down = SystemClock.uptimeMillis();
        // Touches at the bar's vertical middle and drags from x 10 to half its width.
        float y = other.getHeight() / 2f;
        other.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        other.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, other.getWidth() / 2f, y, 0));
        other.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, other.getWidth() / 2f, y, 0));
        TestSupport.idleFor(200);

        // The bar itself moves, but the loaded player's position is unchanged.
        assertTrue(other.getProgress() > 0);
        assertEquals(position, players.get(0).getCurrentPosition());
    }

    @Test
    public void newsPictureAfterAVideoNewsPlaysNoVideo() {
        ActivityController<MainActivity> main = startInBrussels();
        TabFragment discover = tab(main.get(), "discover");
        // row() finds the video news row of the Brussels feed and gives it a bound view.
        row(discover, o -> o instanceof TopToBottom && ((TopToBottom) o).isVideoNews());
        // A 1 px height keeps a single row on screen, so only a few holders exist and they are
        // reused.
        layout(discover.listview, 1);
        // Switches to Paris and reloads into the same list, whose holders were bound to Brussels
        // rows.
        inParis();
        main.get().loadContent(true, false);
        TestSupport.waitUntil(() -> !main.get().isRefreshing());

        // scrolled one row at a time, the rows of the Paris feed take the holders of the Brussels feed
        int news = 2;
        // Starting from index 2, scrolls and lays out one row at a time until reaching the first
        // TopToBottom of the new feed, so each step rebinds a holder already used.
        for (; !(discover.arrayList.get(news) instanceof TopToBottom); news++) {
            discover.listview.scrollToPosition(news);
            layout(discover.listview, 1);
        }
        View image = row(discover, o -> o instanceof TopToBottom).findViewById(R.id.top_to_bottom).findViewById(R.id.image);
        // Tapping the picture must start no activity, and its image must not be clickable.
        image.performClick();

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(image.isClickable());
    }

    @Test
    public void reviewCardSendsTheRating() {
        MainActivity main = startMain().get();
        View card = row(tab(main, "discover"), o -> o instanceof Review);

        ((RatingBar) card.findViewById(R.id.rating)).setRating(5);
        ((EditText) card.findViewById(R.id.edit_text)).setText("Très bonnes idées");
        card.findViewById(R.id.button).performClick();
        TestSupport.waitUntil(() -> card.findViewById(R.id.success_title).getVisibility() == View.VISIBLE);

        Map<String, Object> feedback = lastFeedback();
        // Besides the rating and the text, the feedback carries review id 1 and the source
        // "searchBar".
        assertEquals(1, ((Number) feedback.get("reviewId")).intValue());
        assertEquals("searchBar", feedback.get("source"));
        assertEquals(5, ((Number) feedback.get("rating")).intValue());
        assertEquals("Très bonnes idées", feedback.get("text"));
    }

    @Test
    public void reviewCardRefusesAMissingRatingOrText() {
        MainActivity main = startMain().get();
        View card = row(tab(main, "discover"), o -> o instanceof Review);

        ((EditText) card.findViewById(R.id.edit_text)).setText("Très bonnes idées");
        // The first tap has text but no rating, and the second tap below has a rating but empty
        // text; neither may send anything.
        card.findViewById(R.id.button).performClick();
        ((RatingBar) card.findViewById(R.id.rating)).setRating(3);
        ((EditText) card.findViewById(R.id.edit_text)).setText("");
        card.findViewById(R.id.button).performClick();
        TestSupport.idleFor(500);

        assertNull(lastFeedback());
        // The button stays visible, so the card did not switch to its success state.
        assertEquals(View.VISIBLE, card.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void confirmEmailCardSendsTheConfirmation() {
        // An unconfirmed email makes the feed include a CONFIRM_EMAIL action card.
        Store.Account account = logIn(false);
        MainActivity main = startMain().get();
        TextView button = row(tab(main, "discover"), ScreensPart2Test::confirmEmailCard).findViewById(R.id.preferences_button).findViewById(R.id.text);
        assertEquals(Localize.translate("app_confirm_email_message"), button.getText().toString());

        // The tap sends the confirmation: confirmationSentAt is set on the server account before
        // the dialog is dismissed.
        button.performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(account.confirmationSentAt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After the positive button, the card must leave the tab's list.
        TestSupport.waitUntil(() -> !tab(main, "discover").arrayList.stream().anyMatch(ScreensPart2Test::confirmEmailCard));
    }

    /* ---- helpers ---- */

    /** The players that the app creates for these sounds: it asks a new player its duration before giving it the sound, a device answers, the shadow needs a media. */
    private static List<MediaPlayer> mediaPlayers(String... urls) {
        // Filled later by the create listener as the app creates players, so it is empty when
        // returned.
        List<MediaPlayer> players = new ArrayList<>();
        for (String url : urls) {
            // For each url: a 60000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The listener is static on ShadowMediaPlayer and each call replaces it, so only the list
        // of the latest call grows. Each new player gets urls[0] as its source and is then put
        // back to IDLE, so the app's own setDataSource is still allowed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            try {
                shadow.setDataSource(DataSource.toDataSource(urls[0]));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            shadow.setState(ShadowMediaPlayer.State.IDLE);
            players.add(player);
        });
        return players;
    }

    private static boolean confirmEmailCard(Object row) {
        // Matches feed rows that are action buttons of the CONFIRM_EMAIL type.
        return row instanceof FeedActionButton && ((FeedActionButton) row).getType() == FeedActionButton.Type.CONFIRM_EMAIL;
    }

    /** The page of the wizard that shows this text (message or question). */
    private static View page(ViewPager pager, String text) {
        // Searches the pages currently attached to the pager and matches either the message view
        // or the question view. Each page must have both views.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.text)).getText().toString().equals(text)
                    || ((TextView) page.findViewById(R.id.question)).getText().toString().equals(text)) {
                return page;
            }
        }
        throw new AssertionError("no page " + text);
    }

    private static void tapAnswer(View page, String label) {
        // A 2000 px height creates the answer rows, so the label can be found among the children.
        RecyclerView answers = page.findViewById(R.id.recyclerView);
        layout(answers, 2000);
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (((TextView) answers.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(label)) {
                answers.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no answer " + label);
    }

    /** The answer ids the stand-in holds for the question. */
    private static List<Integer> answers(int questionId) {
        List<Integer> ids = new ArrayList<>();
        // A question with no stored answers gives an empty list. Stored values may be any Number
        // type, so each is converted to an int.
        List<Object> answers = serverUser().answers.get(questionId);
        for (Object id : answers != null ? answers : new ArrayList<>()) {
            ids.add(((Number) id).intValue());
        }
        return ids;
    }

    /** Ids of the story medias whose display was recorded. */
    private static List<String> storyMediaStats() {
        List<String> ids = new ArrayList<>();
        // Keeps only stats whose element is "story_media", in the order the stats database returns
        // them.
        for (Stats stat : Application.getInstance().statsDb.getAllStats()) {
            if (stat.getElement().equals("story_media")) {
                ids.add(stat.getId());
            }
        }
        return ids;
    }

    /**
     * Static counter giving each logIn account a new id from 900 upward, and with it a new email.
     */
    private static int nextAccountId = 900;

    /** The main screen in Brussels, once the feed is shown. */
    private static ActivityController<MainActivity> startInBrussels() {
        // Latitude, longitude, city, country and country code for Brussels, set before the main
        // screen starts.
        inPlace("50.8503", "4.3517", "Bruxelles", "Belgique", "BE");
        return startMainHere();
    }

    /** An account of the stand-in, logged in on this installation. */
    private static Store.Account logIn(boolean emailConfirmed) {
        Store.Account account = new Store.Account();
        account.id = nextAccountId++;
        account.email = "user" + account.id + "@selrino.example";
        account.firstname = "Alex";
        account.emailConfirmed = emailConfirmed;
        // Registers the account and maps this installation's user token to it, so API calls with
        // that token act as this account; the local user id is set to match.
        ApiServer.getStore().accounts.put(account.id, account);
        ApiServer.getStore().sessions.put(Application.getInstance().getAccount().getUserToken(), account.id);
        Application.getInstance().getAccount().setUserId(String.valueOf(account.id));
        return account;
    }

    /**
     * The detail of a mirette, opened from the favourites list. One of its keyword chips pulses for ever: the frames
     * of the animations then only run when the test moves the clock on.
     */
    /** The keyword chips of mirette 101, laid out, for a signed-in user with a confirmed email. */
    private static RecyclerView keywordsOfASignedInDetail() {
        logIn(true);
        // Opening the detail after logIn makes its chips act for the signed-in account.
        RecyclerView keywords = openDetail(101).findViewById(R.id.keyword);
        layout(keywords, 300);
        return keywords;
    }

    private static DetailActivity openDetail(int miretteId) {
        inParis();
        // Adding the id before FavActivity loads makes it the only favourite, on the condition
        // that the list was empty. The wait for exactly one item depends on that.
        serverUser().favMirettes.add(miretteId);
        FavActivity favourites = Robolectric.buildActivity(FavActivity.class).setup().get();
        RecyclerView list = favourites.findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        layout(list, 3000);
        list.getChildAt(0).performClick();
        // Frames are paused right before the detail opens; from then on every wait must go through
        // waitAnimated so that time moves.
        ShadowChoreographer.setPaused(true);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, nextStarted(DetailActivity.class)).setup().get();
        waitAnimated(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
        return detail;
    }

    private static OrganizerActivity openOrganizer(DetailActivity detail) {
        // Tapping the organizer block of the detail must start OrganizerActivity.
        detail.findViewById(R.id.organizer_container).performClick();
        OrganizerActivity organizer = Robolectric.buildActivity(OrganizerActivity.class, nextStarted(OrganizerActivity.class)).setup().get();
        RecyclerView plan = organizer.findViewById(R.id.recyclerView);
        // The plan is filled asynchronously, so the clock is advanced until the adapter has rows.
        waitAnimated(() -> plan.getAdapter().getItemCount() > 0);
        return organizer;
    }

    /** The last feedback the stand-in received from this installation. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastFeedback() {
        String token = Application.getInstance().getAccount().getUserToken();
        Map<String, Object> last = null;
        // Goes through the stored feedbacks in order and keeps the last one whose token matches;
        // returns null when none matches.
        for (Map<String, Object> feedback : ApiServer.getStore().feedbacks) {
            if (token.equals(feedback.get("token"))) {
                last = feedback;
            }
        }
        return last;
    }

    /** Supermatch opened by its deep link from the main screen, with the mirettes of the feed. */
    private static SupermatchActivity openSupermatch() {
        ActivityController<MainActivity> main = startMain();
        // Marks the supermatch popup key done, so the check that depends on it counts as already
        // done.
        Once.markDone("popupSupermatchSeenKey0");
        // The link is handled from the main screen. After a pause and resume of main, a
        // SupermatchActivity start must be pending.
        DeeplinkManager.getInstance().handleDeeplink("selrino://supermatch", null);
        main.pause().resume();
        SupermatchActivity supermatch = Robolectric.buildActivity(SupermatchActivity.class, nextStarted(SupermatchActivity.class)).setup().get();
        // Three seconds of clock let the deck fill and its first animations end before any drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return supermatch;
    }

    private static MiretteCardView topCard(SupermatchActivity supermatch) {
        ViewGroup cards = supermatch.findViewById(R.id.card_container);
        // The last card child is drawn above the others, so it is the top card; null when there is
        // none.
        for (int i = cards.getChildCount() - 1; i >= 0; i--) {
            if (cards.getChildAt(i) instanceof MiretteCardView) {
                return (MiretteCardView) cards.getChildAt(i);
            }
        }
        return null;
    }

    private static String key(Mirette mirette) {
        // Examples: an inspi with id "42_i" gives "i42", and a plain id "42" gives "m42". replace
        // removes every "_i" in the id.
        return (mirette.isInspi() ? "i" : "m") + mirette.getId().replace("_i", "");
    }

    /** A finger dragging the top card sideways (held longer than a tap). */
    private static void drag(SupermatchActivity supermatch, int dx) {
        View cards = supermatch.findViewById(R.id.card_container);
        long down = SystemClock.uptimeMillis();
        // Presses at x 150, moves to 150+dx/2 at 50 ms and to 150+dx at 100 ms, then idles 200 ms
        // before lifting at 300 ms.
        cards.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, 100, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 150 + dx / 2, 100, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 150 + dx, 100, 0));
        TestSupport.idleFor(200);
        cards.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 150 + dx, 100, 0));
    }

    /** Runs the main looper, its clock moving on (animations, and answers when the frames are paused), until the condition holds. */
    private static void waitAnimated(BooleanSupplier condition) {
        // Each poll advances the clock 100 ms before checking, so paused frames and delayed
        // answers make progress; the timeout is TestSupport.waitUntil's own.
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
