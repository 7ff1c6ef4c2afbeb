/*
 * Runs a wizard of questions, one per ViewPager page, named by the "name" intent extra. Questions
 * load asynchronously, and only once loading succeeds are the pager, its page listener and the
 * progress bar set up. Answers are saved through the Wizard when a page is validated and when the
 * user swipes away from a page. On finish, a "registration" wizard also stores on the account how
 * many questions there were and how many were answered. The activity always returns RESULT_OK.
 */
package com.selrino.selrino;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selrino.selrino.adapters.QuestionPagerAdapter;
import com.selrino.selrino.basic.wizard.Answer;
import com.selrino.selrino.basic.wizard.Question;
import com.selrino.selrino.basic.wizard.Wizard;
import com.selrino.selrino.enumerations.WizardContentType;
import com.selrino.selrino.utils.Localize;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class WizardActivity extends AppCompatActivity implements QuestionPagerAdapter.PageListener {

    private static final String TAG = WizardActivity.class.getCanonicalName();

    private Wizard wizard;
    private QuestionPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Index of the page shown now; the page listener reads it before updating it, so a swipe saves
     * the page being left.
     */
    private int currentQuestionIndex = 0;
    private SeekBar seekBar;
    private ProgressBar loading;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard);

        String name = getIntent().getStringExtra("name");
        // The wizard has no questions until load completes, so the pager is only built in
        // onFinish.
        wizard = new Wizard(name);

        seekBar = findViewById(R.id.seek_bar);
        loading = findViewById(R.id.loading);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        load();

    }

    private void load() {
        loading.setVisibility(View.VISIBLE);
        wizard.load(new Wizard.OnCompleteListener() {
            @Override
            public void onFinish() {

                loading.setVisibility(View.GONE);

                viewPager = findViewById(R.id.pager);
                pagerAdapter = new QuestionPagerAdapter(getApplicationContext(), wizard.getQuestions(), WizardActivity.this);
                viewPager.setAdapter(pagerAdapter);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        Log.i(TAG, "currentQuestionIndex="+currentQuestionIndex);
                        // This still holds the old position, so the question the user is leaving
                        // is the one saved.
                        Question question = wizard.getQuestions().get(currentQuestionIndex);

                        wizard.saveAnswer(question);

                        currentQuestionIndex = position;

                        updateSeekBar();
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                // Shows the first page and sets the progress bar for it.
                viewPager.setCurrentItem(currentQuestionIndex);
                updateSeekBar();
            }

            @Override
            public void onError() {
                Toast.makeText(getApplicationContext(), Localize.translate("app_error_try_again"), Toast.LENGTH_LONG).show();
                // Shows an error and closes the wizard if questions cannot be loaded.
                finish();
                loading.setVisibility(View.GONE);
            }
        });
    }

    private void updateSeekBar() {
        // The maximum is the number of pages and progress is the 1-based position; with 4
        // questions, the first page shows 1 of 4.
        seekBar.setMax(wizard.getQuestions().size());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setProgress(currentQuestionIndex + 1, true);
        }else {
            seekBar.setProgress(currentQuestionIndex + 1);
        }
    }

    @Override
    public void onValidatePage(Question question) {

        wizard.saveAnswer(question);
        // Validating the last page finishes the wizard instead of moving on.
        if (currentQuestionIndex + 1 < wizard.getQuestions().size()) {
            currentQuestionIndex += 1;
            // setCurrentItem fires onPageSelected, which reads the index that has already been
            // moved forward.
            viewPager.setCurrentItem(currentQuestionIndex);
        } else {
            finish();
        }
    }

    @Override
    public void finish(){
        // Profile counts are only worked out for the wizard named "registration" once its
        // questions are present.
        if (wizard != null
            && wizard.getName() != null
            && wizard.getName().equals("registration")
            && wizard.getQuestions() != null
        ) {
            int totalQuestions = 0;
            int answeredQuestions = 0;
            for (int i = 0; i < wizard.getQuestions().size(); i++) {
                Question question = wizard.getQuestions().get(i);
                // Only QUESTION-type pages count; a question counts as answered if any of its
                // answers is checked. Image answers, when present, are the only ones checked, even
                // if text answers exist.
                if (question.getType() == WizardContentType.QUESTION) {
                    totalQuestions++;
                    if (question.getImageAnswers() != null) {
                        for (Answer answer : question.getImageAnswers()) {
                            if (answer.isChecked()) {
                                answeredQuestions++;
                                break;
                            }
                        }
                    } else if (question.getTextAnswers() != null) {
                        for (Answer answer : question.getTextAnswers()) {
                            if (answer.isChecked()) {
                                answeredQuestions++;
                                break;
                            }
                        }
                    }
                }
            }
            // For example, three questions with a checked answer on two give a total of 3 and an
            // answered count of 2.
            Application.getInstance().getAccount().setProfileTotal(totalQuestions);
            Application.getInstance().getAccount().setProfileAnswered(answeredQuestions);
        }
        Intent output = new Intent();
        // The result is RESULT_OK whether the wizard was completed, closed or failed to load.
        setResult(RESULT_OK, output);
        super.finish();
        overridePendingTransition(R.anim.r_up, R.anim.r_down);
    }
}
