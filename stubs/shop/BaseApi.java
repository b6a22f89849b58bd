// Part of the backend stand-in (see ShopServer): the endpoints of the app's base jobs: the area picker and
// delivery addresses. Tables: "users" {id, mobile, password (MD5 hex), nickname, realname, head, token, uuid, sex};
// "provinces" {id, province}; "citys" {id, provincesId, city}; "areas" {id, citysId, area};
// "address" {id, usersId, consignee, mobile, provincesId, citysId, areasId, address, state ("1" = the default)}.
package shop;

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
            if (shop.find("users", "id", r.get("usersId")) == null) {
                throw new ShopServer.Fail("请先登录");
            }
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

    private static JsonObject address(ShopServer shop, String id) {
        JsonObject address = shop.find("address", "id", id);
        if (address == null) {
            throw new ShopServer.Fail("地址不存在");
        }
        return address;
    }

    /** Clears the default flag of the user's other addresses. */
    private static void onlyDefault(ShopServer shop, JsonObject address) {
        for (JsonObject other : shop.where("address", "usersId", address.get("usersId").getAsString())) {
            if (other != address) {
                other.addProperty("state", "0");
            }
        }
    }

    /** The address with its province, city and area names. */
    static JsonObject withNames(ShopServer shop, JsonObject address) {
        JsonObject row = address.deepCopy();
        row.addProperty("province", name(shop.find("provinces", "id", address.get("provincesId").getAsString()), "province"));
        row.addProperty("city", name(shop.find("citys", "id", address.get("citysId").getAsString()), "city"));
        row.addProperty("area", name(shop.find("areas", "id", address.get("areasId").getAsString()), "area"));
        return row;
    }

    private static String name(JsonObject row, String field) {
        return row == null ? "" : row.get(field).getAsString();
    }
}
