/*
 * Shows one audio item in a list row: title, pre-title, an optional link button, a play/pause
 * toggle and a seek bar with elapsed and total time. bind first resets the row. It then reads the
 * current play state for the item's sound URL from the shared AudioManager singleton and registers
 * this holder as that URL's handler. Last, it wires the click and seek listeners. AudioManager
 * reports back through onProgressChanged and onStatusChanged, which update the seek bar, the time
 * labels and the play icon. The isPlaying field is shared by the click listener and these
 * callbacks, and it drives updateLayout.
 */
package com.selrino.selrino.viewholders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.MainActivity;
import com.selrino.selrino.R;
import com.selrino.selrino.basic.AudioPlayer;
import com.selrino.selrino.datasources.AudioManager;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;

public class AudioPlayerViewHolder extends RecyclerView.ViewHolder implements AudioManager.AudioManagerHandler {

    private Context context;
    private View mShadow;
    private TextView mTitle;
    private TextView mSubtitle;
    private Button mSlug;
    private ImageView mPlayer;
    private SeekBar mSeekBar;
    private TextView mTimeTextView;
    private TextView mDurationTextView;
    /**
     * Local copy of the play state for the bound sound; the play button flips it right away on
     * tap, and onStatusChanged overwrites it.
     */
    private Boolean isPlaying;


    public AudioPlayerViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        mShadow = itemView.findViewById(R.id.shadow);
        mSlug = itemView.findViewById(R.id.slug);
        mTitle = itemView.findViewById(R.id.title);
        mSubtitle = itemView.findViewById(R.id.subtitle);
        mPlayer =  itemView.findViewById(R.id.player);
        mSeekBar = itemView.findViewById(R.id.seek_bar);
        mTimeTextView = itemView.findViewById(R.id.time_text_view);
        mDurationTextView = itemView.findViewById(R.id.duration_text_view);

    }

    public void bind(AudioPlayer audioPlayer) {
        // Clears progress and time labels left from the item this recycled holder showed before;
        // real values arrive later through onProgressChanged.
        mSeekBar.setProgress(0);
        mTimeTextView.setText("");
        mDurationTextView.setText("");

        // State comes from AudioManager rather than the item, so a row scrolled back into view
        // shows the pause icon if its sound is still playing.
        isPlaying = AudioManager.getInstance().isPlaying(audioPlayer.getSoundUrl());
        AudioManager.getInstance().setHandler(audioPlayer.getSoundUrl(), this);

        updateLayout();

        mTitle.setText(audioPlayer.getTitle());
        mSubtitle.setText(audioPlayer.getPreTitle());

        // The link button appears only for a non-null, non-empty slug, which is parsed as the URI
        // to open.
        if (audioPlayer.getSlug() != null && !audioPlayer.getSlug().isEmpty()) {
            mSlug.setText(Localize.translate("app_en_voir_plus"));
            mSlug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(audioPlayer.getSlug()));
                    // NEW_TASK is required for startActivity when the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.android.chrome");
                    try {
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        // Chrome browser presumably not installed so allow user to choose instead
                        intent.setPackage(null);
                        context.startActivity(intent);
                    }
                }
            });
            mSlug.setVisibility(View.VISIBLE);
        } else {
            mSlug.setVisibility(View.GONE);
        }

        mPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag changes here; the icon is redrawn by onStatusChanged or the next
                // bind, not by this tap.
                isPlaying = !isPlaying;
                if (isPlaying) {
                    // start playing
                    AudioManager.getInstance().playSound(audioPlayer.getSoundUrl(), AudioPlayerViewHolder.this);
                    // Hands the item's title and pre-title to AudioManager together with the
                    // started sound.
                    AudioManager.getInstance().setInfos(audioPlayer.getTitle(), audioPlayer.getPreTitle());

                } else {
                    // pause
                    AudioManager.getInstance().pause();
                }
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Play state captured when a drag begins, so the sound resumes on release only if it
            // was playing before.
            boolean wasPlaying;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeks only for user drags on the sound AudioManager currently holds. Progress
                // set from onProgressChanged has fromUser false, so it never loops back into
                // seekTo. The units match time and duration, because the max is the duration.
                if (fromUser && AudioManager.getInstance().isCurrentSound(audioPlayer.getSoundUrl())) {
                    AudioManager.getInstance().seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing during the drag stops playback from moving the thumb while the user
                // holds it.
                wasPlaying = AudioManager.getInstance().isPlaying(audioPlayer.getSoundUrl());

                if (wasPlaying) {
                    AudioManager.getInstance().pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying) {
                    AudioManager.getInstance().playSound(audioPlayer.getSoundUrl(), AudioPlayerViewHolder.this);
                }
            }
        });
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise, so the icon shows what a tap
     * will do.
     */
    private void updateLayout() {
        if (isPlaying) {
            mPlayer.setImageResource(R.drawable.pause);
        } else {
            mPlayer.setImageResource(R.drawable.play);
        }
    }

    /**
     * Time and duration share one unit and become the seek bar's progress and max. SeekBar and
     * TextView may only be changed on the UI thread, so the update is posted there through the
     * MainActivity context.
     */
    @Override
    public void onProgressChanged(final int time, final int duration) {

        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSeekBar.setMax(duration);
                mSeekBar.setProgress(time);

                // A zero duration means still loading: for time 0 and duration 0 the time label
                // shows the loading text and the total stays blank.
                if (duration != 0) {
                    mTimeTextView.setText(Utils.formatTime(time));
                    mDurationTextView.setText(Utils.formatTime(duration));
                } else {
                    mTimeTextView.setText(Localize.translate("app_loading"));
                    mDurationTextView.setText("");
                }
            }
        });
    }

    /**
     * Takes the reported state, so the next tap on the toggle starts from AudioManager's state,
     * not the local guess.
     */
    @Override
    public void onStatusChanged(boolean playing) {
        isPlaying = playing;
        updateLayout();
    }
}
