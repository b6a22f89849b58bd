// Part of the backend stand-in (see ShopServer): the endpoints of the app's personal jobs.
package shop;

class PersonalApi {
    static void register(ShopServer shop) {
    }
}
