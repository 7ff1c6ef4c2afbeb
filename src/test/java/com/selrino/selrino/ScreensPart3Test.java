/*
 * Robolectric tests that drive the account, supernotif, contact, help, share, web page and popup
 * screens through their real views, against the in-process API whose data lives in
 * ApiServer.getStore(). Most tests log in through TestSupport.login, which returns the server-side
 * Store.Account. They click views, then poll with TestSupport.waitUntil until the asynchronous
 * round trip shows up in the store, on screen or in a toast. Helpers read Robolectric shadows for
 * dialogs, toasts and the queue of started intents; that queue is consumed in order, so each
 * helper that reads it drops what it skips. Each MainActivity built through startMain is recorded
 * so teardown can destroy it.
 */
package com.selrino.selrino;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.deeplink.DeeplinkManager;
import com.selrino.selrino.deeplink.DeeplinkType;
import com.selrino.selrino.models.InterestMark;
import com.selrino.selrino.utils.Localize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jonathanfinerty.once.Once;
import selrinoapi.ApiServer;
import selrinoapi.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16: account, Supernotifs, contact, share, web page and popups, each driven from the screen that opens it. */
@RunWith(SelrinoTestRunner.class)
public class ScreensPart3Test {

    /**
     * The refused-change test asserts account.password still equals this value, so it must match
     * the password TestSupport.login gives the account.
     */
    private static final String PASSWORD = "secret123";

    /**
     * Filled only by startMain; closeMainScreens walks it after each test.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void resetProcessState() throws Exception {
        // Runs before every test, so each test starts from the baseline TestSupport defines rather
        // than from what earlier tests left behind.
        TestSupport.resetProcessState();
    }

    @After
    public void closeMainScreens() {
        // a MainActivity left open keeps listening to the app's notifications
        for (ActivityController<MainActivity> main : mains) {
            // Skips controllers a test already destroyed itself, as
            // supernotifTeaserShownOnceFromSecondSession does with its first MainActivity.
            if (!main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
        }
    }

    /* ---- Account ---- */

    @Test
    public void accountShowsProfileLoadedFromServer() {
        // The returned record is the server's copy, so changing firstname before the screen is
        // built changes what the screen's load receives.
        Store.Account account = TestSupport.login();
        account.firstname = "Camille-Rose";
        SettingsAccountActivity activity = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();
        TextView username = field(activity, R.id.surname);
        // The profile arrives asynchronously, so the value is polled rather than read right after
        // setup.
        TestSupport.waitUntil(() -> username.getText().toString().equals("Camille-Rose"));
        assertEquals(account.email, field(activity, R.id.email).getText().toString());
    }

    @Test
    public void changeUsername() {
        Store.Account account = TestSupport.login();
        SettingsAccountActivity activity = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();
        // Each account row holds its own child with id button, so searching inside the surname row
        // finds that row's edit button.
        AlertDialog dialog = openDialog(activity.findViewById(R.id.surname).findViewById(R.id.button));
        type(dialog, R.id.input1, "Zoé");
        validate(dialog);
        // Waits in turn on the server record and on the redrawn row, then checks the local account
        // copy.
        TestSupport.waitUntil(() -> "Zoé".equals(account.firstname));
        TestSupport.waitUntil(() -> field(activity, R.id.surname).getText().toString().equals("Zoé"));
        assertEquals("Zoé", Application.getInstance().getAccount().getUsername());
    }

    @Test
    public void changeEmail() {
        Store.Account account = TestSupport.login();
        // Deriving the new address from the current one keeps it distinct and valid.
        String newEmail = "new-" + account.email;
        SettingsAccountActivity activity = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();
        AlertDialog dialog = openDialog(activity.findViewById(R.id.email).findViewById(R.id.button));
        type(dialog, R.id.input1, newEmail);
        type(dialog, R.id.input2, PASSWORD);
        validate(dialog);
        TestSupport.waitUntil(() -> field(activity, R.id.email).getText().toString().equals(newEmail));
        assertEquals(newEmail, account.email);
        assertEquals(newEmail, Application.getInstance().getAccount().getEmail());
    }

    @Test
    public void changeEmailRefusesWrongPassword() {
        Store.Account account = TestSupport.login();
        String email = account.email;
        SettingsAccountActivity activity = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();
        AlertDialog dialog = openDialog(activity.findViewById(R.id.email).findViewById(R.id.button));
        type(dialog, R.id.input1, "other-" + email);
        type(dialog, R.id.input2, "wrong");
        validate(dialog);
        // A refused password leaves the store unchanged and keeps the input dialog open so the
        // user can try again.
        waitForToast("app_account_password_error");
        assertEquals(email, account.email);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void changePassword() {
        Store.Account account = TestSupport.login();
        SettingsAccountActivity activity = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();
        AlertDialog dialog = openDialog(activity.findViewById(R.id.password).findViewById(R.id.button));
        type(dialog, R.id.input1, PASSWORD);
        type(dialog, R.id.input2, "n3w-secret");
        type(dialog, R.id.input3, "n3w-secret");
        validate(dialog);
        TestSupport.waitUntil(() -> "n3w-secret".equals(account.password));
        // Success dismisses the input dialog and shows a new alert, so getLatestAlertDialog on the
        // next line returns that alert and not the input dialog.
        TestSupport.waitUntil(() -> !dialog.isShowing());
        assertEquals(Localize.translate("app_account_password_success"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void changePasswordRefusesWrongPassword() {
        Store.Account account = TestSupport.login();
        SettingsAccountActivity activity = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();
        AlertDialog dialog = openDialog(activity.findViewById(R.id.password).findViewById(R.id.button));
        type(dialog, R.id.input1, "wrong");
        type(dialog, R.id.input2, "n3w-secret");
        type(dialog, R.id.input3, "n3w-secret");
        validate(dialog);
        waitForToast("app_account_password_error");
        assertEquals(PASSWORD, account.password);
    }

    @Test
    public void changePasswordRefusesUnmatchedConfirmation() {
        Store.Account account = TestSupport.login();
        SettingsAccountActivity activity = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();
        AlertDialog dialog = openDialog(activity.findViewById(R.id.password).findViewById(R.id.button));
        type(dialog, R.id.input1, PASSWORD);
        type(dialog, R.id.input2, "n3w-secret");
        // The confirmation differs by two swapped letters. The toast is read right after the click
        // with no wait, and the loading view stays hidden.
        type(dialog, R.id.input3, "n3w-secrte");
        validate(dialog);
        assertEquals(Localize.translate("app_account_password_not_match"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.main_loading).getVisibility());
        assertEquals(PASSWORD, account.password);
    }

    @Test
    public void deleteAccount() {
        Store.Account account = TestSupport.login();
        SettingsAccountActivity activity = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();
        // confirmDeletion returns the password dialog that opens after the first confirmation is
        // accepted.
        AlertDialog dialog = confirmDeletion(activity);
        type(dialog, R.id.input1, PASSWORD);
        validate(dialog);
        TestSupport.waitUntil(() -> !dialog.isShowing());
        // A successful deletion removes the account from the store's accounts map.
        assertNull(ApiServer.getStore().accounts.get(account.id));
        AlertDialog deleted = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Localize.translate("app_account_deleted_title"), shadowOf(deleted).getMessage().toString());
        // Accepting the final alert logs the app out, starts LoginActivity and finishes the
        // settings screen.
        ok(deleted);
        assertFalse(Application.getInstance().getAccount().isLoggedIn());
        nextStarted(LoginActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAccountRefusesWrongPassword() {
        Store.Account account = TestSupport.login();
        SettingsAccountActivity activity = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();
        AlertDialog dialog = confirmDeletion(activity);
        type(dialog, R.id.input1, "wrong");
        validate(dialog);
        waitForToast("app_account_password_error");
        // After a refusal the account survives both on the server and in the local login state.
        assertNotNull(ApiServer.getStore().accounts.get(account.id));
        assertTrue(Application.getInstance().getAccount().isLoggedIn());
    }

    @Test
    public void requestPersonalData() {
        Store.Account account = TestSupport.login();
        SettingsAccountActivity activity = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();
        // The click first shows a confirmation alert; ok accepts it and runs the main looper so
        // the request can go out.
        activity.findViewById(R.id.requestData).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // dataRequestOf returns null until the server has stored a request for this account id,
        // which keeps the poll going.
        TestSupport.waitUntil(() -> dataRequestOf(account) != null);
        assertEquals(account.email, dataRequestOf(account).get("email"));
        // "Request sent" is the last alert shown
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // The success alert is an appcompat AlertDialog, which ShadowAlertDialog does not track,
        // so it is found through ShadowDialog and its message read from the platform message id.
        // The expected text is the template with #VALUE# replaced by the account's email.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(Localize.translate("app_account_request_data_success_message").replace("#VALUE#", account.email), message.getText().toString());
    }

    /* ---- Supernotifs ---- */

    @Test
    public void supernotifTurnedOnWithTagsIsSaved() {
        // Two disabled editions: the first keeps a city with coordinates, the second has an empty
        // city and null coordinates.
        Store.Account account = TestSupport.login();
        // the weekend edition was set on Paris earlier, then turned off
        account.supernotifs = new ArrayList<Object>(Arrays.asList(
                supernotif(1, "Les sorties du week-end", "Paris", 48.8566, 2.3522),
                supernotif(2, "Les bons plans gratuits", "", null, null)));
        SettingsSupernotifsActivity activity = openSupernotifs();
        // Row 0 shows the first supernotif set above, the one with a city.
        View weekend = supernotifView(activity, 0);
        // The switch enables the edition; clicking the tag container opens the row's tag list,
        // whose id is list.
        weekend.findViewById(R.id.swit).performClick();
        weekend.findViewById(R.id.tag_container).performClick();
        ListView tags = weekend.findViewById(R.id.list);
        // Tag ids are strings on Theme; the saved tags are numbers, hence the conversion at the
        // assertion.
        Object tagId = ((com.selrino.selrino.database.Theme) tags.getAdapter().getItem(1)).getId();
        // The row is built outside the ListView with no convertView; the assertion below shows a
        // click on its title still selects tag 1 for this edition.
        tags.getAdapter().getView(1, null, tags).findViewById(R.id.tag_title).performClick();
        activity.findViewById(R.id.save).performClick();
        // savedSupernotif gives an empty map until edition 1 is found, so get returns null and the
        // poll simply continues.
        TestSupport.waitUntil(() -> Boolean.TRUE.equals(savedSupernotif(account, 1).get("enabled")));
        Map<String, Object> saved = savedSupernotif(account, 1);
        // The city set before the edition was disabled is kept on save.
        assertEquals("Paris", saved.get("city"));
        // numbers() turns whatever Number type the store holds into Integer so the lists compare
        // equal.
        assertEquals(Arrays.asList(Integer.valueOf((String) tagId)), numbers((List<?>) saved.get("tags")));
        // The success message comes in a dialog, read through latestDialogMessage.
        TestSupport.waitUntil(() -> Localize.translate("app_menu_supernotifs_save_success").equals(latestDialogMessage()));
    }

    @Test
    public void supernotifFieldErrorsShownWhereTheyApply() {
        TestSupport.login();
        SettingsSupernotifsActivity activity = openSupernotifs();
        // Enabling the first edition without choosing tags makes the save fail the check.
        supernotifView(activity, 0).findViewById(R.id.swit).performClick();
        activity.findViewById(R.id.save).performClick();
        TestSupport.waitUntil(() -> Localize.translate("app_menu_supernotifs_error_tags").equals(latestDialogMessage()));
        ok(ShadowDialog.getLatestDialog());
        // The row is looked up again after the error dialog is dismissed, to read it as it stands
        // then.
        View weekend = supernotifView(activity, 0);
        // The error color is parsed from the same hex string the assertions expect.
        int red = Color.parseColor("#fd6565");
        assertEquals(red, ((TextView) weekend.findViewById(R.id.tag_title)).getCurrentTextColor());
        assertEquals(red, ((TextView) weekend.findViewById(R.id.city)).getCurrentTextColor());
        // The tag list is opened so the missing choice is in view.
        assertEquals(View.VISIBLE, weekend.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void supernotifsAskLoggedOutUserToLogIn() {
        // No login first, so the screen opens a dialog asking the user to log in.
        Robolectric.buildActivity(SettingsSupernotifsActivity.class).setup();
        assertEquals(Localize.translate("app_deeplink_supernotifs_not_logged_message"), latestDialogMessage());
        ok(ShadowDialog.getLatestDialog());
        nextStarted(LoginActivity.class);
        // Before LoginActivity starts, the deeplink type is set to SUPERNOTIFS_FROM_MENU and a
        // Once flag is recorded.
        assertEquals(DeeplinkType.SUPERNOTIFS_FROM_MENU, DeeplinkManager.getInstance().deeplinkType);
        assertTrue(Once.beenDone("popupSupernotifsShouldHaveBeenOpenedKey"));
    }

    /* ---- Contact ---- */

    @Test
    public void contactUsSendsMessage() {
        // The contact hub starts ContactActivity; the intent it started is fed to the new
        // controller, so the screen sees the same extras.
        Activity help = Robolectric.buildActivity(ContactHelpActivity.class).setup().get();
        help.findViewById(R.id.gotoContact).performClick();
        Activity contact = Robolectric.buildActivity(ContactActivity.class, nextStartedActivity()).setup().get();
        // On this screen rb2 maps to the message type "journalist".
        contact.findViewById(R.id.rb2).performClick();
        // fill takes id and text pairs: first name, last name, email, message.
        fill(contact, R.id.field1, "Léa", R.id.field2, "Dubois", R.id.field3, "lea@press.example", R.id.field4, "Une interview ?");
        contact.findViewById(R.id.save).performClick();
        // The store matches messages by the app's user token, which is there even when nobody
        // logged in.
        TestSupport.waitUntil(() -> contactOf(token()) != null);
        Map<String, Object> message = contactOf(token());
        assertEquals("journalist", message.get("type"));
        assertEquals("Une interview ?", message.get("message"));
        // The general form sends to "selrino", the organizer form to "organizer".
        assertEquals("selrino", message.get("to"));
        waitForToast("app_contact_sent_message");
        assertTrue(contact.isFinishing());
    }

    @Test
    public void contactUsRefusesMissingChoiceAndInvalidEmail() {
        Activity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        fill(contact, R.id.field1, "Léa", R.id.field2, "Dubois", R.id.field3, "lea@press", R.id.field4, "Bonjour");
        contact.findViewById(R.id.save).performClick();
        // With no radio choice the save stops at the first check, before the email is read.
        assertEquals(Localize.translate("app_contact_no_checkbox_message"), ShadowToast.getTextOfLatestToast());
        // After a choice is made, an address without a dot in its domain fails the email check.
        // The loading view stays hidden and the screen stays open.
        contact.findViewById(R.id.rb6).performClick();
        contact.findViewById(R.id.save).performClick();
        assertEquals(Localize.translate("app_login_email_incorrect_message"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, contact.findViewById(R.id.loading).getVisibility());
        assertFalse(contact.isFinishing());
    }

    @Test
    public void helpSendsProblemReport() {
        Activity contactHelp = Robolectric.buildActivity(ContactHelpActivity.class).setup().get();
        contactHelp.findViewById(R.id.gotoHelp).performClick();
        Activity help = Robolectric.buildActivity(HelpActivity.class, nextStartedActivity()).setup().get();
        // On the help screen rb2 maps to "bug", so the same id means a different type here than on
        // the contact screen.
        help.findViewById(R.id.rb2).performClick();
        fill(help, R.id.field1, "Hugo", R.id.field2, "Petit", R.id.field3, "hugo@mail.example", R.id.field4, "La carte reste vide");
        help.findViewById(R.id.save).performClick();
        TestSupport.waitUntil(() -> contactOf(token()) != null);
        assertEquals("bug", contactOf(token()).get("type"));
        assertEquals("La carte reste vide", contactOf(token()).get("message"));
        TestSupport.waitUntil(help::isFinishing);
    }

    @Test
    public void contactOrganizerSendsMessage() {
        // The id extra is sent as the message's mirette field and fills #NAME# in the message's
        // opening text.
        Intent intent = new Intent(app(), ContactOrganisationActivity.class).putExtra("id", "101");
        Activity contact = Robolectric.buildActivity(ContactOrganisationActivity.class, intent).setup().get();
        // On this screen field4 is the phone; the message goes in field5, as the server-refusal
        // test shows.
        fill(contact, R.id.field1, "Léa", R.id.field2, "Dubois", R.id.field3, "lea@mail.example", R.id.field4, "0600000000");
        contact.findViewById(R.id.save).performClick();
        TestSupport.waitUntil(() -> contactOf(token()) != null);
        Map<String, Object> message = contactOf(token());
        assertEquals("organizer", message.get("to"));
        assertEquals("101", message.get("mirette"));
        assertEquals("0600000000", message.get("phone"));
        assertTrue(((String) message.get("message")).startsWith(Localize.translate("app_contact_message_mirette").replace("#NAME#", "101")));
        TestSupport.waitUntil(contact::isFinishing);
        // Sending also records a "contact_organizer" interest mark as the first entry of the
        // manager's list.
        InterestMark mark = Application.getInstance().getInterestMarksManager().list.get(0);
        assertEquals("contact_organizer", mark.toParams().optString("event"));
    }

    @Test
    public void contactOrganizerRefusesEmptyPhone() {
        Intent intent = new Intent(app(), ContactOrganisationActivity.class).putExtra("id", "101");
        Activity contact = Robolectric.buildActivity(ContactOrganisationActivity.class, intent).setup().get();
        fill(contact, R.id.field1, "Léa", R.id.field2, "Dubois", R.id.field3, "lea@mail.example", R.id.field4, "");
        contact.findViewById(R.id.save).performClick();
        // An empty phone is refused on the device with a toast, and the screen stays open.
        assertEquals(Localize.translate("app_contact_phone_empty_message"), ShadowToast.getTextOfLatestToast());
        assertFalse(contact.isFinishing());
    }

    @Test
    public void contactEmailIsSentWithoutTheSpaceTypedAfterIt() {
        Activity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        contact.findViewById(R.id.rb2).performClick();
        fill(contact, R.id.field1, "Léa", R.id.field2, "Dubois", R.id.field3, "lea@press.example ", R.id.field4, "Une interview ?");
        contact.findViewById(R.id.save).performClick();
        waitForToast("app_contact_sent_message");
        // The trailing space typed after the address is stripped before sending.
        assertEquals("lea@press.example", contactOf(token()).get("email"));
    }

    @Test
    public void contactScreensStayOpenWhenTheServerRefusesTheMessage() {
        // a message of spaces passes the screens' checks, the server refuses it
        Activity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        contact.findViewById(R.id.rb2).performClick();
        fill(contact, R.id.field1, "Léa", R.id.field2, "Dubois", R.id.field3, "lea@press.example", R.id.field4, "  ");
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.rb2).performClick();
        fill(help, R.id.field1, "Hugo", R.id.field2, "Petit", R.id.field3, "hugo@mail.example", R.id.field4, "  ");
        Intent intent = new Intent(app(), ContactOrganisationActivity.class).putExtra("id", "101");
        Activity organizer = Robolectric.buildActivity(ContactOrganisationActivity.class, intent).setup().get();
        fill(organizer, R.id.field1, "Léa", R.id.field2, "Dubois", R.id.field3, "lea@mail.example", R.id.field4, "0600000000", R.id.field5, "  ");
        for (Activity screen : new Activity[]{contact, help, organizer}) {
            // Clearing toasts first means waitForToast cannot match the toast left by the previous
            // screen.
            ShadowToast.reset();
            screen.findViewById(R.id.save).performClick();
            waitForToast("app_error_try_again");
            assertFalse(screen.isFinishing());
        }
    }

    /* ---- Share ---- */

    @Test
    public void shareAppWithFriends() {
        Activity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        share.findViewById(R.id.shareAll).performClick();
        Activity shareAll = Robolectric.buildActivity(ShareAllActivity.class, nextStartedActivity()).setup().get();
        // The expected link fills #USER_TOKEN# with the app token and #USER_ID# with an empty
        // string.
        String appLink = Localize.translate("app_share_link").replace("#USER_TOKEN#", token()).replace("#USER_ID#", "");
        shareAll.findViewById(R.id.all).performClick();
        // "all" starts an ACTION_SEND chooser intent carrying the link as its text; "link" copies
        // the same text to the clipboard.
        Intent more = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals(appLink, more.getStringExtra(Intent.EXTRA_TEXT));
        shareAll.findViewById(R.id.link).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(appLink, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareTargetsOpenTheirApps() {
        // installApp registers each package with ACTION_SEND filters so the share screen can find
        // it through the package manager. The second call gives two types, the third none.
        installApp("com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal", "image/*");
        installApp("com.android.mms", "com.android.mms.ui.ComposeMessageActivity", null, "image/*");
        installApp("com.twitter.android", "com.twitter.composer.ComposerActivity");
        installApp("com.whatsapp", "com.whatsapp.ContactPicker", "text/html");
        installApp("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler", "text/plain");
        installApp("com.facebook.orca", "com.facebook.messenger.intents.ShareIntentHandler", "text/plain");
        // Extras for one event: id, title, slug (its page address) and description.
        Intent intent = new Intent(app(), ShareAllActivity.class).putExtra("id", "101").putExtra("title", "Concert jazz")
                .putExtra("slug", "https://www.selrino.example/mirette/101").putExtra("description", "Un quartet");
        Activity shareAll = Robolectric.buildActivity(ShareAllActivity.class, intent).setup().get();
        Map<Integer, Intent> fired = new HashMap<>();
        // Each target is clicked in turn and the intent it started is stored; nextStartedActivity
        // fails if a click started nothing.
        for (int target : new int[]{R.id.email, R.id.sms, R.id.twitter, R.id.whatsapp, R.id.facebook, R.id.messenger}) {
            shareAll.findViewById(target).performClick();
            fired.put(target, nextStartedActivity());
        }
        // The email target names an explicit component and uses the event title as subject.
        assertEquals("com.google.android.gm", fired.get(R.id.email).getComponent().getPackageName());
        assertEquals("Concert jazz", fired.get(R.id.email).getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("com.android.mms", fired.get(R.id.sms).getComponent().getPackageName());
        // The SMS body ends with a newline and the slug.
        assertTrue(fired.get(R.id.sms).getStringExtra("sms_body").endsWith("\nhttps://www.selrino.example/mirette/101"));
        // One target opens a view address with the slug as its url parameter and pins the package
        // whose view filter installApp adds.
        assertEquals("https://twitter.com/intent/tweet?url=https://www.selrino.example/mirette/101", fired.get(R.id.twitter).getDataString());
        assertEquals("com.twitter.android", fired.get(R.id.twitter).getPackage());
        assertEquals("com.whatsapp", fired.get(R.id.whatsapp).getPackage());
        assertEquals("com.facebook.katana", fired.get(R.id.facebook).getPackage());
        assertEquals("https://www.selrino.example/mirette/101", fired.get(R.id.messenger).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.facebook.orca", fired.get(R.id.messenger).getPackage());
        // Each of the six shares adds one interest mark.
        assertEquals(6, Application.getInstance().getInterestMarksManager().list.size());
    }

    /* ---- Web page ---- */

    @Test
    public void webPageOpensUrl() {
        Intent intent = new Intent(app(), WebActivity.class).putExtra("url", "https://www.example.org/agenda");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // An address that already has a scheme is loaded as given.
        assertEquals("https://www.example.org/agenda", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void webPageCompletesBareAddressAndShowsDocumentsInViewer() {
        Intent intent = new Intent(app(), WebActivity.class).putExtra("url", "www.example.org/programme.pdf");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("https://docs.google.com/gview?embedded=true&url=http://www.example.org/programme.pdf",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /* ---- Popups ---- */

    @Test
    public void gdprConsentAskedUntilAccepted() {
        startMain(null);
        // On a first start MainActivity launches the consent popup, whose popupType is "RGPD".
        Intent popupIntent = nextStarted(PopupActivity.class);
        assertEquals("RGPD", popupIntent.getStringExtra("popupType"));
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, popupIntent).setup().get();
        // Back is ignored: the popup stays until the user accepts.
        popup.onBackPressed();
        assertFalse(popup.isFinishing());
        popup.findViewById(R.id.valid).performClick();
        // Accepting sets gdprConsent on the server user, finishes the popup and marks the Once
        // key, so a later MainActivity starts no popup.
        TestSupport.waitUntil(() -> ApiServer.getStore().user(token()).gdprConsent);
        assertTrue(popup.isFinishing());
        assertTrue(Once.beenDone("popupGDPRSeenKey1"));
        startMain(null);
        assertNoPopupStarted();
    }

    @Test
    public void supernotifTeaserShownOnceFromSecondSession() {
        // Marking the consent key done skips that popup so the supernotif teaser can be seen.
        Once.markDone("popupGDPRSeenKey1");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Two launches count as two sessions. lastStartedActivity drains the queue and hands
        // MainActivity the intent the second launch started.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ActivityController<MainActivity> main = startMain(lastStartedActivity());
        Intent popupIntent = nextStarted(PopupActivity.class);
        assertEquals("supernotif", popupIntent.getStringExtra("popupType"));
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, popupIntent).setup().get();
        popup.findViewById(R.id.valid).performClick();
        // Accepting the teaser opens the supernotif settings screen.
        nextStarted(SettingsSupernotifsActivity.class);
        assertTrue(popup.isFinishing());
        main.pause().stop().destroy();
        // The static flag outlives the destroyed activity; clearing it means only the state kept
        // after the first showing can keep the teaser closed on the third launch.
        MainActivity.popupSupernotifAlreadyOpen = false;
        Robolectric.buildActivity(LaunchActivity.class).setup();
        startMain(lastStartedActivity());
        assertNoPopupStarted();
    }

    @Test
    public void supermatchTeaserShownOnce() {
        Once.markDone("popupGDPRSeenKey1");
        // The deeplink is handled before MainActivity starts, which then shows the supermatch
        // teaser first.
        DeeplinkManager.getInstance().handleDeeplink("selrino://supermatch", null);
        ActivityController<MainActivity> main = startMain(null);
        Intent popupIntent = nextStarted(PopupActivity.class);
        assertEquals("supermatch", popupIntent.getStringExtra("popupType"));
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, popupIntent).setup().get();
        popup.findViewById(R.id.not_now).performClick();
        // "Not now" still finishes with RESULT_OK; handing that result back to MainActivity opens
        // SupermatchActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        shadowOf(main.get()).receiveResult(popupIntent, Activity.RESULT_OK, new Intent());
        nextStarted(SupermatchActivity.class);
        DeeplinkManager.getInstance().handleDeeplink("selrino://supermatch", null);
        // The second deeplink is acted on when MainActivity resumes, again opening
        // SupermatchActivity. nextStarted skips any other start, so this shows only that
        // SupermatchActivity opened.
        main.pause().resume();
        nextStarted(SupermatchActivity.class);
    }

    /* ---- helpers ---- */

    private ActivityController<MainActivity> startMain(Intent intent) {
        // setup runs create, start and resume. A null intent lets Robolectric build a default one.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mains.add(main);
        return main;
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String token() {
        // Used to find the app's messages in the store and to build the expected share link.
        return Application.getInstance().getAccount().getUserToken();
    }


    /**
     * Each account row keeps its value in a child with id text2.
     */
    private static TextView field(Activity activity, int row) {
        return activity.findViewById(row).findViewById(R.id.text2);
    }

    private static AlertDialog openDialog(View button) {
        button.performClick();
        // Runs the main looper so the dialog opened by the click exists before it is fetched. Only
        // platform AlertDialogs are tracked here.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog confirmDeletion(Activity activity) {
        activity.findViewById(R.id.delete).performClick();
        // The first alert asks to confirm; once accepted, the latest alert is the password dialog
        // that follows.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Each input is a compound view whose EditText has id edit_text_sized.
     */
    private static void type(Dialog dialog, int input, String text) {
        ((EditText) dialog.findViewById(input).findViewById(R.id.edit_text_sized)).setText(text);
    }

    /** Clicks the positive button of an alert built with its listener (run through the dialog's handler). */
    private static void ok(Dialog dialog) {
        // Handles platform and appcompat alerts; any other Dialog fails the cast.
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        button.performClick();
        // Running the looper lets the work the listener hands to the main thread finish before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void validate(AlertDialog dialog) {
        // Unlike ok, this does not run the looper. Callers poll afterwards or read a toast made
        // during the click itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void waitForToast(String key) {
        // The key is translated once, and only the latest toast is compared, so a matching toast
        // already replaced by another is missed.
        String text = Localize.translate(key);
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or it has no message view, so equals on the
        // expected text just keeps the poll going.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static Intent nextStartedActivity() {
        // Takes one intent off the queue; a later call sees the next one.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** The next start of that screen, past the others (a welcome ad may open over the feed). */
    private static Intent nextStarted(Class<? extends Activity> type) {
        // Intents are taken off the queue until one names the class. Skipped ones are lost, and
        // implicit intents with no component never match.
        for (Intent intent = shadowOf(app()).getNextStartedActivity(); intent != null; intent = shadowOf(app()).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        // Reached only once the queue is empty without a match.
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private static Intent lastStartedActivity() {
        Intent last = null;
        // Drains the whole queue and returns the last intent, or null if it was empty; startMain
        // accepts that null.
        for (Intent intent = shadowOf(app()).getNextStartedActivity(); intent != null; intent = shadowOf(app()).getNextStartedActivity()) {
            last = intent;
        }
        return last;
    }

    private static void assertNoPopupStarted() {
        // Drains the queue and fails at the first PopupActivity start; an empty queue passes.
        for (Intent intent = shadowOf(app()).getNextStartedActivity(); intent != null; intent = shadowOf(app()).getNextStartedActivity()) {
            assertFalse(intent.getComponent() != null && intent.getComponent().getClassName().equals(PopupActivity.class.getName()));
        }
    }

    private static Map<String, Object> dataRequestOf(Store.Account account) {
        // Iterates over a copy, so the scan does not fail if the list grows while the test polls.
        // The id is boxed to Integer, so it matches only an Integer accountId equal to it.
        for (Map<String, Object> request : new ArrayList<>(ApiServer.getStore().dataRequests)) {
            if (Integer.valueOf(account.id).equals(request.get("accountId"))) {
                return request;
            }
        }
        return null;
    }

    private static Map<String, Object> contactOf(String token) {
        // Returns the first stored message whose token equals the given one, or null while there
        // is none.
        for (Map<String, Object> contact : new ArrayList<>(ApiServer.getStore().contacts)) {
            if (token.equals(contact.get("token"))) {
                return contact;
            }
        }
        return null;
    }

    private static void fill(Activity activity, Object... idsAndTexts) {
        // Arguments go in id, text pairs: fill(a, R.id.field1, "x") sets one field. An odd count
        // fails on the missing text.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static Map<String, Object> supernotif(int edition, String title, String city, Double x, Double y) {
        // Builds a server-side supernotif map with the same number as id and edition id, disabled,
        // radius 10 and no tags.
        Map<String, Object> supernotif = new HashMap<>();
        supernotif.put("id", edition);
        supernotif.put("notification_edition_id", edition);
        supernotif.put("notification_edition_title", title);
        supernotif.put("enabled", false);
        supernotif.put("city", city);
        // An empty city gives an empty country and address; a city such as "Paris" gives country
        // "France" and address "Paris, France".
        supernotif.put("country", city.isEmpty() ? "" : "France");
        supernotif.put("addressGoogle", city.isEmpty() ? "" : city + ", France");
        supernotif.put("addressX", x);
        supernotif.put("addressY", y);
        supernotif.put("radius", 10);
        supernotif.put("tags", new ArrayList<Object>());
        return supernotif;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> savedSupernotif(Store.Account account, int edition) {
        List<Object> saved = account.supernotifs;
        // A null list is read as empty. The edition id is read through Number, so Integer, Long or
        // Double values all match.
        for (Object o : saved == null ? new ArrayList<Object>() : new ArrayList<>(saved)) {
            Map<String, Object> supernotif = (Map<String, Object>) o;
            if (Integer.valueOf(edition).equals(((Number) supernotif.get("notification_edition_id")).intValue())) {
                return supernotif;
            }
        }
        // Returns an empty map, not null, when the edition is absent, so callers can call get
        // while polling.
        return new HashMap<>();
    }

    private static List<Integer> numbers(List<?> values) {
        List<Integer> numbers = new ArrayList<>();
        for (Object value : values) {
            // Any non-Number throws; [3.0, 7L] becomes [3, 7].
            numbers.add(((Number) value).intValue());
        }
        return numbers;
    }

    /** Settings screen of the Supernotifs after its account load. */
    private static SettingsSupernotifsActivity openSupernotifs() {
        // The launch screen runs first, then its started intents are cleared so later queue checks
        // do not see them.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(app()).clearNextStartedActivities();
        SettingsSupernotifsActivity activity = Robolectric.buildActivity(SettingsSupernotifsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until the account load has filled the list with the two rows these tests work
        // with.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return activity;
    }

    private static View supernotifView(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Runs pending work, then measures and lays the list out. Without a layout,
        // findViewHolderForAdapterPosition returns null and itemView would throw.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void installApp(String packageName, String activityName, String... types) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package must be installed before its activity and filters are added.
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, activityName);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        // Adds one ACTION_SEND filter per MIME type, or a single untyped filter when no type is
        // given.
        for (String type : types.length == 0 ? new String[]{null} : types) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (type != null) {
                try {
                    filter.addDataType(type);
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    // A malformed type is rethrown unchecked, so a typo in a test fails right
                    // away.
                    throw new IllegalArgumentException(e);
                }
            }
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        // For this one package an https VIEW filter on its host is also added, so the view intent
        // of the share test resolves to it.
        if (packageName.equals("com.twitter.android")) {
            IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
            view.addCategory(Intent.CATEGORY_DEFAULT);
            view.addDataScheme("https");
            view.addDataAuthority("twitter.com", null);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, view);
        }
    }
}
