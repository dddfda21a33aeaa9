/*
 * Drives the app's registration, profile, quiz history, notification, contact and news screens
 * under Robolectric, against Backend, which the tests steer with Backend.control and read back
 * through Backend.state. Every test acts through the helpers at the bottom. click performs a click
 * and then calls App.settle, so queued work has finished before the next assertion. type only sets
 * text, so nothing happens until the next click. choose picks a row of the newest list dialog.
 * registration, activate and signIn reach a given point of the sign-up flow in increasing steps,
 * with signIn skipping the screens by storing a Backend-made user into Global.
 */
package ir.velvotia.tv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import ir.velvotia.tv3.registration.ActivationFragment;
import ir.velvotia.tv3.registration.GreetingFragment;
import ir.velvotia.tv3.registration.PhoneCompleteFragment;
import ir.velvotia.tv3.registration.ProfileDetailActivity;
import ir.velvotia.tv3.registration.RegistrationActivity;
import ir.velvotia.tv3.registration.SignInFragment;
import ir.velvotia.tv3.user.MyProfileActivity;
import ir.velvotia.tv3.user.NotificationActivity;
import ir.velvotia.tv3.user.QuizHistoryActivity;
import ir.velvotia.tv3.util.TextUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.TimerTask;

/** Part D's jobs J22-J28 (registration, profile, history, notifications, contact, news) on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserTest extends BackendTest {
    /**
     * Eleven digits; the refusal test drops the last one to get a ten-digit number, which the
     * phone page rejects.
     */
    private static final String PHONE = "09121234567";
    /**
     * Used for string resources, system services and the shadow that records every started
     * activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ---- J22 registration ----

    @Test
    public void j22_registersWithPhoneAndCode() throws Exception {
        RegistrationActivity reg = registration();
        assertTrue(page(reg) instanceof GreetingFragment);
        click(reg, R.id.submit);
        type(reg, R.id.phone_number, PHONE);
        click(reg, R.id.submit);
        assertTrue(page(reg) instanceof ActivationFragment);
        // The countdown starts at 30 seconds and is built from the same remain_time string with
        // Persian digits, so this compares the exact text the fragment renders.
        assertEquals(app.getString(R.string.remain_time, TextUtil.englishNumberToPersian("30")), text(reg, R.id.count_down));
        assertEquals(View.INVISIBLE, reg.findViewById(R.id.send_again).getVisibility());
        // Rather than waiting 30 real seconds, this zeroes the fragment's private remainSec by
        // reflection, so its next tick ends the countdown.
        Field remain = ActivationFragment.class.getDeclaredField("remainSec");
        remain.setAccessible(true);
        remain.setInt(page(reg), 0);
        // Polls at most 40 times at 50 ms, about two seconds in all, and stops as soon as
        // send_again turns visible. The countdown's tick comes from a TimerTask, so real sleeps
        // are needed as well as settling the main looper.
        for (int i = 0; i < 40 && reg.findViewById(R.id.send_again).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            App.settle();
        }
        assertEquals(View.VISIBLE, reg.findViewById(R.id.send_again).getVisibility());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.back).getVisibility());
        // The activation code is whatever Backend recorded as sent by SMS to PHONE.
        type(reg, R.id.active_code, Backend.control("GET", "sms/" + PHONE));
        click(reg, R.id.submit);
        assertTrue(page(reg) instanceof PhoneCompleteFragment);
        // After activation, the token Global holds must be the one Backend stored for the new user
        // id.
        assertEquals(user(Global.getUserID()).getString("accessToken"), Global.getAccessToken());
        click(reg, R.id.entry_info);
        assertTrue(App.follow() instanceof ProfileDetailActivity);
    }

    @Test
    public void j22_leavingTheCodePageStopsItsCountdown() throws Exception {
        RegistrationActivity reg = registration();
        click(reg, R.id.submit);
        type(reg, R.id.phone_number, PHONE);
        click(reg, R.id.submit);
        Fragment activation = page(reg);
        // commitNow removes the fragment synchronously, so its teardown has run before the timer
        // is inspected.
        reg.getSupportFragmentManager().beginTransaction().remove(activation).commitNow();
        Field timer = ActivationFragment.class.getDeclaredField("runTimer");
        timer.setAccessible(true);
        // TimerTask.cancel returns false when no execution is still scheduled, so false proves the
        // removal already cancelled the repeating countdown.
        assertFalse(((TimerTask) timer.get(activation)).cancel());
    }

    @Test
    public void j22_shortPhoneEmptyAndWrongCodeAreRefused() throws Exception {
        RegistrationActivity reg = registration();
        click(reg, R.id.submit);
        type(reg, R.id.phone_number, "0912123456");
        click(reg, R.id.submit);
        // A ten-digit number is refused with a toast.
        assertEquals(app.getString(R.string.msg_entry_phone_correct), ShadowToast.getTextOfLatestToast());
        // Backend's sms map stays empty, so no code was requested for the refused number.
        assertEquals("{}", new JSONObject(Backend.state()).getJSONObject("sms").toString());
        type(reg, R.id.phone_number, PHONE);
        click(reg, R.id.submit);
        // The first click sends the valid phone; the second submits an empty code, which is
        // refused locally.
        click(reg, R.id.submit);
        assertEquals(app.getString(R.string.msg_entry_active_code), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.active_code, "1");
        click(reg, R.id.submit);
        // A wrong code reaches Backend, and its error message is what the toast shows.
        assertEquals("کد فعال‌سازی درست نیست", ShadowToast.getTextOfLatestToast());
        assertTrue(page(reg) instanceof ActivationFragment);
        // Every refusal leaves the user without a token and on the code page.
        assertEquals("", Global.getAccessToken());
    }

    @Test
    public void j22_offlinePhoneIsSentOnRetry() throws Exception {
        RegistrationActivity reg = registration();
        click(reg, R.id.submit);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(reg, R.id.phone_number, PHONE);
        click(reg, R.id.submit);
        // The offline state is reported in a snackbar, and Backend's empty sms map shows nothing
        // was sent.
        assertTrue(App.visibleTexts(reg).contains(app.getString(R.string.MSG_NO_INTERNET)));
        assertEquals("{}", new JSONObject(Backend.state()).getJSONObject("sms").toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The snackbar's action resends the phone entered earlier, now online, and moves on to the
        // code page.
        click(reg, R.id.snackbar_action);
        assertTrue(page(reg) instanceof ActivationFragment);
        Backend.control("GET", "sms/" + PHONE);
    }

    @Test
    public void j22_blockedUserStaysOnTheCodePage() throws Exception {
        // Backend creates the user with status 4 before the phone is activated, so activation
        // answers with a block.
        Backend.control("POST", "users?phone=" + PHONE + "&status=4");
        RegistrationActivity reg = activate(PHONE);
        assertEquals(app.getString(R.string.msg_user_block), ShadowToast.getTextOfLatestToast());
        assertTrue(page(reg) instanceof ActivationFragment);
        // A blocked user gets only the toast; no further activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void j22_signsInWithEmailAndPassword() throws Exception {
        RegistrationActivity reg = activate(PHONE);
        click(reg, R.id.sign_in);
        assertTrue(page(reg) instanceof SignInFragment);
        // An empty form is refused with the email prompt before anything is sent.
        click(reg, R.id.submit);
        assertEquals(app.getString(R.string.msg_entry_email), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.email, "sara@channel-site.example");
        type(reg, R.id.password, "wrongpass");
        click(reg, R.id.submit);
        // A wrong password is refused by Backend, and its error message is toasted.
        assertEquals("ایمیل یا رمز عبور درست نیست", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.password, "sarapass");
        click(reg, R.id.submit);
        assertTrue(App.follow() instanceof MainActivity);
        // Signing in loads the existing account, id 900, instead of the user activation created
        // for PHONE.
        assertEquals("900", Global.getUserID());
        assertEquals(user("900").getString("accessToken"), Global.getAccessToken());
    }

    @Test
    public void j22_signsInWithTheDigitsTheProfileFormSaved() throws Exception {
        signIn(PHONE, "");
        String id = Global.getUserID();
        Activity form = App.open(new Intent(app, ProfileDetailActivity.class));
        type(form, R.id.name, "علی");
        type(form, R.id.email, "ali2@channel-site.example");
        // The password holds a pipe and a double quote, so the test checks these survive both the
        // save and the later sign-in.
        type(form, R.id.password, "ali|pass\"1");
        type(form, R.id.password_repeat, "ali|pass\"1");
        click(form, R.id.submit);
        App.follow();
        // Signing out clears Global, and a second phone is activated so the sign-in starts from a
        // fresh registration.
        Global.signOut();
        RegistrationActivity reg = activate("09127654321");
        click(reg, R.id.sign_in);
        type(reg, R.id.email, "ali2@channel-site.example");
        type(reg, R.id.password, "ali|pass\"1");
        click(reg, R.id.submit);
        assertTrue(App.follow() instanceof MainActivity);
        // The same id proves the sign-in found the account the profile form saved.
        assertEquals(id, Global.getUserID());
    }

    // ---- J23 profile form ----

    @Test
    public void j23_completesANewProfileWithAvatar() throws Exception {
        RegistrationActivity reg = activate(PHONE);
        click(reg, R.id.entry_info);
        Activity form = App.follow();
        // A 320 by 240 JPEG in the cache directory serves as the gallery picture.
        File picture = new File(app.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            picture(320, 240).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Row 1 of the photo-source dialog is the gallery, as the ACTION_PICK check below
        // confirms.
        choose(form, R.id.choose_photo_source, 1);
        ShadowActivity.IntentForResult pick = forResult(form);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery's answer is the picture's file URI, handed back as the pick result.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked picture goes through the cropper; the upload follows its result.
        crop(form);
        String id = Global.getUserID();
        // Backend names the uploaded avatar after the user id with the suffix -1.jpg.
        assertTrue(user(id).getString("imagePath").endsWith("/media/avatars/" + id + "-1.jpg"));
        type(form, R.id.name, "علی");
        type(form, R.id.email, "ali@channel-site.example");
        type(form, R.id.password, "secret2");
        type(form, R.id.password_repeat, "secret2");
        // The picks at rows 2, 1, 1 and 10 must be saved as the ids and year joined in the
        // assertion below.
        choose(form, R.id.province, 2);
        choose(form, R.id.city, 1);
        choose(form, R.id.gender, 1);
        choose(form, R.id.birth_day, 10);
        click(form, R.id.submit);
        JSONObject saved = user(id);
        // Completing the form sets the user's status to 3, both in Backend and in Global.
        assertEquals("3", saved.getString("status"));
        assertEquals("ali@channel-site.example|8|81|2|1370", saved.getString("email") + "|" + saved.getString("provinceId")
                + "|" + saved.getString("cityId") + "|" + saved.getString("sex") + "|" + saved.getString("birthDay"));
        assertEquals("3", Global.getUserStatus());
        assertTrue(App.follow() instanceof MainActivity);
    }

    @Test
    public void j23_refusesInvalidEmailAndShortOrUnequalPasswords() throws Exception {
        signIn(PHONE, "");
        Activity form = App.open(new Intent(app, ProfileDetailActivity.class));
        type(form, R.id.name, "علی");
        type(form, R.id.email, "ali@");
        // Checks run in order: first the email format, then password length, then equality of the
        // two passwords.
        click(form, R.id.submit);
        assertEquals(app.getString(R.string.MSG_EMAIL_NOT_VALID), ShadowToast.getTextOfLatestToast());
        type(form, R.id.email, "ali@channel-site.example");
        // Five characters are too short; the six-character password below passes the length check.
        type(form, R.id.password, "12345");
        click(form, R.id.submit);
        assertEquals(app.getString(R.string.MSG_ERROR_PASSWORD_LENGHT), ShadowToast.getTextOfLatestToast());
        type(form, R.id.password, "123456");
        type(form, R.id.password_repeat, "123465");
        click(form, R.id.submit);
        assertEquals(app.getString(R.string.msg_password_not_equal), ShadowToast.getTextOfLatestToast());
        // Backend still has an empty name, so none of the refused submits saved anything.
        assertEquals("", user(Global.getUserID()).getString("name"));
    }

    @Test
    public void j23_provincesThatFailToLoadLoadOnRetry() throws Exception {
        signIn(PHONE, "");
        // Points the JVM-wide HTTPS proxy at port 1 on localhost, so HTTPS requests that honour
        // these properties fail while the form opens. The finally block clears them, so the retry
        // and later tests connect normally.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        Activity form;
        try {
            form = App.open(new Intent(app, ProfileDetailActivity.class));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // The failed province load is reported in a snackbar with the generic error text.
        assertEquals(app.getString(R.string.msg_exception), text(form, android.support.design.R.id.snackbar_text));
        click(form, android.support.design.R.id.snackbar_action);
        choose(form, R.id.province, 2);
        // A tag on the province view means the list loaded on retry and the pick was stored.
        assertNotNull(form.findViewById(R.id.province).getTag());
    }

    @Test
    public void j23_editKeepsEveryZeroOfBirthYearAndCity() throws Exception {
        signIn("09350000000", "3");
        Activity form = profileEdit();
        choose(form, R.id.province, 2);
        choose(form, R.id.city, 2);
        // Row 0 of the birth-year list, with the city at row 2, gives the values 1380 and 108,
        // whose zeros must survive.
        choose(form, R.id.birth_day, 0);
        click(form, R.id.submit);
        assertTrue(App.follow() instanceof MainActivity);
        // Both values are saved whole in Backend.
        assertEquals("1380|108", user("900").getString("birthDay") + "|" + user("900").getString("cityId"));
        form = profileEdit();
        // Reopening the edit form reads the saved values back into the views' tags unchanged.
        assertEquals("1380", form.findViewById(R.id.birth_day).getTag());
        assertEquals("108", form.findViewById(R.id.city).getTag());
    }

    // ---- J24 my profile, J25 quiz history ----

    @Test
    public void j24_showsTheProfileOpensHistoryAndEditAndSignsOut() throws Exception {
        signIn("09350000000", "3");
        Activity me = App.open(new Intent(app, MyProfileActivity.class));
        // Name and score come from the Backend user that signIn stored, with the score shown in
        // Persian digits.
        assertEquals("سارا رضایی", text(me, R.id.user_full_name));
        assertEquals(TextUtil.englishNumberToPersian("120"), text(me, R.id.user_score));
        click(me, R.id.my_complete_quiz);
        Activity history = App.follow();
        assertTrue(history instanceof QuizHistoryActivity);
        // A hidden progress view means the history finished loading.
        assertEquals(View.GONE, history.findViewById(R.id.progress).getVisibility());
        click(me, R.id.profile_edit);
        Activity edit = App.follow();
        // Edit is opened with isEdit set and the form already filled with the user's first name.
        assertTrue(edit.getIntent().getBooleanExtra("isEdit", false));
        assertEquals("سارا", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        click(me, R.id.sign_out);
        assertTrue(App.follow() instanceof MainActivity);
        // Concatenating token and id checks that sign-out emptied both in one assertion.
        assertEquals("", Global.getAccessToken() + Global.getUserID());
    }

    @Test
    public void j24_cameraShotIsCroppedAndUploaded() throws Exception {
        signIn(PHONE, "3");
        MyProfileActivity me = (MyProfileActivity) App.open(new Intent(app, MyProfileActivity.class));
        // Row 0 of the avatar dialog is the camera, which needs permissions first.
        choose(me, R.id.change_avatar, 0);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(permissions);
        // Robolectric shows no permission dialog, so both permissions are granted on the shadow
        // and the grant is delivered directly with request code 789.
        me.onRequestPermissionsResult(789, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult shot = forResult(me);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // A camera result carries the shot as a Bitmap in the data extra.
        shadowOf(me).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(160, 120)));
        crop(me);
        String id = Global.getUserID();
        assertTrue(user(id).getString("imagePath").endsWith("/media/avatars/" + id + "-1.jpg"));
        // After the upload, Global's image path follows the one Backend saved.
        assertEquals(user(id).getString("imagePath"), Global.getImagePath());
    }

    // ---- J26 notifications ----

    @Test
    public void j26_pagesMarksReadAndRefreshes() throws Exception {
        signIn(PHONE, "3");
        Activity screen = App.open(new Intent(app, NotificationActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.list_item);
        // The first page holds 20 of Backend's 25 notifications.
        assertEquals(20, list.getAdapter().getCount());
        // Opening the list records the newest id, 25, as the user's last seen notification.
        assertEquals("25", user(Global.getUserID()).getString("lastNotification"));
        // Selecting the last loaded row, 19, makes the list fetch the remaining 5.
        list.setSelection(19);
        App.settle();
        assertEquals(25, list.getAdapter().getCount());
        // The private refresh listener is read by reflection so a refresh can run without a swipe
        // gesture.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(screen.findViewById(R.id.swipeRefresh))).onRefresh();
        App.settle();
        // A refresh reloads only the first page, and its first item now reads as already read.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("true", ((ir.velvotia.tv3.entity.NotificationEntity) list.getAdapter().getItem(0)).getIsRead());
    }

    @Test
    public void j26_aRowScrolledToANotificationWithoutCoverShowsNoCover() throws Exception {
        signIn(PHONE, "3");
        Activity screen = App.open(new Intent(app, NotificationActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.list_item);
        // Scrolling by half the list's height makes rows get reused for other notifications.
        list.scrollListBy(list.getHeight() / 2);
        App.settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each visible child is paired with its item through the first visible position. Its
            // cover must be gone exactly when that item's cover is empty.
            String cover = ((ir.velvotia.tv3.entity.NotificationEntity) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).getCover();
            assertEquals(cover.isEmpty() ? View.GONE : View.VISIBLE, list.getChildAt(i).findViewById(R.id.cover).getVisibility());
        }
    }

    @Test
    public void j26_invalidTokenSignsOut() throws Exception {
        signIn(PHONE, "3");
        // Backend does not accept this token, so the first authenticated request fails.
        Global.setAccessToken("0000");
        // An invalid token signs the user out and sends the app to MainActivity.
        assertTrue(App.open(new Intent(app, NotificationActivity.class)) instanceof MainActivity);
        assertEquals("", Global.getUserID());
    }

    // ---- J27 contact us ----

    @Test
    public void j27_showsContactsOpensThemAndSendsAMessage() throws Exception {
        Activity screen = App.open(new Intent(app, ContactUsActivity.class));
        // Each contact row starts an intent with the given action, and its data must match.
        assertEquals("tel:+982122041234", opened(screen, R.id.tvCall, Intent.ACTION_DIAL));
        assertEquals("smsto:+983000123", opened(screen, R.id.tvSMS, Intent.ACTION_SENDTO));
        assertEquals("mailto:info@channel-site.example", opened(screen, R.id.tvEmail, Intent.ACTION_SENDTO));
        assertEquals("http://www.channel-site.example", opened(screen, R.id.tvWebsite, Intent.ACTION_VIEW));
        type(screen, R.id.etFullname, "رضا");
        // The email is checked before the empty question body.
        type(screen, R.id.etEmial, "reza@");
        click(screen, R.id.submit);
        assertEquals(app.getString(R.string.MSG_EMAIL_NOT_VALID), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etEmial, "reza@channel-site.example");
        click(screen, R.id.submit);
        assertEquals(app.getString(R.string.MSG_ENTRY_QUESTION), ShadowToast.getTextOfLatestToast());
        // The body holds quotes and a pipe, and Backend must receive them unchanged.
        type(screen, R.id.etBody, "سلام \"خانه ما\" | ممنون");
        click(screen, R.id.submit);
        assertEquals(app.getString(R.string.msg_submit_complete), ShadowToast.getTextOfLatestToast());
        // The stored message shows the quotes only JSON-escaped, with the pipe kept.
        assertEquals("{\"name\":\"رضا\",\"email\":\"reza@channel-site.example\",\"question\":\"سلام \\\"خانه ما\\\" | ممنون\"}",
                new JSONObject(Backend.state()).getJSONArray("messages").getJSONObject(0).toString());
        // A sent message leads on to MainActivity.
        assertTrue(App.follow() instanceof MainActivity);
    }

    // ---- J28 news detail ----

    @Test
    public void j28_showsTheNewsAndSharesIt() throws Exception {
        NewsDetailActivity news = (NewsDetailActivity) App.open(new Intent(app, NewsDetailActivity.class).putExtra("newsID", "1"));
        assertEquals("آغاز فصل تازه خانه ما", text(news, R.id.tvTitle));
        assertTrue(text(news, R.id.tvText).startsWith("فصل تازه خانه ما"));
        // The share button lives in the action bar's custom view, not in the content view, so it
        // is reached through the support action bar.
        news.getSupportActionBar().getCustomView().findViewById(R.id.tvShare).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("آغاز فصل تازه خانه ما", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text carries the news page link for this id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.channel-site.example/news/details/1"));
    }

    @Test
    public void j28_unknownNewsShowsTheError() throws Exception {
        // Backend has no news 99, so loading it fails with the generic error toast.
        App.open(new Intent(app, NewsDetailActivity.class).putExtra("newsID", "99"));
        assertEquals(app.getString(R.string.msg_exception), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** From the home screen's first program, whose sign-in button opens registration. */
    private static RegistrationActivity registration() throws Exception {
        Activity home = App.launch();
        ((ViewGroup) home.findViewById(R.id.program_list)).getChildAt(0).performClick();
        Activity program = App.follow();
        program.findViewById(R.id.sign_in).performClick();
        return (RegistrationActivity) App.follow();
    }

    /** Greeting, phone and the code the SMS brought; returns on the page the code leads to. */
    private static RegistrationActivity activate(String phone) throws Exception {
        // Whatever page the code leads to is left open: ActivationFragment for a blocked user,
        // PhoneCompleteFragment otherwise.
        RegistrationActivity reg = registration();
        click(reg, R.id.submit);
        type(reg, R.id.phone_number, phone);
        click(reg, R.id.submit);
        type(reg, R.id.active_code, Backend.control("GET", "sms/" + phone));
        click(reg, R.id.submit);
        return reg;
    }

    private static Activity profileEdit() throws Exception {
        // Goes through My Profile's edit button, so the form is started with the same extras the
        // app passes.
        Activity me = App.open(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
        click(me, R.id.profile_edit);
        return App.follow();
    }

    /** A user the stand-in has signed in, as a finished registration leaves the app. */
    private static void signIn(String phone, String status) throws Exception {
        // Backend creates the user with the given phone and status and returns its JSON, which
        // Global stores as if registration had finished. An empty status is the one the
        // new-profile tests use.
        Global.setUserDetail(new JSONObject(Backend.control("POST", "users?phone=" + phone + "&status=" + status)));
    }

    private static JSONObject user(String id) throws Exception {
        // The whole Backend state is parsed on every call, so it shows the latest saved values.
        return new JSONObject(Backend.state()).getJSONObject("users").getJSONObject(id);
    }

    private static Fragment page(RegistrationActivity reg) {
        // The fragment shown in the container is the current registration page.
        return reg.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void click(Activity activity, int id) throws Exception {
        // Settling after the click lets handlers and request callbacks finish before the caller
        // asserts.
        activity.findViewById(id).performClick();
        App.settle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a view, picks an item of the list dialog it shows. */
    private static void choose(Activity activity, int id, int position) throws Exception {
        click(activity, id);
        // The dialog the click opened is the newest one ShadowDialog knows.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getView builds the row passed as the clicked view; the position doubles as the item id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        App.settle();
    }

    /** Android's part of the cropper's start for a result: runs it and hands its result back. */
    private static void crop(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started = forResult(activity);
        // setup runs the cropper through its lifecycle, so its result code and intent are set
        // before they are handed back.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        App.settle();
    }

    /** Takes the activity last started for a result, which Android would now run, off the list. */
    private static ShadowActivity.IntentForResult forResult(Activity activity) {
        // The same start is also on the application's list of started activities. Taking it off
        // there keeps a later getNextStartedActivity from returning this old intent.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static Bitmap picture(int width, int height) {
        // A solid-colour ARGB_8888 bitmap of the given size, enough for the cropper and the
        // upload.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 80, 40));
        return picture;
    }

    /** Clicks a contact row and returns the data of the intent it started with the given action. */
    private String opened(Activity activity, int id, String action) {
        activity.findViewById(id).performClick();
        // The contact row's start is read from the application's list, which every started
        // activity reaches.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent.getDataString();
    }
}
