/*
 * Drives the account flows through real screens, starting from the launcher's guide or from a
 * screen launched directly. Each test types into fields and taps the action bar button. It then
 * checks toasts, the next started activity, and what the StubServer recorded, read back over HTTP
 * posts or StubServer's own readers. STARTED peeks at the application's queue of started
 * activities without taking from it. That lets it serve both as a wait condition and as proof that
 * nothing started, while next(...) still finds the start afterwards. The helpers at the end cover
 * four steps: reaching the last guide page, typing into a field, tapping Next/Done, and checking a
 * login directly against the server.
 */
package com.dalvinix.groupchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.AppTestSupport;
import com.dalvinix.groupchat.InvokeKeys;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.db.UserDBOperator;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.tool.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The account jobs from the app's start against the stub server: register, log in, reset the
 * password, read the legal text, log out, and the launcher's way past the guide for a stored login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {
    /**
     * Because peek leaves the intent queued, a false answer means no screen has been started yet.
     * A true one leaves that start for next(...) to take and check.
     */
    private static final Callable<Boolean> STARTED = new Callable<Boolean>() {
        public Boolean call() {
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        }
    };

    @Test
    public void registerWithTheSmsCodeThenCompleteTheProfile() throws Exception {
        guide().findViewById(R.id.btn_register).performClick();
        RegisterNumberActivity number = next(RegisterNumberActivity.class);
        // "1390000" has seven digits, so the app rejects it with the 11-digit toast before any
        // request, and no screen starts.
        type(number, R.id.et_phone, "1390000");
        pressDone(number);
        assertEquals("请输入正确的11位手机号", latestToast());
        assertFalse(STARTED.call());

        final String phone = newPhone();
        type(number, R.id.et_phone, phone);
        pressDone(number);
        EnterCaptchaActivity captcha = next(EnterCaptchaActivity.class);
        waitUntil("the code sent", () -> "验证码已发送".equals(latestToast()));
        // The captcha screen repeats the typed number in its prompt, so the expected sentence is
        // built from the same phone value.
        assertTrue(visibleTexts(captcha).contains("已向 " + phone + " 发送短信验证码"));
        // Android tells the views of a shown window that they are visible (under Robolectric the
        // window stays GONE); that starts the countdown's ticks.
        captcha.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        View resend = captcha.findViewById(R.id.retry_code);
        // The resend link is still hidden after 59 s of scheduler time and shown after 61 s. The
        // countdown must therefore end between those two points, and changing its length breaks
        // these checks.
        idleFor(59000);
        assertEquals(View.INVISIBLE, resend.getVisibility());
        idleFor(2000);
        assertTrue(visibleTexts(captcha).contains("重新发送验证码"));
        // The toast log is cleared so the next wait can only succeed on the resend's toast, not on
        // the identical one from the first send.
        ShadowToast.reset();
        resend.performClick();
        waitUntil("the code sent again", () -> "验证码已发送".equals(latestToast()));
        // Resending hides the link again, so the countdown has started over.
        assertEquals(View.INVISIBLE, resend.getVisibility());

        // StubServer.lastCode reads the code the server made for this number, so the test types
        // exactly what the SMS would carry.
        type(captcha, R.id.et_code, StubServer.lastCode(phone));
        type(captcha, R.id.et_pwd, "secret1");
        pressDone(captcha);
        waitUntil("the profile screen", STARTED);
        assertTrue(ShadowToast.showedToast("注册成功"));
        PerfectActivity profile = next(PerfectActivity.class);

        // The avatar: a picture from the gallery, cropped, then uploaded.
        profile.findViewById(R.id.perfect_avatar).performClick();
        // A real 60×60 PNG is written into the activity's cache dir so that the gallery answer
        // points at a file the cropper can open.
        File picture = new File(profile.getCacheDir(), "me.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        // Answering the gallery request with RESULT_OK and the file URI is what makes the profile
        // screen ask for the crop, read next from the same shadow queue.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The cropper is launched with the exact intent the profile screen asked for, and its
        // result code and intent are handed back unchanged.
        CropImageActivity cropper = launch(CropImageActivity.class, crop.intent);
        cropper.findViewById(R.id.btn_done).performClick();
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Dropping the queued gallery and crop starts means the later STARTED wait can only be
        // satisfied by the home screen.
        shadowOf(profile).clearNextStartedActivities();
        // The upload counts as finished once the cached current user carries a non-empty avatar.
        waitUntil("the avatar uploaded", () -> !ToolHelper.isZeroOrEmpty(AppCache.instance().getCurUser().getAvatar()));

        type(profile, R.id.perfect_name, "Bea");
        profile.findViewById(R.id.perfect_done).performClick();
        waitUntil("the home screen", STARTED);
        next(MainActivity.class);
        // Logging in over HTTP shows the name and avatar reached the server. The database row,
        // looked up by the server's uid, shows the app stored the same user locally.
        User onServer = serverLogin(phone, "secret1");
        assertEquals("Bea", onServer.getName());
        assertFalse(ToolHelper.isZeroOrEmpty(onServer.getAvatar()));
        User stored = UserDBOperator.getInstance().getUserById(onServer.getUid());
        assertNotNull(stored);
        assertEquals("Bea", stored.getName());

        // The typed number is kept: after a logout the login screen shows it.
        launch(UserSetActivity.class, new Intent().putExtra(InvokeKeys.IntentKeys.EXTRA_KEY_COME_FROM_MAIN, true))
                .findViewById(R.id.btn_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        // The logout leads to the login screen with the registered number already filled in.
        assertEquals(phone, ((EditText) next(LoginActivity.class).findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void loginWithCellphoneAndPassword() throws Exception {
        String phone = newPhone();
        setAvatar(registerUser(phone, "secret1", "Ann"));
        guide().findViewById(R.id.btn_login).performClick();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        pressDone(login);
        // With the number filled and the password empty, the check fails locally, so the toast
        // appears and no screen starts.
        assertEquals("请输入密码", latestToast());
        assertFalse(STARTED.call());

        type(login, R.id.et_pwd, "wrong12");
        pressDone(login);
        // A wrong password does reach the server, so the test waits for the server's error toast
        // and the app must stay on the login screen.
        waitUntil("the server's answer", () -> "手机号或密码错误".equals(latestToast()));
        assertFalse(STARTED.call());

        type(login, R.id.et_pwd, "secret1");
        pressDone(login);
        waitUntil("the home screen", STARTED);
        next(MainActivity.class);
        assertTrue(ShadowToast.showedToast("登录成功"));
        // A successful login leaves the typed number in AppCache.
        assertEquals(phone, AppCache.instance().getCellphone());
    }

    @Test
    public void forgotPasswordResetsItWithTheSmsCode() throws Exception {
        final String phone = newPhone();
        registerUser(phone, "secret1", "Cid");
        guide().findViewById(R.id.btn_login).performClick();
        next(LoginActivity.class).findViewById(R.id.tv_forger_pwd).performClick();
        RegisterNumberActivity number = next(RegisterNumberActivity.class);
        // The number screen is reused for password recovery and is told apart here by its title.
        assertTrue(visibleTexts(number).contains("找回密码"));
        type(number, R.id.et_phone, phone);
        pressDone(number);
        EnterCaptchaActivity captcha = next(EnterCaptchaActivity.class);
        waitUntil("the code sent", () -> "验证码已发送".equals(latestToast()));
        // In recovery the password field is gone, so only the code is typed before pressDone.
        assertEquals(View.GONE, captcha.findViewById(R.id.et_pwd).getVisibility());

        type(captcha, R.id.et_code, StubServer.lastCode(phone));
        pressDone(captcha);
        waitUntil("the new password screen", STARTED);
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        type(reset, R.id.et_new_pwd, "newpass1");
        pressDone(reset);
        waitUntil("the home screen", STARTED);
        next(MainActivity.class);
        assertTrue(ShadowToast.showedToast("密码重置成功"));
        // After the reset the app counts as logged in, and the server accepts the new password for
        // the same account.
        assertTrue(AppCache.instance().isLogged());
        assertEquals("Cid", serverLogin(phone, "newpass1").getName());
    }

    @Test
    public void theRegisterScreenShowsTheLegalText() {
        guide().findViewById(R.id.btn_register).performClick();
        next(RegisterNumberActivity.class).findViewById(R.id.legal_entrance).performClick();
        final LegalReadActivity legal = next(LegalReadActivity.class);
        // The legal text arrives after the screen opens, so the wait keys on its first sentence.
        waitUntil("the legal text", () -> visibleTexts(legal).contains("请在使用前仔细阅读本协议。"));
        // The visible texts are joined into one string to check that the clause keeps its two
        // U+3000 indent characters and its trailing line break.
        assertTrue(visibleTexts(legal).toString().contains("\u3000\u3000二、请勿发布违法或骚扰信息。\n"));
    }

    @Test
    public void logoutFromTheSettingsScreen() {
        String phone = newPhone();
        final User user = registerUser(phone, "secret1", "Dee");
        loginApp(phone, "secret1");
        UserSetActivity settings = launch(UserSetActivity.class,
                new Intent().putExtra(InvokeKeys.IntentKeys.EXTRA_KEY_COME_FROM_MAIN, true));
        settings.findViewById(R.id.btn_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        LoginActivity login = next(LoginActivity.class);
        // The number stays in the login field after logout, as in the register test's last step.
        assertEquals(phone, ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        assertFalse(AppCache.instance().isLogged());
        // StubServer.lastLogoutMid returns the uid the logout request carried. The wait allows
        // that request to finish after the login screen is already up.
        waitUntil("the server's logout", () -> user.getUid().equals(StubServer.lastLogoutMid()));
    }

    @Test
    public void aStoredLoginGoesStraightToTheHomeScreen() throws Exception {
        String phone = newPhone();
        setAvatar(registerUser(phone, "secret1", "Eve"));
        loginApp(phone, "secret1");
        // loginApp stored the login first, so the splash opened with a main intent takes the path
        // past the guide.
        LoadingScreenActivity splash = launch(LoadingScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        // The user refresh answers in real time; the splash's clock waits for it as a phone's would.
        for (long end = System.currentTimeMillis() + 20000; splash.mUpdateUser == null
                && System.currentTimeMillis() < end; idleFor(0)) {
            // Each pass sleeps 20 ms of real time and then runs due scheduler tasks through
            // idleFor(0). It stops once mUpdateUser is set or after 20 s, whichever comes first.
            Thread.sleep(20);
        }
        waitUntil("the home screen", STARTED);
        // The home screen learns through the updateUser extra that the splash refreshed the user.
        assertTrue(next(MainActivity.class).getIntent().getBooleanExtra("updateUser", false));
    }

    @Test
    public void aLoginConflictGoesToTheLoginScreen() {
        String phone = newPhone();
        registerUser(phone, "secret1", "Fay");
        loginApp(phone, "secret1");
        // With the conflict flag set in AppCache, the splash sends the user to the login screen
        // even though a login is stored.
        AppCache.instance().setConflict(AppCache.CONFLICT);
        launch(LoadingScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        next(LoginActivity.class);
    }

    /** The launcher on a fresh install, swiped to the guide's last page with Register and Log in. */
    private static LoadingScreenActivity guide() {
        // Index 4 below is the last of the guide's five pages, the one that shows the register and
        // login buttons.
        LoadingScreenActivity guide = launch(LoadingScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        ((ViewPager) guide.findViewById(R.id.viewPage)).setCurrentItem(4);
        return guide;
    }

    /**
     * setText replaces the whole field, so a second call for the same field overwrites the first
     * input rather than appending.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Taps the action bar's Next/Done button. */
    private static void pressDone(Activity screen) {
        ((View) screen.getWindow().getDecorView().findViewById(R.id.menu_badge_button).getParent()).performClick();
    }

    private static User serverLogin(String phone, String password) {
        // The password goes out as its MD5 hash, the same form chatClient in the chat tests uses
        // to log in.
        UserList answer = Utils.parse(post("login", "cellphone=" + phone + "&password=" + ToolHelper.md5(password)),
                UserList.class);
        // Code 0 is required. Any other code fails the test with the server's message as the
        // failure text, and the first user in the reply is returned.
        assertEquals(answer.getMessage(), 0, answer.getCode().intValue());
        return answer.first();
    }
}
