// Part of the backend stand-in (see ShopServer): the endpoints of the app's account jobs.
package shop;

class AccountApi {
    static void register(ShopServer shop) {
    }
}
