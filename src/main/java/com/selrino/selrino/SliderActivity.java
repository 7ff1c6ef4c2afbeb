/*
 * Shows a list of items in a two-column grid, inserting full-width section headers where the
 * inspiration group, the long group or a new start date begins, plus empty cells so that each
 * full-width row starts on a fresh line. onCreate builds the list once, records each header's
 * adapter position in sections, and installs the scroll listeners. When scrolling stops, sendStats
 * records the visible items and showButtons offers jump buttons to the nearest header above and
 * below the viewport. A timer then fades these buttons out, and dragging hides them at once.
 */
package com.selrino.selrino;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrino.selrino.adapters.MirettesAdapter;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.database.StatsDB;
import com.selrino.selrino.datasources.DataManager;
import com.selrino.selrino.models.Referer;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.Localize;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class SliderActivity extends AppCompatActivity {

  /**
   * Maps each inserted header's adapter position to its key: "inspi", "long" or the raw start date
   * string. Keys are always at least 1, because a header is stored at i-1 after i has been
   * advanced past it, so showButtons can use 0 to mean the top of the list.
   */
  private TreeMap<Integer, String> sections = new TreeMap<>();
  private MirettesAdapter adapter;
  private MirettesArrayList<Mirette> arrayList;
  private RecyclerView mRecyclerView;
  private Referer referer;
  private String slug;
  private LinearLayout gotoNext, gotoPrev;
  private TextView gotoNextText, gotoPrevText;
  /**
   * Net sum of the vertical scroll deltas since onCreate, so showButtons can tell whether the list
   * has moved more than 20 pixels from its start.
   */
  private int scrollDy = 0;
  /**
   * A new Timer is created on every startHideButtonTimer call, because a cancelled java.util.Timer
   * cannot schedule again.
   */
  Timer hideButtonTimer;

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context so views inflated by this activity pass through ViewPump's inflation
    // interceptors.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_inspi_theme);

    // get extra referer
    if (getIntent().getStringExtra("referer") != null && !getIntent().getStringExtra("referer").isEmpty()) {
      referer = Referer.fromJson(getIntent().getStringExtra("referer"));
      Log.i("SliderActivity", "getIntent() has extra referer " + referer);
    } else {
      Log.i("SliderActivity", "getIntent() has no extra referer");
    }

    if (this.getIntent().hasExtra("title")) {
      TextView text = this.findViewById(R.id.title);
      text.setText(this.getIntent().getStringExtra("title"));
    } else {
      this.findViewById(R.id.title).setVisibility(View.GONE);
    }

    this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    gotoNext = findViewById(R.id.gotoNext);
    gotoPrev = findViewById(R.id.gotoPrev);
    gotoNextText = findViewById(R.id.gotoNextText);
    gotoPrevText = findViewById(R.id.gotoPrevText);

    adapter = new MirettesAdapter(this);
    adapter.referer = referer;

    // The intent's JSON list is used first; the shared DataManager list is used only when that
    // extra is absent or parses to null, and an empty list is used when both are missing, so later
    // code never sees null.
    if (this.getIntent().hasExtra("arrayListString")) {
      String arrayListString = this.getIntent().getStringExtra("arrayListString");

      this.arrayList = new Gson().fromJson(arrayListString, new TypeToken<MirettesArrayList<Mirette>>() {}.getType());
    }

    // Copies the shared list instead of holding it, so the header and empty-cell inserts below
    // leave DataManager's list unchanged; its slug is taken along.
    if (this.arrayList == null && DataManager.mirettesArrayListForSliderActivity != null) {
      this.arrayList = new MirettesArrayList<>();
      this.arrayList.addAll(DataManager.mirettesArrayListForSliderActivity);
      this.slug = DataManager.mirettesArrayListForSliderActivity.getSlug();
    }

    if (this.arrayList == null) {
      this.arrayList = new MirettesArrayList<>();
    }

    // A trailing "see more" entry is dropped before the layout pass, so it never counts toward a
    // row.
    if (!this.arrayList.isEmpty() && this.arrayList.get(this.arrayList.size() - 1).isSeeMore()) {
      this.arrayList.remove(this.arrayList.size() - 1);
    }

    // An explicit slug extra overrides the DataManager slug, and the share button appears only
    // when a non-empty slug remains; it sends that slug as EXTRA_TEXT of an ACTION_SEND intent.
    if (this.getIntent().hasExtra("slug")) {
      this.slug = this.getIntent().getStringExtra("slug");
    }

    if (this.slug != null && !this.slug.isEmpty()) {
      this.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent sendIntent = new Intent();
          sendIntent.setAction(Intent.ACTION_SEND);
          sendIntent.putExtra(Intent.EXTRA_TEXT, slug);
          sendIntent.setType("text/html");
          startActivity(sendIntent);
        }
      });
      this.findViewById(R.id.share).setVisibility(View.VISIBLE);
    } else {
      this.findViewById(R.id.share).setVisibility(View.GONE);
    }

    // Inserts into the list while walking it: size() is re-read on each pass, and i is advanced
    // past every insert so it points back at the original item. lastSectionIndex is the first
    // position after the latest full-width item, so an odd (i - lastSectionIndex) means a
    // half-filled row that needs an empty cell. Example: dates d1, d2 become A, empty, header, B,
    // empty, with sections {2: d2}.
    if (this.arrayList.size() > 1) {
      ArrayList<Mirette> newArrayList = new ArrayList<>();
      String prevStartDate;
      String currentStartDate;
      boolean prevLongMirette, currentLongMirette;
      boolean longSectionAdded = false;
      prevLongMirette = this.arrayList.get(0).isLongMirette();
      prevStartDate = this.arrayList.get(0).getStartDate();
      currentStartDate = null;
      // If the first item is already an inspiration item, no inspiration header is ever added.
      boolean containsInspi = this.arrayList.get(0).isInspi();
      boolean inspiSectionAdded = false;
      boolean containsLongMirette = false;
      int lastSectionIndex = 0;

      for (int i = 1; i < this.arrayList.size(); i++) {
        currentLongMirette = this.arrayList.get(i).isLongMirette();
        currentStartDate = this.arrayList.get(i).getStartDate();
        boolean currentContainsInspi = this.arrayList.get(i).isInspi();

        // The inspiration header is inserted once, before the first inspiration item; inspiration
        // items never trigger long or date headers.
        if (currentContainsInspi) {
          if (!inspiSectionAdded && !containsInspi && currentContainsInspi) {
            // add section: inspi
            if ((i - lastSectionIndex)%2 == 1) {
              // add empty space for odd number
              this.addEmptyMirette(i);
              i++;
            }

            // add section
            Mirette theSection = new Mirette();
            theSection.setId("section");
            theSection.setTitle(Localize.translate("app_favorite_filter_great_spots"));
            this.arrayList.add(i, theSection);
            i++;
            lastSectionIndex = i;
            inspiSectionAdded = true;

            // add this as a section
            sections.put(i-1, "inspi");
          }
        } else {
          // The long header is added at most once, at the first long item, and only if no earlier
          // item was long, so a later return to long items gets no second header.
          if (!longSectionAdded && !prevLongMirette && currentLongMirette && !containsLongMirette) {
            // add section: long mirette
            if ((i - lastSectionIndex)%2 == 1) {
              // add empty space for odd number
              this.addEmptyMirette(i);
              i++;
            }

            // add section
            Mirette theSection = new Mirette();
            theSection.setId("section");
            theSection.setTitle(Localize.translate("app_long_mirette"));

            this.arrayList.add(i, theSection);
            i++;
            lastSectionIndex = i;
            longSectionAdded = true;

            // add this as a section
            sections.put(i-1, "long");
          } else if (!currentLongMirette && prevStartDate != null && currentStartDate != null && !prevStartDate.equals(currentStartDate)) {
            // add section: date
            String formatted = JsonParser.getDateFormatted(currentStartDate);

            if (formatted != null && !formatted.isEmpty()) {
              // before adding section title, add 1 width if is odd number
              if ((i - lastSectionIndex)%2 == 1) {
                // add empty space for odd number
                this.addEmptyMirette(i);
                i++;
              }

              // add section
              Mirette theSection = new Mirette();
              theSection.setId("section");
              theSection.setTitle(formatted);
              this.arrayList.add(i, theSection);
              i++;
              lastSectionIndex = i;

              // add this as a section
              sections.put(i-1, currentStartDate);
            }
          }
        }

        // add 1 width if is square ad
        if (this.arrayList.get(i).isSquareAd()) {
          if ((i - lastSectionIndex)%2 == 1) {
            // add empty space for odd number
            this.addEmptyMirette(i);
            i++;
          }

          lastSectionIndex = i;
        }

        // add 1 width if is last mirette and still odd number
        if (!this.arrayList.get(i).getId().equals("-1") && !this.arrayList.get(i).isSquareAd() && i == this.arrayList.size()-1) {
          if ((i + 1 - lastSectionIndex)%2 == 1) {
            // add empty space for odd number
            this.addEmptyMirette(i+1);
          }
        }

        // Null or empty dates do not replace prevStartDate, so an undated item between two items
        // with the same date does not start a new date group.
        if (currentStartDate != null && !currentStartDate.isEmpty()) {
          prevStartDate = currentStartDate;
        }
        prevLongMirette = currentLongMirette;
        // Once any long item has been seen, this stays true, which blocks any later long header.
        containsLongMirette = containsLongMirette || currentLongMirette;
      }
    }

    this.adapter.setData(this.arrayList);

    this.mRecyclerView = this.findViewById(R.id.recyclerView);

    GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);

    // Headers and square ads take both columns and every other item, empty cells included, takes
    // one; the padding inserts above rely on this. The lookup reads arrayList, the same list that
    // was given to the adapter.
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        Mirette item = arrayList.get(position);
        if (item.getId().equals("section") || item.isSquareAd()) {
          return 2;
        }
        return 1;
      }
    });
    this.mRecyclerView.setLayoutManager(gridLayoutManager);

    this.mRecyclerView.setAdapter(this.adapter);

    this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Image loading pauses while the user drags and resumes once the list settles or stops. On
        // stop, the visible items are logged and the jump buttons are recomputed.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
          Fresco.getImagePipeline().resume();
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          toggleButton(gotoPrev, false);
          toggleButton(gotoNext, false);

          Fresco.getImagePipeline().pause();
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          Fresco.getImagePipeline().resume();

          sendStats(recyclerView);

          showButtons();
        }
      }
    });

    this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        scrollDy += dy;
      }
    });
  }

  /**
   * Empty cells have id "-1", which the last-item padding check skips; each takes one grid column.
   */
  public void addEmptyMirette(int index) {
    Mirette emptyMirette = new Mirette();
    emptyMirette.setId("-1");
    this.arrayList.add(index, emptyMirette);
  }

  public void showButtons() {
    // With no headers, or within 20 pixels of the start, only the back button fades out and no
    // hide timer is started.
    if (sections.size() < 1 || scrollDy <= 20) {
      // cannot navigate
      toggleButton(gotoPrev, false);

      return;
    }

    // A first child whose right edge is off screen, or a last child whose left edge is past the
    // width, is skipped; min and max come from the Integer tag on each child's position view.
    int findIndex0 = 0;
    if (mRecyclerView.getChildAt(0).getRight() < 0) {
      findIndex0 = 1;
    }

    int findIndex1 = mRecyclerView.getChildCount() - 1;
    if (mRecyclerView.getChildAt(findIndex1).getLeft() > mRecyclerView.getWidth()) {
      findIndex1 -= 1;
    }

    int min = (int) mRecyclerView.getChildAt(findIndex0).findViewById(R.id.position).getTag();
    int max = (int) mRecyclerView.getChildAt(findIndex1).findViewById(R.id.position).getTag();

    // sections iterates in ascending key order, so this picks the largest header position at or
    // before min, or 0 when there is none.
    Integer nearestMin = 0;
    for (Integer sectionKey : sections.keySet()) {
      if (sectionKey <= min) {
        nearestMin = sectionKey;
        continue;
      }

      break;
    }
    // nearestMax becomes the first header after max, or stays equal to nearestMin when there is
    // none. Example: with sections {2, 9}, a visible range of 4..7 gives 2 and 9, while a range of
    // 4..10 leaves nearestMax at 2.
    Integer nearestMax = nearestMin;
    for (Integer sectionKey : sections.keySet()) {
      if (sectionKey <= nearestMin) {
        continue;
      } else if (sectionKey > max) {
        nearestMax = sectionKey;
        break;
      }
    }
    int temp1 = Math.min(nearestMin, nearestMax);
    int temp2 = Math.max(nearestMin, nearestMax);
    nearestMin = temp1;
    nearestMax = temp2;
    // When the first visible cell is itself a header, the back button targets the header before
    // it, or the top. Example: with sections {2, 9} and min 9, the target is 2.
    if (nearestMin == min) {
      nearestMin = sections.lowerKey(min) != null ? sections.lowerKey(min) : 0;
    }

    // Position 0 is never a header key, so it stands for the top of the list.
    if (nearestMin == 0) {
      gotoPrevText.setText(Localize.translate("app_anchor_back_top"));
    } else {
      if (sections.get(nearestMin) == null) {
        gotoPrevText.setText(Localize.translate("app_anchor_back_top"));
      } else {
        if (sections.get(nearestMin).equals("inspi")) {
          gotoPrevText.setText(Localize.translate("app_favorite_filter_great_spots"));
        } else if (sections.get(nearestMin).equals("long")) {
          gotoPrevText.setText(Localize.translate("app_anchor_back_long_mirette"));
        } else {
          gotoPrevText.setText(Localize.translate("app_anchor_back_to") + " " + JsonParser.getDateFormatted(sections.get(nearestMin)));
        }
      }
    }
    toggleButton(gotoPrev, true);
    Integer finalNearestMin = nearestMin;
    gotoPrev.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Cancels the pending fade; the idle state reached after the scroll calls showButtons
        // again.
        mRecyclerView.smoothScrollToPosition(finalNearestMin);
        stopHideButtonTimer();
      }
    });

    boolean gotoNextVisible = false;

    // The next button shows only for an existing header beyond nearestMin that is not the first
    // visible cell.
    if (sections.get(nearestMax) == null) {

    } else if (nearestMax <= nearestMin) {

    } else if (min == nearestMax) {

    } else {
      gotoNextVisible = true;
      if (sections.get(nearestMax).equals("inspi")) {
        gotoNextText.setText(Localize.translate("app_favorite_filter_great_spots"));
      } else if (sections.get(nearestMax).equals("long")) {
        gotoNextText.setText(Localize.translate("app_anchor_long_mirette"));
      } else {
        gotoNextText.setText(Localize.translate("app_anchor_go_to")+ " " + JsonParser.getDateFormatted(sections.get(nearestMax)));
      }
    }
    toggleButton(gotoNext, gotoNextVisible);
    if (gotoNextVisible) {
      Integer finalNearestMax = nearestMax;
      gotoNext.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Targets the item right after the header.
          mRecyclerView.smoothScrollToPosition(finalNearestMax+1);
          stopHideButtonTimer();
        }
      });
    }

    // Restarted on every idle, so the buttons fade 3 seconds after the latest stop.
    startHideButtonTimer();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Applies the custom exit animation after the default back handling.
    overridePendingTransition(R.anim.r_in, R.anim.r_out);
  }

  /**
   * Uses the same edge test as showButtons to find fully visible children. A String tag on a
   * child's root is the item id: a visible item1 records an item stat, and a visible ad1 or bigAd
   * records a campaign stat. Children without a String tag are skipped.
   */
  public void sendStats(final RecyclerView recyclerView) {
    if (recyclerView == null) return;

    int findIndex0 = 0;
    if (recyclerView.getChildAt(0) != null && recyclerView.getChildAt(0).getRight() < 0) {
      findIndex0 = 1;
    }

    int findIndex1 = recyclerView.getChildCount() - 1;
    if (recyclerView.getChildAt(findIndex1) != null && recyclerView.getChildAt(findIndex1).getLeft() > recyclerView.getWidth()) {
      findIndex1 -= 1;
    }

    for (int i = findIndex0; i <= findIndex1; i++) {
      View view = recyclerView.getChildAt(i);
      if (view != null && view.getTag() != null && view.getTag() instanceof String) {
        String id = (String) view.getTag();
        StatsDB statsDb = ((Application) SliderActivity.this.getApplicationContext()).statsDb;

        if (view.findViewById(R.id.item1) != null && view.findViewById(R.id.item1).getVisibility() == View.VISIBLE) {
          statsDb.createNewStat(SliderActivity.this, id, true, false, false, null);
        } else if (view.findViewById(R.id.ad1) != null && view.findViewById(R.id.ad1).getVisibility() == View.VISIBLE) {
          statsDb.createNewStatCampaign(SliderActivity.this, id, true, null);
        } else if (view.findViewById(R.id.bigAd) != null && view.findViewById(R.id.bigAd).getVisibility() == View.VISIBLE) {
          statsDb.createNewStatCampaign(SliderActivity.this, id, true, null);
        }
      }
    }
  }

  /**
   * Any pending hide is cancelled first, so only the newest timer fires. Its task runs on the
   * Timer's own thread and posts the hide to the UI thread, because views may only be changed
   * there.
   */
  public void startHideButtonTimer() {
    this.stopHideButtonTimer();

    hideButtonTimer = new Timer();
    hideButtonTimer.schedule(new TimerTask() {
      public void run() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            toggleButton(gotoPrev, false);
            toggleButton(gotoNext, false);
          }
        });
      }
    }, 3000);
  }

  public void stopHideButtonTimer() {
    if (hideButtonTimer != null) {
      hideButtonTimer.cancel();
    }
  }

  @Override
  protected void onDestroy() {
    // Cancels the timer so its task does not post to this activity after it is destroyed.
    stopHideButtonTimer();
    super.onDestroy();
  }

  /**
   * The view is made visible before the fade so that a fade-in can be seen. After 250 ms, or on
   * cancel, a hidden view is set GONE so it takes no layout space or touches.
   */
  public void toggleButton(View view, boolean show) {
    view.setVisibility(View.VISIBLE);
    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", show ? 1f : 0f).setDuration(250);
    objectAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {

      }

      @Override
      public void onAnimationEnd(Animator animator) {
        if (!show) {
          view.setVisibility(View.GONE);
        } else {
          view.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onAnimationCancel(Animator animator) {
        if (!show) {
          view.setVisibility(View.GONE);
        } else {
          view.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });
    objectAnimator.start();
  }
}
