/*
 * Builds one REST request from a request type and positional string parameters, runs it off the
 * main thread, and returns the server's response text to a listener on the main thread. The caller
 * passes the type in params[0], the access token in params[1] and, in most types, a user token or
 * id in params[2]; params[3] is not read by any branch, and the meaning of params[4] onward
 * depends on the type. doInBackground picks the path, query and optional JSON body, and
 * SelrinoAPI.call performs the HTTP call. onPostExecute then passes the response to
 * WebConnectInterface.afterWebConnect together with the type, so one listener can tell several
 * request kinds apart. The three public stats lists must be filled before execute for the matching
 * stats types. Any request that ends up with a JSON body is sent as PUT.
 */
package com.selrino.selrino.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.selrino.selrino.Application;
import com.selrino.selrino.basic.Constants;
import com.selrino.selrino.database.Stats;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.enumerations.Method;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.models.CallStat;

import java.net.URLEncoder;
import java.util.ArrayList;

import jonathanfinerty.once.Once;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is an AsyncTask, so it can be executed only once. Each request needs a new
 * WebConnect.
 */
public class WebConnect extends AsyncTask<String, Void, String> {
    /**
     * Receives the result in onPostExecute. It may be null, in which case the response is dropped
     * without notice.
     */
    private WebConnectInterface webConnectInterface;
    /**
     * Read only by the "sendStats" type, and only when more than three params are given. size() is
     * called on it with no null check, so it must be assigned before execute in that case.
     */
    public ArrayList<Stats> stats;
    /**
     * Read only by "sendStatsCampaign", under the same rule as stats: assign it before execute
     * whenever more than three params are passed.
     */
    public ArrayList<Stats> statsCampaign;
    /**
     * Read only by "sendStatsCall". Each CallStat supplies its own JSON through toParams, so this
     * type has no field mapping here.
     */
    public ArrayList<CallStat> statsCall;
    /**
     * Set in doInBackground and read in onPostExecute. AsyncTask runs the first before the second,
     * so the value is visible there. It stays null when execute is called with no params.
     */
    private String type;

    /**
     * The listener is stored as given and only used after the request finishes.
     */
    public WebConnect(WebConnectInterface webConnectInterface) {
        super();
        this.webConnectInterface = webConnectInterface;
    }

    /**
     * Runs on a background thread. The result is the raw response string from SelrinoAPI.call, or
     * null when no params are given.
     */
    @Override
    protected String doInBackground(String... params) {
        String retour;
        // Most types keep this base. "mirette", "similarsMirette", "inspi" and "similarsInspi"
        // replace it with API_BASE_URL_11. The locale fragment below starts with "&", so it is
        // appended only after a "?accessToken=" query has been opened.
        StringBuilder urlToCall = new StringBuilder(Constants.API_BASE_URL);
        // Null means no body. Any branch that assigns it also forces the method to PUT at the end
        // of the switch.
        JSONObject jsonRequest = null;
        //ajout de la langue
        String locale = "&locale=" + Localize.getInstance().currentLocale();
        // With an empty params array no URL is built and no call is made. The listener then gets a
        // null type and a null result.
        if (params.length > 0) {
            type = params[0];
            // GET is the default. Only the three delete types, "disconnect", and the PUT override
            // after the switch change it.
            Method method = Method.GET;
            // A type that matches no case still reaches SelrinoAPI.call, with the bare base URL,
            // GET and no body.
            switch (params[0]) {
                // Path is /users/{params[2]}/emailLogin. A body is only built when more than three
                // params are passed, and then indexes 4 and 5 are read, so such callers must pass
                // at least six.
                case "login":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/emailLogin");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    // Without extra params the login is sent as GET with no body. With them it
                    // becomes a PUT carrying email and password.
                    if (params.length > 3) {
                        // put with a string key and a String value does not raise JSONException
                        // here, so these empty catches do not drop fields in practice.
                        jsonRequest = new JSONObject();
                        try {
                            jsonRequest.put("email", params[4]);
                            jsonRequest.put("password", params[5]);
                        } catch (JSONException ex) {
                        }
                    }
                    break;
                // Same shape as "login", but the body needs nine params (indexes 4 to 8) and the
                // path ends in /createEmailAccount.
                case "createlogin":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/createEmailAccount");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    if (params.length > 3) {
                        jsonRequest = new JSONObject();
                        try {
                            jsonRequest.put("email", params[4]);
                            jsonRequest.put("password", params[5]);
                            jsonRequest.put("firstname", params[6]);
                            // These flags become JSON booleans: only the exact string "true" gives
                            // true. "TRUE" or "yes" give false, and a null entry throws before the
                            // body is finished.
                            jsonRequest.put("newsletter", params[7].equals("true"));
                            jsonRequest.put("goodDeals", params[8].equals("true"));
                        } catch (JSONException ex) {
                        }
                    }
                    break;
                // Path ends in /facebookLogin. The body needs eleven params (indexes 4 to 10), and
                // all fields, including ageRange and accountVerified, are sent as JSON strings.
                case "gblogin":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/facebookLogin");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    if (params.length > 3) {
                        jsonRequest = new JSONObject();
                        try {
                            jsonRequest.put("email", params[4]);
                            jsonRequest.put("firstname", params[5]);
                            jsonRequest.put("lastname", params[6]);
                            jsonRequest.put("facebookId", params[7]);
                            jsonRequest.put("ageRange", params[8]);
                            jsonRequest.put("gender", params[9]);
                            jsonRequest.put("accountVerified", params[10]);
                        } catch (JSONException ex) {
                        }
                    }
                    break;
                // Unlike the user paths, the user token goes in the query as userToken, not in the
                // path. Coordinates come from params[4] and params[5].
                case "welcome":
                    urlToCall.append("/campaigns/welcome");
                    urlToCall.append("?accessToken=").append(params[1]);
                    urlToCall.append("&userToken=").append(params[2]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    // Coordinates are appended as given, with no URL encoding. Callers must pass
                    // them already in a URL-safe form, such as plain decimal text.
                    urlToCall.append("&x=").append(params[4]);
                    urlToCall.append("&y=").append(params[5]);
                    urlToCall.append("&origin=Android");
                    break;
                // The id from params[2] goes into the path /push/get/{id}. x and y use the same
                // indexes as "welcome".
                case "push":
                    urlToCall.append("/push/get");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&x=").append(params[4]);
                    urlToCall.append("&y=").append(params[5]);
                    urlToCall.append("&origin=Android");
                    break;
                // Same layout as "push", only the path segment differs.
                case "pushCounter":
                    urlToCall.append("/push/counter");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&x=").append(params[4]);
                    urlToCall.append("&y=").append(params[5]);
                    urlToCall.append("&origin=Android");
                    break;
                // No coordinates are sent for this type, so only params[1] and params[2] are read.
                case "pushReadAll":
                    urlToCall.append("/push/setReadAll");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    break;
                // The body needs at least seven params (pushId at 4, pushInterId at 5, type at 6).
                // With fewer, only an error is logged, and the request still goes out as GET with
                // no body.
                case "pushRead":
                    urlToCall.append("/push/setRead");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    if (params.length > 6) {
                        try {
                            jsonRequest = new JSONObject();
                            jsonRequest.put("pushId", params[4]);
                            jsonRequest.put("pushInterId", params[5]);
                            jsonRequest.put("type", params[6]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("[WebConnect]", "pushRead missing pushId, pushInterId and type");
                    }
                    break;
                // A plain list request: only the access and user tokens, the locale and the origin
                // go in the query.
                case "categories":
                    urlToCall.append("/categories");
                    urlToCall.append("?accessToken=").append(params[1]);
                    urlToCall.append("&userToken=").append(params[2]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    break;
                // Same query as "categories", on the /tags path.
                case "tags":
                    urlToCall.append("/tags");
                    urlToCall.append("?accessToken=").append(params[1]);
                    urlToCall.append("&userToken=").append(params[2]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    break;
                // Path is /users/{params[2]}/{params[4]}/favorites/mirettes. "addMirettesfavs" and
                // "delMirettesfavs" use the same path, and the method and body tell them apart.
                case "mirettesfavs":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/").append(params[4]);
                    urlToCall.append("/favorites/mirettes");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    break;
                // Same layout as "mirettesfavs", ending in /favorites/inspis.
                case "userinspifavs":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/").append(params[4]);
                    urlToCall.append("/favorites/inspis");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    break;
                // Reads indexes up to 12 regardless of the when value, so thirteen params are
                // required. Empty strings or nulls at 7, 10, 11 and 12 leave out area, category,
                // business and tag.
                case "mirettes":
                    urlToCall.append("/mirettes");
                    urlToCall.append("?accessToken=").append(params[1]);
                    urlToCall.append("&userToken=").append(params[2]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&x=").append(params[4]);
                    urlToCall.append("&y=").append(params[5]);
                    urlToCall.append("&when=").append(params[6]);
                    if (params[7] != null && !params[7].equals("")) {
                        urlToCall.append("&area=").append(params[7]);
                    }
                    // Only when="specificdate" adds a date range from params[8] and params[9]. For
                    // any other when value those two entries are ignored but must still exist.
                    if (params[6] != null && params[6].equals("specificdate")) {
                        urlToCall.append("&form_startDate=").append(params[8]);
                        urlToCall.append("&form_endDate=").append(params[9]);
                    }
                    if (params[10] != null && !params[10].equals("")) {
                        // "%5B%5D" is the percent-encoded "[]", so the server receives
                        // categoryIds[] as an array parameter. Only one id is sent.
                        urlToCall.append("&categoryIds%5B%5D=").append(params[10]);
                    }
                    if (params[11] != null && !params[11].equals("")) {
                        urlToCall.append("&businessId=").append(params[11]);
                    }
                    if (params[12] != null && !params[12].equals("")) {
                        urlToCall.append("&tagId=").append(params[12]);
                    }
                    urlToCall.append("&origin=Android");

                    break;
                case "mirette":
                    // The whole builder is replaced, so anything appended before this point would
                    // be lost. That is why the base switch comes first in this case.
                    urlToCall = new StringBuilder(Constants.API_BASE_URL_11);
                    urlToCall.append("/mirettes");
                    // The item id comes from params[6], the slot "mirettes" uses for when.
                    urlToCall.append("/").append(params[6]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    urlToCall.append("&userToken=").append(params[2]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&x=").append(params[4]);
                    urlToCall.append("&y=").append(params[5]);
                    urlToCall.append("&origin=Android");

                    break;
                case "similarsMirette":
                    // Needs twelve params: the item id comes from params[11] and is put into the
                    // path template, while 6 to 10 carry when, area, city, country and ISO code.
                    urlToCall = new StringBuilder(Constants.API_BASE_URL_11);
                    urlToCall.append("/mirettes/{mid}/similar".replace("{mid}", params[11]));
                    urlToCall.append("?accessToken=").append(params[1]);
                    urlToCall.append("&userToken=").append(params[2]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&x=").append(params[4]);
                    urlToCall.append("&y=").append(params[5]);
                    urlToCall.append("&when=").append(params[6]);
                    urlToCall.append("&area=").append(params[7]);
                    try {
                        // The receiver append runs before encode is evaluated. If params[8] is
                        // null, encode throws: "&cityName=" is left with no value, countryName is
                        // skipped, and building goes on from countryIso.
                        urlToCall.append("&cityName=").append(URLEncoder.encode(params[8], "UTF-8"));
                        urlToCall.append("&countryName=").append(URLEncoder.encode(params[9], "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    urlToCall.append("&countryIso=").append(params[10]);

                    urlToCall.append("&origin=Android");

                    break;
                // Area is at index 6 and category at index 7, unlike "mirettes". Both are left out
                // when null or empty, and eight params are needed.
                case "inspis":
                    urlToCall.append("/inspis");
                    urlToCall.append("?accessToken=").append(params[1]);
                    urlToCall.append("&userToken=").append(params[2]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&x=").append(params[4]);
                    urlToCall.append("&y=").append(params[5]);
                    if (params[6] != null && !params[6].equals("")) {
                        urlToCall.append("&area=").append(params[6]);
                    }
                    if (params[7] != null && !params[7].equals("")) {
                        urlToCall.append("&categoryIds%5B%5D=").append(params[7]);
                    }
                    urlToCall.append("&origin=Android");
                    break;
                case "inspi":
                    // Same layout as "mirette", on /inspis/{params[6]} against API_BASE_URL_11.
                    urlToCall = new StringBuilder(Constants.API_BASE_URL_11);
                    urlToCall.append("/inspis");
                    urlToCall.append("/").append(params[6]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    urlToCall.append("&userToken=").append(params[2]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&x=").append(params[4]);
                    urlToCall.append("&y=").append(params[5]);
                    urlToCall.append("&origin=Android");
                    break;
                case "similarsInspi":
                    // Same parameter layout and city/country encoding as "similarsMirette", on the
                    // /inspis/{id}/similar path.
                    urlToCall = new StringBuilder(Constants.API_BASE_URL_11);
                    urlToCall.append("/inspis/{mid}/similar".replace("{mid}", params[11]));
                    urlToCall.append("?accessToken=").append(params[1]);
                    urlToCall.append("&userToken=").append(params[2]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&x=").append(params[4]);
                    urlToCall.append("&y=").append(params[5]);
                    urlToCall.append("&when=").append(params[6]);
                    urlToCall.append("&area=").append(params[7]);
                    try {
                        urlToCall.append("&cityName=").append(URLEncoder.encode(params[8], "UTF-8"));
                        urlToCall.append("&countryName=").append(URLEncoder.encode(params[9], "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    urlToCall.append("&countryIso=").append(params[10]);

                    urlToCall.append("&origin=Android");

                    break;
                // The theme id comes from params[6]. The city is not taken from params but from
                // the shared Searches.current, so it reflects whatever search is current when the
                // task runs.
                case "inspiTheme":
                    urlToCall.append("/inspis/theme");
                    urlToCall.append("/").append(params[6]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    urlToCall.append("&userToken=").append(params[2]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&x=").append(params[4]);
                    urlToCall.append("&y=").append(params[5]);
                    try {
                        urlToCall.append("&cityName=").append(URLEncoder.encode(Searches.current.cityName, "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    urlToCall.append("&origin=Android");
                    break;
                // The body reads indexes 5 to 10, so eleven params are needed once more than three
                // are passed. params[4] is skipped and the organizer key is params[2] in the path.
                case "contactorg":
                    urlToCall.append("/contact/organizer");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    if (params.length > 3) {
                        jsonRequest = new JSONObject();
                        try {
                            jsonRequest.put("email", params[5]);
                            jsonRequest.put("firstname", params[6]);
                            jsonRequest.put("lastname", params[7]);
                            jsonRequest.put("mirette", params[8]);
                            jsonRequest.put("message", params[9]);
                            jsonRequest.put("phone", params[10]);
                        } catch (JSONException ex) {
                        }
                    }
                    break;
                // A body object is always created here, so this type is always sent as PUT, even
                // when it holds no fields.
                case "setCoordinates":
                    urlToCall.append("/push/setCoordinates");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    jsonRequest = new JSONObject();
                    try {
                        // Each field is added only if its index exists. For example, six params
                        // give a body with x and y only, and eight add iso and speed.
                        if (params.length > 4)
                            jsonRequest.put("x", params[4]);
                        if (params.length > 5)
                            jsonRequest.put("y", params[5]);
                        if (params.length > 6)
                            jsonRequest.put("iso", params[6]);
                        if (params.length > 7)
                            jsonRequest.put("speed", params[7]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The news id at params[6] goes into the path. Coordinates follow the same indexes
                // as the content lookups.
                case "news":
                    urlToCall.append("/news");
                    urlToCall.append("/").append(params[6]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    urlToCall.append("&userToken=").append(params[2]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&x=").append(params[4]);
                    urlToCall.append("&y=").append(params[5]);
                    urlToCall.append("&origin=Android");
                    break;
                // Only tokens, locale and origin are sent. What comes back depends on the locale
                // fragment.
                case "translations":
                    urlToCall.append("/translations");
                    urlToCall.append("?accessToken=").append(params[1]);
                    urlToCall.append("&userToken=").append(params[2]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    break;
                // The email is read from index 5, so the body, and with it the PUT, only happens
                // with at least six params. Fewer send a plain GET.
                case "resetPassword":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/resetPassword");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    if (params.length > 5) {
                        jsonRequest = new JSONObject();
                        try {
                            jsonRequest.put("email", params[5]);
                        } catch (JSONException e) {
                        }
                    }
                    break;
                // Both type strings share this branch and build the same request. params[4] is a
                // comma-separated id list: "3,7" becomes {"tags":[{"id":"3"},{"id":"7"}]}, with
                // ids kept as strings.
                case "stags":
                case "API_USET_USER_TAGS":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/tags");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");

                    if (params.length > 3) {
                        String[] tags = params[4].split(",");
                        JSONArray listTags = new JSONArray();
                        for (String tag : tags) {
                            JSONObject jsonObj;
                            try {
                                jsonObj = new JSONObject();
                                jsonObj.put("id", tag);
                                listTags.put(jsonObj);
                            } catch (JSONException e) {
                            }
                        }
                        try {
                            jsonRequest = new JSONObject();
                            jsonRequest.put("tags", listTags);
                        } catch (JSONException e) {
                        }
                    }
                    break;
                // Same path as "stags" but never has a body, so it goes out as GET.
                case "utags":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/tags");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    break;
                // params[5] holds comma-separated item ids sent as {"mirettes":[{"id":...}]}. With
                // only five params the request goes out as GET on the list path, like
                // "mirettesfavs".
                case "addMirettesfavs":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/").append(params[4]);
                    urlToCall.append("/favorites/mirettes");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    if (params.length > 5) {
                        String[] mids = params[5].split(",");
                        JSONArray listMirettes = new JSONArray();
                        for (String mid : mids) {
                            JSONObject jsonObj;
                            try {
                                jsonObj = new JSONObject();
                                jsonObj.put("id", mid);
                                listMirettes.put(jsonObj);
                            } catch (JSONException e) {
                            }
                        }
                        try {
                            jsonRequest = new JSONObject();
                            jsonRequest.put("mirettes", listMirettes);
                        } catch (JSONException e) {
                        }
                    }
                    break;
                // The id to remove is a path segment from params[5]. No body is built, so DELETE
                // survives the PUT override after the switch.
                case "delMirettesfavs":
                    method = Method.DELETE;
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/").append(params[4]);
                    urlToCall.append("/favorites/mirettes");
                    urlToCall.append("/").append(params[5]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    break;
                // Same as "addMirettesfavs", with ids in an "inspis" array on the
                // /favorites/inspis path.
                case "adduserinspifavs":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/").append(params[4]);
                    urlToCall.append("/favorites/inspis");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");

                    if (params.length > 5) {
                        String[] iids = params[5].split(",");
                        JSONArray listInspis = new JSONArray();
                        for (String iid : iids) {
                            JSONObject jsonObj;
                            try {
                                jsonObj = new JSONObject();
                                jsonObj.put("id", iid);
                                listInspis.put(jsonObj);
                            } catch (JSONException e) {
                            }
                        }
                        try {
                            jsonRequest = new JSONObject();
                            jsonRequest.put("inspis", listInspis);
                        } catch (JSONException e) {
                        }
                    }
                    break;
                // Removes one favourite whose id is given in params[5]. No body keeps the DELETE
                // method.
                case "deluserinspifavs":
                    method = Method.DELETE;
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/").append(params[4]);
                    urlToCall.append("/favorites/inspis");
                    urlToCall.append("/").append(params[5]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    break;
                // params[4] is read with no length check, so five params are required. The body is
                // always built, so this is always a PUT of {"business":[{"id":...}]}.
                case "setBusiness":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/business");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");

                    String[] bids = params[4].split(",");
                    JSONArray listBusiness = new JSONArray();
                    for (String bid : bids) {
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject();
                            jsonObj.put("id", bid);
                            listBusiness.put(jsonObj);
                        } catch (JSONException e) {
                        }

                    }
                    try {
                        jsonRequest = new JSONObject();
                        jsonRequest.put("business", listBusiness);
                    } catch (JSONException e) {
                    }
                    break;
                // Same path as "setBusiness" without a body, so it is a GET.
                case "getBusiness":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/business");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    break;
                // The business id from params[4] is appended to the path. No body, so it stays
                // DELETE.
                case "deleteBusiness":
                    method = Method.DELETE;
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/business");
                    urlToCall.append("/").append(params[4]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    break;
                // Lists the user's themes with GET. "addInspisThemes" and "delInspisThemes" target
                // the same path.
                case "inspisThemes":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/inspisThemes");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    break;
                // params[4] is split on commas into {"themes":[{"id":...}]}, so "1,2" sends two
                // theme objects.
                case "addInspisThemes":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/inspisThemes");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    if (params.length > 3) {
                        String[] themes = params[4].split(",");
                        JSONArray listThemes = new JSONArray();
                        for (String theme : themes) {
                            JSONObject jsonObj;
                            try {
                                jsonObj = new JSONObject();
                                jsonObj.put("id", theme);
                                listThemes.put(jsonObj);
                            } catch (JSONException e) {
                            }
                        }
                        try {
                            jsonRequest = new JSONObject();
                            jsonRequest.put("themes", listThemes);
                        } catch (JSONException e) {
                        }
                    }
                    break;
                // The theme id from params[4] becomes the last path segment, and the request is
                // sent as DELETE.
                case "delInspisThemes":
                    method = Method.DELETE;
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/inspisThemes");
                    urlToCall.append("/").append(params[4]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    break;
                // These two side effects run before the URL is built and whatever the call's
                // outcome: the current search is saved, and the Once tag kLastLocationDate is
                // marked done at this moment.
                case "wall":
                    Application.getInstance().searches.saveLastSearch();
                    Once.markDone(Searches.kLastLocationDate);
                    urlToCall.append("/wall");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&x=").append(params[4]);
                    urlToCall.append("&y=").append(params[5]);

                    // City and country are URL-encoded as UTF-8, and each is left out when null or
                    // empty. Eleven params are needed because indexes up to 10 are read.
                    if (params[6] != null && !params[6].equals("")) {
                        try {
                            urlToCall.append("&cityName=").append(URLEncoder.encode(params[6], "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (params[7] != null && !params[7].equals("")) {
                        try {
                            urlToCall.append("&countryName=").append(URLEncoder.encode(params[7], "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (params[8] != null && !params[8].equals("")) {
                        urlToCall.append("&countryIso=").append(params[8]);
                    }
                    urlToCall.append("&origin=Android");
                    // The shared search's gps value is appended as its toString text, straight
                    // after origin, with no separator added here.
                    urlToCall.append(Searches.current.gps.toString());

                    // Here version comes from params[9] and build from params[10]. "content" reads
                    // them the other way round, so callers must order them per type.
                    if (params[9] != null && !params[9].equals("")) {
                        urlToCall.append("&version=").append(params[9]);
                    }

                    if (params[10] != null && !params[10].equals("")) {
                        urlToCall.append("&build=").append(params[10]);
                    }

                    // The OneSignal subscription user id is added as OSId only when a state is
                    // returned and the id is non-empty. Otherwise the parameter is left out.
                    OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
                    if (status != null){
                        String playerId = status.getSubscriptionStatus().getUserId();
                        if (playerId != null && !playerId.isEmpty()) {
                            urlToCall.append("&OSId=").append(playerId);
                        }
                    }
                    break;
                // Same side effects and query as "wall" on the /content path, with build at 9 and
                // version at 10. It ends with the current search's own parameters.
                case "content":
                    Application.getInstance().searches.saveLastSearch();
                    Once.markDone(Searches.kLastLocationDate);
                    urlToCall.append("/content");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&x=").append(params[4]);
                    urlToCall.append("&y=").append(params[5]);

                    if (params[6] != null && !params[6].equals("")) {
                        try {
                            urlToCall.append("&cityName=").append(URLEncoder.encode(params[6], "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (params[7] != null && !params[7].equals("")) {
                        try {
                            urlToCall.append("&countryName=").append(URLEncoder.encode(params[7], "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (params[8] != null && !params[8].equals("")) {
                        urlToCall.append("&countryIso=").append(params[8]);
                    }
                    urlToCall.append("&origin=Android");
                    urlToCall.append(Searches.current.gps.toString());

                    if (params[9] != null && !params[9].equals("")) {
                        urlToCall.append("&build=").append(params[9]);
                    }

                    if (params[10] != null && !params[10].equals("")) {
                        urlToCall.append("&version=").append(params[10]);
                    }

                    OSPermissionSubscriptionState statusOS = OneSignal.getPermissionSubscriptionState();
                    if (statusOS != null){
                        String playerId = statusOS.getSubscriptionStatus().getUserId();
                        if (playerId != null && !playerId.isEmpty()) {
                            urlToCall.append("&OSId=").append(playerId);
                        }
                    }

                    // Appended last, after OSId, so these search parameters follow all the fixed
                    // query fields.
                    urlToCall.append(Application.getInstance().searches.current.getSearchParams());
                    break;
                // Same body indexes as "contactorg" (5 to 10, eleven params needed), with "type"
                // in place of the item field.
                case "contact":
                    urlToCall.append("/contact");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    if (params.length > 3) {
                        jsonRequest = new JSONObject();
                        try {
                            jsonRequest.put("email", params[5]);
                            jsonRequest.put("firstname", params[6]);
                            jsonRequest.put("lastname", params[7]);
                            jsonRequest.put("type", params[8]);
                            jsonRequest.put("message", params[9]);
                            jsonRequest.put("phone", params[10]);
                        } catch (JSONException ex) {
                        }
                    }
                    break;
                // The user id in the path comes from params[4]. The body reads 5 and 6, so seven
                // params are needed once more than three are passed.
                case "changePassword":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/").append(params[4]);
                    urlToCall.append("/changePassword");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    if (params.length > 3) {
                        jsonRequest = new JSONObject();
                        try {
                            jsonRequest.put("currentPassword", params[5]);
                            jsonRequest.put("newPassword", params[6]);
                        } catch (JSONException ex) {
                        }
                    }
                    break;
                // The only type that sets PUT without a body. It also sends no locale or origin,
                // so only the access token is in the query.
                case "disconnect":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/").append(params[4]);
                    urlToCall.append("/disconnect");
                    urlToCall.append("?accessToken=").append(params[1]);
                    method = Method.PUT;
                    break;
                // Body fields sit at indexes 5 to 7, so eight params are needed once more than
                // three are passed.
                case "changeEmail":
                    urlToCall.append("/users");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("/").append(params[4]);
                    urlToCall.append("/changeEmail");
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");
                    if (params.length > 3) {
                        jsonRequest = new JSONObject();
                        try {
                            jsonRequest.put("currentEmail", params[5]);
                            jsonRequest.put("newEmail", params[6]);
                            jsonRequest.put("password", params[7]);
                        } catch (JSONException ex) {
                        }
                    }
                    break;
                // The body is an object keyed by list position, not a JSON array. Two stats give
                // {"0":{...},"1":{...}}. An empty list still sends {} as a PUT.
                case "sendStats":
                    urlToCall.append("/stats");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");

                    if (params.length > 3) {
                        jsonRequest = new JSONObject();

                        for (int i = 0; i < stats.size(); i++) {
                            Stats stat = stats.get(i);
                            JSONObject newStat = new JSONObject();
                            try {
                                newStat.put("type", stat.getType());
                                newStat.put("element", stat.getElement());
                                newStat.put("x", stat.getX());
                                newStat.put("y", stat.getY());
                                newStat.put("moment", stat.getMoment());
                                newStat.put("miretteId", stat.getMiretteId());
                                newStat.put("inspiId", stat.getInspiId());
                                newStat.put("newsId", stat.getNewsId());
                                newStat.put("sponsoId", stat.getSponsoId());
                                try {
                                    // Only cityName is URL-encoded inside the JSON; countryName
                                    // and the rest are sent as returned. If encoding throws, that
                                    // stat is sent without cityName.
                                    newStat.put("cityName", URLEncoder.encode(stat.getCityName(), "UTF-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                newStat.put("countryName", stat.getCountryName());
                                newStat.put("locale", stat.getLocale());
                                newStat.put("origin", stat.getOrigin());
                                newStat.put("referer", stat.getRefererType());
                                newStat.put("refererId", stat.getRefererId());

                                // The stat's id is sent under a key chosen by element: businessId
                                // for "business", storyMediaId for "story_media". Other elements
                                // send neither.
                                if (stat.getElement().equals("business")){
                                    newStat.put("businessId", stat.getId());
                                }

                                if (stat.getElement().equals("story_media")) {
                                    newStat.put("storyMediaId", stat.getId());
                                }

                                jsonRequest.put("" + i, newStat);
                            } catch (JSONException ex) {
                            }
                        }
                    }
                    break;
                // Same position-keyed body as "sendStats", built from statsCampaign. The stat id
                // is sent as campaignId, and fewer fields are included.
                case "sendStatsCampaign":
                    urlToCall.append("/stats/campaigns");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");

                    if (params.length > 3) {
                        jsonRequest = new JSONObject();

                        for (int i = 0; i < statsCampaign.size(); i++) {
                            Stats stat = statsCampaign.get(i);
                            JSONObject newStat = new JSONObject();
                            try {
                                newStat.put("type", stat.getType());
                                newStat.put("x", stat.getX());
                                newStat.put("y", stat.getY());
                                newStat.put("moment", stat.getMoment());
                                newStat.put("campaignId", stat.getId());
                                try {
                                    newStat.put("cityName", URLEncoder.encode(stat.getCityName(), "UTF-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                newStat.put("countryName", stat.getCountryName());
                                newStat.put("locale", stat.getLocale());
                                newStat.put("origin", stat.getOrigin());
                                newStat.put("referer", stat.getRefererType());
                                newStat.put("refererId", stat.getRefererId());

                                jsonRequest.put("" + i, newStat);
                            } catch (JSONException ex) {
                            }
                        }
                    }
                    break;
                // Each entry is whatever toParams returns, keyed by position as in the other stats
                // types.
                case "sendStatsCall":
                    urlToCall.append("/stats/callStats");
                    urlToCall.append("/").append(params[2]);
                    urlToCall.append("?accessToken=").append(params[1]);
                    //ajout de la langue
                    urlToCall.append(locale);
                    urlToCall.append("&origin=Android");

                    if (params.length > 3) {
                        jsonRequest = new JSONObject();

                        for (int i = 0; i < statsCall.size(); i++) {
                            CallStat stat = statsCall.get(i);
                            try {
                                jsonRequest.put("" + i, stat.toParams());
                            } catch (JSONException ex) {
                            }
                        }
                    }
                    break;
            }
            // Any body turns the request into a PUT and overrides GET or PUT chosen above. The
            // DELETE types stay DELETE only because none of them build a body.
            if (jsonRequest != null) {
                method = Method.PUT;
            }
            // The call blocks this background thread until the response string, or the value
            // SelrinoAPI.call returns, is available. That value is passed on as is.
            retour = SelrinoAPI.call(urlToCall.toString(), method, jsonRequest);
        } else retour = null;
        return retour;
    }

    /**
     * Runs on the main thread after doInBackground, and AsyncTask skips it if the task was
     * cancelled. The type recorded earlier lets the listener route the response.
     */
    @Override
    protected void onPostExecute(String result) {
        if (this.webConnectInterface != null) {
            this.webConnectInterface.afterWebConnect(type, result);
        }
    }

}
