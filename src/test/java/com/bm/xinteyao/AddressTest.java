package com.bm.xinteyao;

import static com.bm.xinteyao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shop.ShopServer;

/** Delivery addresses: list, pick for an order, add, edit, set default, delete, pick an area, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private ShopServer shop;

    @Before
    public void setUp() {
        shop = TestSupport.startShop();
        TestSupport.logIn(shop, "1");
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void listShowsTheUsersAddressesMasked() {
        MyAddressActivity list = openList(new Intent().putExtra("type", "2"));
        List<View> rows = rows(list, 2);
        assertEquals("张三", text(rows.get(0), R.id.my_address_list_name));
        assertEquals("138****8000", text(rows.get(0), R.id.my_address_list_phone));
        assertEquals("广东省广州天河区天河路1号", text(rows.get(0), R.id.my_address_list_address));
        assertEquals("北京市北京朝阳区建国路8号", text(rows.get(1), R.id.my_address_list_address));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.tv_select).getVisibility());
    }

    @Test
    public void pickAnAddressForAnOrder() {
        MyAddressActivity list = openList(new Intent().putExtra("order", "order").putExtra("addressId", "2"));
        List<View> rows = rows(list, 2);
        assertEquals("已选择", text(rows.get(1), R.id.tv_select));
        assertEquals("选择", text(rows.get(0), R.id.tv_select));
        rows.get(0).findViewById(R.id.tv_select).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        MyAddressListBean picked = new Gson().fromJson(shadowOf(list).getResultIntent().getStringExtra("json"), MyAddressListBean.class);
        assertEquals("1", picked.id);
        assertEquals("19", picked.provincesId);
    }

    @Test
    public void addAnAddress() {
        ActivityController<MyAddressActivity> listController = Robolectric.buildActivity(MyAddressActivity.class,
                new Intent().putExtra("type", "2")).setup();
        MyAddressActivity list = listController.get();
        rows(list, 2);
        list.findViewById(R.id.iv_right_operate).performClick();
        listController.pause().stop();
        ActivityController<AddAddressActivity> controller =
                Robolectric.buildActivity(AddAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        AddAddressActivity add = controller.get();
        assertEquals("新增地址", text(add.customTitleBar.mTvTitle));
        enterInDialog(add, R.id.add_address_name, R.id.add_address_dialog_nickname, R.id.add_address_dialog_confirm, "王五");
        enterInDialog(add, R.id.add_address_phone, R.id.add_address_dialog_nickname_phone,
                R.id.add_address_dialog_confirm_phone, "13612345678");
        pickArea(controller, "广东省", "深圳", "南山区");
        ((EditText) add.findViewById(R.id.add_address_address_detail)).setText("科技园1号");
        add.findViewById(R.id.add_address_moren_seting).performClick();
        add.findViewById(R.id.add_address_ok).performClick();
        waitUntil("the address saved", add::isFinishing);

        List<JsonObject> addresses = shop.where("address", "usersId", "1");
        assertEquals(3, addresses.size());
        JsonObject added = addresses.get(2);
        assertEquals("王五", added.get("consignee").getAsString());
        assertEquals("13612345678", added.get("mobile").getAsString());
        assertEquals("19/201/2011", added.get("provincesId").getAsString() + "/" + added.get("citysId").getAsString()
                + "/" + added.get("areasId").getAsString());
        assertEquals("科技园1号", added.get("address").getAsString());
        assertEquals("0", added.get("state").getAsString());

        listController.restart().resume();
        assertEquals("广东省深圳南山区科技园1号", text(rows(list, 3).get(2), R.id.my_address_list_address));
    }

    @Test
    public void editKeepsAnUnchangedDefaultFlag() {
        MyAddressActivity list = openList(new Intent().putExtra("type", "2"));
        rows(list, 2).get(1).findViewById(R.id.my_address_list_change).performClick();
        AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("修改地址", text(edit.customTitleBar.mTvTitle));
        assertEquals("张小明", text(edit.findViewById(R.id.add_address_name_tv)));
        assertEquals("北京市北京朝阳区", text(edit.findViewById(R.id.add_address_address_tv)));
        ((EditText) edit.findViewById(R.id.add_address_address_detail)).setText("建国路9号");
        enterInDialog(edit, R.id.add_address_phone, R.id.add_address_dialog_nickname_phone,
                R.id.add_address_dialog_confirm_phone, "13811112222");
        edit.findViewById(R.id.add_address_ok).performClick();
        waitUntil("the address updated", edit::isFinishing);

        JsonObject edited = shop.find("address", "id", "2");
        assertEquals("建国路9号", edited.get("address").getAsString());
        assertEquals("13811112222", edited.get("mobile").getAsString());
        assertEquals("张小明", edited.get("consignee").getAsString());
        assertEquals("0", edited.get("state").getAsString());
        assertEquals("1", shop.find("address", "id", "1").get("state").getAsString());
    }

    @Test
    public void setTheDefaultAddress() {
        MyAddressActivity list = openList(new Intent().putExtra("type", "2"));
        rows(list, 2).get(1).findViewById(R.id.my_address_list_moren_address).performClick();
        waitUntil("the new default shown", () -> defaultIcon(rows(list, 2).get(1)) == R.mipmap.my_address_moren_ok
                && defaultIcon(rows(list, 2).get(0)) == R.mipmap.my_address_moren_no);
        assertEquals("1", shop.find("address", "id", "2").get("state").getAsString());
        assertEquals("0", shop.find("address", "id", "1").get("state").getAsString());
    }

    @Test
    public void deleteAfterConfirmUntilTheListIsEmpty() {
        MyAddressActivity list = openList(new Intent().putExtra("type", "2"));
        rows(list, 2).get(0).findViewById(R.id.my_address_list_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否删除该条收货地址？", text(confirm.findViewById(R.id.tv_dialog_content)));
        confirm.findViewById(R.id.tv_dialog_confirm).performClick();
        waitUntil("one address left", () -> rows(list).size() == 1);
        assertEquals("成功删除地址", ShadowToast.getTextOfLatestToast());
        assertNull(shop.find("address", "id", "1"));

        rows(list).get(0).findViewById(R.id.my_address_list_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitUntil("the empty list note", () -> list.findViewById(R.id.my_address_list_null).getVisibility() == View.VISIBLE);
        waitUntil("no rows left", () -> rows(list).isEmpty());
        assertTrue(shop.where("address", "usersId", "1").isEmpty());
    }

    @Test
    public void pickAnArea() {
        ActivityController<AddAddressActivity> controller = Robolectric.buildActivity(AddAddressActivity.class,
                new Intent().putExtra("ChangeAddress", "0")).setup();
        pickArea(controller, "广东省", "广州", "天河区");
        assertEquals("广东省广州天河区", text(controller.get().findViewById(R.id.add_address_address_tv)));
        assertEquals("19/200/2001", App.ProvinceId + "/" + App.CityId + "/" + App.DistrictId);

        // a province without cities clears what was picked of it
        controller.get().findViewById(R.id.add_address_address).performClick();
        AreaProvinceAddressActivity province = Robolectric.buildActivity(AreaProvinceAddressActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        clickRow(province, "台湾省", false);
        CityAddressActivity city = Robolectric.buildActivity(CityAddressActivity.class,
                shadowOf(province).getNextStartedActivityForResult().intent).setup().get();
        waitUntil("no cities", () -> ((ListView) city.findViewById(R.id.area_address_province)).getAdapter() != null);
        assertEquals("", App.ProvinceName);
    }

    @Test
    public void formChecks() {
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class,
                new Intent().putExtra("ChangeAddress", "0")).setup().get();
        enterInDialog(add, R.id.add_address_name, R.id.add_address_dialog_nickname, R.id.add_address_dialog_confirm, " ");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enterInDialog(add, R.id.add_address_name, R.id.add_address_dialog_nickname, R.id.add_address_dialog_confirm, "王");
        assertEquals("姓名长度过短", ShadowToast.getTextOfLatestToast());
        enterInDialog(add, R.id.add_address_phone, R.id.add_address_dialog_nickname_phone,
                R.id.add_address_dialog_confirm_phone, "1381234");
        assertEquals("请输入正确格式的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(add.findViewById(R.id.add_address_phone_tv)));

        add.findViewById(R.id.add_address_ok).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        enterInDialog(add, R.id.add_address_name, R.id.add_address_dialog_nickname, R.id.add_address_dialog_confirm, "王五");
        enterInDialog(add, R.id.add_address_phone, R.id.add_address_dialog_nickname_phone,
                R.id.add_address_dialog_confirm_phone, "13612345678");
        add.findViewById(R.id.add_address_ok).performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_address_address_detail)).setText("科技园1号");
        add.findViewById(R.id.add_address_ok).performClick();
        assertEquals("请选择省", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(2, shop.where("address", "usersId", "1").size());
    }

    private MyAddressActivity openList(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MyAddressActivity.class);
        return Robolectric.buildActivity(MyAddressActivity.class, intent).setup().get();
    }

    /** The list's address rows, once there are that many. */
    private static List<View> rows(MyAddressActivity list, int count) {
        waitUntil(count + " address rows", () -> rows(list).size() == count);
        return rows(list);
    }

    private static List<View> rows(MyAddressActivity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.my_address_list)).getRefreshableView();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.my_address_list_name) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** Taps the row, types into the dialog it opens and confirms. */
    private static void enterInDialog(Activity activity, int row, int editId, int confirmId, String value) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(editId)).setText(value);
        dialog.findViewById(confirmId).performClick();
    }

    /** Goes through province, city and district as the user does, and back to the form. */
    private static void pickArea(ActivityController<AddAddressActivity> form, String provinceName, String cityName,
                                 String areaName) {
        form.get().findViewById(R.id.add_address_address).performClick();
        Intent toProvince = shadowOf(form.get()).getNextStartedActivity();
        form.pause().stop();
        AreaProvinceAddressActivity province = Robolectric.buildActivity(AreaProvinceAddressActivity.class, toProvince)
                .setup().get();
        clickRow(province, provinceName, false);
        CityAddressActivity city = Robolectric.buildActivity(CityAddressActivity.class,
                shadowOf(province).getNextStartedActivityForResult().intent).setup().get();
        clickRow(city, cityName, true);
        RegionAddressActivity region = Robolectric.buildActivity(RegionAddressActivity.class,
                shadowOf(city).getNextStartedActivity()).setup().get();
        clickRow(region, areaName, true);
        assertTrue(region.isFinishing() && city.isFinishing() && province.isFinishing());
        form.restart().resume();
    }

    /** Taps the picker row showing the text: the row's text view (city, district) or the list item (province). */
    private static void clickRow(Activity picker, String name, boolean textClick) {
        ListView list = (ListView) picker.findViewById(R.id.area_address_province);
        waitUntil(name + " listed", () -> row(list, name) >= 0);
        int position = row(list, name);
        View row = list.getChildAt(position);
        if (textClick) {
            row.findViewById(R.id.item_address_province_text).performClick();
        } else {
            list.performItemClick(row, position, 0);
        }
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.item_address_province_text))) {
                return i;
            }
        }
        return -1;
    }

    private static int defaultIcon(View row) {
        TextView moren = (TextView) row.findViewById(R.id.my_address_list_moren_address);
        return shadowOf(moren.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
