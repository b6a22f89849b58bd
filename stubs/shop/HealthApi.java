// Part of the backend stand-in (see ShopServer): the endpoints of the app's health jobs (article categories, the
// user's subscribed categories, article lists, banner articles, an article with its favourite state).
// Tables: "informationtypes" {id, name, rank ("1" = first level, "2" = second level), type};
// "usersinfotypes" {usersId, typeId} (the user's subscribed first-level categories, in order);
// "informations" {id, type, rankOneId, rankTwoId, title, abstrac, path, content (HTML), createTime, rollimg (banner
// picture; only banner articles have it)}. Favourites are goods' table "collects" (objectType "1" = an article).
package shop;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class HealthApi {
    static void register(ShopServer shop) {
        shop.on("usersinfotype/findByUsersId", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject sub : shop.where("usersinfotypes", "usersId", r.get("usersId"))) {
                rows.add(category(shop.find("informationtypes", "id", sub.get("typeId").getAsString())));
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
            for (JsonObject type : categories(shop, "1", r.get("type"))) {
                JsonObject row = category(type);
                boolean subscribed = false;
                for (JsonObject sub : shop.where("usersinfotypes", "usersId", r.get("usersId"))) {
                    subscribed |= sub.get("typeId").getAsString().equals(type.get("id").getAsString());
                }
                row.addProperty("isSubscibe", subscribed ? "1" : "0");
                rows.add(row);
            }
            return ShopServer.list(rows);
        });
        shop.on("informationtype/listTwo", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject type : categories(shop, "2", r.get("type"))) {
                rows.add(category(type));
            }
            return ShopServer.list(rows);
        });
        shop.on("information/findRollimg", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject article : articles(shop, r.get("type"))) {
                if (article.has("rollimg")) {
                    JsonObject row = new JsonObject();
                    row.add("id", article.get("id"));
                    row.add("rollimg", article.get("rollimg"));
                    rows.add(row);
                }
            }
            return ShopServer.list(rows);
        });
        shop.on("information/list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject article : articles(shop, r.get("type"))) {
                if ((r.get("rankOneId").isEmpty() || r.get("rankOneId").equals(article.get("rankOneId").getAsString()))
                        && (r.get("rankTwoId").isEmpty() || r.get("rankTwoId").equals(article.get("rankTwoId").getAsString()))) {
                    JsonObject row = new JsonObject();
                    for (String field : new String[]{"id", "title", "abstrac", "createTime", "path"}) {
                        row.add(field, article.get(field));
                    }
                    row.addProperty("rname", rname(shop, article));
                    rows.add(row);
                }
            }
            return ShopServer.page(rows, r);
        });
        shop.on("information/info", r -> {
            JsonObject article = shop.find("informations", "id", r.get("id"));
            if (article == null) {
                throw new ShopServer.Fail("文章不存在");
            }
            JsonObject information = new JsonObject();
            for (String field : new String[]{"id", "title", "path", "createTime", "content"}) {
                information.add(field, article.get(field));
            }
            information.addProperty("rname", rname(shop, article));
            boolean collected = false;
            for (JsonObject collect : shop.where("collects", "usersId", r.get("usersId"))) {
                collected |= "1".equals(collect.get("objectType").getAsString())
                        && r.get("id").equals(collect.get("objectId").getAsString());
            }
            information.addProperty("isCollect", collected ? "1" : "0");
            JsonObject data = new JsonObject();
            data.add("information", information);
            return data;
        });
    }

    /** The articles of a type, newest first. */
    static List<JsonObject> articles(ShopServer shop, String type) {
        List<JsonObject> rows = shop.where("informations", "type", type);
        rows.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
        return rows;
    }

    private static List<JsonObject> categories(ShopServer shop, String rank, String type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : shop.where("informationtypes", "rank", rank)) {
            if (row.get("type").getAsString().equals(type)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static JsonObject category(JsonObject type) {
        JsonObject row = new JsonObject();
        row.add("id", type.get("id"));
        row.add("name", type.get("name"));
        return row;
    }

    /** The name of the article's second-level category. */
    private static String rname(ShopServer shop, JsonObject article) {
        JsonObject type = shop.find("informationtypes", "id", article.get("rankTwoId").getAsString());
        return type == null ? "" : type.get("name").getAsString();
    }
}
