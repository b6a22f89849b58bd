// Part of the backend stand-in (see ShopServer): the endpoints of the app's base jobs.
package shop;

class BaseApi {
    static void register(ShopServer shop) {
    }
}
