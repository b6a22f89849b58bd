// Part of the backend stand-in (see ShopServer): the endpoints of the app's order jobs (cart list, order
// confirmation, orders, logistics, after-sale, reviews) and the payment page, which answers unpaid: only a
// test's own call to markPaid pays an order.
// Tables (seed/order.json):
// - "discount": settings {type, num, num2}: 4 money a point is worth, 5 freight, 6 cash back num2 from a sum of num,
//   7 money a doctor's discount code takes off each unit, 8 points a review earns.
// - "buygive": {productId, num, price}: buying num or more of the product takes price off.
// - "orders": {id, ordernum, usersId, status ("0" unpaid, "1" to ship, "2" shipped, "3" to review, "4" done,
//   "5" cancelled, "6" after-sale), createTime, proNum, realpay, expenses, ... as orders/add sends them}.
// - "orderinfo": an order's goods {id, orderId, objectId, objectType, count, productName, productPath, iscomment}.
// - "posts": logistics {orderId, state, company, waybillnum, info [{ftime, context}]}; "backgoods": {orderId, reason}.
// - "tradeinfo": goods of paid orders {id (product), usersId, createTime, productNum, name, mainImg} (personal reads it).
// Read and written from other areas: goods' "shopcar", "product", "productcourse", "stock", "comments"; personal's
// "usercoupon", "coupon", "integrals"; doctor's "doctors", "usersgroups"; base's "users".
package shop;

import static shop.ShopServer.data;
import static shop.ShopServer.need;
import static shop.ShopServer.now;
import static shop.ShopServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OrderApi {
    static void register(ShopServer shop) {
        // 购物车列表
        shop.on("shopcar/list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject car : shop.where("shopcar", "usersId", r.get("usersId"))) {
                JsonObject goods = goods(shop, str(car, "objectType"), str(car, "objectId"));
                JsonObject row = new JsonObject();
                row.addProperty("id", str(car, "id"));
                row.addProperty("pid", str(car, "objectId"));
                row.addProperty("count", Integer.parseInt(str(car, "count")));
                row.addProperty("objectType", str(car, "objectType"));
                row.addProperty("cityId", str(car, "cityId"));
                row.addProperty("name", str(goods, "name"));
                row.addProperty("path", str(goods, "path"));
                row.addProperty("price", Float.parseFloat(str(goods, "price")));
                row.addProperty("abstrac", str(goods, "abstrac"));
                rows.add(row);
            }
            return ShopServer.list(rows);
        });

        // 配置：4 积分抵用率，5 运费，6 满返（7、8 只在替身内用）
        shop.on("discount/info", r -> need(shop.find("discount", "type", r.get("type")), "暂无配置"));

        // 买赠（满减）优惠：productIds = "id;num,id;num"
        shop.on("product/findBuyGive", r -> {
            float price = 0;
            for (String item : r.get("productIds").split(",")) {
                String[] idNum = item.split(";");
                JsonObject give = shop.find("buygive", "productId", idNum[0]);
                if (give != null && Integer.parseInt(idNum[1]) >= give.get("num").getAsInt()) {
                    price += give.get("price").getAsFloat();
                }
            }
            return data("price", price);
        });

        // 商品是否可用优惠码、优惠券、积分：任一商品不可用即不可用
        shop.on("product/checkDiscount", r -> {
            JsonObject check = new JsonObject();
            for (String flag : new String[]{"isCode", "isTicket", "isScore"}) {
                String value = "1";
                for (String id : r.get("id").split(",")) {
                    if ("0".equals(str(shop.find("product", "id", id), flag))) {
                        value = "0";
                    }
                }
                check.addProperty(flag, value);
            }
            return data("checkDiscount", check);
        });

        // 优惠码（医生的优惠码）：每件单品优惠 type 7 的金额；productIds = "id,num;id,num"
        shop.on("product/findByDiscountCode", r -> {
            doctor(shop, r.get("discountCode"));
            int units = 0;
            for (String item : r.get("productIds").split(";")) {
                units += Integer.parseInt(item.split(",")[1]);
            }
            return data("price", units * shop.find("discount", "type", "7").get("num").getAsFloat());
        });

        // 绑定优惠码的医生，医生成为用户的联系人
        shop.on("bind/add", r -> {
            JsonObject doctor = doctor(shop, r.get("discountCode"));
            if (DoctorApi.contact(shop, r.get("usersId"), str(doctor, "usersId")) != null) {
                return null;
            }
            JsonObject row = new JsonObject();
            row.addProperty("usersIdOne", r.get("usersId"));
            row.addProperty("usersIdTwo", str(doctor, "usersId"));
            row.addProperty("groupsId", "");
            shop.table("usersgroups").add(row);
            return null;
        });

        // 下单时可用的优惠券：未使用、未过期、满足金额
        shop.on("usercoupon/findOrder", r -> {
            float price = Float.parseFloat(r.get("price"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject mine : shop.where("usercoupon", "usersId", r.get("usersId"))) {
                JsonObject coupon = shop.find("coupon", "id", str(mine, "couponId"));
                if (coupon == null || !"0".equals(PersonalApi.status(mine, coupon)) || price < Float.parseFloat(str(coupon, "price"))) {
                    continue;
                }
                JsonObject row = coupon.deepCopy();
                row.addProperty("id", str(mine, "id"));
                rows.add(row);
            }
            return ShopServer.list(rows);
        });

        // 各商品在所选地区是否有货：objectId = "id,num,type;id,num,type"
        shop.on("common/getObjectStock", r -> {
            for (String item : r.get("objectId").split(";")) {
                String[] part = item.split(",");
                if (GoodsApi.stock(shop, part[2], part[0], r.get("citysId")) < Integer.parseInt(part[1])) {
                    throw new ShopServer.Fail("该产品暂不能配送至您所选地区");
                }
            }
            return null;
        });

        // 提交订单：未付款，移出购物车，优惠券已使用，扣积分
        shop.on("orders/add", r -> {
            JsonObject order = new JsonObject();
            String id = shop.nextId();
            order.addProperty("id", id);
            order.addProperty("ordernum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
            order.addProperty("createTime", now());
            order.addProperty("status", "0");
            order.addProperty("proNum", r.get("procount"));
            for (String field : new String[]{"usersId", "cashBack", "score", "isInvoice", "invoice", "couponId", "remark",
                    "discountCode"}) {
                order.addProperty(field, r.get(field));
            }
            for (String money : new String[]{"realpay", "expenses"}) { // kept to the cent, as a shop's database keeps money
                order.addProperty(money, new BigDecimal(r.get(money)).setScale(2, RoundingMode.HALF_UP).toPlainString());
            }
            for (JsonElement element : JsonParser.parseString(r.get("orderInfoList")).getAsJsonArray()) {
                JsonObject info = element.getAsJsonObject();
                info.addProperty("id", shop.nextId());
                info.addProperty("orderId", id);
                info.addProperty("iscomment", "0");
                shop.table("orderinfo").add(info);
            }
            shop.table("orders").add(order);
            List<String> shopcarIds = Arrays.asList(r.get("shopcarIds").split(","));
            shop.table("shopcar").removeIf(car -> shopcarIds.contains(str(car, "id")));
            JsonObject coupon = shop.find("usercoupon", "id", r.get("couponId"));
            if (coupon != null) {
                coupon.addProperty("status", "1");
            }
            int score = Integer.parseInt(r.get("score"));
            if (score > 0) {
                PersonalApi.addIntegral(shop, r.get("usersId"), -score, "4", "订单积分抵用");
            }
            return data("ordernum", str(order, "ordernum"));
        });

        // 我的订单：status 为空时全部，新订单在前
        shop.on("orders/findByUsersId", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject order : shop.where("orders", "usersId", r.get("usersId"))) {
                if (r.get("status").isEmpty() || r.get("status").equals(str(order, "status"))) {
                    JsonObject row = order.deepCopy();
                    row.add("orderInfoList", ShopServer.array(shop.where("orderinfo", "orderId", str(order, "id"))));
                    rows.add(row);
                }
            }
            Collections.reverse(rows);
            return ShopServer.page(rows, r);
        });

        // 取消订单（5）、确认收货（3）
        shop.on("orders/update", r -> {
            order(shop, r.get("id")).addProperty("status", r.get("status"));
            return null;
        });

        shop.on("orders/del", r -> {
            shop.table("orders").remove(order(shop, r.get("id")));
            shop.table("orderinfo").removeAll(shop.where("orderinfo", "orderId", r.get("id")));
            return null;
        });

        // 售后申请：订单进入审核中（6）
        shop.on("common/addBackgoods", r -> {
            JsonObject back = new JsonObject();
            back.addProperty("orderId", r.get("orderId"));
            back.addProperty("reason", r.get("reason"));
            shop.table("backgoods").add(back);
            order(shop, r.get("orderId")).addProperty("status", "6");
            return null;
        });

        // 物流信息
        shop.on("orders/findPost", r -> {
            JsonObject order = order(shop, r.get("id"));
            JsonObject post = need(shop.find("posts", "orderId", str(order, "id")), "暂无物流信息");
            List<JsonObject> items = shop.where("orderinfo", "orderId", str(order, "id"));
            int count = 0;
            for (JsonObject item : items) {
                count += Integer.parseInt(str(item, "count"));
            }
            JsonObject posts = post.deepCopy();
            posts.addProperty("count", count);
            posts.addProperty("img", items.isEmpty() ? "" : str(items.get(0), "productPath"));
            return data("posts", posts);
        });

        shop.on("orders/findOrderProList", r -> ShopServer.list(shop.where("orderinfo", "orderId", r.get("id"))));

        // 评价商品：记入商品评价，该商品已评价，全部评价后订单完成（4），奖励积分
        shop.on("comments/add", r -> {
            JsonObject info = need(shop.find("orderinfo", "id", r.get("id")), "订单商品不存在");
            if (!"0".equals(str(info, "iscomment"))) {
                return review("0", "0", "0");
            }
            JsonObject user = shop.find("users", "id", r.get("usersId"));
            JsonObject comment = new JsonObject();
            comment.addProperty("productId", r.get("objectId"));
            comment.addProperty("nickname", str(user, "nickname"));
            comment.addProperty("head", str(user, "head"));
            comment.addProperty("content", r.get("content"));
            comment.addProperty("createTime", now());
            JsonArray images = new JsonArray();
            for (byte[] file : r.files.values()) {
                JsonObject image = new JsonObject();
                image.addProperty("path", shop.keepUpload(file));
                images.add(image);
            }
            comment.add("imagesList", images);
            shop.table("comments").add(comment);
            info.addProperty("iscomment", "1");
            if (shop.find("orderinfo", "orderId", str(info, "orderId"), "iscomment", "0") == null) {
                order(shop, str(info, "orderId")).addProperty("status", "4");
            }
            int score = shop.find("discount", "type", "8").get("num").getAsInt();
            PersonalApi.addIntegral(shop, r.get("usersId"), score, "4", "评价商品");
            return review("1", String.valueOf(score), shop.where("coupon", "type", "1").isEmpty() ? "0" : "1");
        });

        // 支付：答复支付页地址
        shop.on("common/list", r -> {
            need(shop.find("orders", "ordernum", r.get("ordernum")), "订单不存在");
            return data("url", "http://www.shop.example/xtys/service/common/payPage?ordernum=" + r.get("ordernum")
                    + "&way=" + r.get("way"));
        });

        // 支付页（计费服务的替身）：只答复订单未支付
        shop.on("common/payPage", r -> data("paid", "0"));
    }

    /** The billing service's answer that an order was paid: only a test's own call makes it. The order waits for shipping (1). */
    public static void markPaid(ShopServer shop, String ordernum) {
        JsonObject order = shop.find("orders", "ordernum", ordernum);
        order.addProperty("status", "1");
        for (JsonObject info : shop.where("orderinfo", "orderId", str(order, "id"))) {
            JsonObject trade = new JsonObject();
            trade.addProperty("id", str(info, "objectId"));
            trade.addProperty("usersId", str(order, "usersId"));
            trade.addProperty("createTime", now());
            trade.addProperty("productNum", str(info, "count"));
            trade.addProperty("name", str(info, "productName"));
            trade.addProperty("mainImg", str(info, "productPath"));
            shop.table("tradeinfo").add(trade);
        }
    }

    private static JsonObject order(ShopServer shop, String id) {
        return need(shop.find("orders", "id", id), "订单不存在");
    }

    private static JsonObject doctor(ShopServer shop, String discountCode) {
        return need(shop.find("doctors", "discountCode", discountCode), "优惠码无效");
    }

    /** A product (objectType "0") or a combo ("1"). */
    private static JsonObject goods(ShopServer shop, String objectType, String id) {
        return shop.find("0".equals(objectType) ? "product" : "productcourse", "id", id);
    }

    /** The answer to a review: state "1" taken (score points earned, coupon "1" = order coupons to claim), "0" already reviewed. */
    private static JsonObject review(String state, String score, String coupon) {
        JsonObject result = new JsonObject();
        result.addProperty("state", state);
        result.addProperty("score", score);
        result.addProperty("coupon", coupon);
        return data("comment", result);
    }
}
