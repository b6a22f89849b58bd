// Part of the backend stand-in (see ShopServer): the endpoints of the app's base jobs: the area picker and
// delivery addresses. Tables: "users" {id, mobile, password (MD5 hex), nickname, head, token, uuid, realname (as registered)};
// "provinces" {id, province}; "citys" {id, provincesId, city}; "areas" {id, citysId, area};
// "address" {id, usersId, consignee, mobile, provincesId, citysId, areasId, address, state ("1" = the default)}.
package shop;

import static shop.ShopServer.need;
import static shop.ShopServer.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class BaseApi {
    private static final String[] ADDRESS_FIELDS = {"consignee", "mobile", "provincesId", "citysId", "areasId", "address", "state"};

    static void register(ShopServer shop) {
        shop.on("provinces/findAll", r -> ShopServer.list(shop.table("provinces")));
        shop.on("citys/findByProvincesId", r -> ShopServer.list(shop.where("citys", "provincesId", r.get("id"))));
        shop.on("areas/findByCitysId", r -> ShopServer.list(shop.where("areas", "citysId", r.get("id"))));

        shop.on("address/findByUserId", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject address : shop.where("address", "usersId", r.get("usersId"))) {
                rows.add(withNames(shop, address));
            }
            return ShopServer.page(rows, r);
        });
        shop.on("address/add", r -> {
            user(shop, r.get("usersId"));
            JsonObject address = new JsonObject();
            address.addProperty("id", shop.nextId());
            address.addProperty("usersId", r.get("usersId"));
            for (String field : ADDRESS_FIELDS) {
                address.addProperty(field, r.get(field));
            }
            shop.table("address").add(address);
            if ("1".equals(r.get("state"))) {
                onlyDefault(shop, address);
            }
            return null;
        });
        shop.on("address/update", r -> {
            JsonObject address = address(shop, r.get("id"));
            for (String field : ADDRESS_FIELDS) {
                if (r.params.containsKey(field)) {
                    address.addProperty(field, r.get(field));
                }
            }
            if ("1".equals(r.get("state"))) {
                onlyDefault(shop, address);
            }
            return null;
        });
        shop.on("address/del", r -> {
            shop.table("address").remove(address(shop, r.get("id")));
            return null;
        });
    }

    /** The user, or a Fail when no user has the id. */
    static JsonObject user(ShopServer shop, String id) {
        return need(shop.find("users", "id", id), "请先登录");
    }

    private static JsonObject address(ShopServer shop, String id) {
        return need(shop.find("address", "id", id), "地址不存在");
    }

    /** Clears the default flag of the user's other addresses. */
    private static void onlyDefault(ShopServer shop, JsonObject address) {
        for (JsonObject other : shop.where("address", "usersId", str(address, "usersId"))) {
            if (other != address) {
                other.addProperty("state", "0");
            }
        }
    }

    /** The address with its province, city and area names. */
    private static JsonObject withNames(ShopServer shop, JsonObject address) {
        JsonObject row = address.deepCopy();
        row.addProperty("province", str(shop.find("provinces", "id", str(address, "provincesId")), "province"));
        row.addProperty("city", str(shop.find("citys", "id", str(address, "citysId")), "city"));
        row.addProperty("area", str(shop.find("areas", "id", str(address, "areasId")), "area"));
        return row;
    }
}
