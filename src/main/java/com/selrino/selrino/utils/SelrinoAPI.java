/*
 * Builds API URLs and JSON bodies and sends them with one shared OkHttp client. Each builder
 * method stores method, URL, body and callback on the instance through request() and returns the
 * instance. execute() then runs doInBackground on a worker thread, which either looks up a
 * redirect target or calls call(). onPostExecute hands the response text, or null when the request
 * could not be made, to the callback on the main thread. As with any AsyncTask, an instance runs
 * only once, so each request needs a new SelrinoAPI.
 */
package com.selrino.selrino.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.selrino.selrino.Application;
import com.selrino.selrino.basic.Constants;
import com.selrino.selrino.basic.wizard.Question;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.enumerations.Method;
import com.selrino.selrino.intefaces.SelrinoAPIInterface;
import com.selrino.selrino.models.CheckboxItem;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.models.Supernotif;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the Selrino API.
 * - static call(url, method, body): synchronous request (used by WebConnect)
 * - builder: new SelrinoAPI().x(..., callback).execute() runs the request in background
 *   and gives the response to the callback on the main thread
 */
public class SelrinoAPI extends AsyncTask<Void, Void, String> {

    private static final String TAG = "SelrinoAPI";
    /**
     * Content type of every JSON body; a bodyless POST or PUT instead gets an empty byte body with
     * no content type.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client shared by all instances, so connections and thread pools are reused; callRedirect
     * derives a variant that keeps its settings but stops at redirects.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private String url;
    private Method method = Method.GET;
    private JSONObject body;
    /**
     * Set only by getRedirectUrl; it makes doInBackground look up the Location target instead of
     * calling call().
     */
    private boolean redirect = false;
    /**
     * May be null, as in updateGDPRConsentState; onPostExecute then drops the result.
     */
    private SelrinoAPIInterface selrinoAPIInterface;

    public SelrinoAPI() {
        super();
    }

    /* ---- Transport ---- */

    public static String call(String url, Method method, JSONObject body) {
        // without the query (access token) nor the body (passwords)
        Log.d(TAG, method + " " + url.split("\\?")[0]);

        // Runs on the calling thread and blocks until the body is read, so it belongs off the main
        // thread; doInBackground calls it from the worker.
        try {
            Request.Builder builder = new Request.Builder().url(url);
            RequestBody requestBody = body != null ? RequestBody.create(body.toString(), JSON) : null;

            switch (method) {
                case POST:
                    // OkHttp refuses a POST or PUT without a body, so an empty one is sent when
                    // none is given, as for emailConfirmation.
                    builder.post(requestBody != null ? requestBody : RequestBody.create(new byte[0]));
                    break;
                case PUT:
                    builder.put(requestBody != null ? requestBody : RequestBody.create(new byte[0]));
                    break;
                case DELETE:
                    if (requestBody != null) {
                        builder.delete(requestBody);
                    } else {
                        builder.delete();
                    }
                    break;
                // GET and any other Method value.
                default:
                    builder.get();
                    break;
            }

            Response response = client.newCall(builder.build()).execute();
            try {
                ResponseBody responseBody = response.body();
                String result = responseBody != null ? responseBody.string() : null;
                // A non-2xx status is only logged. The error body still goes back to the caller,
                // so a non-null result does not by itself mean success.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "HTTP " + response.code() + " for " + url.split("\\?")[0]);
                }
                return result;
            } finally {
                // Closing in finally releases the connection even when reading the body throws.
                response.close();
            }
        } catch (Exception e) {
            // Network, URL and I/O failures all end here, and the caller sees null.
            Log.e(TAG, "Cannot call " + url.split("\\?")[0], e);
            return null;
        }
    }

    // Target (Location header) of a redirecting link, without following it
    private static String callRedirect(String link) {
        // A relative Location such as /p/5 is resolved against the request URL into an absolute
        // one. A non-redirect answer, or one without the header, returns null.
        try {
            OkHttpClient noRedirectClient = client.newBuilder()
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .build();
            Response response = noRedirectClient.newCall(new Request.Builder().url(link).get().build()).execute();
            try {
                String location = response.header("Location");
                if (response.isRedirect() && location != null) {
                    HttpUrl resolved = response.request().url().resolve(location);
                    // resolve gives null when the header cannot form a URL against the base; the
                    // raw header is then returned.
                    return resolved != null ? resolved.toString() : location;
                }
                return null;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot get redirect url of " + link, e);
            return null;
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // No builder method set a URL, so nothing is sent and the callback gets null.
        if (url == null) {
            return null;
        }
        if (redirect) {
            return callRedirect(url);
        }
        return call(url, method, body);
    }

    @Override
    protected void onPostExecute(String result) {
        if (this.selrinoAPIInterface != null) {
            this.selrinoAPIInterface.onFinish(result);
        }
    }

    /**
     * Shared by all builders. It overwrites earlier settings on this instance, so only the last
     * builder call before execute() counts.
     */
    private SelrinoAPI request(Method method, String url, JSONObject body, SelrinoAPIInterface selrinoAPIInterface) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.selrinoAPIInterface = selrinoAPIInterface;
        return this;
    }

    /* ---- URL helpers ---- */

    private static String userToken() {
        // Read when the URL is built, so the request uses the token of the account current at that
        // moment.
        return Application.getInstance().getAccount().getUserToken();
    }

    private static String userId() {
        return Application.getInstance().getAccount().getUserId();
    }

    // ?accessToken=...&locale=...&origin=Android
    private static String query() {
        // Starts with ?, so it must follow the path and come before any other parameter such as
        // location().
        return "?accessToken=" + ApiUtils.cryptKey()
                + "&locale=" + Localize.getInstance().currentLocale()
                + "&origin=Android";
    }

    // query() plus userToken, for the paths without the token
    private static String queryWithUserToken() {
        return query() + "&userToken=" + userToken();
    }

    // &x=latitude&y=longitude when the user location is known
    private static String location() {
        // Latitude 10.5 and longitude 20.25 give &x=10.5&y=20.25. The result starts with &, so it
        // only works appended after query(); the empty string leaves the URL unchanged.
        if (MyLocationManager.isUserLocationSet()) {
            return "&x=" + MyLocationManager.getUserLocation().getLatitude()
                    + "&y=" + MyLocationManager.getUserLocation().getLongitude();
        }
        return "";
    }

    // /users/{userToken}
    private static String users() {
        return Constants.API_BASE_URL + "/users/" + userToken();
    }

    // /users/{userToken}/{userId}
    private static String account() {
        return users() + "/" + userId();
    }

    // /mirettes/{id} or /inspis/{id}
    private static String element(Mirette mirette) {
        // replace removes every _i in the id, so an id of 42_i gives /inspis/42 or /mirettes/42
        // depending on isInspi. A null id gives an empty last segment.
        String id = mirette.getId() != null ? mirette.getId().replace("_i", "") : "";
        return Constants.API_BASE_URL + (mirette.isInspi() ? "/inspis/" : "/mirettes/") + id;
    }

    private static String encode(String value) {
        try {
            // Form encoding turns a space into + and escapes / and &, so the value stays one path
            // segment. UTF-8 is always supported, so the raw fallback is practically never
            // reached.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static String now() {
        // Local device time with no zone in the text, formatted with Locale.US so digits stay
        // ASCII; used as the moment in setSupermatch and updateGDPRConsentState.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /* ---- Requests ---- */

    public void setUrl(String url) {
        // Plain GET to any URL with nothing appended. Body and callback keep whatever an earlier
        // call set.
        this.method = Method.GET;
        this.url = url;
    }

    public SelrinoAPI getRedirectUrl(String link, SelrinoAPIInterface selrinoAPIInterface) {
        // The link is requested as given, without query(). The callback receives the absolute
        // target or null.
        this.redirect = true;
        return request(Method.GET, link, null, selrinoAPIInterface);
    }

    public SelrinoAPI getBusiness(String id, SelrinoAPIInterface selrinoAPIInterface) {
        // The id is encoded because it becomes a path segment; location() goes last because it
        // begins with &.
        String url = Constants.API_BASE_URL + "/business/" + encode(id) + queryWithUserToken() + location();
        return request(Method.GET, url, null, selrinoAPIInterface);
    }

    public SelrinoAPI getNewsList(SelrinoAPIInterface selrinoAPIInterface) {
        String url = Constants.API_BASE_URL + "/news" + queryWithUserToken() + location();
        return request(Method.GET, url, null, selrinoAPIInterface);
    }

    public SelrinoAPI getOrganizerDetail(Mirette mirette, SelrinoAPIInterface selrinoAPIInterface) {
        String url = element(mirette) + "/organizer" + queryWithUserToken() + location();
        return request(Method.GET, url, null, selrinoAPIInterface);
    }

    public SelrinoAPI getSupermatchWhyList(Mirette mirette, SelrinoAPIInterface selrinoAPIInterface) {
        // No location here, unlike the business, news and organizer lookups.
        String url = element(mirette) + "/supermatch/why" + queryWithUserToken();
        return request(Method.GET, url, null, selrinoAPIInterface);
    }

    public SelrinoAPI setSupermatch(Mirette mirette, boolean match, SelrinoAPIInterface selrinoAPIInterface) {
        JSONObject json = new JSONObject();
        try {
            // The same _i stripping as element(), so the body id matches the path form. A null id
            // makes JSONObject.put drop the key, so the body then has no id.
            json.put("id", mirette.getId() != null ? mirette.getId().replace("_i", "") : null);
            json.put("element", mirette.isInspi() ? "inspi" : "mirette");
            json.put("match", match);
            json.put("moment", now());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The user token is already in the path from users(), so only query() follows it.
        return request(Method.PUT, users() + "/supermatch" + query(), json, selrinoAPIInterface);
    }

    public SelrinoAPI putSupermatchWhyList(ArrayList<CheckboxItem> items, SelrinoAPIInterface selrinoAPIInterface) {
        JSONObject json = new JSONObject();
        try {
            JSONArray elements = new JSONArray();
            if (items != null) {
                for (CheckboxItem item : items) {
                    // Only enabled items are sent; a null list sends an empty elements array.
                    if (item.isEnabled()) {
                        elements.put(item.getParams());
                    }
                }
            }
            json.put("elements", elements);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(Method.PUT, users() + "/supermatch/why" + query(), json, selrinoAPIInterface);
    }

    public SelrinoAPI putProfilingList(JSONArray profilingList, SelrinoAPIInterface selrinoAPIInterface) {
        JSONObject json = new JSONObject();
        try {
            json.put("elements", profilingList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(Method.PUT, users() + "/profiling" + query(), json, selrinoAPIInterface);
    }

    public SelrinoAPI getWorkflow(String name, SelrinoAPIInterface selrinoAPIInterface) {
        String url = Constants.API_BASE_URL + "/workflows/" + encode(name) + queryWithUserToken();
        return request(Method.GET, url, null, selrinoAPIInterface);
    }

    public SelrinoAPI saveAnswer(Question question, SelrinoAPIInterface selrinoAPIInterface) {
        JSONObject json = new JSONObject();
        try {
            json.put("questionId", question.getId());
            json.put("answerIds", question.getAnswerIds());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(Method.PUT, users() + "/workflows/answers" + query(), json, selrinoAPIInterface);
    }

    public SelrinoAPI loadAccount(SelrinoAPIInterface selrinoAPIInterface) {
        return request(Method.GET, users() + "/account" + query(), null, selrinoAPIInterface);
    }

    public SelrinoAPI changeUsername(String username, SelrinoAPIInterface selrinoAPIInterface) {
        JSONObject json = new JSONObject();
        try {
            json.put("firstname", username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // account() puts both the user token and the user id in the path.
        return request(Method.PUT, account() + "/changeUsername" + query(), json, selrinoAPIInterface);
    }

    public SelrinoAPI changeEmail(String currentEmail, String newEmail, String password, SelrinoAPIInterface selrinoAPIInterface) {
        JSONObject json = new JSONObject();
        try {
            json.put("currentEmail", currentEmail);
            json.put("newEmail", newEmail);
            // Passwords travel only in the JSON body, and call() logs only the method and the URL
            // before its query.
            json.put("password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(Method.PUT, account() + "/changeEmail" + query(), json, selrinoAPIInterface);
    }

    public SelrinoAPI changePassword(String currentPassword, String newPassword, SelrinoAPIInterface selrinoAPIInterface) {
        JSONObject json = new JSONObject();
        try {
            json.put("currentPassword", currentPassword);
            json.put("newPassword", newPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(Method.PUT, account() + "/changePassword" + query(), json, selrinoAPIInterface);
    }

    public SelrinoAPI deleteAccount(String password, SelrinoAPIInterface selrinoAPIInterface) {
        JSONObject json = new JSONObject();
        try {
            json.put("password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(Method.PUT, account() + "/deleteAccount" + query(), json, selrinoAPIInterface);
    }

    public SelrinoAPI requestData(String email, SelrinoAPIInterface selrinoAPIInterface) {
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(Method.PUT, account() + "/requestData" + query(), json, selrinoAPIInterface);
    }

    public SelrinoAPI emailConfirmation(SelrinoAPIInterface selrinoAPIInterface) {
        // No body, so call() sends an empty PUT.
        return request(Method.PUT, account() + "/emailConfirmation" + query(), null, selrinoAPIInterface);
    }

    public SelrinoAPI saveSupernotifs(ArrayList<Supernotif> supernotifs, SelrinoAPIInterface selrinoAPIInterface) {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            if (supernotifs != null) {
                for (Supernotif supernotif : supernotifs) {
                    // Each Supernotif contributes its getParams value under
                    // notification_preference; a null list sends an empty array.
                    array.put(supernotif.getParams());
                }
            }
            json.put("notification_preference", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(Method.PUT, account() + "/supernotifs" + query(), json, selrinoAPIInterface);
    }

    public SelrinoAPI postFeedback(Integer reviewId, String source, int rating, String text, SelrinoAPIInterface selrinoAPIInterface) {
        JSONObject json = new JSONObject();
        try {
            // A null reviewId makes JSONObject.put drop the key instead of sending null.
            json.put("reviewId", reviewId);
            json.put("source", source);
            json.put("rating", rating);
            json.put("text", text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(Method.POST, users() + "/feedback" + query(), json, selrinoAPIInterface);
    }

    public SelrinoAPI postInterestMarks(ArrayList<InterestMark> interestMarks, SelrinoAPIInterface selrinoAPIInterface) {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            if (interestMarks != null) {
                for (InterestMark interestMark : interestMarks) {
                    array.put(interestMark.toParams());
                }
            }
            json.put("interestMarks", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(Method.POST, users() + "/interestMarks" + query(), json, selrinoAPIInterface);
    }

    public SelrinoAPI setKeyword(SelrinoAPIInterface selrinoAPIInterface, Integer keywordId, Method method) {
        // DELETE puts the id in the path and sends no body. Any other method becomes a PUT with
        // keywords holding one object whose id is keywordId; an id of 7 sends keywords [{id: 7}]
        // to users()/keywords.
        if (method == Method.DELETE) {
            return request(Method.DELETE, users() + "/keywords/" + keywordId + query(), null, selrinoAPIInterface);
        }
        JSONObject json = new JSONObject();
        try {
            JSONArray keywords = new JSONArray();
            JSONObject keyword = new JSONObject();
            keyword.put("id", keywordId);
            keywords.put(keyword);
            json.put("keywords", keywords);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(Method.PUT, users() + "/keywords" + query(), json, selrinoAPIInterface);
    }

    /**
     * Always sends consent true with the current moment. There is no callback, so onPostExecute
     * drops the result.
     */
    public SelrinoAPI updateGDPRConsentState() {
        JSONObject json = new JSONObject();
        try {
            json.put("consent", true);
            json.put("moment", now());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(Method.PUT, users() + "/gdprConsent" + query(), json, null);
    }
}
