// Part of the backend stand-in (see ShopServer): the endpoints of the app's account jobs.
// Users are base's table "users" (password = MD5 hex). SMS codes are kept per phone in table "smsCodes"
// (a test reads them there, as a user reads the SMS); social accounts bound to users are table "thirdAccounts"
// with type "1" WeChat, "2" QQ, "3" Sina (usersinfo/removeBind sends these less one, as the app does).
package shop;

import static shop.ShopServer.data;
import static shop.ShopServer.need;
import static shop.ShopServer.pick;
import static shop.ShopServer.str;

import com.google.gson.JsonObject;

import java.util.Random;

class AccountApi {
    private static final Random RANDOM = new Random();

    static void register(ShopServer shop) {
        shop.on("users/sendCode", r -> {
            JsonObject user = shop.find("users", "mobile", r.get("mobile"));
            if ("1".equals(r.get("state")) && user == null) {
                throw new ShopServer.Fail("该手机号未注册");
            }
            if (!"1".equals(r.get("state")) && user != null) {
                throw new ShopServer.Fail("该手机号已注册");
            }
            shop.table("smsCodes").remove(shop.find("smsCodes", "mobile", r.get("mobile")));
            JsonObject sms = new JsonObject();
            sms.addProperty("mobile", r.get("mobile"));
            sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            shop.table("smsCodes").add(sms);
            return null;
        });
        shop.on("users/checkCode", r -> {
            if (shop.find("smsCodes", "mobile", r.get("mobile"), "code", r.get("code")) == null) {
                throw new ShopServer.Fail("验证码错误");
            }
            return null;
        });
        shop.on("users/register", r -> {
            if (shop.find("users", "mobile", r.get("mobile")) != null) {
                throw new ShopServer.Fail("该手机号已注册");
            }
            newUser(shop, r.get("mobile"), r.get("password"), r.get("realname").isEmpty() ? r.get("mobile") : r.get("realname"), "")
                    .addProperty("realname", r.get("realname"));
            return null;
        });
        shop.on("users/login", r -> {
            JsonObject user = need(shop.find("users", "mobile", r.get("mobile")), "该手机号未注册");
            checkPassword(user, r.get("password"));
            return users(user);
        });
        shop.on("users/checkTAccount", r -> data("state", binding(shop, r.get("type"), r.get("account")) == null ? "0" : "1"));
        shop.on("users/tlogin", r -> {
            JsonObject bound = binding(shop, r.get("type"), r.get("account"));
            JsonObject user;
            if (bound != null) {
                user = shop.find("users", "id", str(bound, "usersId"));
            } else if (r.get("mobile").isEmpty()) {
                throw new ShopServer.Fail("该账号未绑定手机号");
            } else {
                user = shop.find("users", "mobile", r.get("mobile"));
                if (user == null) {
                    user = newUser(shop, r.get("mobile"), r.get("password"), r.get("nickname"), r.get("head"));
                } else {
                    checkPassword(user, r.get("password"));
                }
                bind(shop, str(user, "id"), r.get("type"), r.get("account"));
            }
            return users(user);
        });
        shop.on("users/bindAccount", r -> {
            BaseApi.user(shop, r.get("usersId"));
            bind(shop, r.get("usersId"), r.get("type"), r.get("account"));
            return null;
        });
        shop.on("usersinfo/removeBind", r -> {
            String type = String.valueOf(Integer.parseInt(r.get("type")) + 1);
            shop.table("thirdAccounts").removeAll(shop.where("thirdAccounts", "usersId", r.get("usersId"), "type", type));
            return null;
        });
        shop.on("usersinfo/checkThird", r -> {
            BaseApi.user(shop, r.get("usersId"));
            JsonObject info = new JsonObject();
            info.addProperty("weChat", "0");
            info.addProperty("qq", "0");
            info.addProperty("sina", "0");
            String[] names = {"weChat", "qq", "sina"};
            for (JsonObject row : shop.where("thirdAccounts", "usersId", r.get("usersId"))) {
                info.addProperty(names[Integer.parseInt(str(row, "type")) - 1], "1");
            }
            return data("usersInfo", info);
        });
        shop.on("users/update", r -> {
            BaseApi.user(shop, r.get("id")).addProperty("nickname", r.get("nickname"));
            return null;
        });
        shop.on("users/checkLoginPwd", r -> {
            checkPassword(BaseApi.user(shop, r.get("id")), r.get("password"));
            return null;
        });
        shop.on("users/changeMobile", r -> {
            JsonObject user = BaseApi.user(shop, r.get("id"));
            if (shop.find("users", "mobile", r.get("mobile")) != null) {
                throw new ShopServer.Fail("该手机号已注册");
            }
            user.addProperty("mobile", r.get("mobile"));
            return null;
        });
        shop.on("users/updatePwd", r -> {
            need(shop.find("users", "mobile", r.get("mobile")), "该手机号未注册").addProperty("password", r.get("password"));
            return null;
        });
        shop.on("others/others", r -> pick(need(shop.find("others", "type", r.get("type")), "暂无内容"), "content"));
    }

    private static JsonObject newUser(ShopServer shop, String mobile, String password, String nickname, String head) {
        JsonObject user = new JsonObject();
        String id = shop.nextId();
        user.addProperty("id", id);
        user.addProperty("mobile", mobile);
        user.addProperty("password", password);
        user.addProperty("nickname", nickname);
        user.addProperty("head", head);
        user.addProperty("token", "token" + id);
        user.addProperty("uuid", "uuid" + id);
        shop.table("users").add(user);
        return user;
    }

    private static void checkPassword(JsonObject user, String password) {
        if (!str(user, "password").equalsIgnoreCase(password)) {
            throw new ShopServer.Fail("密码错误");
        }
    }

    /** {"users": the user without its password} */
    private static JsonObject users(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return data("users", copy);
    }

    private static JsonObject binding(ShopServer shop, String type, String account) {
        return shop.find("thirdAccounts", "type", type, "account", account);
    }

    private static void bind(ShopServer shop, String usersId, String type, String account) {
        JsonObject bound = binding(shop, type, account);
        if (bound != null && !str(bound, "usersId").equals(usersId)) {
            throw new ShopServer.Fail("该账号已绑定其他用户");
        }
        shop.table("thirdAccounts").removeAll(shop.where("thirdAccounts", "usersId", usersId, "type", type));
        JsonObject row = new JsonObject();
        row.addProperty("usersId", usersId);
        row.addProperty("type", type);
        row.addProperty("account", account);
        shop.table("thirdAccounts").add(row);
    }
}
