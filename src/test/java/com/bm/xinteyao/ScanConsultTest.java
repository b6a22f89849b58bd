/*
 * Drives the capture screen, the doctor lookup screens and the consult screens as a logged-in
 * user, and checks both what the screens show and the rows the shop server stores. Scans open
 * CaptureActivity through scanner with a type extra ("1", "2" or "3"), then hand a decoded result
 * straight to the activity's handler with scan, so no camera frame is ever decoded. Outcomes are
 * read from started intents, toasts, dialogs, the activity's finishing flag and result, and
 * shop.where queries on the usersgroups, friendsmessage and guestbook tables. Some tests clear
 * values in the user_info preferences partway through to reach the logged-out paths.
 */
package com.bm.xinteyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bm.xinteyao.activity.CaptureActivity;
import com.bm.xinteyao.activity.ConsultActivity;
import com.bm.xinteyao.activity.ConsultSaleActivity;
import com.bm.xinteyao.activity.DoctorActivity;
import com.bm.xinteyao.activity.GoodsDetailsActivity;
import com.bm.xinteyao.activity.LodingInActivity;
import com.bm.xinteyao.activity.ScanDoctorActivity;
import com.bm.xinteyao.activity.SearchByIdActivity;
import com.bm.xinteyao.activity.ServiceActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.scan.decoding.CaptureActivityHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Scanning (goods barcode, binding a doctor, adding a doctor, the order's code), a doctor by ID, and consult. */
public class ScanConsultTest extends TestSupport.LoggedIn {

    @Test
    public void homeScanOpensGoodsByBarcodeOrBindsTheDoctor() {
        // With type "1" a plain numeric code is taken as a barcode: the goods screen receives it
        // as the barcode extra, and the scanner finishes.
        CaptureActivity barcode = scanner("1");
        scan(barcode, "6901234567890");
        assertEquals("6901234567890", started(GoodsDetailsActivity.class).getStringExtra("barcode"));
        assertTrue(barcode.isFinishing());

        CaptureActivity qr = scanner("1");
        // Clicking btn_code switches the same scanner to QR mode, and the button's label then
        // offers the way back to barcodes.
        qr.findViewById(R.id.btn_code).performClick();
        assertEquals("请将镜头对准二维码", toast());
        assertEquals("扫描条形码", text(qr, R.id.btn_code));
        scan(qr, "YS2003");
        // The bind is answered asynchronously, so the dialog is awaited rather than checked at
        // once; the contact row already exists while the dialog shows, and only dismissing the
        // dialog finishes the scanner.
        waitUntil("the bind dialog", () -> dialog() != null);
        assertEquals("您已成功绑定二维码为YS2003的医生。", dialogText());
        assertNotNull(contact("203"));
        dialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue(qr.isFinishing());
    }

    @Test
    public void scannerLiesUnderAStatusBarOfItsOwnColour() {
        // The window must not use the translucent-status flag; instead the status bar is
        // transparent and the content is laid out under it through
        // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.
        Window window = scanner("1").getWindow();
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertTrue((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
    }

    @Test
    public void qrBindNeedsLoginAndAKnownCode() {
        CaptureActivity qr = scanner("1");
        qr.findViewById(R.id.btn_code).performClick();
        // YS9999 is a code the server does not know: the scanner finishes after the failure and
        // reports it by toast, not by the bind dialog.
        scan(qr, "YS9999");
        waitUntil("the failure", qr::isFinishing);
        assertEquals("优惠码无效", toast());

        // An empty UserId counts as logged out here: the scanner refuses to bind, stays open, and
        // no contact row for doctor 203 is written.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putString("UserId", "").commit();
        CaptureActivity loggedOut = scanner("1");
        loggedOut.findViewById(R.id.btn_code).performClick();
        scan(loggedOut, "YS2003");
        assertEquals("登陆后扫描才能绑定医生", toast());
        assertFalse(loggedOut.isFinishing());
        assertNull(contact("203"));
    }

    @Test
    public void doctorScanOpensTheDoctorAndOrderScanHandsTheCodeBack() {
        CaptureActivity doctor = scanner("2");
        // The doctor scanner shows btn_id, its way to search for a doctor by ID instead.
        assertEquals(View.VISIBLE, doctor.findViewById(R.id.btn_id).getVisibility());
        // From a URL only the value of its discountCode parameter is passed on, and the doctor
        // scanner stays open behind ScanDoctorActivity.
        scan(doctor, "http://www.shop.example/doctor?discountCode=YS2003");
        assertEquals("YS2003", started(ScanDoctorActivity.class).getStringExtra("discountCode"));
        assertFalse(doctor.isFinishing());
        doctor.findViewById(R.id.btn_id).performClick();
        started(SearchByIdActivity.class);

        // Type "3" starts no screen: it returns the extracted code to the caller as the code extra
        // with RESULT_OK and finishes.
        CaptureActivity order = scanner("3");
        scan(order, "http://www.shop.example/doctor?discountCode=YS2001");
        assertTrue(order.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        assertEquals("YS2001", shadowOf(order).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void addAScannedDoctorOnce() {
        // The doctor is looked up from the discount code asynchronously, so the name is awaited
        // before the add button is used.
        ScanDoctorActivity doctor = open(ScanDoctorActivity.class, new Intent().putExtra("discountCode", "YS2003"));
        waitUntil("the doctor", () -> text(doctor, R.id.tv_name).equals("王强"));
        assertEquals("骨科", text(doctor, R.id.tv_dept));
        Button add = doctor.findViewById(R.id.btn_add);
        assertTrue(add.isEnabled());
        add.performClick();
        // After the request the button is disabled and relabelled, and exactly one friendsmessage
        // row for doctor 203 exists.
        waitUntil("the request sent", () -> !add.isEnabled());
        assertEquals("已发送添加申请", text(add));
        assertEquals(1, shop.where("friendsmessage", "usersIdTwo", "203").size());

        // A second visit to the same doctor finds the pending request and disables the button
        // itself, so a duplicate request cannot be sent.
        Button addAgain = open(ScanDoctorActivity.class, new Intent().putExtra("discountCode", "YS2003")).findViewById(R.id.btn_add);
        waitUntil("the request already sent", () -> !addAgain.isEnabled());
        assertEquals("已发送添加申请", text(addAgain));
    }

    @Test
    public void addBeforeTheDoctorIsKnownSendsNothing() {
        // The lookup handler is replaced with null and add is clicked at once, before any doctor
        // data exists; no friendsmessage row may be written.
        shop.on("doctors/findByDiscountCode", null);
        open(ScanDoctorActivity.class, new Intent().putExtra("discountCode", "YS2003")).findViewById(R.id.btn_add).performClick();
        assertTrue(shop.where("friendsmessage", "usersIdTwo", "203").isEmpty());
    }

    @Test
    public void unknownCodeOrIdAndEmptyId() {
        ScanDoctorActivity scanned = open(ScanDoctorActivity.class, new Intent().putExtra("discountCode", "YS9999"));
        // An unknown discount code leads to a not-found dialog, and confirming it closes the
        // screen.
        waitUntil("the not-found dialog", () -> "扫描结果不存在，请核对二维码。".equals(dialogText()));
        dialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue(scanned.isFinishing());

        SearchByIdActivity byId = open(SearchByIdActivity.class);
        // With the ID field empty, searching only shows a toast and starts nothing.
        byId.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入ID", toast());
        assertNull(shadowOf(byId).getNextStartedActivity());
        fill(byId, R.id.et_code, "YS9998");
        byId.findViewById(R.id.btn_search).performClick();
        // A typed ID opens the same ScanDoctorActivity marked with type "ID", which uses a
        // different not-found message from the scanned case.
        Intent next = started(ScanDoctorActivity.class);
        assertEquals("ID", next.getStringExtra("type"));
        // Clears the dialogs recorded so far, so dialogText reads the dialog of the new screen and
        // not the earlier one.
        ShadowDialog.reset();
        open(ScanDoctorActivity.class, next);
        waitUntil("the not-found dialog", () -> "ID不存在，请核对。".equals(dialogText()));
        // btn_change closes the search screen.
        byId.findViewById(R.id.btn_change).performClick();
        assertTrue(byId.isFinishing());
    }

    @Test
    public void consultDialsAndOpensTheWebChats() {
        ConsultActivity consult = open(ConsultActivity.class);
        // Both hotline rows ask for confirmation first and then start ACTION_DIAL, which only
        // fills in the dialer, with the same number.
        for (int line : new int[]{R.id.tv_service_line, R.id.tv_order_line}) {
            consult.findViewById(line).performClick();
            confirm("确认拨打4000000000吗？");
            Intent dial = shadowOf(consult).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:4000000000", dial.getDataString());
        }
        // The before-sale entry opens ServiceActivity; the after-sale entry opens DoctorActivity
        // only while isLoding is still set.
        consult.findViewById(R.id.rlayout_before_sale).performClick();
        started(ServiceActivity.class);
        consult.findViewById(R.id.rlayout_after_sale).performClick();
        started(DoctorActivity.class);

        // Clearing isLoding makes the after-sale entry show a toast and go to the login screen
        // instead.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putString("isLoding", "").commit();
        consult.findViewById(R.id.rlayout_after_sale).performClick();
        assertEquals("请先登录", toast());
        started(LodingInActivity.class);
    }

    @Test
    public void messageBoardListsAndSends() {
        // Type 1 opens the customer-service board, as the title shows.
        ConsultSaleActivity board = open(ConsultSaleActivity.class, new Intent().putExtra("type", 1));
        assertEquals("客服咨询", text(board.customTitleBar.mTvTitle));
        ListView list = refreshable(board.findViewById(R.id.list_view_message));
        // The user's own message uses the send layout and the reply uses the reply layout; the
        // first two rows come from the guestbook on the server.
        List<View> rows = rows(list, R.id.tv_send_content, 2);
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.rl_send_content).getVisibility());
        assertEquals("张三", text(rows.get(0), R.id.tv_1));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.rl_reply_content).getVisibility());
        assertEquals("在线客服", text(rows.get(1), R.id.tv_2));

        // An empty input is refused with a toast; a sent message becomes the third row, the input
        // is cleared, and the guestbook rows for user 1 grow to three.
        board.findViewById(R.id.btnSend).performClick();
        assertEquals("请输入内容", toast());
        EditText input = board.findViewById(R.id.et_content);
        input.setText("药什么时候发货？");
        board.findViewById(R.id.btnSend).performClick();
        assertEquals("药什么时候发货？", text(rows(list, R.id.tv_send_content, 3).get(2), R.id.tv_send_content));
        assertEquals("", text(input));
        assertEquals(3, shop.where("guestbook", "usersId", "1").size());
    }

    /**
     * Calls surfaceCreated directly on the preview's holder; scan relies on the handler and the
     * decoding that this call sets going.
     */
    private static CaptureActivity scanner(String type) {
        CaptureActivity capture = open(CaptureActivity.class, new Intent().putExtra("type", type));
        // the preview surface appears, the camera opens and decoding starts
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        return capture;
    }

    /** The decoder finds the code in the camera preview. */
    private static void scan(CaptureActivity capture, String code) {
        ((CaptureActivityHandler) capture.getHandler()).decoded(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // Waits until no decode_succeeded message is pending, so the result has been handled
        // before the caller checks toasts, dialogs or started screens.
        waitUntil("the decoded code", () -> !capture.getHandler().hasMessages(R.id.decode_succeeded));
    }

    /** User 1's contact row of the doctor, or null. */
    private JsonObject contact(String doctorId) {
        // Filters user 1's usersgroups rows by usersIdTwo and returns the first match, or null
        // when the doctor is not a contact.
        return shop.where("usersgroups", "usersIdOne", "1").stream()
                .filter(row -> field(row, "usersIdTwo").equals(doctorId)).findFirst().orElse(null);
    }
}
