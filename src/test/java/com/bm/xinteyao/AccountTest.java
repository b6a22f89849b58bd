/*
 * Acceptance tests for the account screens, run under Robolectric against the shop server. Each
 * test opens an activity, types into its views and clicks. It then checks the message shown, the
 * stored preferences, the server's records or the next activity started. Replies from the server
 * are awaited with waitUntil, while checks made before any request are asserted right after the
 * click. emptyReply swaps a path's handler for an empty body and restores the previous handler
 * afterwards. sendCode requests a real SMS code and reads the issued code from the server's
 * smsCodes records.
 */
package com.bm.xinteyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.bm.xinteyao.activity.ChangeMessageActivity;
import com.bm.xinteyao.activity.ChangePhoneYzPhoneActivity;
import com.bm.xinteyao.activity.ElseAccountActivity;
import com.bm.xinteyao.activity.FindPassWordActivity;
import com.bm.xinteyao.activity.LodingInActivity;
import com.bm.xinteyao.activity.MainActivity;
import com.bm.xinteyao.activity.RegisterActivity;
import com.bm.xinteyao.activity.SetPhoneActivity;
import com.bm.xinteyao.activity.SettingPasswordActivity;
import com.bm.xinteyao.activity.UserAgreementActivity;
import com.bm.xinteyao.utils.MD5Tools;
import com.bm.xinteyao.utils.Tools;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import io.rong.imkit.RongIM;
import shop.ShopServer;

/** Account jobs: log in, register, social sign-in, reset password, profile, phone, social binding, agreement, log out. */
public class AccountTest extends TestSupport {

    @Test
    public void logInWithPhoneAndPassword() {
        // Both fields empty, then a ten-digit phone: each message is asserted right after the
        // click with no wait, so these checks happen before any request.
        logInWith("", "");
        assertEquals("请输入用户名和密码", dialogText());
        logInWith("1380013800", "123456");
        assertEquals("手机号格式不正确", dialogText());
        logInWith("13800138000", "654321");
        // A wrong password is only known once the server answers, so the test waits for the
        // message.
        waitUntil("the wrong password refused", () -> "密码错误".equals(dialogText()));
        // An empty value shows that the refused attempt never wrote the logged-in flag.
        assertEquals("", prefs("isLoding"));

        LodingInActivity login = logInWith("13800138000", "123456");
        waitUntil("logged in", () -> "true".equals(prefs("isLoding")));
        // Phone 13800138000 belongs to user 1, and the profile read back through Tools.getUserBean
        // carries that user's nickname.
        assertEquals("1", prefs("UserId"));
        assertEquals("张三", Tools.getUserBean(login).nickname);
        started(MainActivity.class);

        // opened by a screen that needs a login (type "1"): it answers that screen instead
        LodingInActivity asked = open(LodingInActivity.class, new Intent().putExtra("type", "1"));
        fill(asked, R.id.loding_in_phone, "13900139000", R.id.loding_in_passward, "123456");
        asked.findViewById(R.id.loding_in_button).performClick();
        waitUntil("answered", asked::isFinishing);
        // Instead of opening the main screen, it finishes with RESULT_OK, and the account for
        // 13900139000 is user 2.
        assertEquals(Activity.RESULT_OK, shadowOf(asked).getResultCode());
        assertEquals("2", prefs("UserId"));
    }

    @Test
    public void registerWithAnSmsCode() {
        RegisterActivity register = open(RegisterActivity.class);
        register.findViewById(R.id.register_user_xy).performClick();
        started(UserAgreementActivity.class);

        fill(register, R.id.register_phone, "13800138000");
        register.findViewById(R.id.register_get_yzm).performClick();
        waitUntil("a registered phone refused", () -> ShadowToast.showedToast("该手机号已注册"));
        // The first phone already has an account, so a fresh phone is used, and the returned code
        // is the one the server issued for it.
        String code = sendCode(register, R.id.register_phone, R.id.register_get_yzm, "13700137000");
        // Prefixing "1" makes the entered code one digit longer than the issued one, so it can
        // never match and the server must refuse it.
        fill(register, R.id.register_name, "王五", R.id.register_new_password, "abcdef",
                R.id.register_aragn_password, "abcdef", R.id.register_yzm, "1" + code);
        ((CheckBox) register.findViewById(R.id.cb_regist_agree)).setChecked(true);
        register.findViewById(R.id.register_ok).performClick();
        waitUntil("a wrong code refused", () -> ShadowToast.showedToast("验证码错误"));

        fill(register, R.id.register_yzm, code);
        register.findViewById(R.id.register_ok).performClick();
        waitUntil("registered and logged in", () -> "true".equals(prefs("isLoding")));
        JsonObject user = shop.find("users", "mobile", "13700137000");
        // The server stores the MD5 of the password rather than the plain text, and the new user's
        // id becomes the stored UserId.
        assertEquals(md5("abcdef"), field(user, "password"));
        assertEquals("王五", field(user, "realname"));
        assertEquals(field(user, "id"), prefs("UserId"));
        started(MainActivity.class);
    }

    @Test
    public void registerChecksInOrder() {
        RegisterActivity register = open(RegisterActivity.class);
        // Each row fills all five fields afresh, so a blank field clears what the previous row
        // typed. The rows pin the order of the checks. A one-character name is refused first,
        // while with an empty name the first message concerns the phone. After that come a
        // ten-digit phone, an empty password, a five-character password, mismatched passwords, a
        // missing code and finally the unticked agreement box.
        String[][] steps = {
                // name, phone, password, again, code, message
                {"王", "", "", "", "", "姓名长度过短"},
                {"", "", "", "", "", "请输入11位手机号码"},
                {"", "1370013700", "", "", "", "手机号格式不正确"},
                {"", "13700137000", "", "", "", "密码不可为空"},
                {"", "13700137000", "abcde", "abcde", "", "密码不可少于6位"},
                {"", "13700137000", "abcdef", "abcdeg", "", "两次输入密码不匹配"},
                {"", "13700137000", "abcdef", "abcdef", "", "请输入验证码"},
                {"", "13700137000", "abcdef", "abcdef", "123456", "请先勾选用户协议"},
        };
        for (String[] step : steps) {
            fill(register, R.id.register_name, step[0], R.id.register_phone, step[1], R.id.register_new_password, step[2],
                    R.id.register_aragn_password, step[3], R.id.register_yzm, step[4]);
            register.findViewById(R.id.register_ok).performClick();
            assertEquals(step[5], dialogText());
        }
        // The get-code button runs its own phone checks, and their wording differs from that of
        // the register button.
        fill(register, R.id.register_phone, "");
        register.findViewById(R.id.register_get_yzm).performClick();
        assertEquals("请输入手机号", dialogText());
        fill(register, R.id.register_phone, "1370013700");
        register.findViewById(R.id.register_get_yzm).performClick();
        assertEquals("手机格式不正确", dialogText());
        // None of the refused attempts created the account.
        assertNull(shop.find("users", "mobile", "13700137000"));
    }

    @Test
    public void registerOutlivesEmptyReplies() {
        RegisterActivity register = open(RegisterActivity.class);
        fill(register, R.id.register_phone, "13700137000");
        // An empty reply to the code request must not start the countdown, so the button text
        // lacks the countdown suffix.
        emptyReply("users/sendCode", register.findViewById(R.id.register_get_yzm)::performClick);
        assertFalse(text(register, R.id.register_get_yzm).endsWith("s后重新获取"));
        String code = sendCode(register, R.id.register_phone, R.id.register_get_yzm, "13700137000");
        fill(register, R.id.register_name, "王五", R.id.register_new_password, "abcdef",
                R.id.register_aragn_password, "abcdef", R.id.register_yzm, code);
        ((CheckBox) register.findViewById(R.id.cb_regist_agree)).setChecked(true);
        // Empty replies to the code check and to the registration itself must leave no account, no
        // login and the form still open.
        emptyReply("users/checkCode", register.findViewById(R.id.register_ok)::performClick);
        emptyReply("users/register", register.findViewById(R.id.register_ok)::performClick);
        assertNull(shop.find("users", "mobile", "13700137000"));
        assertEquals("", prefs("isLoding"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void socialSignUpBindsAPhone() {
        // This QQ identity is not bound to any account yet, so signing in with it leads to the
        // registration form.
        Platform.authorize(QQ.NAME, "qq-openid-1", "QQ用户", "http://qq.example/head.png");
        LodingInActivity login = open(LodingInActivity.class);
        login.findViewById(R.id.loding_qq).performClick();
        Intent form = waitStarted(RegisterActivity.class);
        // The form is told it is a QQ sign-up through type1 "2" and receives the QQ nickname.
        assertEquals("2", form.getStringExtra("type1"));
        assertEquals("QQ用户", form.getStringExtra("nickname"));

        RegisterActivity register = open(RegisterActivity.class, form);
        // The agreement row is hidden for a social sign-up, and the test below fills in neither a
        // name nor the agreement box.
        assertEquals(View.GONE, register.findViewById(R.id.li_check_txt).getVisibility());
        String code = sendCode(register, R.id.register_phone, R.id.register_get_yzm, "13600136000");
        fill(register, R.id.register_new_password, "qwerty", R.id.register_aragn_password, "qwerty", R.id.register_yzm, code);
        register.findViewById(R.id.register_ok).performClick();
        // thirdParty "1" marks a session opened through a social account.
        waitUntil("signed in", () -> "1".equals(prefs("thirdParty")));
        assertTrue(ShadowToast.showedToast("QQ登录成功"));
        started(MainActivity.class);
        JsonObject user = shop.find("users", "mobile", "13600136000");
        assertEquals(field(user, "id"), prefs("UserId"));
        assertEquals("QQ用户", field(user, "nickname"));
        assertEquals(md5("qwerty"), field(user, "password"));
        // The binding record ties the QQ openid to the new user's id.
        assertEquals(field(user, "id"), field(shop.find("thirdAccounts", "account", "qq-openid-1"), "usersId"));
    }

    @Test
    public void boundSocialAccountSignsIn() {
        // The WeChat openid is already bound to user 1, so signing in goes straight to the main
        // screen without the registration form.
        add("thirdAccounts", "usersId", "1", "type", "1", "account", "wx-openid-1");
        Platform.authorize(Wechat.NAME, "wx-openid-1", "微信用户", "http://wx.example/head.png");
        LodingInActivity login = open(LodingInActivity.class);
        login.findViewById(R.id.loding_weixin).performClick();
        waitUntil("signed in", () -> "1".equals(prefs("thirdParty")));
        assertEquals("1", prefs("UserId"));
        assertEquals("true", prefs("isLoding"));
        assertTrue(ShadowToast.showedToast("微信登录成功"));
        started(MainActivity.class);
    }

    @Test
    public void forgotPassword() {
        logIn("1");
        FindPassWordActivity find = open(FindPassWordActivity.class);
        fill(find, R.id.texting_phone_get_phone, "13700137000");
        // The phone must belong to an existing account before any code is sent.
        find.findViewById(R.id.texting_phone_get_yzm_message).performClick();
        waitUntil("an unknown phone refused", () -> ShadowToast.showedToast("该手机号未注册"));
        String code = sendCode(find, R.id.texting_phone_get_phone, R.id.texting_phone_get_yzm_message, "13800138000");
        fill(find, R.id.texting_phone_get_yzm, "1" + code);
        find.findViewById(R.id.texting_phone_ok).performClick();
        waitUntil("a wrong code refused", () -> ShadowToast.showedToast("验证码错误"));
        fill(find, R.id.texting_phone_get_yzm, code);
        find.findViewById(R.id.texting_phone_ok).performClick();
        Intent next = waitStarted(SettingPasswordActivity.class);
        // The verified phone is passed to the new-password screen in the phone extra.
        assertEquals("13800138000", next.getExtras().getString("phone"));

        SettingPasswordActivity setting = open(SettingPasswordActivity.class, next);
        // Each row is refused on the screen before any request: an empty password, then five
        // characters, then entries that differ.
        String[][] steps = {{"", "", "密码不可为空"}, {"65432", "65432", "密码不可少于6位"}, {"654321", "654320", "两次输入密码不匹配"}};
        for (String[] step : steps) {
            fill(setting, R.id.setting_password_new, step[0], R.id.setting_password_again, step[1]);
            setting.findViewById(R.id.setting_password_ok).performClick();
            assertEquals(step[2], dialogText());
        }
        fill(setting, R.id.setting_password_new, "654321", R.id.setting_password_again, "654321");
        setting.findViewById(R.id.setting_password_ok).performClick();
        // Saving the new password logs the user out, with the flag now "false" rather than empty,
        // and returns to the login screen.
        waitUntil("logged out", () -> "false".equals(prefs("isLoding")));
        assertEquals(md5("654321"), field(shop.find("users", "id", "1"), "password"));
        started(LodingInActivity.class);
    }

    @Test
    public void changeNickname() {
        logIn("1");
        ChangeMessageActivity message = open(ChangeMessageActivity.class);
        message.findViewById(R.id.change_message_name).performClick();
        Dialog dialog = dialog();
        // The nickname dialog reports its problems as toasts.
        String[][] steps = {{"", "请输入姓名"}, {"王", "姓名长度过短"}};
        for (String[] step : steps) {
            enter(step[0], R.id.change_name_dialog_nickname, R.id.change_name_dialog_confirm);
            assertEquals(step[1], toast());
        }
        enter("王小明", R.id.change_name_dialog_nickname, R.id.change_name_dialog_confirm);
        // The dialog closes as soon as a valid name is confirmed, before the server's reply
        // arrives.
        assertFalse(dialog.isShowing());
        waitUntil("the name saved", () -> ShadowToast.showedToast("修改姓名成功"));
        assertEquals("王小明", field(shop.find("users", "id", "1"), "nickname"));

        // The remaining rows of the profile screen each open another screen.
        message.findViewById(R.id.change_message_password).performClick();
        started(FindPassWordActivity.class);
        message.findViewById(R.id.change_message_phone).performClick();
        started(ChangePhoneYzPhoneActivity.class);
        message.findViewById(R.id.change_message_more_zh).performClick();
        started(ElseAccountActivity.class);
    }

    @Test
    public void changePhone() {
        logIn("1");
        ChangePhoneYzPhoneActivity check = open(ChangePhoneYzPhoneActivity.class);
        check.findViewById(R.id.change_phone_yz_password_next).performClick();
        // An empty password is refused on the screen, while a wrong one is refused only after the
        // server checks it.
        assertEquals("请输入密码", dialogText());
        fill(check, R.id.change_phone_yz_password_password, "654321");
        check.findViewById(R.id.change_phone_yz_password_next).performClick();
        waitUntil("a wrong password refused", () -> ShadowToast.showedToast("密码错误"));
        fill(check, R.id.change_phone_yz_password_password, "123456");
        check.findViewById(R.id.change_phone_yz_password_next).performClick();
        waitStarted(SetPhoneActivity.class);

        SetPhoneActivity set = open(SetPhoneActivity.class);
        // A ten-digit number is refused when OK is pressed, with no request made.
        fill(set, R.id.set_phone_new_phone, "1350013500");
        set.findViewById(R.id.set_phone_ok).performClick();
        assertEquals("请输入正确格式的手机号", dialogText());
        fill(set, R.id.set_phone_new_phone, "13900139000");
        set.findViewById(R.id.set_phone_get_yzm).performClick();
        // 13900139000 belongs to user 2, so it cannot be taken.
        waitUntil("a taken phone refused", () -> ShadowToast.showedToast("该手机号已注册"));
        String code = sendCode(set, R.id.set_phone_new_phone, R.id.set_phone_get_yzm, "13500135000");
        // A code was sent but the field is still empty, so OK asks for it.
        set.findViewById(R.id.set_phone_ok).performClick();
        assertEquals("请输入验证码", dialogText());
        fill(set, R.id.set_phone_yzm, "1" + code);
        set.findViewById(R.id.set_phone_ok).performClick();
        waitUntil("a wrong code refused", () -> ShadowToast.showedToast("验证码错误"));
        fill(set, R.id.set_phone_yzm, code);
        set.findViewById(R.id.set_phone_ok).performClick();
        // Changing the phone logs the user out, and the server record now holds the new number.
        waitUntil("logged out", () -> "false".equals(prefs("isLoding")));
        assertEquals("13500135000", field(shop.find("users", "id", "1"), "mobile"));
        started(LodingInActivity.class);
    }

    @Test
    public void profileAndPhoneCheckOutliveEmptyReplies() {
        logIn("1");
        open(ChangeMessageActivity.class).findViewById(R.id.change_message_name).performClick();
        // The rename and the password check each meet an empty reply, and the password check must
        // not move on to the next screen.
        emptyReply("users/update", () -> enter("王小明", R.id.change_name_dialog_nickname, R.id.change_name_dialog_confirm));
        ChangePhoneYzPhoneActivity check = open(ChangePhoneYzPhoneActivity.class);
        fill(check, R.id.change_phone_yz_password_password, "123456");
        emptyReply("users/checkLoginPwd", check.findViewById(R.id.change_phone_yz_password_next)::performClick);
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void bindAndUnbindSocialAccounts() {
        logIn("1");
        // User 1 already has a WeChat binding, while the QQ identity is authorized but not bound.
        add("thirdAccounts", "usersId", "1", "type", "1", "account", "wx-openid-1");
        Platform.authorize(QQ.NAME, "qq-openid-9", "QQ用户", "");
        ElseAccountActivity accounts = open(ElseAccountActivity.class);
        View weixin = accounts.findViewById(R.id.else_account_weixin);
        // The WeChat row shows the bound icon once the bindings have loaded from the server.
        waitUntil("the bindings shown", () -> icon(weixin) == R.mipmap.else_account_bind_ok);

        // Tapping an unbound platform binds it, and tapping a bound one unbinds it.
        accounts.findViewById(R.id.else_account_qq).performClick();
        waitUntil("QQ bound", () -> ShadowToast.showedToast("绑定qq帐号成功"));
        JsonObject qq = shop.find("thirdAccounts", "account", "qq-openid-9");
        // The new binding belongs to user 1 with type "2", the kind used for QQ.
        assertEquals("1/2", field(qq, "usersId") + "/" + field(qq, "type"));

        weixin.performClick();
        waitUntil("WeChat unbound", () -> ShadowToast.showedToast("解除绑定微信帐号成功"));
        assertNull(shop.find("thirdAccounts", "account", "wx-openid-1"));
        accounts.findViewById(R.id.else_account_qq).performClick();
        waitUntil("QQ unbound", () -> ShadowToast.showedToast("解除绑定qq帐号成功"));
        assertTrue(shop.where("thirdAccounts", "usersId", "1").isEmpty());
        // Unbinding QQ also drops the QQ authorization on the device.
        assertFalse(ShareSDK.getPlatform(QQ.NAME).isValid());
    }

    @Test
    public void readTheUserAgreement() {
        WebView web = open(UserAgreementActivity.class).findViewById(R.id.user_agreement_web_view);
        waitUntil("the agreement shown", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The web view's content includes the text of the server's "others" record of type "2".
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(field(shop.find("others", "type", "2"), "content")));
        // No toast appeared while the agreement loaded.
        assertNull(toast());
    }

    @Test
    public void logOut() {
        logIn("1");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rlayout_person_center).performClick();
        waitUntil("the personal centre", () -> main.findViewById(R.id.person_center_finish) != null);
        // The test waits for the IM connection first so that the later check means something:
        // logging out must disconnect it.
        waitUntil("connected to IM", () -> RongIM.getInstance().getCurrentUserId() != null);
        main.findViewById(R.id.person_center_finish).performClick();
        confirm("是否退出登录？");
        // Logging out writes "false" for the flag and clears the user id.
        assertEquals("false", prefs("isLoding"));
        assertEquals("", prefs("UserId"));
        assertNull(RongIM.getInstance().getCurrentUserId());
        started(LodingInActivity.class);
    }

    private static LodingInActivity logInWith(String phone, String password) {
        LodingInActivity login = open(LodingInActivity.class);
        fill(login, R.id.loding_in_phone, phone, R.id.loding_in_passward, password);
        login.findViewById(R.id.loding_in_button).performClick();
        return login;
    }

    /** Runs the step while the endpoint answers an empty body, until the screen has taken the reply. */
    private void emptyReply(String path, Runnable step) {
        // on returns the handler it replaces, which is put back afterwards so that later steps in
        // the same test get normal replies.
        ShopServer.Handler old = shop.on(path, r -> ShopServer.EMPTY);
        step.run();
        // The progress dialog closing marks that the screen has handled the reply.
        waitUntil("the empty reply of " + path, () -> !dialog().isShowing());
        shop.on(path, old);
    }

    /** Asks for an SMS code for the phone and reads it as the user reads the SMS. */
    private String sendCode(Activity screen, int phoneId, int buttonId, String phone) {
        fill(screen, phoneId, phone);
        screen.findViewById(buttonId).performClick();
        // The countdown text appears only after the server accepted the request, so it marks the
        // code as issued.
        waitUntil("the countdown", () -> ((Button) screen.findViewById(buttonId)).getText().toString().endsWith("s后重新获取"));
        // The code is read from the server's smsCodes record for that phone.
        return field(shop.find("smsCodes", "mobile", phone), "code");
    }

    private static String md5(String text) {
        try {
            // Passwords are compared in the hashed form the server stores, and the checked
            // exception for a missing algorithm is rethrown as an unchecked one.
            return MD5Tools.encodeByMD5(text);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
