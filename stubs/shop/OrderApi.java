// Part of the backend stand-in (see ShopServer): the endpoints of the app's order jobs.
package shop;

class OrderApi {
    static void register(ShopServer shop) {
    }
}
