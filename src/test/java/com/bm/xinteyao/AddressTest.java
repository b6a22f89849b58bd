/*
 * Tests for the delivery-address screens, run as a logged-in user who has two addresses on the
 * server: address 1 is the default (state "1") and address 2 is not. The tests drive the list, the
 * add and edit form, and the province, city and district pickers through their views. They then
 * check the rows shown, the result handed back and the server's address records. Where a screen is
 * covered and uncovered, ActivityController pauses, stops and restarts it, so the list and the
 * form reload and receive results the way a running app would.
 */
package com.bm.xinteyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.activity.AddAddressActivity;
import com.bm.xinteyao.activity.AreaProvinceAddressActivity;
import com.bm.xinteyao.activity.CityAddressActivity;
import com.bm.xinteyao.activity.MyAddressActivity;
import com.bm.xinteyao.activity.RegionAddressActivity;
import com.bm.xinteyao.bean.MyAddressListBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import shop.ShopServer;

/** Delivery addresses: list, pick for an order, add, edit, set default, delete, pick an area, and the form's checks. */
public class AddressTest extends TestSupport.LoggedIn {

    @Test
    public void listShowsTheUsersAddressesMasked() {
        List<View> rows = addresses(openList(), 2);
        assertEquals("张三", text(rows.get(0), R.id.my_address_list_name));
        // The phone is shown with its middle four digits masked.
        assertEquals("138****8000", text(rows.get(0), R.id.my_address_list_phone));
        // The address line joins province, city, district and detail with no separator.
        assertEquals("广东省广州天河区天河路1号", text(rows.get(0), R.id.my_address_list_address));
        assertEquals("北京市北京朝阳区建国路8号", text(rows.get(1), R.id.my_address_list_address));
        // Outside order picking, the select button is hidden.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.tv_select).getVisibility());
    }

    @Test
    public void pickAnAddressForAnOrder() {
        // The order extra switches the list into picking mode, and addressId marks address 2 as
        // the current choice.
        MyAddressActivity list = open(MyAddressActivity.class, new Intent().putExtra("order", "order").putExtra("addressId", "2"));
        List<View> rows = addresses(list, 2);
        assertEquals("已选择", text(rows.get(1), R.id.tv_select));
        assertEquals("选择", text(rows.get(0), R.id.tv_select));
        rows.get(0).findViewById(R.id.tv_select).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The picked address comes back as JSON in the json extra, and provincesId "19" is address
        // 1's province.
        MyAddressListBean picked = new Gson().fromJson(shadowOf(list).getResultIntent().getStringExtra("json"), MyAddressListBean.class);
        assertEquals("1", picked.id);
        assertEquals("19", picked.provincesId);
    }

    @Test
    public void addAnAddress() {
        ActivityController<MyAddressActivity> listController = Robolectric.buildActivity(MyAddressActivity.class,
                new Intent().putExtra("type", "2")).setup();
        MyAddressActivity list = listController.get();
        addresses(list, 2);
        list.findViewById(R.id.iv_right_operate).performClick();
        // The list is paused and stopped while the form is on top, so restarting it later shows
        // whether it reloads.
        listController.pause().stop();
        ActivityController<AddAddressActivity> controller =
                Robolectric.buildActivity(AddAddressActivity.class, started(AddAddressActivity.class)).setup();
        AddAddressActivity add = controller.get();
        assertEquals("新增地址", text(add.customTitleBar.mTvTitle));
        name(add, "王五");
        phone(add, "13612345678");
        pickArea(controller, "广东省", "深圳", "南山区");
        fill(add, R.id.add_address_address_detail, "科技园1号");
        add.findViewById(R.id.add_address_moren_seting).performClick();
        add.findViewById(R.id.add_address_ok).performClick();
        waitUntil("the address saved", add::isFinishing);

        List<JsonObject> saved = shop.where("address", "usersId", "1");
        assertEquals(3, saved.size());
        JsonObject added = saved.get(2);
        // All seven saved fields are joined with "/" so that one assertion compares them:
        // consignee, mobile, the province, city and district ids, detail and default state. 19,
        // 201 and 2011 are the ids of the province, city and district picked.
        assertEquals("王五/13612345678/19/201/2011/科技园1号/0", field(added, "consignee") + "/" + field(added, "mobile") + "/"
                + field(added, "provincesId") + "/" + field(added, "citysId") + "/" + field(added, "areasId") + "/"
                + field(added, "address") + "/" + field(added, "state"));

        listController.restart().resume();
        // After coming back, the list has three rows and the new address is last.
        assertEquals("广东省深圳南山区科技园1号", text(addresses(list, 3).get(2), R.id.my_address_list_address));
    }

    @Test
    public void editKeepsAnUnchangedDefaultFlag() {
        MyAddressActivity list = openList();
        addresses(list, 2).get(1).findViewById(R.id.my_address_list_change).performClick();
        AddAddressActivity edit = openStarted(AddAddressActivity.class);
        assertEquals("修改地址", text(edit.customTitleBar.mTvTitle));
        // The form opens filled with the row's current name and area.
        assertEquals("张小明", text(edit, R.id.add_address_name_tv));
        assertEquals("北京市北京朝阳区", text(edit, R.id.add_address_address_tv));
        fill(edit, R.id.add_address_address_detail, "建国路9号");
        phone(edit, "13811112222");
        edit.findViewById(R.id.add_address_ok).performClick();
        waitUntil("the address updated", edit::isFinishing);

        JsonObject edited = shop.find("address", "id", "2");
        assertEquals("建国路9号/13811112222/张小明/0", field(edited, "address") + "/" + field(edited, "mobile") + "/"
                + field(edited, "consignee") + "/" + field(edited, "state"));
        // Address 2 keeps state "0" and address 1 stays the default, since the edit never touched
        // the default setting.
        assertEquals("1", field(shop.find("address", "id", "1"), "state"));
    }

    @Test
    public void setTheDefaultAddress() {
        MyAddressActivity list = openList();
        addresses(list, 2).get(1).findViewById(R.id.my_address_list_moren_address).performClick();
        waitUntil("the new default shown", () -> defaultIcon(addresses(list, 2).get(1)) == R.mipmap.my_address_moren_ok
                && defaultIcon(addresses(list, 2).get(0)) == R.mipmap.my_address_moren_no);
        // Only one address is the default at a time: the server swaps the two states and the icons
        // follow.
        assertEquals("1", field(shop.find("address", "id", "2"), "state"));
        assertEquals("0", field(shop.find("address", "id", "1"), "state"));
    }

    @Test
    public void deleteAfterConfirmUntilTheListIsEmpty() {
        MyAddressActivity list = openList();
        addresses(list, 2).get(0).findViewById(R.id.my_address_list_delete).performClick();
        // Deleting asks for confirmation first, and after confirming the list reloads with one
        // row.
        confirm("是否删除该条收货地址？");
        addresses(list, 1);
        assertEquals("成功删除地址", toast());
        assertNull(shop.find("address", "id", "1"));

        addresses(list, 1).get(0).findViewById(R.id.my_address_list_delete).performClick();
        confirm("是否删除该条收货地址？");
        // Once the last address is gone, the empty-list note shows and no rows remain.
        waitUntil("the empty list note", () -> list.findViewById(R.id.my_address_list_null).getVisibility() == View.VISIBLE);
        addresses(list, 0);
        assertTrue(shop.where("address", "usersId", "1").isEmpty());
    }

    @Test
    public void formChecks() {
        AddAddressActivity add = open(AddAddressActivity.class, new Intent().putExtra("ChangeAddress", "0"));
        // A single space counts as an empty name, and the dialog stays open after a refused entry.
        name(add, " ");
        assertEquals("请输入姓名", toast());
        assertTrue(dialog().isShowing());
        name(add, "王");
        assertEquals("姓名长度过短", toast());
        phone(add, "1381234");
        assertEquals("请输入正确格式的手机号码", toast());
        // A phone shorter than eleven digits is not copied into the form.
        assertEquals("", text(add, R.id.add_address_phone_tv));

        // The OK button reports the first missing item: the name, then the detail address, then
        // the province, then the city.
        add.findViewById(R.id.add_address_ok).performClick();
        assertEquals("请输入姓名", toast());
        name(add, "王五");
        phone(add, "13612345678");
        add.findViewById(R.id.add_address_ok).performClick();
        assertEquals("请输入详细地址", toast());
        fill(add, R.id.add_address_address_detail, "科技园1号");
        add.findViewById(R.id.add_address_ok).performClick();
        assertEquals("请选择省", toast());

        // a province without cities clears what was picked of it
        add.findViewById(R.id.add_address_address).performClick();
        AreaProvinceAddressActivity province = openStarted(AreaProvinceAddressActivity.class);
        clickRow(province, "台湾省", false);
        CityAddressActivity city = open(CityAddressActivity.class, shadowOf(province).getNextStartedActivityForResult().intent);
        waitUntil("no cities", () -> ((ListView) city.findViewById(R.id.area_address_province)).getAdapter() != null);
        assertEquals("", App.ProvinceName);
        add.findViewById(R.id.add_address_ok).performClick();
        // The form now stops at the city check and saves nothing, so only the two original
        // addresses remain.
        assertEquals("请选择市", toast());
        assertFalse(add.isFinishing());
        assertEquals(2, shop.where("address", "usersId", "1").size());
    }

    @Test
    public void areaPickersOutliveEmptyReplies() {
        // Both area lookups answer with an empty body for the rest of the test.
        shop.on("citys/findByProvincesId", r -> ShopServer.EMPTY);
        shop.on("areas/findByCitysId", r -> ShopServer.EMPTY);
        CityAddressActivity city = open(CityAddressActivity.class, new Intent().putExtra("provinceId", "19"));
        waitUntil("the cities answered", () -> !dialog().isShowing());
        RegionAddressActivity region = open(RegionAddressActivity.class, new Intent().putExtra("cityId", "201"));
        waitUntil("the districts answered", () -> !dialog().isShowing());
        assertFalse(city.isFinishing() || region.isFinishing());
        // Neither picker closes, and the district list gets no adapter when its lookup comes back
        // empty.
        assertNull(((ListView) region.findViewById(R.id.area_address_province)).getAdapter());
    }

    private static MyAddressActivity openList() {
        return open(MyAddressActivity.class, new Intent().putExtra("type", "2"));
    }

    /** The list's address rows, once there are that many. */
    private static List<View> addresses(MyAddressActivity list, int count) {
        // Waits until the list shows count rows, identified by their name views.
        return rows(refreshable(list.findViewById(R.id.my_address_list)), R.id.my_address_list_name, count);
    }

    private static void name(Activity form, String name) {
        form.findViewById(R.id.add_address_name).performClick();
        // Each field is edited through its own dialog, then entered and confirmed there.
        enter(name, R.id.add_address_dialog_nickname, R.id.add_address_dialog_confirm);
    }

    private static void phone(Activity form, String phone) {
        form.findViewById(R.id.add_address_phone).performClick();
        enter(phone, R.id.add_address_dialog_nickname_phone, R.id.add_address_dialog_confirm_phone);
    }

    /** Goes through province, city and district as the user does, and back to the form. */
    private static void pickArea(ActivityController<AddAddressActivity> form, String provinceName, String cityName,
                                 String areaName) {
        form.get().findViewById(R.id.add_address_address).performClick();
        // The form is paused and stopped while the pickers run, then restarted to receive the
        // picked area, as a real activity is when covered and uncovered.
        form.pause().stop();
        AreaProvinceAddressActivity province = openStarted(AreaProvinceAddressActivity.class);
        clickRow(province, provinceName, false);
        CityAddressActivity city = open(CityAddressActivity.class, shadowOf(province).getNextStartedActivityForResult().intent);
        clickRow(city, cityName, true);
        RegionAddressActivity region = openStarted(RegionAddressActivity.class);
        clickRow(region, areaName, true);
        // Choosing the district closes all three pickers at once.
        assertTrue(region.isFinishing() && city.isFinishing() && province.isFinishing());
        form.restart().resume();
    }

    /** Taps the picker row showing the text: the row's text view (city, district) or the list item (province). */
    private static void clickRow(Activity picker, String name, boolean textClick) {
        ListView list = picker.findViewById(R.id.area_address_province);
        waitUntil(name + " listed", () -> row(list, name) >= 0);
        int position = row(list, name);
        View row = list.getChildAt(position);
        // A province reacts to an item click on the list, while cities and districts react to a
        // tap on the row's text view.
        if (textClick) {
            row.findViewById(R.id.item_address_province_text).performClick();
        } else {
            list.performItemClick(row, position, 0);
        }
    }

    private static int row(ListView list, String name) {
        // Only the rows the ListView currently holds as children are searched, and -1 means the
        // name is not among them.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.item_address_province_text))) {
                return i;
            }
        }
        return -1;
    }

    private static int defaultIcon(View row) {
        TextView moren = row.findViewById(R.id.my_address_list_moren_address);
        // The default marker is the left compound drawable, identified by the resource it was
        // created from.
        return shadowOf(moren.getCompoundDrawables()[0]).getCreatedFromResId();
    }
}
