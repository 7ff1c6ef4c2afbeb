/*
 * Pages through a fixed set of questions in a ViewPager, building one QuestionView per question up
 * front in the constructor and handing the same instances back to the pager whenever a page is
 * shown.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selrino.selrino.basic.wizard.Question;
import com.selrino.selrino.views.QuestionView;

import java.util.ArrayList;

public class QuestionPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<QuestionView> questionViewArrayList;

    /**
     * Callback given to every QuestionView, receiving the question whose page is validated.
     */
    public interface PageListener {
        void onValidatePage(Question question);
    }

    public QuestionPagerAdapter(Context context, ArrayList<Question> questionArrayList, PageListener listener) {
        this.context = context;
        this.questionViewArrayList = new ArrayList<>();
        for (int i=0; i<questionArrayList.size(); i++ ) {
            Question question = questionArrayList.get(i);
            QuestionView qView = new QuestionView(context, listener);
            // Only the last question gets true; with three questions, index 2 gets it and indexes
            // 0 and 1 get false.
            qView.setup(question, (i == questionArrayList.size()-1));
            questionViewArrayList.add(qView);
        }
    }

    public int getCount() {
        return questionViewArrayList.size();
    }

    /**
     * The collection must be a ViewPager for the cast to hold, and the view itself serves as the
     * page key.
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        QuestionView questionView = questionViewArrayList.get(position);
        ((ViewPager) collection).addView(questionView, 0);
        return questionView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The view is only detached and stays in the list, so returning to the page re-adds the
        // same instance with whatever state it held.
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the view as its own key.
        return (object == view);
    }

}
