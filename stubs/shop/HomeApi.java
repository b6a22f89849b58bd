// Part of the backend stand-in (see ShopServer): the endpoints of the app's home jobs.
package shop;

class HomeApi {
    static void register(ShopServer shop) {
    }
}
