// Part of the backend stand-in (see ShopServer): the endpoints of the app's health jobs.
package shop;

class HealthApi {
    static void register(ShopServer shop) {
    }
}
