/*
 * Queues interest marks in a JSON file and posts them to the API in batches. Each mark carries a
 * mirette id, a kind, a time, an event name and an origin. add appends a mark and persists the
 * queue. send moves the queue into listToSend, empties the file and posts the batch. On success,
 * or after Application.kMaxTrySendStatAPI attempts, the batch is dropped and the parsed responses
 * go to the handler; a failed attempt below that limit keeps the batch for the next send while new
 * marks wait in list.
 */
package com.selrino.selrino.datasources;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrino.selrino.Application;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.intefaces.InterestMarkResponsesHandler;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.models.InterestMarkResponse;
import com.selrino.selrino.utils.JSONIOHelper;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.SelrinoAPI;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterestMarksManager extends JSONIOHelper {
    private final String TAG = "InterestMarksManager";
    /**
     * Pending marks not yet taken into a batch; replaced at construction by the file's content
     * when that parses to a non-null list.
     */
    public ArrayList<InterestMark> list = new ArrayList<>();
    /**
     * The batch being posted or retried; it stays filled across failed attempts.
     */
    private ArrayList<InterestMark> listToSend = new ArrayList<>();
    /**
     * Number of attempts made for the current batch; 0 means the next send starts a new batch.
     */
    private int sendInterestMarksCounter = 0;
    /**
     * True from the post until onFinish; while it is set, send returns at once.
     */
    private boolean sending = false;

    public InterestMarksManager(Context context) {
        super("interestMarksManager.json", context);
        // Restores marks left from an earlier run; a parse failure is logged and leaves list
        // empty.
        this.parseJson(readFromFile());
    }

    private void parseJson(String json) {
        try {
            // Uses the same date pattern as save, so what is written can be read back.
            ArrayList<InterestMark> parsedJson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().fromJson(json, new TypeToken<ArrayList<InterestMark>>() {
            }.getType());
            if (parsedJson != null) {
                this.list = parsedJson;
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot parse JSON InterestMarksManager");
            Log.e(TAG, "exception", e);
        }
    }

    private void save() {
        // Caps the file: once 500 or more marks are pending, all of them are discarded before
        // writing. For example, adding the 500th mark writes an empty list.
        if (this.list.size() >= 500) {
            this.list.clear();
        }

        Log.i(TAG, this.list.size() + " InterestMark saved");

        String json = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().toJson(this.list);
        writeToFile(json);
    }

    public void add(InterestMark interestMark) {
        this.list.add(interestMark);
        this.save();
    }

    /**
     * Returns without posting when the user is logged out, when both lists are empty, or while a
     * post is pending.
     */
    public void send(final InterestMarkResponsesHandler interestMarkResponsesHandler) {

        // a request in flight: the new marks go with the next send
        if (!Application.getInstance().getAccount().isLoggedIn() || (this.list.size() == 0 && this.listToSend.size() == 0) || this.sending) {
            return;
        }

        Log.d("sendStats", "Sending " + this.list.size() + " InterestMarks");

        // Only a fresh batch takes the pending marks; on a retry listToSend already holds the
        // failed batch, and list keeps collecting.
        if (this.sendInterestMarksCounter == 0) {
            this.listToSend = new ArrayList<>(this.list);
            // clearAll also rewrites the file, so marks in the batch are no longer on disk.
            this.clearAll();
        }
        this.sendInterestMarksCounter++;
        this.sending = true;

        new SelrinoAPI().postInterestMarks(this.listToSend, new SelrinoAPIInterface() {
            @Override
            public void onFinish(String result) {
                // Cleared first, so a later send can go ahead whatever this result was.
                sending = false;

                boolean error = false;

                if (result == null || !JsonParser.isStatusOK(result)) {
                    Log.e("sendStats", "InterestMarks result[status] error");
                    error = true;
                }

                // With a limit of N, a failed attempt from 1 to N-1 keeps the batch, and attempt N
                // drops it whether it failed or not.
                if (!error || (error && sendInterestMarksCounter >= Application.kMaxTrySendStatAPI)) {
                    listToSend.clear();
                    sendInterestMarksCounter = 0;
                    Log.i("sendStats", "InterestMarks clearAll");

                    // The handler is called only when a batch ends, including after a final
                    // failure; it gets an empty list when result cannot be parsed or has no
                    // elements.
                    if (interestMarkResponsesHandler != null) {
                        ArrayList<InterestMarkResponse> arrayList = new ArrayList<>();

                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            if (jsonObject.has("elements")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("elements");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Elements that parse to null are skipped instead of being
                                    // passed to the handler.
                                    InterestMarkResponse interestMarkResponse = InterestMarkResponse.parse(jsonArray.getJSONObject(i));

                                    if (interestMarkResponse != null) {
                                        arrayList.add(interestMarkResponse);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e("InterestMarksManager", "error parsing element InterestMarkResponse", e);
                        }

                        interestMarkResponsesHandler.completion(arrayList);
                    }
                }
            }
        }).execute();
    }

    /**
     * Empties the pending marks and writes the empty list to the file.
     */
    public void clearAll() {
        this.list.clear();
        this.save();
    }

    /**
     * Only the id is set on the new Mirette, so the kind of the mark comes from what isInspi
     * returns for an otherwise unset Mirette.
     */
    public static void addInterestMarkFromDetail(String miretteId, InterestMark.EventName eventName, String origin, InterestMarkResponsesHandler interestMarkResponsesHandler) {
        Mirette mirette = new Mirette();
        mirette.setId(miretteId);

        InterestMarksManager.addInterestMarkFromDetail(mirette, eventName, origin, interestMarkResponsesHandler);
    }

    /**
     * Records the mark and tries to send at once; if send returns early, the mark stays queued for
     * a later send.
     */
    public static void addInterestMarkFromDetail(Mirette mirette, InterestMark.EventName eventName, String origin, InterestMarkResponsesHandler interestMarkResponsesHandler) {
        if (mirette != null && mirette.getId() != null) {
            InterestMarksManager.addInterestMark(mirette, eventName, origin);

            Application.getInstance().getInterestMarksManager().send(interestMarkResponsesHandler);
        } else {
            Log.e("InterestMarksManager", "mirette is null");
        }
    }

    public static void addInterestMark(Mirette mirette, InterestMark.EventName eventName, String origin) {
        if (mirette != null && mirette.getId() != null) {
            // Every "_i" is removed from the id, so "123_i" becomes "123". The kind is "inspi" or
            // "mirette" according to isInspi, and the time is now.
            InterestMark interestMark = new InterestMark(mirette.getId().replace("_i", ""), mirette.isInspi() ? "inspi" : "mirette", new Date(), eventName, origin);
            Log.i("InterestMarksManager", "add " + interestMark.toParams());
            Application.getInstance().getInterestMarksManager().add(interestMark);
        } else {
            Log.e("InterestMarksManager", "mirette is null");
        }
    }
}
