// Part of the backend stand-in (see ShopServer): the endpoints of the app's personal jobs.
// Tables (seed/personal.json):
// - "integrals": the points history {usersId, score (signed whole number, "+5" / "-100"), type ("0" sign-in,
//   "1" share, others free), description, createTime}. A user's points are the sum of their rows (an order that
//   spends points adds a negative row).
// - "registration": daily sign-ins {usersId, createTime}.
// - "coupon": the coupon centre {id, type ("0" register, "1" order, "2" share, "3" new), name, price (least order
//   amount), pname (what it applies to), deduction, number (left to claim, "-1" unlimited), startTime, endTime}.
// - "usercoupon": one row per coupon a user claimed {id, usersId, couponId, status ("0" unused, "1" used),
//   createTime}; an unused row past its coupon's endTime is answered as status "2" (expired).
// - "feedback": {usersId, content}.
// Read from other areas: base's "users" (nickname, head), order's "tradeinfo", goods' "collects", "footprints" and
// "product", health's "informations" and "informationtypes".
package shop;

import static shop.ShopServer.data;
import static shop.ShopServer.need;
import static shop.ShopServer.now;
import static shop.ShopServer.pick;
import static shop.ShopServer.str;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PersonalApi {
    private static final int SIGN_IN_SCORE = 5;
    private static final int SHARE_SCORE = 10;

    static void register(ShopServer shop) {
        shop.on("usersinfo/findByUserId", r -> {
            JsonObject info = pick(BaseApi.user(shop, r.get("usersId")), "nickname", "head");
            info.addProperty("score", String.valueOf(score(shop, r.get("usersId"), null)));
            info.addProperty("isRegistration", signedOn(shop, r.get("usersId"), today()) ? "1" : "0");
            return data("usersInfo", info);
        });
        shop.on("users/updateHead", r -> {
            JsonObject user = BaseApi.user(shop, r.get("id"));
            if (r.files.isEmpty()) {
                throw new ShopServer.Fail("请选择头像");
            }
            user.addProperty("head", shop.keepUpload(r.files.values().iterator().next()));
            return null;
        });
        shop.on("registration/add", r -> {
            BaseApi.user(shop, r.get("usersId"));
            if (signedOn(shop, r.get("usersId"), today())) {
                throw new ShopServer.Fail("今天已签到，请勿重复签到");
            }
            JsonObject row = new JsonObject();
            row.addProperty("usersId", r.get("usersId"));
            row.addProperty("createTime", now());
            shop.table("registration").add(row);
            addIntegral(shop, r.get("usersId"), SIGN_IN_SCORE, "0", "每日签到");
            return data("score", String.valueOf(SIGN_IN_SCORE));
        });
        // The sign-in calendar, newest day first, from today (or the day before startTime) back to the first sign-in.
        shop.on("registration/findByUsersId", r -> {
            BaseApi.user(shop, r.get("usersId"));
            String first = today();
            for (JsonObject row : shop.where("registration", "usersId", r.get("usersId"))) {
                String day = str(row, "createTime").substring(0, 10);
                first = day.compareTo(first) < 0 ? day : first;
            }
            int size = r.get("pageSize").isEmpty() ? 20 : Integer.parseInt(r.get("pageSize"));
            Calendar calendar = Calendar.getInstance();
            if (!r.get("startTime").isEmpty()) {
                calendar.setTime(parseDay(r.get("startTime")));
                calendar.add(Calendar.DATE, -1);
            }
            List<JsonObject> days = new ArrayList<>();
            for (String day = day(calendar.getTime()); days.size() < size && day.compareTo(first) >= 0; day = day(calendar.getTime())) {
                JsonObject row = new JsonObject();
                row.addProperty("ModelName", day);
                row.addProperty("isRegistration", signedOn(shop, r.get("usersId"), day) ? "1" : "0");
                days.add(row);
                calendar.add(Calendar.DATE, -1);
            }
            return ShopServer.list(days);
        });
        shop.on("integrals/findByUsersId", r -> {
            BaseApi.user(shop, r.get("usersId"));
            return ShopServer.page(newestFirst(shop.where("integrals", "usersId", r.get("usersId"))), r);
        });
        shop.on("integrals/findByShare", r -> {
            BaseApi.user(shop, r.get("usersId"));
            return data("score", String.valueOf(score(shop, r.get("usersId"), "1")));
        });
        shop.on("integrals/shareScore", r -> {
            BaseApi.user(shop, r.get("usersId"));
            addIntegral(shop, r.get("usersId"), SHARE_SCORE, "1", "分享获得积分");
            return null;
        });
        shop.on("coupon/list", r -> {
            List<JsonObject> coupons = new ArrayList<>();
            for (JsonObject coupon : shop.where("coupon", "type", r.get("type"))) {
                if (!expired(coupon)) {
                    coupons.add(coupon);
                }
            }
            return ShopServer.list(coupons);
        });
        shop.on("usercoupon/add", r -> {
            BaseApi.user(shop, r.get("usersId"));
            JsonObject coupon = need(shop.find("coupon", "id", r.get("couponId")), "优惠券不存在");
            if (expired(coupon)) {
                throw new ShopServer.Fail("优惠券已过期");
            }
            int number = coupon.get("number").getAsInt();
            if (number == 0) {
                throw new ShopServer.Fail("优惠券已领完");
            }
            if (number > 0) {
                coupon.addProperty("number", String.valueOf(number - 1));
            }
            JsonObject held = new JsonObject();
            held.addProperty("id", shop.nextId());
            held.addProperty("usersId", r.get("usersId"));
            held.addProperty("couponId", r.get("couponId"));
            held.addProperty("status", "0");
            held.addProperty("createTime", now());
            shop.table("usercoupon").add(held);
            return null;
        });
        // The user's coupons in one state, one row per coupon with num = how many of it they hold.
        shop.on("usercoupon/findByUsersId", r -> {
            BaseApi.user(shop, r.get("usersId"));
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            for (JsonObject held : newestFirst(shop.where("usercoupon", "usersId", r.get("usersId")))) {
                JsonObject coupon = shop.find("coupon", "id", str(held, "couponId"));
                if (coupon == null || !status(held, coupon).equals(r.get("status"))) {
                    continue;
                }
                JsonObject row = rows.get(str(coupon, "id"));
                if (row == null) {
                    row = coupon.deepCopy();
                    row.addProperty("num", "0");
                    rows.put(str(coupon, "id"), row);
                }
                row.addProperty("num", String.valueOf(row.get("num").getAsInt() + 1));
            }
            return ShopServer.page(new ArrayList<>(rows.values()), r);
        });
        // Goods of the user's paid orders: the order stand-in adds them to table "tradeinfo" when an order is paid.
        shop.on("tradeinfo/findByUsersId", r -> {
            BaseApi.user(shop, r.get("usersId"));
            return ShopServer.page(newestFirst(shop.where("tradeinfo", "usersId", r.get("usersId"))), r);
        });
        // Favourite goods (objectType "0") or articles ("1"), last added first.
        shop.on("collects/list", r -> {
            BaseApi.user(shop, r.get("usersId"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject collect : newestFirst(shop.where("collects", "usersId", r.get("usersId")))) {
                if (!str(collect, "objectType").equals(r.get("objectType"))) {
                    continue;
                }
                JsonObject row;
                if ("0".equals(r.get("objectType"))) {
                    JsonObject product = shop.find("product", "id", str(collect, "objectId"));
                    if (product == null) {
                        continue;
                    }
                    row = pick(product, "id", "name", "price", "popularity", "saleNum", "path", "recipelType");
                    row.addProperty("cityId", str(collect, "cityId"));
                } else {
                    JsonObject article = shop.find("informations", "id", str(collect, "objectId"));
                    if (article == null) {
                        continue;
                    }
                    row = pick(article, "id", "title", "abstrac", "path", "createTime");
                    row.addProperty("rname", str(shop.find("informationtypes", "id", str(article, "rankOneId")), "name"));
                }
                rows.add(row);
            }
            return ShopServer.page(rows, r);
        });
        // Goods the user looked at (goods' product/findInfo records them), last look first.
        shop.on("footprints/findByUsersId", r -> {
            BaseApi.user(shop, r.get("usersId"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject footprint : newestFirst(shop.where("footprints", "usersId", r.get("usersId")))) {
                JsonObject product = shop.find("product", "id", str(footprint, "productId"));
                if (product != null) {
                    JsonObject row = pick(product, "id", "name", "price");
                    row.addProperty("mainImg", str(product, "path"));
                    rows.add(row);
                }
            }
            return ShopServer.page(rows, r);
        });
        shop.on("footprints/del", r -> {
            BaseApi.user(shop, r.get("usersId"));
            shop.table("footprints").removeAll(shop.where("footprints", "usersId", r.get("usersId")));
            return null;
        });
        shop.on("feedback/add", r -> {
            BaseApi.user(shop, r.get("usersId"));
            if (r.get("content").trim().isEmpty()) {
                throw new ShopServer.Fail("反馈内容不能为空");
            }
            JsonObject row = new JsonObject();
            row.addProperty("usersId", r.get("usersId"));
            row.addProperty("content", r.get("content"));
            shop.table("feedback").add(row);
            return null;
        });
    }

    /** A user's points: the sum of their "integrals" rows (of one type, or all when type is null). */
    private static int score(ShopServer shop, String usersId, String type) {
        int score = 0;
        for (JsonObject row : shop.where("integrals", "usersId", usersId)) {
            score += type == null || type.equals(str(row, "type")) ? row.get("score").getAsInt() : 0;
        }
        return score;
    }

    /** Adds a row to the points history (orders spend points with a negative score). */
    static void addIntegral(ShopServer shop, String usersId, int score, String type, String description) {
        JsonObject row = new JsonObject();
        row.addProperty("usersId", usersId);
        row.addProperty("score", (score > 0 ? "+" : "") + score);
        row.addProperty("type", type);
        row.addProperty("description", description);
        row.addProperty("createTime", now());
        shop.table("integrals").add(row);
    }

    /** "0" unused, "1" used, "2" expired (an unused coupon past its endTime). */
    static String status(JsonObject held, JsonObject coupon) {
        if ("1".equals(str(held, "status"))) {
            return "1";
        }
        return expired(coupon) ? "2" : "0";
    }

    private static boolean expired(JsonObject coupon) {
        return str(coupon, "endTime").compareTo(today()) < 0;
    }

    private static boolean signedOn(ShopServer shop, String usersId, String day) {
        for (JsonObject row : shop.where("registration", "usersId", usersId)) {
            if (str(row, "createTime").startsWith(day)) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        Collections.reverse(sorted);
        sorted.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        return sorted;
    }

    private static String today() {
        return day(new Date());
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static Date parseDay(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day);
        } catch (java.text.ParseException e) {
            throw new ShopServer.Fail("日期格式错误");
        }
    }
}
