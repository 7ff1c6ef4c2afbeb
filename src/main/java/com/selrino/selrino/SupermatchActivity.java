/*
 * Runs a swipe deck of Mirette cards passed in as JSON: the top card follows the finger, a swipe
 * past a third of the screen width to the right accepts it and to the left rejects it, and a
 * quick, short tap opens its detail screen. One iterator over the list feeds new cards in at the
 * bottom of the container, so one card waits behind the top card. Each accept or reject increments
 * a swipe counter, reports the choice through SelrinoAPI and flings the card away. When the fling
 * ends, the card is removed and the next one is promoted, which logs a stat and updates the
 * counter and the title. The container stays disabled until a one-time left-then-right demo swing
 * finishes, and again during each fling. A feedback card, driven through the
 * MiretteCardViewHandler callbacks, flips in over the top card to collect reasons and can reject
 * that card when it flips back.
 */
package com.selrino.selrino;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.datasources.InterestMarksManager;
import com.selrino.selrino.enumerations.RefererType;
import com.selrino.selrino.intefaces.MiretteCardViewHandler;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.models.CheckboxItem;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.models.Referer;
import com.selrino.selrino.tooltip.HintStep;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.SelrinoAPI;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.views.FeedbackCardView;
import com.selrino.selrino.views.MiretteCardView;
import com.selrino.selrino.views.TypeWriter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import jonathanfinerty.once.Once;

public class SupermatchActivity extends AppCompatActivity implements MiretteCardViewHandler {
    final String TAG = "SupermatchActivity";
    private RelativeLayout mCardContainer;

    private TextView mCurrentPage, mTotalPage;
    private TypeWriter mTitle;
    private View mFavorites;

    private View loading;
    private View mNoResultContainer;
    private TextView mNoResultTextView;
    private TextView mNoResultFavorites;

    private View mFooter;

    /**
     * Semicolon-separated localized titles, shown in turn by updateTitleLabel as each new card
     * becomes the top card.
     */
    String[] titles;
    /**
     * One-time flags for onResume, so returning from the detail or favorites screen neither adds
     * cards again nor replays the demo swing.
     */
    boolean firstLoad = true;
    boolean gestureAnimationShown = false;
    int titleIndex = 0;
    /**
     * Number of cards accepted or rejected so far; updateCounter shows it plus one as the current
     * position.
     */
    int miretteSwipeCounter = 0;
    int screenWidth;
    int screenCenter;
    /**
     * The one cursor over mirettesArrayList; only addMiretteCardToView advances it, so each
     * Mirette gets exactly one card.
     */
    Iterator<Mirette> iterator;
    private MirettesArrayList<Mirette> mirettesArrayList;
    private FeedbackCardView notInterestFeedbackView;

    /**
     * Passed both to the stats entry of each promoted card and to the detail screen opened by a
     * tap.
     */
    final Referer referer = new Referer(RefererType.SUPERMATCH, null);

    private ArrayList<HintStep> hintStepArrayList;
    /**
     * Index into hintStepArrayList of the hint now on screen; showStep advances it on each
     * dismissal.
     */
    private int currentStepIndex;

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so that views inflated by this activity pass through
        // ViewPump's inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supermatch);

        AnalyticsHelper.logEvent(this, AnalyticsHelper.EventName.ShowSupermatch, new Bundle());

        View close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mFavorites = findViewById(R.id.favorites);
        mFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavoritesActivity();
            }
        });

        // With three entries, for example, the title shows entries 0, 1, 2, 0 and so on as cards
        // are promoted.
        titles = Localize.translate("app_supermatch_title").split(";");

        mTitle = findViewById(R.id.header).findViewById(R.id.title);
        mFooter = findViewById(R.id.footer);
        mCurrentPage = mFooter.findViewById(R.id.current_page);
        mTotalPage = mFooter.findViewById(R.id.total_page);
        mNoResultContainer = findViewById(R.id.no_result);
        mNoResultTextView = findViewById(R.id.no_result_text);
        mNoResultFavorites = findViewById(R.id.no_result_favorites);
        mNoResultContainer.setVisibility(View.GONE);

        mNoResultTextView.setText(Localize.translate("app_supermatch_end"));
        mNoResultFavorites.setText(Localize.translate("app_favorite_filter_matches"));

        mNoResultFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavoritesActivity();
            }
        });

        loading = findViewById(R.id.loading);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        // Half the screen width; the touch handling below measures drags from the touch-down
        // point, not from this center.
        screenCenter = screenWidth / 2;

        mCardContainer = findViewById(R.id.card_container);

        mCardContainer.setOnTouchListener(new View.OnTouchListener() {
            // A press shorter than this many milliseconds, ending within a third of the screen
            // width of where it started, counts as a tap.
            private final int MAX_CLICK_DURATION = 150;
            private long startClickTime;
            // Lets ACTION_MOVE take the drag origin from the first move event when no ACTION_DOWN
            // reached this listener.
            boolean receivedActionDown = false;
            int x_cord;
            int y_cord;

            int x;
            int y;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every gesture acts on the current top card; with an empty deck the listener
                // returns false and the touch is not consumed.
                MiretteCardView currentCard = getTopCard();

                if (currentCard == null) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        // Stores the raw screen coordinates as the drag origin; x_cord and y_cord
                        // start there, so a press with no move ends with an offset of 0.
                        startClickTime = Calendar.getInstance().getTimeInMillis();

                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        x_cord = x;
                        y_cord = y;

                        receivedActionDown = true;

                        break;
                    }


                    case MotionEvent.ACTION_UP: {

                        // The offset is the last move position minus the origin, so a positive
                        // value means a drag to the right.
                        int xFromCenter = x_cord - x;
                        int yFromCenter = y_cord - y;

                        // On a 1080-pixel-wide screen this is 360, so a release more than 360
                        // pixels left rejects the card and more than 360 pixels right accepts it.
                        int distanceToValidDrag = screenWidth / 3;

                        Log.i(TAG, "xFromCenter1=" + xFromCenter + "; distanceToValidDrag=" + distanceToValidDrag);

                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;

                        // A quick release within the threshold opens the detail screen and snaps
                        // the card back; it is treated as a tap only while the feedback card is
                        // hidden, so the same release with the feedback card showing just resets
                        // the card.
                        if (clickDuration < MAX_CLICK_DURATION && Math.abs(xFromCenter) <= distanceToValidDrag && notInterestFeedbackView.getVisibility() != View.VISIBLE) {
                            Utils.prevent2Click(mCardContainer);
                            onMiretteClick(currentCard.getMirette());
                            resetCard(currentCard);
                        } else if (xFromCenter < -distanceToValidDrag) {
                            reject(currentCard, xFromCenter, yFromCenter);
                        } else if (xFromCenter > distanceToValidDrag) {
                            accept(currentCard, xFromCenter, yFromCenter);
                        } else {
                            resetCard(currentCard);
                        }

                        receivedActionDown = false;

                        break;
                    }

                    case MotionEvent.ACTION_MOVE:
                        if (!receivedActionDown) {
                            x = (int) event.getRawX();
                            y = (int) event.getRawY();
                            receivedActionDown = true;
                        }

                        x_cord = (int) event.getRawX();
                        y_cord = (int) event.getRawY();

                        // The card is placed at the raw drag offset, which works because every
                        // card starts at x and y of 0 in a match-parent layout.
                        currentCard.setX(x_cord - x);
                        currentCard.setY(y_cord - y);

                        // The scale shrinks as the drag grows, clamped to between 0.5 and 1: an
                        // offset of 100 gives 200/100 = 2, capped at 1, and an offset of 400 gives
                        // 0.5; an offset of 0 divides to infinity and also gives 1.
                        float scale = Math.max(Math.min(200f / Math.abs(x_cord - x), 1f), 0.5f);

                        // With the factor below, a 100-pixel drag to the right rotates the card by
                        // about 9.8 degrees, and a drag to the left rotates it the other way.
                        int xFromCenterAtEnd = x_cord - x;
                        // rotation in degrees per pixel of horizontal drag
                        double rotation = Math.PI / 32d;

                        // The offset is passed to both calls, so the card itself decides which of
                        // the accept and reject images to show for the current drag direction.
                        currentCard.showImageViewAccept(xFromCenterAtEnd);
                        currentCard.showImageViewReject(xFromCenterAtEnd);

                        currentCard.setScaleX(scale);
                        currentCard.setScaleY(scale);

                        currentCard.setRotation((float) (xFromCenterAtEnd * rotation));
                }
                return true;
            }
        });

        // Android only calls a view's OnTouchListener while the view is enabled, so swipes are
        // blocked until the demo animation in showGestureAnimation ends.
        mCardContainer.setEnabled(false);

        notInterestFeedbackView = new FeedbackCardView(this);
        notInterestFeedbackView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This is added before any card, and cards are inserted at index 0, so the feedback card
        // stays above every MiretteCardView in z-order; getTopCard skips it by type.
        mCardContainer.addView(notInterestFeedbackView);
        // It starts hidden and transparent; flipCardAnimation makes it visible before the flip
        // animators run.
        notInterestFeedbackView.setAlpha(0);
        notInterestFeedbackView.setVisibility(View.GONE);
        notInterestFeedbackView.setMiretteCardViewHandler(this);

        if (getIntent().hasExtra("arrayListString")) {
            Gson gson = new Gson();
            String miretteJsonString = getIntent().getStringExtra("arrayListString");
            // A missing extra, or JSON that parses to null, falls through to the empty list below,
            // so the iterator is always valid and the first onResume goes straight to the
            // no-result screen.
            mirettesArrayList = gson.fromJson(miretteJsonString, new TypeToken<MirettesArrayList<Mirette>>() {
            }.getType());

        }

        if (mirettesArrayList == null) {
            mirettesArrayList = new MirettesArrayList<>();
        }

        iterator = mirettesArrayList.iterator();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (firstLoad) {
            firstLoad = false;

            // Adding one card before loadNextMirette, which adds a second card beneath it, leaves
            // the first card on top with one card waiting behind it.
            addMiretteCardToView();
            loadNextMirette();
        }

        if (!gestureAnimationShown) {
            gestureAnimationShown = true;
            showGestureAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        // While the feedback card is showing, Back flips it away without rejecting the card
        // instead of leaving the screen.
        if (notInterestFeedbackView.getVisibility() == View.VISIBLE) {
            closeNotInterestingFeedbackView(false);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.r_in, R.anim.r_out);
        }
    }

    private MiretteCardView getTopCard() {
        // Scans from the highest child index down, because later children draw on top; the first
        // MiretteCardView found is the visible top card.
        for (int i = mCardContainer.getChildCount() - 1; i >= 0; i--) {
            View view = mCardContainer.getChildAt(i);
            if (view instanceof MiretteCardView) {
                return (MiretteCardView) view;
            }
        }
        return null;
    }

    private void openFavoritesActivity() {
        Intent favIntent = new Intent(getApplicationContext(), FavActivity.class);
        favIntent.putExtra("match", true);
        startActivity(favIntent);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    private void showGestureAnimation() {
        MiretteCardView miretteCardView = getTopCard();
        if (miretteCardView == null) {
            return;
        }

        // Offsets for the demo swing: left by 125 pixels and then right by 125 pixels.
        int value1 = -125;
        int value2 = 125;

        int distance = 125;
        int duration = 1000;

        // These give about -12.3 and +12.3 degrees, the same angle per pixel that dragging
        // produces.
        double rotation1 = value1 * Math.PI / 32d;
        double rotation2 = value2 * Math.PI / 32d;

        // 200 / 125 is 1.6, which is capped at 1, so at this distance the demo keyframes keep the
        // card at full size.
        float scale1 = Math.max(Math.min(200f / Math.abs(value1), 1f), 0.5f);
        float scale2 = Math.max(Math.min(200f / Math.abs(value2), 1f), 0.5f);

        final AnimatorSet animatorSetIn = new AnimatorSet();

        // Played second, this swings the card right and back while only the accept image fades in
        // and out; when it ends, the container is enabled for real swipes.
        animatorSetIn.playTogether(
                ObjectAnimator.ofFloat(miretteCardView, "rotation", 0, (float) rotation2, 0),
                ObjectAnimator.ofFloat(miretteCardView, "x", 0, distance, 0),
                ObjectAnimator.ofFloat(miretteCardView, "y", 0),
                ObjectAnimator.ofFloat(miretteCardView, "scaleX", 1f, scale2, 1f),
                ObjectAnimator.ofFloat(miretteCardView, "scaleY", 1f, scale2, 1f),
                ObjectAnimator.ofFloat(miretteCardView.getImageViewAccept(), "alpha", 0, 1, 0),
                ObjectAnimator.ofFloat(miretteCardView.getImageViewReject(), "alpha", 0, 0, 0)
        );
        animatorSetIn.setDuration(duration);

        animatorSetIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If there was no top card, the method returned early and the container stays
                // disabled, which is the state of the no-result screen.
                mCardContainer.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        final AnimatorSet animatorSetOut = new AnimatorSet();

        // Played first, after a 700 ms delay, this swings the card left and back while only the
        // reject image fades in and out.
        animatorSetOut.playTogether(
                ObjectAnimator.ofFloat(miretteCardView, "rotation", 0, (float) rotation1, 0),
                ObjectAnimator.ofFloat(miretteCardView, "x", 0, -distance, 0),
                ObjectAnimator.ofFloat(miretteCardView, "y", 0),
                ObjectAnimator.ofFloat(miretteCardView, "scaleX", 1f, scale1, 1f),
                ObjectAnimator.ofFloat(miretteCardView, "scaleY", 1f, scale1, 1f),
                ObjectAnimator.ofFloat(miretteCardView.getImageViewAccept(), "alpha", 0, 0, 0),
                ObjectAnimator.ofFloat(miretteCardView.getImageViewReject(), "alpha", 0, 1, 0)
        );
        animatorSetOut.setStartDelay(700);
        animatorSetOut.setDuration(duration);
        animatorSetOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chaining the two sets makes the whole demo last about 2.7 seconds: a 0.7-second
                // delay plus two 1-second swings.
                animatorSetIn.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSetOut.start();
    }

    /**
     * Animates the card back to its resting position, angle and full scale over 300 ms and hides
     * both images; it also brings a freshly promoted card up from its 0.98 waiting scale.
     */
    private void resetCard(MiretteCardView currentCard) {
        final AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(currentCard, "rotation", 0),
                ObjectAnimator.ofFloat(currentCard, "x", 0),
                ObjectAnimator.ofFloat(currentCard, "y", 0),
                ObjectAnimator.ofFloat(currentCard, "scaleX", 1f),
                ObjectAnimator.ofFloat(currentCard, "scaleY", 1f),
                ObjectAnimator.ofFloat(currentCard.getImageViewAccept(), "alpha", 0),
                ObjectAnimator.ofFloat(currentCard.getImageViewReject(), "alpha", 0)
        );
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * Flings the card a further x and y pixels from where it was released while fading it out; x
     * and y are the drag offset, so the card keeps moving in the direction it was dragged.
     */
    private void animate(MiretteCardView miretteCardView, int x, int y) {
        Log.i(TAG, miretteCardView.getX() + " ; " + x + " " + y);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(miretteCardView, "x", miretteCardView.getX() + x),
                ObjectAnimator.ofFloat(miretteCardView, "y", miretteCardView.getY() + y),
                ObjectAnimator.ofFloat(miretteCardView, "alpha", 0f),
                ObjectAnimator.ofFloat(miretteCardView, "alpha", 0f)
        );
        animatorSet.setDuration(300);
        // Disabling the container stops a second swipe from acting on this card while it is flying
        // away.
        mCardContainer.setEnabled(false);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCardContainer.setEnabled(true);
                // The card must be removed before loadNextMirette calls getTopCard, or the
                // departing card would be returned again as the top card.
                mCardContainer.removeView(miretteCardView);
                loadNextMirette();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void addMiretteCardToView() {
        // Does nothing once the list is exhausted; the deck then shrinks by one card per swipe
        // until getTopCard finds none.
        boolean hasNext = iterator.hasNext();

        if (hasNext) {
            Mirette mirette = iterator.next();
            MiretteCardView miretteCardView = new MiretteCardView(this);
            miretteCardView.setup(mirette);
            miretteCardView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Index 0 places the new card beneath every existing child, behind the current top
            // card.
            mCardContainer.addView(miretteCardView, 0);
            // The waiting card sits slightly smaller than the top card until resetCard scales it
            // up on promotion.
            miretteCardView.setScaleX(0.98f);
            miretteCardView.setScaleY(0.98f);
        }
    }

    private void loadNextMirette() {
        addMiretteCardToView();

        // After a fling, this is the card that was waiting behind the removed one; the card just
        // added sits beneath it.
        MiretteCardView newCard = getTopCard();

        if (newCard != null) {
            newCard.setMiretteCardViewHandler(this);
            updateCounter();
            updateTitleLabel();

            // Each card gets one stats entry, tagged with the supermatch referer, at the moment it
            // becomes the top card.
            resetCard(newCard);

            ((Application) getApplicationContext()).statsDb.createNewStat(this, newCard.getMirette().getId(), true, false, false, referer);
        } else {
            // An empty deck hides the title, cards and footer and shows the end message with its
            // link to the favorites screen.
            mTitle.setVisibility(View.GONE);
            mCardContainer.setVisibility(View.GONE);
            mNoResultContainer.setVisibility(View.VISIBLE);
            mFooter.setVisibility(View.GONE);
        }
    }

    private void reject(MiretteCardView miretteCardView, int x, int y) {
        Log.i(TAG, "reject");
        // The counter goes up before animate runs, so by the time the fling ends and updateCounter
        // runs it already counts this card.
        miretteSwipeCounter++;

        // The choice is sent without waiting for its result, and the card animates away whatever
        // the request's outcome.
        new SelrinoAPI().setSupermatch(miretteCardView.getMirette(), false, new SelrinoAPIInterface() {
            @Override
            public void onFinish(String response) {

            }
        }).execute();

        animate(miretteCardView, x, y);
    }

    private void accept(MiretteCardView miretteCardView, int x, int y) {
        Log.i(TAG, "accept");
        miretteSwipeCounter++;
        // Unlike a reject, an accept also records an interest mark and may show the one-time
        // favorites hint.
        InterestMarksManager.addInterestMark(miretteCardView.getMirette(), InterestMark.EventName.AddSupermatch, "");
        startShowingHints();

        new SelrinoAPI().setSupermatch(miretteCardView.getMirette(), true, new SelrinoAPIInterface() {
            @Override
            public void onFinish(String response) {

            }
        }).execute();

        animate(miretteCardView, x, y);
    }

    private void updateTitleLabel() {
        if (titles.length > 0) {
            String titleString = titles[titleIndex];
            // The modulo wraps the index back to 0 after the last title.
            titleIndex = (titleIndex + 1) % titles.length;
            mTitle.animateText(titleString, 300L);
        }
    }

    private void updateCounter() {
        // After 2 swipes through a list of 5 this shows "3" and " / 5".
        int currentIndex = miretteSwipeCounter + 1;
        int total = mirettesArrayList.size();

        mCurrentPage.setText(currentIndex + "");
        mTotalPage.setText(" / " + total);
    }

    private void startShowingHints() {
        final String supermatchFavoritesHintStepsAlreadyShownKey = "SupermatchFavoritesHintStepsAlreadyShownKey";
        // The key is marked done before the hints are set up, so later accepts skip this block
        // even if no hint step was added.
        if (!Once.beenDone(supermatchFavoritesHintStepsAlreadyShownKey)) {
            Once.markDone(supermatchFavoritesHintStepsAlreadyShownKey);

            setupHintSteps();
            showStep();
        }
    }

    private void setupHintSteps() {
        currentStepIndex = 0;
        hintStepArrayList = new ArrayList<>();

        // The favorites hint is added only when the favorites button is visible; otherwise the
        // list stays empty and showStep shows nothing.
        if (mFavorites != null && mFavorites.getVisibility() == View.VISIBLE) {
            hintStepArrayList.add(new HintStep(Localize.translate("app_supermatch_tooltip_list"), mFavorites));
        }
    }

    private void showStep() {
        // Each dismissal raises the index and calls showStep again; with one step, the index goes
        // from 0 to 1, the check fails, and the chain stops.
        if (currentStepIndex <= hintStepArrayList.size() - 1) {
            TapTargetView.Listener listener = new TapTargetView.Listener() {
                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                    super.onTargetDismissed(view, userInitiated);

                    currentStepIndex++;
                    showStep();
                }
            };

            Utils.showOverlay(this, hintStepArrayList.get(currentStepIndex), listener);
        }
    }

    /**
     * Sends the Mirette to the detail screen both as an id and as full JSON, along with the
     * supermatch referer.
     */
    public void onMiretteClick(Mirette mirette) {
        Intent detailIntent = new Intent(getApplicationContext(), DetailActivity.class);
        detailIntent.putExtra("id", mirette.getId());
        detailIntent.putExtra("miretteGSON", new Gson().toJson(mirette));
        detailIntent.putExtra("referer", referer.toJson());
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(detailIntent);
        overridePendingTransition(R.anim.up, R.anim.down);
    }

    /**
     * Flips between the top card and the feedback card: open turns the card away and the feedback
     * card in, and close does the reverse. A completion runs only on close, after the feedback
     * card is hidden.
     */
    private void flipCardAnimation(boolean open, final Runnable completion) {
        MiretteCardView miretteCardView = getTopCard();
        FeedbackCardView feedbackCardView = notInterestFeedbackView;

        // The feedback card becomes visible first so that it can be animated; without a top card,
        // only this visibility change happens.
        feedbackCardView.setVisibility(View.VISIBLE);

        if (miretteCardView != null) {
            AnimatorSet flipOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.card_flip_left_out);
            AnimatorSet flipInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.card_flip_left_in);
            flipOutAnimator.setStartDelay(500);
            flipInAnimator.setStartDelay(500);
            float scale = getResources().getDisplayMetrics().density;
            // Scales with screen density, so on a density of 3 the distance is 24000; a larger
            // camera distance keeps the views from looking distorted while they rotate in 3D.
            float cameraDistance = 8000 * scale;
            miretteCardView.setCameraDistance(cameraDistance);
            feedbackCardView.setCameraDistance(cameraDistance);

            if (open) {
                flipOutAnimator.setTarget(miretteCardView);
                flipInAnimator.setTarget(feedbackCardView);
            } else {
                flipOutAnimator.setTarget(feedbackCardView);
                flipInAnimator.setTarget(miretteCardView);
                flipOutAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The feedback card is hidden again only when it has fully turned away,
                        // which also makes taps count again in the touch listener.
                        notInterestFeedbackView.setVisibility(View.GONE);

                        if (completion != null) {
                            completion.run();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            flipOutAnimator.start();
            flipInAnimator.start();
        }
    }

    @Override
    public void openNotInterestingFeedbackView() {
        MiretteCardView miretteCardView = getTopCard();
        if (miretteCardView != null) {
            // The loading view stays up until the request calls back, whatever the response
            // contains.
            loading.setVisibility(View.VISIBLE);

            new SelrinoAPI().getSupermatchWhyList(miretteCardView.getMirette(), new SelrinoAPIInterface() {
                @Override
                public void onFinish(String response) {
                    loading.setVisibility(View.GONE);

                    ArrayList<CheckboxItem> whyList = JsonParser.getWhyList(response);

                    // A null or empty reason list leaves the card unflipped and shows a retry
                    // message instead.
                    if (whyList != null && !whyList.isEmpty()) {
                        notInterestFeedbackView.setup(whyList);
                        flipCardAnimation(true, null);
                    } else {
                        Toast.makeText(getApplicationContext(), Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
                    }
                }
            }).execute();
        }
    }

    @Override
    public void closeNotInterestingFeedbackView(final boolean rejectMirette) {
        // Rejecting with a fixed offset of -300, -100 flings the top card up and to the left
        // through the same path as a swipe rejection: the counter goes up, the choice is sent, and
        // the next card is loaded.
        Runnable rejectRunnable = new Runnable() {
            @Override
            public void run() {
                MiretteCardView topCard = getTopCard();
                if (topCard != null) {
                    reject(topCard, -300, -100);
                }
            }
        };

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flip runs on the UI thread, and the reject runs only when requested, after
                // the feedback card has turned away.
                flipCardAnimation(false, rejectMirette ? rejectRunnable : null);
            }
        });
    }
}
