/*
 * Plays a list of stories in a ViewPager, starting at the intent's index and reading the list from
 * the static stories field, which must be set before launch. The pager listener keeps storyIndex
 * in sync and loads each selected page, and the adapter calls back through previousPage, nextPage
 * and onClosePressed to move, finish or close. Playback pauses during a swipe and while the
 * activity is paused.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selrino.selrino.adapters.StoryPagerAdapter;
import com.selrino.selrino.basic.Story;
import com.selrino.selrino.utils.AnalyticsHelper;
import com.selrino.selrino.utils.Localize;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class StoriesActivity extends AppCompatActivity implements StoryPagerAdapter.PageChangeListener, StoryPagerAdapter.OnCloseListener {

  /**
   * When this is null, onCreate shows a network-error toast and finishes at once.
   */
  public static ArrayList<Story> stories;
  private StoryPagerAdapter storyPagerAdapter;
  private ViewPager viewPager;
  private Integer storyIndex;

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_stories);

    // Starts at the first story when no index is given.
    storyIndex = getIntent().getIntExtra("storyIndex", 0);

    if (stories != null) {
      viewPager = findViewById(R.id.pager);
      storyPagerAdapter = new StoryPagerAdapter(this, stories, storyIndex, this, this);
      viewPager.setAdapter(storyPagerAdapter);
      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {

            storyIndex = position;
            storyPagerAdapter.loadPage(storyIndex);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
          if (state != ViewPager.SCROLL_STATE_IDLE) {
            storyPagerAdapter.pause();

          } else {
            storyPagerAdapter.resume();
          }
        }
      });
      viewPager.setCurrentItem(storyIndex);
      // The starting page is loaded explicitly here, not left to onPageSelected.
      storyPagerAdapter.loadPage(storyIndex);

      AnalyticsHelper.logEvent(StoriesActivity.this, AnalyticsHelper.EventName.ShowStory, new Bundle());
    } else {
      Log.e("StoriesActivity", "Error loading StoriesActivity");
      Toast.makeText(this, Localize.translate("app_network_error"), Toast.LENGTH_LONG).show();
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    this.storyPagerAdapter.resume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    this.storyPagerAdapter.pause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // the adapter is missing when onCreate finished early without stories
    if (this.storyPagerAdapter != null) {
      this.storyPagerAdapter.destroy();
    }
  }

  @Override
  public void finish() {
    // Every exit through finish(), including running past the last story, reports RESULT_OK with
    // an empty intent.
    Intent returnIntent = new Intent();
    setResult(Activity.RESULT_OK,returnIntent);

    super.finish();
  }

  @Override
  public void onClosePressed() {
    // Closing goes through onBackPressed, so it uses the same slide transition.
    this.onBackPressed();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.r_up, R.anim.r_down);
  }

  @Override
  public void previousPage() {
    if (this.isFinishing()) {
      return;
    }

    // Does nothing on the first story; storyIndex itself is updated by onPageSelected, not here.
    int previousIndex = storyIndex-1;
    if (previousIndex >= 0) {
      viewPager.setCurrentItem(previousIndex, true);
      storyPagerAdapter.loadPage(previousIndex);
    }
  }

  @Override
  public void nextPage() {
    if (this.isFinishing()) {
      return;
    }

    int nextIndex = storyIndex+1;
    // Moving past the last story ends the activity instead of moving the pager.
    if (nextIndex >= stories.size()) {
      finish();
    } else {
      viewPager.setCurrentItem(nextIndex, true);
      storyPagerAdapter.loadPage(nextIndex);
    }
  }
}
