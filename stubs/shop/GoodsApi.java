// Part of the backend stand-in (see ShopServer): the endpoints of the app's goods jobs.
package shop;

class GoodsApi {
    static void register(ShopServer shop) {
    }
}
