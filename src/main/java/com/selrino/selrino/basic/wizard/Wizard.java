/*
 * Loads a named question workflow through SelrinoAPI, turns the JSON result into Question objects
 * and reports the outcome to an OnCompleteListener. It also submits a question's answers back
 * through the same API. getQuestions stays null until a load has delivered its result, and each
 * completed load replaces the whole list.
 */
package com.selrino.selrino.basic.wizard;

import android.util.Log;

import com.selrino.selrino.enumerations.WizardContentType;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.utils.SelrinoAPI;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Wizard Base class
 */

public class Wizard {

    private final String TAG = Wizard.class.getName();

    private String name;
    private ArrayList<Question> questions;

    public Wizard(String name) {
        this.name = name;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public String getName() {
        return name;
    }

    public void load(final OnCompleteListener onCompleteListener) {

        // A null name fails at once through onError, without any request.
        if (name == null) {
            Log.e(TAG, "name is null");
            onCompleteListener.onError();
            return;
        }

        SelrinoAPI api = new SelrinoAPI();
        api.getWorkflow(name, new SelrinoAPIInterface() {
            @Override
            public void onFinish(String result) {
                questions = parse(result);
                // parse never returns null, so an empty list covers malformed JSON, an empty array
                // and an array whose entries were all rejected; each of these reports onError.
                if (questions.isEmpty()) {
                    onCompleteListener.onError();
                } else {
                    onCompleteListener.onFinish();
                }
            }
        }).execute();
    }

    public ArrayList<Question> parse(String result) {
        ArrayList<Question> questions = new ArrayList<>();

        try {
            // parse array json
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                // parse json object
                Question question = Question.parse(jsonArray.getJSONObject(i));
                if (question != null) {
                    questions.add(question);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return questions;
    }


    public void saveAnswer(final Question question) {
        // We can only log type of QUESTION
        if (question.getType() == WizardContentType.QUESTION) {
            SelrinoAPI api = new SelrinoAPI();
            api.saveAnswer(question, new SelrinoAPIInterface() {
                @Override
                public void onFinish(String result) {
                }
            }).execute();
        } else {
            Log.w(TAG, "Cannot log this type of question.");
        }
    }


    public interface OnCompleteListener {
        void onFinish();

        void onError();
    }
}
