// Part of the backend stand-in (see ShopServer): the endpoints of the app's health jobs (article categories, the
// user's subscribed categories, article lists, banner articles, an article with its favourite state).
// Tables: "informationtypes" {id, name, rank ("1" = first level, "2" = second level), type};
// "usersinfotypes" {usersId, typeId} (the user's subscribed first-level categories, in order);
// "informations" {id, type, rankOneId, rankTwoId, title, abstrac, path, content (HTML), createTime, rollimg (banner
// picture; only banner articles have it)}. Favourites are goods' table "collects" (objectType "1" = an article).
package shop;

import static shop.ShopServer.data;
import static shop.ShopServer.pick;
import static shop.ShopServer.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class HealthApi {
    static void register(ShopServer shop) {
        shop.on("usersinfotype/findByUsersId", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject sub : shop.where("usersinfotypes", "usersId", r.get("usersId"))) {
                rows.add(pick(shop.find("informationtypes", "id", str(sub, "typeId")), "id", "name"));
            }
            return ShopServer.list(rows);
        });
        shop.on("usersinfotype/add", r -> {
            shop.table("usersinfotypes").removeAll(shop.where("usersinfotypes", "usersId", r.get("usersId")));
            for (String typeId : r.get("idList").split(",")) {
                if (!typeId.isEmpty()) {
                    JsonObject sub = new JsonObject();
                    sub.addProperty("usersId", r.get("usersId"));
                    sub.addProperty("typeId", typeId);
                    shop.table("usersinfotypes").add(sub);
                }
            }
            return null;
        });
        shop.on("informationtype/list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject type : shop.where("informationtypes", "rank", "1", "type", r.get("type"))) {
                JsonObject row = pick(type, "id", "name");
                boolean subscribed = shop.find("usersinfotypes", "usersId", r.get("usersId"), "typeId", str(type, "id")) != null;
                row.addProperty("isSubscibe", subscribed ? "1" : "0");
                rows.add(row);
            }
            return ShopServer.list(rows);
        });
        shop.on("informationtype/listTwo", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject type : shop.where("informationtypes", "rank", "2", "type", r.get("type"))) {
                rows.add(pick(type, "id", "name"));
            }
            return ShopServer.list(rows);
        });
        shop.on("information/findRollimg", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject article : articles(shop, r.get("type"))) {
                if (article.has("rollimg")) {
                    rows.add(pick(article, "id", "rollimg"));
                }
            }
            return ShopServer.list(rows);
        });
        shop.on("information/list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject article : articles(shop, r.get("type"))) {
                if ((r.get("rankOneId").isEmpty() || r.get("rankOneId").equals(str(article, "rankOneId")))
                        && (r.get("rankTwoId").isEmpty() || r.get("rankTwoId").equals(str(article, "rankTwoId")))) {
                    JsonObject row = pick(article, "id", "title", "abstrac", "createTime", "path");
                    row.addProperty("rname", rname(shop, article));
                    rows.add(row);
                }
            }
            return ShopServer.page(rows, r);
        });
        shop.on("information/info", r -> {
            JsonObject article = ShopServer.need(shop.find("informations", "id", r.get("id")), "文章不存在");
            JsonObject information = pick(article, "title", "path", "createTime", "content");
            information.addProperty("rname", rname(shop, article));
            boolean collected = shop.find("collects", "usersId", r.get("usersId"), "objectId", r.get("id"), "objectType", "1") != null;
            information.addProperty("isCollect", collected ? "1" : "0");
            return data("information", information);
        });
    }

    /** The articles of a type, newest first. */
    static List<JsonObject> articles(ShopServer shop, String type) {
        List<JsonObject> rows = shop.where("informations", "type", type);
        rows.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        return rows;
    }

    /** The name of the article's second-level category. */
    private static String rname(ShopServer shop, JsonObject article) {
        return str(shop.find("informationtypes", "id", str(article, "rankTwoId")), "name");
    }
}
