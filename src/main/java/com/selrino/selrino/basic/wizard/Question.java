/*
 * Represents one wizard step of a given WizardContentType, with a title, an optional id, a
 * multi-selection flag and its answers, stored either as text answers or as image answers. parse
 * validates a JSON object, hands each answer to Answer.parse, and returns null when required data
 * is missing. getAnswerIds then collects the ids of the answers whose checked flag is set.
 */
package com.selrino.selrino.basic.wizard;

import android.util.Log;

import com.selrino.selrino.enumerations.WizardContentType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Question Base class
 */

public class Question {
    private final static String TAG = Question.class.getName();
    private Integer id;
    private WizardContentType type;
    private String title;
    /**
     * Null for a Question built by the constructor alone; parse always sets it, and uses false
     * when the key is absent.
     */
    private Boolean allowsMultipleSelection;
    /**
     * parse fills exactly one of these two lists and leaves the other null, and getAnswerIds
     * relies on that to pick a list.
     */
    private ArrayList<Answer> textAnswers;
    private ArrayList<Answer> imageAnswers;

    public Question(Integer id, WizardContentType type, String title) {
        this.id = id;
        this.type = type;
        this.title = title;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public WizardContentType getType() {
        return type;
    }

    public void setType(WizardContentType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getAllowsMultipleSelection() {
        return allowsMultipleSelection;
    }

    public void setAllowsMultipleSelection(Boolean allowsMultipleSelection) {
        this.allowsMultipleSelection = allowsMultipleSelection;
    }

    public ArrayList<Answer> getTextAnswers() {
        return textAnswers;
    }

    public void setTextAnswers(ArrayList<Answer> textAnswers) {
        this.textAnswers = textAnswers;
    }

    public ArrayList<Answer> getImageAnswers() {
        return imageAnswers;
    }

    public void setImageAnswers(ArrayList<Answer> imageAnswers) {
        this.imageAnswers = imageAnswers;
    }

    public static Question parse(JSONObject json) {

        Question question = null;

        try {
            JSONArray answersJSON = null;
            boolean isImageAnswers = false;
            WizardContentType type = null;
            String title = null;
            Integer id = null;
            Boolean allowsMultipleSelection = false;
            ArrayList<Answer> answers = new ArrayList<>();

            if (json.has("id")) {
                id = json.getInt("id");
            }

            if (json.has("type")) {
                type = WizardContentType.getFromString(json.getString("type"));
            }

            // "title" wins over "question" when both keys exist; "question" is only a fallback.
            if (json.has("title")) {
                title = json.getString("title");
            } else if (json.has("question")) {
                title = json.getString("question");
            }

            if (json.has("allowsMultipleSelection")) {
                allowsMultipleSelection = json.getBoolean("allowsMultipleSelection");
            }

            // When both answer keys are present, only textAnswers is read, so the question is
            // treated as having text answers.
            if (json.has("textAnswers")) {
                answersJSON = json.getJSONArray("textAnswers");
            } else if (json.has("imageAnswers")) {
                answersJSON = json.getJSONArray("imageAnswers");
                isImageAnswers = true;
            }

            if (answersJSON != null) {
                for (int i = 0; i < answersJSON.length(); i++) {
                    Answer answer = Answer.parse(answersJSON.getJSONObject(i));
                    // Answers missing an id or a label come back null and are skipped, so the list
                    // can be shorter than the JSON array; a non-object element makes getJSONObject
                    // throw, which aborts the whole parse and returns null.
                    if (answer != null) {
                        answers.add(answer);
                    }
                }
            }

            if (type != null && title != null) {
                // Checks run in this order: an UNKNOWN type is rejected first, then a QUESTION
                // with no id or no usable answers; other known types are accepted even with a null
                // id and an empty answer list.
                if (type == WizardContentType.UNKNOWN) {
                    Log.e(TAG, "type is UNKNOWN");
                    return null;
                } else if ((id == null || answers.isEmpty()) && type == WizardContentType.QUESTION) {
                    Log.e(TAG, "id and answers are required for type QUESTION: " + json);
                    return null;
                } else {
                    question = new Question(id, type, title);
                    question.setAllowsMultipleSelection(allowsMultipleSelection);
                    if (isImageAnswers) {
                        question.setImageAnswers(answers);
                    } else {
                        // Also reached when neither answer key was present, so textAnswers becomes
                        // an empty list rather than null.
                        question.setTextAnswers(answers);
                    }
                }
            } else {
                Log.e(TAG, "type and title are required");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return question;
    }


    public JSONArray getAnswerIds() {
        JSONArray answerIds = new JSONArray();
        // image answers
        if (getImageAnswers() != null) {
            for (Answer answer : getImageAnswers()) {
                // Only checked answers are collected, in list order; with image answers 3, 5 and 8
                // where 5 and 8 are checked, the result is [5, 8].
                if (answer.isChecked()) {
                    answerIds.put(answer.getId());
                }
            }
        } else if (getTextAnswers() != null) { // text answers
            // Text answers are read only when imageAnswers is null; when neither list is set, the
            // returned array is empty.
            for (Answer answer : getTextAnswers()) {
                if (answer.isChecked()) {
                    answerIds.put(answer.getId());
                }
            }
        }
        return answerIds;
    }
}
