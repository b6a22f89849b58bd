// Part of the backend stand-in (see ShopServer): the endpoints of the app's doctor jobs.
package shop;

class DoctorApi {
    static void register(ShopServer shop) {
    }
}
