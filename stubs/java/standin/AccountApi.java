// Stand-in for the app's backend, accounts area (app/info/startup, app/user/*, api/reset_password, api/testbs),
// and for the SMS gateway that sends the captcha codes: it prints each code instead of sending it.
package standin;

import standin.StandInServer.Obj;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.State.Account;
import standin.State.Lunar;

import java.util.Base64;

import static standin.StandInServer.notLoggedIn;
import static standin.StandInServer.status;

class AccountApi {

    static void install(StandInServer s) {
        s.register("app/info/startup", AccountApi::startup);
        s.register("app/user/captcha", AccountApi::captcha);
        s.register("app/user/checkcaptcha", AccountApi::checkCaptcha);
        s.register("app/user/register", AccountApi::register);
        s.register("app/user/login", AccountApi::login);
        s.register("api/reset_password", AccountApi::resetPassword);
        s.register("app/user/updateprofile", AccountApi::updateProfile);
        s.register("app/user/changepassword", AccountApi::changePassword);
        s.register("app/user/logout", AccountApi::logout);
        s.register("api/testbs", AccountApi::uploadHead);
        s.register("res/face/", AccountApi::face);
    }

    /** uid, code, version, platform, uuid: the lamp and the AbleCloud user of a logged-in user. */
    static Object startup(Request r) {
        Account a = r.account();
        if (a == null) {
            return status(1, "欢迎使用");
        }
        a.version = r.get("version");
        a.platform = r.get("platform");
        a.uuid = r.get("uuid");
        return status(1, "欢迎回来")
                .with("solarinfo", new Obj().with("device_id", a.deviceId).with("did", a.solarDid))
                .with("acinfo", new Obj().with("userId", a.userId).with("token", a.token));
    }

    /** phone, type (1: reset a password, else register), length: sends a code by SMS. */
    static Object captcha(Request r) {
        String phone = r.get("phone");
        if (!phone.matches("1\\d{10}")) {
            return status(0, "手机号格式不正确");
        }
        boolean known = r.state.accounts.containsKey(phone);
        if (r.get("type").equals("1") && !known) {
            return status(0, "该手机号尚未注册");
        }
        if (!r.get("type").equals("1") && known) {
            return status(0, "该手机号已注册");
        }
        int length = r.get("length").matches("[4-8]") ? Integer.parseInt(r.get("length")) : 4;
        String code = r.state.newCode(length, true);
        r.state.captchas.put(phone, code);
        r.state.sentCaptchas.put(phone, code);
        System.out.println("[SMS] to " + phone + ": 您的验证码是 " + code);
        return status(1, "验证码已发送");
    }

    static boolean captchaMatches(Request r) {
        String sent = r.state.captchas.get(r.get("phone"));
        return sent != null && sent.equals(r.get("captcha"));
    }

    /** phone, captcha: checks the code without using it up. */
    static Object checkCaptcha(Request r) {
        return captchaMatches(r) ? status(1, "验证码正确") : status(0, "验证码错误");
    }

    /** phone, password, captcha. */
    static Object register(Request r) {
        String phone = r.get("phone");
        if (r.state.accounts.containsKey(phone)) {
            return status(0, "该手机号已注册");
        }
        if (!captchaMatches(r)) {
            return status(0, "验证码错误");
        }
        if (r.get("password").isEmpty()) {
            return status(0, "密码不能为空");
        }
        r.state.captchas.remove(phone);
        Account a = r.state.createAccount(phone, r.get("password"));
        return status(1, "注册成功").with("uid", a.uid);
    }

    /** phone, password: the account's ids, profile, lamp and Lunar. */
    static Object login(Request r) {
        Account a = r.state.accounts.get(r.get("phone"));
        if (a == null) {
            return status(0, "该手机号尚未注册");
        }
        if (!a.password.equals(r.get("password"))) {
            return status(0, "密码错误");
        }
        a.code = r.state.newCode(32);
        Obj data = new Obj().with("id", a.uid).with("username", a.username).with("phone", a.phone)
                .with("setstarttime", a.setstarttime).with("setendtime", a.setendtime)
                .with("gender", a.gender).with("weight", a.weight)
                .with("faceurl", a.avatar == null ? "" : r.server.getBaseUrl() + "res/face/" + a.uid + ".png")
                .with("birthday", a.birthday).with("survey", a.survey);
        data.putAll(a.surveyAnswers);
        Obj answer = status(1, "登录成功").with("userId", a.userId).with("token", a.token)
                .with("uid", a.uid).with("code", a.code);
        Lunar lunar = a.lunar();
        if (lunar != null && !lunar.did.isEmpty()) {
            answer.with("did", lunar.did);
        }
        answer.with("data", data);
        if (!a.deviceId.isEmpty()) {
            answer.with("solarinfo", new Obj().with("device_id", a.deviceId).with("did", a.solarDid));
        }
        if (lunar != null) {
            answer.with("lunarinfo", new Obj().with("mac", lunar.mac));
        }
        return answer;
    }

    /** phone, password, captcha (POST form). */
    static Object resetPassword(Request r) {
        Account a = r.state.accounts.get(r.get("phone"));
        if (a == null) {
            return status(0, "该手机号尚未注册");
        }
        if (!captchaMatches(r)) {
            return status(0, "验证码错误");
        }
        if (r.get("password").isEmpty()) {
            return status(0, "密码不能为空");
        }
        r.state.captchas.remove(a.phone);
        a.password = r.get("password");
        a.code = "";
        return status(1, "密码重置成功");
    }

    /**
     * uid, code and any of username, birthday, gender, weight, setstarttime, setendtime; the wizard adds
     * surveyone, surveyonelist, surveytwo, surveytwolist, which mark the survey as done.
     */
    static Object updateProfile(Request r) {
        Account a = r.account();
        if (a == null) {
            return notLoggedIn();
        }
        if (r.has("gender") && !r.get("gender").matches("[01]")) {
            return status(0, "性别不正确");
        }
        if (r.has("username")) a.username = r.get("username");
        if (r.has("birthday")) a.birthday = r.get("birthday");
        if (r.has("gender")) a.gender = Integer.parseInt(r.get("gender"));
        if (r.has("weight")) a.weight = r.get("weight");
        if (r.has("setstarttime")) a.setstarttime = r.get("setstarttime");
        if (r.has("setendtime")) a.setendtime = r.get("setendtime");
        for (String key : new String[]{"surveyone", "surveyonelist", "surveytwo", "surveytwolist"}) {
            if (r.has(key)) {
                a.surveyAnswers.put(key, r.get(key));
            }
        }
        if (r.has("surveyone")) {
            a.survey = "1";
        }
        return status(1, "保存成功");
    }

    /** uid, password (the old one), newpassword, type. */
    static Object changePassword(Request r) {
        Account a = r.state.byUid(r.get("uid"));
        if (a == null) {
            return status(0, "用户不存在");
        }
        if (!a.password.equals(r.get("password"))) {
            return status(0, "原密码错误");
        }
        if (r.get("newpassword").isEmpty()) {
            return status(0, "新密码不能为空");
        }
        a.password = r.get("newpassword");
        return status(1, "修改成功");
    }

    /** uid, code: ends the session. */
    static Object logout(Request r) {
        Account a = r.account();
        if (a == null) {
            return notLoggedIn();
        }
        a.code = "";
        return status(1, "已退出登录");
    }

    /** uid, code, headportrait (the avatar PNG in Base64): stores the avatar. */
    static Object uploadHead(Request r) {
        Account a = r.account();
        if (a == null) {
            return notLoggedIn();
        }
        try {
            // A "+" that reached the query unencoded was decoded as a space; Base64 has no spaces.
            a.avatar = Base64.getMimeDecoder().decode(r.get("headportrait").replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return status(0, "头像格式不正确");
        }
        if (a.avatar.length == 0) {
            a.avatar = null;
            return status(0, "头像不能为空");
        }
        return status(1, "上传成功").with("faceurl", r.server.getBaseUrl() + "res/face/" + a.uid + ".png");
    }

    /** res/face/UID.png: the stored avatar. */
    static Object face(Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        Account a = r.state.byUid(name.replace(".png", ""));
        return a == null || a.avatar == null ? Reply.notFound() : new Reply(200, "image/png", a.avatar);
    }
}
