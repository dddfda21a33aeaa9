/*
 * Drives the older API's login and register screen, its code and password dialogs, and the old
 * profile against the test backend. It also holds the static helpers that the other test classes
 * import: the application, the looper wait and signIn. Screens are reached through fragments found
 * by tag, confirmation codes are read from the backend's sms record for a mobile, and server
 * results are checked under "old_users". Server answers reach the main looper from other threads,
 * so steps that wait on the server use await rather than a single idle.
 */
package ir.velvotia.tv3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import ir.velvotia.tv3.util.AppValuesManager;

/**
 * The older API's user screens: login and register with their dialogs (J29) and the old profile (J30).
 */
@RunWith(RobolectricTestRunner.class)
public class OlderUserTest extends BackendTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** UserInfo answers on the main looper from its own threads: idles it until done holds. */
    static void await(Callable<Boolean> done) throws Exception {
        // Checks first at once, then sleeps 20 ms between rounds, with a deadline 10,000 ms ahead.
        // Each round idles the main looper before asking done, so posted answers are handled
        // first. Once the deadline passes with done still false, the assertion fails with the
        // message. For example, an answer that arrives after about 300 ms is seen after roughly 15
        // rounds.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("no answer from the older API", System.currentTimeMillis() < end);
        }
    }

    /**
     * findFragmentByTag answers null while no fragment with that tag has been added; several tests
     * wait on that turning non-null.
     */
    static Fragment fragment(Activity activity, String tag) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * getView() is null before the fragment has a view, so this assumes the fragment is on screen.
     */
    static TextView view(Fragment fragment, int id) {
        return (TextView) fragment.getView().findViewById(id);
    }

    static void type(Fragment fragment, int id, String text) {
        view(fragment, id).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getJSONObject throws if the backend holds no entry for the username.
     */
    static JSONObject oldUser(String username) throws Exception {
        return new JSONObject(Backend.state()).getJSONObject("old_users").getJSONObject(username);
    }

    static Activity loginScreen() throws Exception {
        return App.open(new Intent(app(), LoginRegisterActivity.class));
    }

    /**
     * Tab index 1 is the register tab. Settling runs the fragment transaction so the "register"
     * fragment can be found.
     */
    static Fragment registerTab(Activity screen) throws Exception {
        AppCompatActivity activity = (AppCompatActivity) screen;
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        App.settle();
        return fragment(screen, "register");
    }

    /** Waits until a screen finishes and opens the one it started. */
    static Activity next(Activity screen) throws Exception {
        // The started screen is read only after the old one has begun finishing, so it is the one
        // this screen opened.
        await(screen::isFinishing);
        return App.follow();
    }

    /** Signs in on the login tab and returns the profile it opens, loaded from the server. */
    static Activity signIn(String username, String password) throws Exception {
        Fragment login = fragment(loginScreen(), "login");
        type(login, R.id.etUser, username);
        type(login, R.id.etPass, password);
        view(login, R.id.tvLogin).performClick();
        Activity profile = next(login.getActivity());
        // The mobile field fills only once the profile has loaded from the server, so callers can
        // read the profile's fields at once.
        await(() -> text(profile, R.id.etMobile).length() > 0);
        return profile;
    }

    @Test
    public void registerShowsTheLicenceThenConfirmsByCodeAndOpensTheProfile() throws Exception {
        Activity screen = loginScreen();
        Fragment register = registerTab(screen);
        // Tapping the rules link shows a dialog with the licence text, which is dismissed before
        // the form is filled.
        view(register, R.id.tvRules).performClick();
        assertEquals(app().getString(R.string.license_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvText)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // "ali_r" and "09121234567" are inputs the form accepts, unlike those in the test that
        // follows.
        type(register, R.id.etUser, "ali_r");
        type(register, R.id.etMailMobile, "09121234567");
        type(register, R.id.etPass, "secret1");
        view(register, R.id.tvRegister).performClick();
        // The confirm fragment appears only after the server has answered the registration.
        await(() -> fragment(screen, "confirm_register") != null);
        Fragment confirm = fragment(screen, "confirm_register");
        // The backend keeps the last code sent to each mobile; reading it plays the part of the
        // user's SMS.
        type(confirm, R.id.etConfirmCode, Backend.control("GET", "sms/09121234567"));
        view(confirm, R.id.tvSendConfirmRegister).performClick();
        Activity profile = next(screen);
        await(() -> text(profile, R.id.etMobile).equals("09121234567"));
        // Beyond the profile showing the mobile, the server's record must be marked confirmed.
        assertTrue(oldUser("ali_r").getBoolean("confirmed"));
    }

    @Test
    public void registerRejectsABadUsernameAndMobile() throws Exception {
        Fragment register = registerTab(loginScreen());
        // "Ali", with a capital, and the seven-digit "0912123" are both expected to be refused;
        // the errors are set during the tap, so no wait is needed.
        type(register, R.id.etUser, "Ali");
        type(register, R.id.etMailMobile, "0912123");
        type(register, R.id.etPass, "secret1");
        view(register, R.id.tvRegister).performClick();
        assertEquals(app().getString(R.string.error_correct_username), view(register, R.id.etUser).getError().toString());
        assertEquals(app().getString(R.string.error_correct_email_mobile), view(register, R.id.etMailMobile).getError().toString());
    }

    @Test
    public void unconfirmedLoginAsksForANewCodeAndRefusesAWrongOne() throws Exception {
        Activity screen = loginScreen();
        Fragment login = fragment(screen, "login");
        // "reza" signs in with the right password but is expected to be unconfirmed.
        type(login, R.id.etUser, "reza");
        type(login, R.id.etPass, "reza1234");
        view(login, R.id.tvLogin).performClick();
        // The login button's text turning to "back", together with the toast, marks the
        // unconfirmed branch.
        await(() -> view(login, R.id.tvLogin).getText().toString().equals(app().getString(R.string.back)));
        assertEquals(app().getString(R.string.error_not_confirmed), ShadowToast.getTextOfLatestToast());
        view(login, R.id.tvGetVerifyAgain).performClick();
        await(() -> app().getString(R.string.send_code_done).equals(ShadowToast.getTextOfLatestToast()));
        // The code is read after the send_code_done toast, so it is the newly sent one.
        String code = Backend.control("GET", "sms/09120000002");
        view(login, R.id.tvVerifyCode).performClick();
        App.settle();
        Fragment verify = fragment(screen, "verify");
        // Appending a digit makes the code wrong; the expected toast is error_result formatted
        // with 13, and the screen stays open.
        type(verify, R.id.etConfirmCode, code + "1");
        view(verify, R.id.tvSendConfirmRegister).performClick();
        await(() -> app().getString(R.string.error_result, 13).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        type(verify, R.id.etConfirmCode, code);
        view(verify, R.id.tvSendConfirmRegister).performClick();
        Activity profile = next(screen);
        await(() -> text(profile, R.id.etMobile).equals("09120000002"));
    }

    @Test
    public void newCodeWithAWrongPasswordAsksForThePassword() throws Exception {
        // Stores a confirm flag, the username and the wrong password "reza0000" before the screen
        // opens.
        AppValuesManager.setHasConfirmLogin(app(), true);
        AppValuesManager.setUsername(app(), "reza");
        AppValuesManager.setUserPass(app(), "reza0000");
        Fragment login = fragment(loginScreen(), "login");
        type(login, R.id.etUser, "reza");
        type(login, R.id.etPass, "reza0000");
        view(login, R.id.tvGetVerifyAgain).performClick();
        await(() -> view(login, R.id.etPass).getError() != null);
        assertEquals(app().getString(R.string.error_fill_password), view(login, R.id.etPass).getError().toString());
    }

    @Test
    public void registerTabNewCodeWithAWrongPasswordAsksForThePassword() throws Exception {
        AppValuesManager.setHasConfirmLogin(app(), true);
        Fragment register = registerTab(loginScreen());
        // The first tap is made with both fields empty; the assertion concerns only the state
        // after the second tap, made with the wrong password.
        view(register, R.id.tvGetVerifyAgain).performClick();
        type(register, R.id.etUser, "reza");
        type(register, R.id.etPass, "reza0000");
        view(register, R.id.tvGetVerifyAgain).performClick();
        await(() -> view(register, R.id.etPass).getError() != null);
        assertEquals(app().getString(R.string.error_fill_password), view(register, R.id.etPass).getError().toString());
    }

    @Test
    public void loginWithAWrongPasswordStays() throws Exception {
        Activity screen = loginScreen();
        Fragment login = fragment(screen, "login");
        type(login, R.id.etUser, "sara");
        type(login, R.id.etPass, "wrong");
        view(login, R.id.tvLogin).performClick();
        await(() -> app().getString(R.string.error_wrong_user_password).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // A failed login must leave no username stored.
        assertNull(AppValuesManager.getUsername(app()));
    }

    @Test
    public void loginOfflineShowsTheNoInternetDialog() throws Exception {
        Activity screen = loginScreen();
        // Removes the active network after the screen has opened, so the check happens when the
        // login is tapped; the dialog is there at once.
        shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Fragment login = fragment(screen, "login");
        type(login, R.id.etUser, "sara");
        type(login, R.id.etPass, "sara1234");
        view(login, R.id.tvLogin).performClick();
        assertEquals(app().getString(R.string.MSG_NO_INTERNET),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void forgottenPasswordIsResetByTheCodeSentToTheMobile() throws Exception {
        Activity screen = loginScreen();
        view(fragment(screen, "login"), R.id.tvForgetPassAction).performClick();
        App.settle();
        Fragment forget = fragment(screen, "forget_pass");
        // "9120000001" is ten digits without the leading zero and must be refused before anything
        // is sent; "09120000001" is then accepted.
        type(forget, R.id.etUserMailMobile, "9120000001");
        view(forget, R.id.tvSendForgetPass).performClick();
        assertEquals(app().getString(R.string.error_correct_email_mobile), view(forget, R.id.etUserMailMobile).getError().toString());
        type(forget, R.id.etUserMailMobile, "09120000001");
        view(forget, R.id.tvSendForgetPass).performClick();
        await(() -> fragment(screen, "reset_pass") != null);
        Fragment reset = fragment(screen, "reset_pass");
        type(reset, R.id.etUserMailMobile, "09120000001");
        type(reset, R.id.etCodeConfirm, Backend.control("GET", "sms/09120000001"));
        type(reset, R.id.etNewPassword, "fresh123");
        view(reset, R.id.tvSendResetPass).performClick();
        Activity profile = next(screen);
        // The profile that opens is sara's, whose first name is "سارا".
        await(() -> text(profile, R.id.etFname).equals("سارا"));
        assertEquals("fresh123", oldUser("sara").getString("password"));
    }

    @Test
    public void profileLoadsAndSavesItsEdits() throws Exception {
        Activity profile = signIn("sara", "sara1234");
        assertEquals("رضایی", text(profile, R.id.etLname));
        // Gender position 1 is saved as "female" below.
        assertEquals(1, ((Spinner) profile.findViewById(R.id.spGender)).getSelectedItemPosition());
        ((TextView) profile.findViewById(R.id.etBio)).setText("تماشاگر");
        ((TextView) profile.findViewById(R.id.etAge)).setText("29");
        profile.findViewById(R.id.tvSave).performClick();
        // The screen finishes once the server has accepted the edits.
        await(profile::isFinishing);
        assertEquals(app().getString(R.string.updating_done), ShadowToast.getTextOfLatestToast());
        JSONObject sara = oldUser("sara");
        assertEquals("تماشاگر 29 female", sara.getString("bio") + " " + sara.getString("age") + " " + sara.getString("gender"));
    }

    @Test
    public void profileOpenedWithoutAStoredUserShowsEmptyFields() throws Exception {
        Activity profile = App.open(new Intent(app(), ProfileActivity.class));
        assertEquals("", text(profile, R.id.etFname));
    }

    @Test
    public void changePasswordNeedsTheSameNewPasswordTwice() throws Exception {
        Activity profile = signIn("sara", "sara1234");
        profile.findViewById(R.id.btChangePass).performClick();
        App.settle();
        Fragment change = fragment(profile, "change_password");
        // New and confirm differ only in the case of the first letter, so the comparison must be
        // case-sensitive; the error comes during the tap.
        type(change, R.id.etCurrentPass, "sara1234");
        type(change, R.id.etNewPassword, "Fresh123");
        type(change, R.id.etConfirmNewPassword, "fresh123");
        view(change, R.id.btChange).performClick();
        assertEquals(app().getString(R.string.error_confirm_pass), ShadowToast.getTextOfLatestToast());
        type(change, R.id.etConfirmNewPassword, "Fresh123");
        view(change, R.id.btChange).performClick();
        await(() -> app().getString(R.string.chenage_pass_done).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Fresh123", oldUser("sara").getString("password"));
        // After the change, the stored local password must match the server's.
        assertEquals("Fresh123", AppValuesManager.getUserPass(app()));
    }

    @Test
    public void avatarPickedFromTheGalleryIsSent() throws Exception {
        Activity profile = signIn("sara", "sara1234");
        profile.findViewById(R.id.imgAvatar).performClick();
        // Tapping the avatar opens the avatar changer, which is followed.
        Activity changer = App.follow();
        changer.findViewById(R.id.llGallery).performClick();
        Intent pick = shadowOf(changer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Registers an 800 by 600 JPEG as the content of that URI, so reading it through the
        // content resolver yields a real image.
        shadowOf(app().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(changer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        changer.findViewById(R.id.llDone).performClick();
        await(changer::isFinishing);
        String avatar = oldUser("sara").getString("avatar");
        // The server gives the avatar an URL under its uploads folder, and the same URL is stored
        // locally.
        assertTrue(avatar.startsWith("https://media-api.example/wp-content/uploads/avatars/"));
        assertEquals(avatar, AppValuesManager.getUserAvatar(app()));
    }

    @Test
    public void logoutReturnsToLoginAndForgetsTheUser() throws Exception {
        Activity profile = signIn("sara", "sara1234");
        profile.findViewById(R.id.tvLogout).performClick();
        assertTrue(next(profile) instanceof LoginRegisterActivity);
        // Logging out clears the stored username and sets the user state to Logout.
        assertNull(AppValuesManager.getUsername(app()));
        assertEquals(AppValuesManager.userStates.Logout, AppValuesManager.getUserState(app()));
    }
}
