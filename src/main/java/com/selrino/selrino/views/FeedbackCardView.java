/*
 * Card asking why a user is not interested, with a checkbox list and a send button. Construction
 * inflates the layout, finds the views, sets translated texts and wires the button. setup shows
 * the title, list and button, hides the closing text and installs a new CheckboxItemAdapter. A
 * button press swaps to the closing text, sends the adapter's elements through
 * putSupermatchWhyList and, 1.6 seconds later, asks the handler to close the card. The press reads
 * checkboxItemAdapter, so setup must run before it, and the timer calls miretteCardViewHandler, so
 * that must be set by then.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrino.selrino.R;
import com.selrino.selrino.adapters.CheckboxItemAdapter;
import com.selrino.selrino.intefaces.MiretteCardViewHandler;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.models.CheckboxItem;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.SelrinoAPI;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FeedbackCardView extends RelativeLayout
{

    TextView mTitle;
    TextView mText;
    ListView mListView;
    View mButtonContainer;

    MiretteCardViewHandler miretteCardViewHandler;
    CheckboxItemAdapter checkboxItemAdapter;

    public FeedbackCardView(Context context)
    {
        super(context);
        init();
    }

    public FeedbackCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public FeedbackCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        // Inflating with this as root attaches the layout to the card, which is why findViewById
        // on this finds its children.
        inflate(getContext(), R.layout.feedback_card_view, this);

        mTitle = this.findViewById(R.id.title);
        mText = this.findViewById(R.id.text);
        mListView = this.findViewById(R.id.listview);
        mButtonContainer = this.findViewById(R.id.bottomButton);

        mTitle.setText(Localize.translate("app_supermatch_not_interested_title"));

        mText.setText(Localize.translate("app_supermatch_not_interested_end"));

        TextView save = mButtonContainer.findViewById(R.id.save);
        save.setText(Localize.translate("app_supermatch_not_interested_send"));

        // The listener sits on the whole bottom container, not just the save label inside it.
        mButtonContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views switch before the request is sent, so the closing text shows at once
                // whatever the request does.
                mText.setVisibility(VISIBLE);
                mTitle.setVisibility(GONE);
                mListView.setVisibility(GONE);
                mButtonContainer.setVisibility(GONE);

                SelrinoAPI api = new SelrinoAPI();


                // The response is ignored; the card closes on the timer whether or not the request
                // succeeds.
                api.putSupermatchWhyList(checkboxItemAdapter.getElements(), new SelrinoAPIInterface() {
                    @Override
                    public void onFinish(String result)
                    {
                    }
                }).execute();

                // java.util.Timer runs the task on its own background thread, not the UI thread;
                // cancelling inside the task ends that thread after its single run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        FeedbackCardView.this.miretteCardViewHandler.closeNotInterestingFeedbackView(true);
                        timer.cancel();
                    }
                }, 1600);


            }
        });
    }

    public void setMiretteCardViewHandler(MiretteCardViewHandler miretteCardViewHandler) {
        this.miretteCardViewHandler = miretteCardViewHandler;
    }

    /**
     * Resets every view's visibility, so the card can be shown again with a new list after an
     * earlier send.
     */
    public void setup(ArrayList<CheckboxItem> list)
    {
        mText.setVisibility(GONE);
        mTitle.setVisibility(VISIBLE);
        mListView.setVisibility(VISIBLE);
        mButtonContainer.setVisibility(VISIBLE);

        checkboxItemAdapter = new CheckboxItemAdapter(getContext(), list, CheckboxItemAdapter.Type.CHECKBOX);
        mListView.setAdapter(checkboxItemAdapter);
    }
}
