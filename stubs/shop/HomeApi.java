// Part of the backend stand-in (see ShopServer): the endpoints of the app's home page (banner, news ticker, new and
// discounted goods). Table: "rollimg" {type, path, productId ("" = the banner opens nothing)}.
// Read from other areas: goods' "product" (isNew / isDiscount "1") and health's "informations".
package shop;

import static shop.ShopServer.pick;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class HomeApi {
    static void register(ShopServer shop) {
        shop.on("rollimg/index", r -> ShopServer.list(shop.where("rollimg", "type", r.get("type"))));
        // 首页资讯：最新的5篇文章
        shop.on("information/findByIndex", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject article : HealthApi.articles(shop, r.get("type"))) {
                if (rows.size() < 5) {
                    rows.add(pick(article, "id", "title"));
                }
            }
            return ShopServer.list(rows);
        });
        shop.on("product/news", r -> ShopServer.list(goods(shop, "isNew")));
        shop.on("product/discount", r -> ShopServer.list(goods(shop, "isDiscount")));
    }

    /** The products whose flag is "1", with the fields the home lists show. */
    private static List<JsonObject> goods(ShopServer shop, String flag) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject product : shop.where("product", flag, "1")) {
            rows.add(pick(product, "id", "name", "price", "dosage", "path"));
        }
        return rows;
    }
}
