/*
 * Shows one wizard page: either a plain message, or a question with its answers in a vertical list
 * or a two-column grid, plus a button that passes the current question to a page listener. init
 * inflates the layout and wires the button once. setup must then be called for each page to fill
 * the texts, switch visibilities, and build a new answers adapter. The question field is shared
 * between setup and the button's click handler.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.adapters.AnswersAdapter;
import com.selrino.selrino.adapters.QuestionPagerAdapter;
import com.selrino.selrino.basic.wizard.Question;
import com.selrino.selrino.enumerations.WizardContentType;
import com.selrino.selrino.utils.Localize;

public class QuestionView extends RelativeLayout {

    private TextView 	mText;
    private TextView 	mQuestion;

    private RecyclerView mRecyclerView;
    private Button   	 mButton;

    /**
     * Only the first constructor assigns this; views built through the AttributeSet constructors
     * keep it null, so their button clicks do nothing.
     */
    private QuestionPagerAdapter.PageListener pageListener;

    private Question question;

    public QuestionView(Context context, QuestionPagerAdapter.PageListener pageListener) {
        super(context);
        this.pageListener = pageListener;
        init();
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Attaches question_page's views to this layout, which is why the findViewById calls below
        // can reach them.
        inflate(getContext(), R.layout.question_page, this);

        mText =  findViewById(R.id.text);
        mQuestion = findViewById(R.id.question);

        mRecyclerView = findViewById(R.id.recyclerView);
        // Default vertical manager; setup swaps it for a list or grid depending on the answer
        // type.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);

        this.mButton = findViewById(R.id.button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (pageListener != null) {
                   // Sends whatever question setup stored last; a click before any setup call
                   // passes null.
                   pageListener.onValidatePage(question);
               }
            }
        });

    }

    public void setup(Question question, boolean isRatingPage) {
        this.question = question;
        if (question.getType() == WizardContentType.MESSAGE) {
            mText.setText(question.getTitle());
            mText.setVisibility(View.VISIBLE);
            mQuestion.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);

        } else {
            mText.setVisibility(View.GONE);
            mQuestion.setText(question.getTitle());
            mQuestion.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);

            // A new adapter is built on every setup call, so selections from an earlier question
            // are not carried over.
            AnswersAdapter adapter = new AnswersAdapter(getContext(), question.getAllowsMultipleSelection());

            // Text answers take priority when both lists are filled; when neither is, the adapter
            // gets no data and the previous layout manager stays in place.
            if ((question.getTextAnswers() != null) && !question.getTextAnswers().isEmpty()) {
                adapter.setData(question.getTextAnswers(), false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                mRecyclerView.setLayoutManager(layoutManager);

            } else if ((question.getImageAnswers() != null) && !question.getImageAnswers().isEmpty()) {
                adapter.setData(question.getImageAnswers(), true);
                // Image answers fill two columns per row, so five images take three rows.
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                mRecyclerView.setLayoutManager(layoutManager);
            }

            mRecyclerView.setAdapter(adapter);
        }

        // The button label depends only on isRatingPage, for message pages as well as question
        // pages.
        if (isRatingPage) {
            mButton.setText(Localize.translate("app_rating_p3_button"));

        } else {
            mButton.setText(Localize.translate("app_tooltip_continue"));

        }
    }
}
