/*
 * Drives the account creation, sign-in, password reset and follow preference screens with
 * Robolectric against the API server's Store, then checks both the app's Account and the Store's
 * records. Helpers seed accounts or follows in the Store and look them up again, holding the
 * Store's lock while they do. Screens that wait on a server answer are polled with
 * TestSupport.waitUntil until the activity is finishing, a button reappears or the loading view is
 * hidden. Ids and emails come from one shared counter, so no created account or email repeats.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.selrino.selrino.datasources.Account;
import com.selrino.selrino.utils.Localize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jonathanfinerty.once.Once;
import selrinoapi.ApiServer;
import selrinoapi.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9 (create an account, sign in, password reset) and issue 11 (preferences screen),
 * against the API stand-in.
 */
@RunWith(SelrinoTestRunner.class)
public class AccountFlowTest {

    /**
     * Shared by uniqueEmail and newAccount. incrementAndGet makes the first value 900001, and no
     * value repeats within a run.
     */
    private static final AtomicInteger nextId = new AtomicInteger(900000);

    private Store store;

    @Before
    public void setUp() {
        store = ApiServer.getStore();
        // Marks this Once tag as done before every test, so any once-only check on it already
        // counts as seen.
        Once.markDone("popupGDPRSeenKey1");
    }

    /* ---- create an account ---- */

    @Test
    public void createAccountInThreeSteps() {
        String email = uniqueEmail();
        // setup() takes the activity through create, start and resume, so its first step is on
        // screen before typing.
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(activity, R.id.email, email);
        // Only the newsletter box is clicked, so the account is expected with newsletter true and
        // goodDeals false.
        activity.findViewById(R.id.newsletter).performClick();
        next(activity);
        type(activity, R.id.password1, "pass1234");
        type(activity, R.id.password2, "pass1234");
        next(activity);
        type(activity, R.id.firstname, "Lou");
        next(activity);

        // Creation is answered asynchronously; the activity finishing is the sign that the server
        // accepted the account.
        TestSupport.waitUntil(activity::isFinishing);
        Store.Account created = serverAccount(email);
        assertEquals("Lou", created.firstname);
        assertEquals("pass1234", created.password);
        assertTrue(created.newsletter);
        assertFalse(created.goodDeals);
        // The app's Account keeps the server id as a string, so it is compared with the Store's
        // int id converted to text.
        assertEquals(String.valueOf(created.id), account().getUserId());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createAccountStopsOnPasswordsThatDoNotMatch() {
        String email = uniqueEmail();
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(activity, R.id.email, email);
        next(activity);
        type(activity, R.id.password1, "pass1234");
        type(activity, R.id.password2, "pass4321");
        next(activity);

        assertEquals(Localize.translate("app_account_password_not_match"), ShadowToast.getTextOfLatestToast());
        // The mismatch stops the flow: the fragment tagged step2 stays shown, step3 stays hidden,
        // and no account reaches the server.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("step3").isHidden());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("step2").isHidden());
        assertNull(serverAccountOrNull(email));
    }

    @Test
    public void createAccountWithAnExistingEmailIsRefused() {
        String email = newAccount("secret99");
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(activity, R.id.email, email);
        next(activity);
        type(activity, R.id.password1, "other123");
        type(activity, R.id.password2, "other123");
        next(activity);
        type(activity, R.id.firstname, "Lou");
        next(activity);

        // The next button becomes visible again once the refused request returns; the test waits
        // for that before reading the toast.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.next).getVisibility() == View.VISIBLE);
        assertEquals(Localize.translate("app_account_email_already_exists"), ShadowToast.getTextOfLatestToast());
        assertFalse(account().isLoggedIn());
        // The existing account still has its old password, so the refused creation did not
        // overwrite it.
        assertEquals("secret99", serverAccount(email).password);
    }

    /* ---- sign in ---- */

    @Test
    public void signInWithEmailAndPassword() {
        String email = newAccount("secret99");
        LoginActivity activity = signIn(email, "secret99");

        TestSupport.waitUntil(activity::isFinishing);
        Store.Account signedIn = serverAccount(email);
        assertTrue(account().isLoggedIn());
        assertEquals(String.valueOf(signedIn.id), account().getUserId());
        // Flo is the first name newAccount gives every seeded account.
        assertEquals("Flo", account().getUsername());
        // Store.sessions maps a session token to an account id, and the token the app stored must
        // point at this account.
        assertEquals(Integer.valueOf(signedIn.id), store.sessions.get(account().getUserToken()));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInWithAWrongPasswordIsRefused() {
        String email = newAccount("secret99");
        LoginActivity activity = signIn(email, "wrong-password");

        // The go button shows again when the refused sign-in returns. The activity stays open, and
        // the app's token has no session in the Store.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.go).getVisibility() == View.VISIBLE);
        assertEquals(Localize.translate("app_account_password_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(account().isLoggedIn());
        assertFalse(activity.isFinishing());
        assertNull(store.sessions.get(account().getUserToken()));
    }

    /* ---- password reset ---- */

    @Test
    public void passwordResetIsRequested() {
        String email = newAccount("secret99");
        PasswordActivity activity = requestPasswordReset(email);

        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(Localize.translate("app_password_forgotten_success_message"), ShadowToast.getTextOfLatestToast());
        assertNotNull(serverAccount(email).resetRequestedAt);
    }

    @Test
    public void passwordResetIsRefusedWithin24Hours() {
        String email = newAccount("secret99");
        // A request made one hour ago falls inside the refusal window, so the server must answer
        // "in progress" and leave the timestamp as it was.
        LocalDateTime requestedAt = LocalDateTime.now().minusHours(1);
        serverAccount(email).resetRequestedAt = requestedAt;
        PasswordActivity activity = requestPasswordReset(email);

        TestSupport.waitUntil(() -> activity.findViewById(R.id.go).getVisibility() == View.VISIBLE);
        assertEquals(Localize.translate("app_password_forgotten_in_progress_message"), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(requestedAt, serverAccount(email).resetRequestedAt);
    }

    @Test
    public void passwordResetOfAnUnknownEmailIsRefused() {
        // uniqueEmail values are never stored, so no account matches this email.
        PasswordActivity activity = requestPasswordReset(uniqueEmail());

        TestSupport.waitUntil(() -> activity.findViewById(R.id.go).getVisibility() == View.VISIBLE);
        assertEquals(Localize.translate("app_password_forgotten_no_user_message"), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void facebookButtonStartsTheFacebookLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.facebook).performClick();

        // The Facebook activity is searched for among the started intents rather than expected as
        // the very next one.
        nextStarted(com.facebook.FacebookActivity.class);
    }

    /* ---- preferences (issue 11) ---- */

    @Test
    public void preferencesListWhatTheUserFollows() {
        // Follows are seeded on the server before the screen opens, so the lists show what the
        // screen loads from the server.
        followOnServer();
        SettingsPreferencesActivity activity = openPreferences();

        assertEquals(Arrays.asList("Le Petit Bain"), rowTexts(activity, R.id.businesses));
        assertEquals(Arrays.asList("Musées à ne pas manquer"), rowTexts(activity, R.id.inspi_themes));
        // The tag row's label is not checked, only that exactly one row exists and that its switch
        // is on.
        assertEquals(1, rowTexts(activity, R.id.tags).size());
        assertTrue(rowSwitch(activity, R.id.tags, 0).isChecked());
        assertTrue(account().isFollowingTag(2));
    }

    @Test
    public void unfollowingABusinessRemovesIt() {
        Store.User user = followOnServer();
        SettingsPreferencesActivity activity = openPreferences();

        rowSwitch(activity, R.id.businesses, 0).performClick();

        // The switch click sends the unfollow asynchronously. The test waits for the app's Account
        // to drop business 1 before checking the Store and the toast.
        TestSupport.waitUntil(() -> !account().isFollowingBusiness(1));
        assertFalse(user.businesses.contains(1));
        assertFalse(account().getBusinessesList().contains(1));
        // The expected toast is the translated message with #NAME# replaced by the business name.
        assertEquals(Localize.translate("app_follow_remove_message").replace("#NAME#", "Le Petit Bain"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followingAnInspirationThemeAgainAddsIt() {
        Store.User user = followOnServer();
        SettingsPreferencesActivity activity = openPreferences();
        SwitchCompat theme = rowSwitch(activity, R.id.inspi_themes, 0);

        // The same switch is clicked twice: the first click unfollows theme 2 and the second
        // follows it again, each confirmed in both the Account and the Store.
        theme.performClick();
        TestSupport.waitUntil(() -> !account().isFollowingInspiTheme(2));
        assertFalse(user.inspiThemes.contains(2));
        theme.performClick();
        TestSupport.waitUntil(() -> account().isFollowingInspiTheme(2));

        assertTrue(user.inspiThemes.contains(2));
        assertEquals(Localize.translate("app_follow_add_message").replace("#NAME#", "Musées à ne pas manquer"), ShadowToast.getTextOfLatestToast());
    }

    /* ---- helpers ---- */

    private static Account account() {
        return Application.getInstance().getAccount();
    }

    private static String uniqueEmail() {
        return "flow" + nextId.incrementAndGet() + "@selrino.example";
    }

    /** An account of the stand-in (first name Flo) that no other test uses; returns its email. */
    private String newAccount(String password) {
        // The Store is locked while the id is chosen and the account inserted, so the check and
        // the insert form one step for any code that also locks the Store. The loop skips ids that
        // are already taken: if the Store already holds 900001, the account gets 900002.
        synchronized (store) {
            Store.Account a = new Store.Account();
            a.id = nextId.incrementAndGet();
            while (store.accounts.containsKey(a.id)) {
                a.id = nextId.incrementAndGet();
            }
            a.email = "flow" + a.id + "@selrino.example";
            a.password = password;
            a.firstname = "Flo";
            store.accounts.put(a.id, a);
            return a.email;
        }
    }

    private Store.Account serverAccount(String email) {
        Store.Account a = serverAccountOrNull(email);
        assertNotNull("no account " + email + " on the server", a);
        return a;
    }

    /**
     * Searches every account, ignoring case. It returns null when no account has this email, which
     * the password mismatch test relies on.
     */
    private Store.Account serverAccountOrNull(String email) {
        synchronized (store) {
            for (Store.Account a : store.accounts.values()) {
                if (email.equalsIgnoreCase(a.email)) {
                    return a;
                }
            }
            return null;
        }
    }

    /**
     * Sets the field's text directly, without sending key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The "next" button of the account creation; the step change is a fragment transaction. */
    private static void next(CreateAccountActivity activity) {
        activity.findViewById(R.id.next).performClick();
        // Idling the main looper runs the pending fragment transaction, so the next step is on
        // screen before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LoginActivity signIn(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        // Returns right after the click; callers wait for the asynchronous answer themselves.
        activity.findViewById(R.id.go).performClick();
        return activity;
    }

    private static PasswordActivity requestPasswordReset(String email) {
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        type(activity, R.id.email, email);
        activity.findViewById(R.id.go).performClick();
        return activity;
    }

    private static Intent nextStarted(Class<? extends Activity> type) {
        Intent intent;
        // Takes started intents off the queue in order until one targets the given class. Intents
        // before it are consumed, and if the queue runs out the test fails.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Follows business 1, inspiration theme 2 and tag 2 on the server for this installation. */
    private Store.User followOnServer() {
        synchronized (store) {
            // store.user finds the user by the app's current token, so the follows belong to this
            // installation's user.
            Store.User user = store.user(account().getUserToken());
            user.businesses.add(1);
            user.inspiThemes.add(2);
            user.tags.add(2);
            return user;
        }
    }

    private static SettingsPreferencesActivity openPreferences() {
        SettingsPreferencesActivity activity = Robolectric.buildActivity(SettingsPreferencesActivity.class).setup().get();
        // The loading view turning GONE marks the end of the preference fetch.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.main_loading).getVisibility() == View.GONE);
        return activity;
    }

    private static List<String> rowTexts(Activity activity, int containerId) {
        ViewGroup container = activity.findViewById(containerId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Each row is expected to hold a TextView with id text; the labels are returned in row
            // order.
            texts.add(((TextView) container.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return texts;
    }

    private static SwitchCompat rowSwitch(Activity activity, int containerId, int row) {
        // Returns the switch in the given row, counting from 0 for the first.
        return ((ViewGroup) activity.findViewById(containerId)).getChildAt(row).findViewById(R.id.swit);
    }
}
