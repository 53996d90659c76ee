/*
 * Drives the account screens end to end under Robolectric against the in-process AppServer. Each
 * test builds activities, types into fields and clicks views, then idles the main looper until a
 * condition holds. It then checks the latest toast, the SessionManager user and the last request
 * the server recorded, read through last(name).form or .query. The code helper asks the server for
 * the SMS code it issued, so it only gives a value after a send button was tapped and the request
 * has landed. Several tests change server accounts: lisi gets new passwords and agency is deleted,
 * and the delete test proves the change with a failed login.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.last;
import static com.lorlemex.gxexapp.AppTestRunner.logInOn;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static com.lorlemex.gxexapp.AppTestRunner.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.home.MainActivity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.Inquiry.InquiryActivity;
import com.lorlemex.gxexapp.ui.OnlinePayments.PaymentActivity;
import com.lorlemex.gxexapp.ui.ThirdParty.ThirdPartyHomeActivity;
import com.lorlemex.gxexapp.ui.UserCenter.Invoice.UserInvoiceActivity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;
import com.lorlemex.gxexapp.utils.SharePreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

import java.time.Duration;

/** Logging in (name and password, phone and SMS code, from a web page), registering, passwords, logout, the user tab. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    /**
     * Casts the found view to EditText, so the id must name an EditText or the test fails with a
     * ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the listener synchronously, but anything the listener posts or starts in
     * the background still needs idleUntil before its effects can be checked.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Reads the code the server last issued for this phone; the registration and recovery waits
     * poll it until it is no longer null.
     */
    private static String code(String phone) {
        return AppServer.start().lastSmsCode(phone);
    }

    @Test
    public void courtUserLogsInFromTheUserTabAndGoesToItsHome() {
        // Written before startApp so the stored flag is already in place when the app and
        // MainActivity first read it.
        SharePreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
        AppTestRunner.startApp();
        // The grant must exist before MainActivity is built, because setup runs the whole
        // create-start-resume lifecycle at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_user);
        // Idling runs the UI work the tab switch posted, so the login prompt is laid out before
        // isShown is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.pleaseLogin).isShown());
        click(main, R.id.pleaseLogin);
        LoginActivity login = open(LoginActivity.class);

        // The login button starts disabled while the fields are empty; logging in with an empty
        // password then ends in a toast instead of a session.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        logInOn(login, "court", "");
        assertEquals("用户名登录:密码不能为空", ShadowToast.getTextOfLatestToast());
        logInOn(login, "court", "court123");
        // The screen finishes once login completes, so the session assertions below can read the
        // user right after this wait.
        idleUntil(login::isFinishing);

        // The court account reports userIdentity 1, and the screen the login leads to is
        // ThirdPartyHomeActivity, which open confirms was started.
        assertEquals(1, SessionManager.getInstance().getCurrentUser().userIdentity);
        assertEquals("court", last("appUserLogin").form.get("loginName"));
        open(ThirdPartyHomeActivity.class);
    }

    @Test
    public void loginAskedForByAWebLinkCarriesOnWithTheLinksAction() {
        AppTestRunner.startApp();
        // The ${webroot} placeholder is left in the page url for replaceURLWithSession to resolve,
        // the same way the app builds its own page links.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url",
                RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=app_justice_auction_goods_view&varId=21"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.mWebView);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "gxapp://webOrderPay"));
        // The login request is taken from the web screen, so the result handed back below reaches
        // the same requester and matches its request code.
        Intent ask = shadowOf(web).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask).setup().get();
        logInOn(login, "zhangsan", "zhangsan123");
        idleUntil(login::isFinishing);

        assertEquals(LoginActivity.LOGIN_SUCCESS, shadowOf(login).getResultCode());
        // Only after the login result reaches the web screen does it carry on with the pending
        // link action, which is why PaymentActivity is expected next.
        shadowOf(web).receiveResult(ask, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        open(PaymentActivity.class);
    }

    @Test
    public void phoneAndSmsCodeLogIn() {
        AppTestRunner.startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Phone mode shows the Countdown send-code button, and inputNameET then holds the phone
        // number instead of a login name.
        click(login, R.id.phoneNumberloginTV);
        assertTrue(login.findViewById(R.id.Countdown).isShown());
        type(login, R.id.inputNameET, "13800000003");
        click(login, R.id.Countdown);
        // Waiting for the sent toast means the server has recorded getSMSCode, so last can read
        // its behavior.
        idleUntil(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("userLogin", last("getSMSCode").query.get("behavior"));
        // In phone mode the second value logInOn types is the SMS code, so an empty one gives the
        // empty-code toast.
        logInOn(login, "13800000003", "");
        assertEquals("手机号登录:验证码不能为空", ShadowToast.getTextOfLatestToast());
        logInOn(login, "13800000003", code("13800000003"));
        idleUntil(login::isFinishing);
        // The server binds 13800000003 to zhangsan, so the phone login yields that user, and the
        // request is tagged behavior=phone.
        assertEquals("zhangsan", SessionManager.getInstance().getCurrentUser().loginName);
        assertEquals("phone", last("appUserLogin").query.get("behavior"));
    }

    @Test
    public void registerWithAnSmsCode() {
        AppTestRunner.startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.loginNow);
        SignUpNowActivity signUp = open(SignUpNowActivity.class);
        type(signUp, R.id.signupPhoneET, "13900000009");
        click(signUp, R.id.signupGetSMSCODE);
        // The code is sent in the background, so this polls the server until it has issued one for
        // the new phone.
        idleUntil(() -> code("13900000009") != null);
        // Next with no code typed is refused with a toast, and the name and password panel stays
        // hidden.
        click(signUp, R.id.signupNextButton);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.signupSMSET, code("13900000009"));
        click(signUp, R.id.signupNextButton);
        // A valid code reveals the name and password panel inside the same screen rather than
        // starting a new one.
        idleUntil(() -> signUp.findViewById(R.id.signupSetFL).isShown());

        type(signUp, R.id.singupSetName, "wangwu");
        type(signUp, R.id.signupSetPassWordET, "wangwu123");
        // The confirmation differs in its last character (wangwu123 versus wangwu124), so the
        // first submit is refused with the mismatch toast.
        type(signUp, R.id.signupSetPassWordAgainET, "wangwu124");
        click(signUp, R.id.SendsignupPassWordAndName);
        assertEquals("两次输入的密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.signupSetPassWordAgainET, "wangwu123");
        click(signUp, R.id.SendsignupPassWordAndName);
        // Success finishes the sign-up screen and leads back to login; the final logIn proves the
        // new account works with the chosen password.
        idleUntil(signUp::isFinishing);
        assertEquals("设置成功,请登录", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000009", last("registerAppUser").form.get("phone"));
        open(LoginActivity.class);
        AppTestRunner.logIn("wangwu", "wangwu123");
    }

    @Test
    public void theCodeAreaTakesNoTapDuringTheCountdown() {
        AppTestRunner.startApp();
        SignUpNowActivity signUp = Robolectric.buildActivity(SignUpNowActivity.class).setup().get();
        type(signUp, R.id.signupPhoneET, "13900000008");
        click(signUp, R.id.signupGetSMSCODE);
        idleUntil(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
        // An extra idle runs the countdown work posted after the send, so the button's clickable
        // state has settled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(signUp.findViewById(R.id.signupGetSMSCODE).isClickable());
        // Advancing the looper clock by 61 seconds carries the countdown past its end, after which
        // the button takes taps again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(signUp.findViewById(R.id.signupGetSMSCODE).isClickable());
    }

    /** Fills the phone and code panel of ForGetPassWordActivity, then the new password twice. */
    private static void newPassword(ForGetPassWordActivity form, String phone, String password) {
        type(form, R.id.forgetPasswordPhoneET, phone);
        click(form, R.id.getSMSCode);
        // On a second call for the same phone, code(phone) is already non-null from the first
        // call, so the wait also requires the send button to have turned unclickable.
        idleUntil(() -> code(phone) != null && form.findViewById(R.id.getSMSCode).isClickable() == false);
        type(form, R.id.forgetPasswordSMSCodeET, code(phone));
        click(form, R.id.forgetPasswordButton);
        // Only a verified code shows the new-password panel setNewPassWordFL, so its appearance
        // marks a successful check.
        idleUntil(() -> form.findViewById(R.id.setNewPassWordFL).isShown());
        type(form, R.id.setPasswordET, password);
        type(form, R.id.setPasswordAgain, password);
        // Setting the password finishes the form; LoginActivity is expected next, both after
        // recovery and after a reset from settings.
        click(form, R.id.forgetPasswordSetPasswordSend);
        idleUntil(form::isFinishing);
        open(LoginActivity.class);
    }

    @Test
    public void forgottenPasswordIsRecoveredAndResetFromSettings() {
        AppTestRunner.startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.forgetPassword);
        ForGetPassWordActivity recover = open(ForGetPassWordActivity.class);
        // Verifying before a phone is typed is refused locally with the enter-phone toast.
        click(recover, R.id.forgetPasswordButton);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        newPassword(recover, "13800000004", "lisi5678");
        assertEquals("findbackPassword", last("validateSMSCode").form.get("behavior"));
        assertEquals("lisi5678", last("userFindbackPassword").form.get("password"));

        AppTestRunner.logIn("lisi", "lisi5678");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        click(set, R.id.revisePassword);
        // A reset from settings reuses ForGetPassWordActivity with the same panels, so the helper
        // works unchanged, but the final request becomes resetAppUserPassword.
        newPassword(open(ForGetPassWordActivity.class), "13800000004", "lisi9012");
        assertEquals("lisi9012", last("resetAppUserPassword").form.get("password"));
        // A reset logs the user out, which is why the new password is proven with a fresh login.
        assertFalse(SessionManager.getInstance().isUserLogon());
        AppTestRunner.logIn("lisi", "lisi9012");
    }

    @Test
    public void aWrongSmsCodeKeepsTheNewPasswordFormHidden() {
        AppTestRunner.startApp();
        // The screen is started directly with the type extra the recovery path uses, and a wrong
        // code is typed without sending one first.
        ForGetPassWordActivity recover = Robolectric.buildActivity(ForGetPassWordActivity.class, new Intent().putExtra("type", "找回密码")).setup().get();
        type(recover, R.id.forgetPasswordPhoneET, "13800000003");
        type(recover, R.id.forgetPasswordSMSCodeET, "000000");
        click(recover, R.id.forgetPasswordButton);
        // The refusal comes back asynchronously, so the test waits for the expired-or-wrong toast
        // before checking the panel.
        idleUntil(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(recover.findViewById(R.id.setNewPassWordFL).isShown());
    }

    @Test
    public void logOutAndDeleteTheAccount() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Logout finishes settings with result code 3 and clears the session in SessionManager.
        click(set, R.id.btn_logout);
        idleUntil(set::isFinishing);
        assertEquals(3, shadowOf(set).getResultCode());
        assertFalse(SessionManager.getInstance().isUserLogon());

        AppTestRunner.logIn("agency", "agency123");
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        click(again, R.id.btn_delete_account);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(again::isFinishing);
        assertFalse(SessionManager.getInstance().isUserLogon());
        // removeAccount goes out as GET, unlike the form posts used by the other account requests.
        assertEquals("GET", last("removeAccount").method);

        // Logging in again with the deleted account's old password now fails with the server's
        // bad-credentials message.
        logInOn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "agency", "agency123");
        // The failure arrives asynchronously, so this waits for any toast before comparing its
        // text.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("失败请重试:用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userTabShowsTheUserAndOpensEachEntry() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The counts are filled in after the profile loads, so the wait is on messageCount
        // becoming visible rather than on the tab itself.
        idleUntil(() -> main.findViewById(R.id.messageCount).isShown());
        assertEquals("张三", text(main, R.id.userName));
        assertEquals("2", text(main, R.id.messageCount));
        assertEquals("2", text(main, R.id.focusItemsCount));
        assertEquals("1", text(main, R.id.userCount));
        // The real-name badge is identified by the drawable resource it was created from, user02.
        assertEquals(R.drawable.user02, shadowOf(((ImageView) main.findViewById(R.id.isRealName)).getDrawable()).getCreatedFromResId());
        // ToAgencyInqire stays hidden for the zhangsan account.
        assertFalse(main.findViewById(R.id.ToAgencyInqire).isShown());

        // Each entry holds a view id, the activity it must start and, optionally, the title extra
        // it must pass; entries without a third value expect no title at all.
        Object[][] entries = {{R.id.userPayments, PaymentActivity.class}, {R.id.userAttention, MyAttentionActivity.class},
                {R.id.myFundSupervision, MyFinRequlatoryActivity.class}, {R.id.myCommissionBusinesses, InquiryActivity.class, "我的代办"},
                {R.id.userBusiness, InquiryActivity.class, "我的公证"}, {R.id.userReservation, InquiryActivity.class, "我的预约"},
                {R.id.userBill, MyBillActivity.class}, {R.id.userInvoice, UserInvoiceActivity.class},
                {R.id.MyEvaluate, UserAppraisalActivity.class}, {R.id.userComplaint, UserComplaintActivtiy.class},
                {R.id.IVCertificateUser, MessagesActivity.class}, {R.id.userSet, SetActivity.class}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass only sees the
            // activity its own click started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            assertEquals(entry.length > 2 ? entry[2] : null, next.getStringExtra("title"));
        }
        // The warranty notice opens a dialog rather than starting a screen.
        main.findViewById(R.id.fl_warranty_notice).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
