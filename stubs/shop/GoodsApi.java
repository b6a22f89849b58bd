// Part of the backend stand-in (see ShopServer): the endpoints of the app's goods jobs (catalogue, search, goods
// detail, stock, combos, comments, favourites, cart add, prescriptions).
// Tables (seed/goods.json):
// - "producttype": {id, name, parentId ("0" = level one)}; "brand": {id, name, path}; "ptypebrand": {typeId (level
//   two), brandId}.
// - "product": {id, name, abstrac, price, path, imgList [paths], recipelType ("0" prescription drug, "1" not), dosage,
//   details (HTML), instructions (HTML), typeId (level two), brandId, barcode, saleNum, popularity, isNew ("1" new
//   goods), isDiscount ("1" discounted goods), isCode, isTicket, isScore ("0" = no discount code / coupon / points)}.
// - "productcourse" (combos): {id, name, path, price, productList [{id (product), num}]}.
// - "stock": {productId or courseId, citysId, stock}; no row = none in that city.
// - "comments": {productId, nickname, head, content, createTime, imagesList [{path}]}.
// - "collects": {usersId, objectId, objectType ("0" goods, "1" article), cityId, createTime}.
// - "shopcar": {id, usersId, objectId, objectType ("0" product, "1" combo), count, cityId}.
// - "footprints": {usersId, productId, createTime}: one row per product a user looked at, last look kept.
// - "prescription": {usersId, productId}: the user uploaded a prescription for the product.
// Read from other areas: base's "users".
package shop;

import static shop.ShopServer.data;
import static shop.ShopServer.now;
import static shop.ShopServer.pick;
import static shop.ShopServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class GoodsApi {
    static void register(ShopServer shop) {
        shop.on("producttype/findOneType", r -> ShopServer.list(shop.where("producttype", "parentId", "0")));

        // 一级分类下的二级分类，各带品牌
        shop.on("ptypebrand/findBrand", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject type : shop.where("producttype", "parentId", r.get("id"))) {
                JsonArray brands = new JsonArray();
                for (JsonObject link : shop.where("ptypebrand", "typeId", str(type, "id"))) {
                    brands.add(shop.find("brand", "id", str(link, "brandId")));
                }
                JsonObject row = type.deepCopy();
                row.add("brandList", brands);
                rows.add(row);
            }
            return ShopServer.list(rows);
        });

        // 搜索：名称含关键字、品牌、分类；sort 0/1 价格升/降，2/3 销量升/降，4/5 人气升/降
        shop.on("product/list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject product : shop.table("product")) {
                if (str(product, "name").contains(r.get("name"))
                        && (r.get("brandId").isEmpty() || r.get("brandId").equals(str(product, "brandId")))
                        && (r.get("typeId").isEmpty() || r.get("typeId").equals(str(product, "typeId")))) {
                    rows.add(product);
                }
            }
            int sort = r.get("sort").isEmpty() ? 0 : Integer.parseInt(r.get("sort"));
            String field = new String[]{"price", "saleNum", "popularity"}[sort / 2];
            Comparator<JsonObject> order = Comparator.comparingDouble(row -> Double.parseDouble(str(row, field)));
            rows.sort(sort % 2 == 0 ? order : order.reversed());
            return ShopServer.page(rows, r);
        });

        // 商品详情（按id或条码），登录用户记入足迹
        shop.on("product/findInfo", r -> {
            JsonObject product = ShopServer.need(r.get("id").isEmpty() ? shop.find("product", "barcode", r.get("barcode"))
                    : shop.find("product", "id", r.get("id")), "该商品不存在");
            String id = str(product, "id");
            JsonObject info = product.deepCopy();
            JsonArray images = new JsonArray();
            for (JsonElement path : product.getAsJsonArray("imgList")) {
                JsonObject image = new JsonObject();
                image.add("path", path);
                image.addProperty("productId", id);
                images.add(image);
            }
            info.add("imgList", images);
            info.addProperty("isCollect", collect(shop, r.get("usersId"), id, "0") == null ? "0" : "1");
            if (shop.find("users", "id", r.get("usersId")) != null) {
                shop.table("footprints").removeAll(shop.where("footprints", "usersId", r.get("usersId"), "productId", id));
                JsonObject footprint = new JsonObject();
                footprint.addProperty("usersId", r.get("usersId"));
                footprint.addProperty("productId", id);
                footprint.addProperty("createTime", now());
                shop.table("footprints").add(footprint);
            }
            return data("product", info);
        });

        // 所选城市的库存：单品、组合
        shop.on("product/findStock", r -> data("stock", stock(shop, "0", r.get("id"), r.get("citysId"))));
        shop.on("product/findStock2", r -> data("stock", stock(shop, "1", r.get("id"), r.get("citysId"))));

        // 含此商品的组合，各带组合内商品
        shop.on("productcourse/findByProductId", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject course : shop.table("productcourse")) {
                JsonArray products = new JsonArray();
                boolean contains = false;
                for (JsonElement element : course.getAsJsonArray("productList")) {
                    JsonObject item = element.getAsJsonObject();
                    JsonObject goods = pick(shop.find("product", "id", str(item, "id")), "name", "path");
                    goods.addProperty("num", str(item, "num"));
                    products.add(goods);
                    contains |= str(item, "id").equals(r.get("id"));
                }
                if (contains) {
                    JsonObject row = course.deepCopy();
                    row.add("productList", products);
                    rows.add(row);
                }
            }
            return ShopServer.list(rows);
        });

        // 商品评价，新的在前
        shop.on("comments/findByProductId", r -> {
            List<JsonObject> rows = shop.where("comments", "productId", r.get("productId"));
            Collections.reverse(rows);
            return ShopServer.page(rows, r);
        });

        // 收藏商品（objectType 0）或文章（1）
        shop.on("collects/add", r -> {
            BaseApi.user(shop, r.get("usersId"));
            if (collect(shop, r.get("usersId"), r.get("objectId"), r.get("objectType")) != null) {
                throw new ShopServer.Fail("已收藏");
            }
            JsonObject row = new JsonObject();
            for (String field : new String[]{"usersId", "objectId", "objectType", "cityId"}) {
                row.addProperty(field, r.get(field));
            }
            row.addProperty("createTime", now());
            shop.table("collects").add(row);
            return null;
        });
        shop.on("collects/remove", r -> {
            shop.table("collects").remove(ShopServer.need(collect(shop, r.get("usersId"), r.get("objectId"), r.get("objectType")), "未收藏"));
            return null;
        });

        // 加入购物车：同一商品（组合）累加数量
        shop.on("shopcar/add", r -> {
            BaseApi.user(shop, r.get("usersId"));
            JsonObject car = shop.find("shopcar", "usersId", r.get("usersId"), "objectId", r.get("objectId"), "objectType", r.get("objectType"));
            if (car != null) {
                car.addProperty("count", String.valueOf(Integer.parseInt(str(car, "count")) + Integer.parseInt(r.get("count"))));
                return null;
            }
            car = new JsonObject();
            car.addProperty("id", shop.nextId());
            for (String field : new String[]{"usersId", "objectId", "objectType", "count", "cityId"}) {
                car.addProperty(field, r.get(field));
            }
            shop.table("shopcar").add(car);
            return null;
        });

        // 购物车中的商品条数
        shop.on("shopcar/findCount", r -> data("scount", String.valueOf(shop.where("shopcar", "usersId", r.get("usersId")).size())));

        // 处方药须先上传处方才能购买
        shop.on("prescription/checkPre", r -> {
            if ("0".equals(str(shop.find("product", "id", r.get("productId")), "recipelType"))
                    && shop.find("prescription", "usersId", r.get("usersId"), "productId", r.get("productId")) == null) {
                throw new ShopServer.Fail("请上传处方");
            }
            return null;
        });
        shop.on("prescription/add", r -> {
            BaseApi.user(shop, r.get("usersId"));
            if (r.files.isEmpty()) {
                throw new ShopServer.Fail("请上传处方图片");
            }
            JsonObject row = new JsonObject();
            row.addProperty("usersId", r.get("usersId"));
            row.addProperty("productId", r.get("productId"));
            shop.table("prescription").add(row);
            return null;
        });
    }

    /** The stock of a product (objectType "0") or a combo ("1") in a city; no row = none. */
    static int stock(ShopServer shop, String objectType, String id, String citysId) {
        JsonObject row = shop.find("stock", "0".equals(objectType) ? "productId" : "courseId", id, "citysId", citysId);
        return row == null ? 0 : row.get("stock").getAsInt();
    }

    private static JsonObject collect(ShopServer shop, String usersId, String objectId, String objectType) {
        return shop.find("collects", "usersId", usersId, "objectId", objectId, "objectType", objectType);
    }
}
