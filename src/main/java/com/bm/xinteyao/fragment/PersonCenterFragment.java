/*
 * Drives the user's personal-center screen. Each time the fragment resumes or its hidden state
 * changes, getMessage reads the stored user ID from the "user_info" preferences, posts it to the
 * server and fills in the nickname, points, round avatar and today's sign-in flag. onClick routes
 * each registered view to another screen, to the sign-in request, to the avatar picker or to a
 * logout confirmation. The sign-in flag ifQiandao is written by the getMessage callback and read
 * by onClick. An avatar change passes through onActivityResult, getBitmapFromActivityResult,
 * compressBitmap, bitmapTofile and setImageOrNicknamePost in that order, and ends with the new
 * picture shown from the local file.
 */
package com.bm.xinteyao.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.activity.ChangeMessageActivity;
import com.bm.xinteyao.activity.LodingInActivity;
import com.bm.xinteyao.activity.MyAddressActivity;
import com.bm.xinteyao.activity.MyCouponActivity;
import com.bm.xinteyao.activity.MyFavoriteActivity;
import com.bm.xinteyao.activity.MyFootprintActivity;
import com.bm.xinteyao.activity.MyIntegralActivity;
import com.bm.xinteyao.activity.MyOrderActivity;
import com.bm.xinteyao.activity.MyShareActivity;
import com.bm.xinteyao.activity.ServiceActivity;
import com.bm.xinteyao.activity.SettingActivity;
import com.bm.xinteyao.activity.SignInRecordActivity;
import com.bm.xinteyao.activity.TradeDetailActivity;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.PersonCenterMessageBean;
import com.bm.xinteyao.dialog.CuccessQiandaoDialog;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.DialogHelper;
import com.bm.xinteyao.utils.FastBlur;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.utils.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * 类的功能描述：我的页面
 */
public class PersonCenterFragment extends BaseFragment implements View.OnClickListener {
    //个人信息相关
    private TextView MessageName, MessageTvJf;
    private ImageButton ButtonChangeMessage;
    private RelativeLayout buttonAllOrder;
    private Button ButtonQiandao, ButtonReturn;
    private ImageView HeadImg;
    private DialogHelper mDialogHelper;
    //订单按钮
    private LinearLayout ButtonDfk, ButtonDsh, Buttondpj, ButtonSh;

    //其他功能按钮
    private RelativeLayout ButtonAddressSh, ButtonSetting;
    private LinearLayout ButtonYhj, ButtonWdjf, ButtonQdjl, ButtonWdzj, ButtonJymx, ButtonWdsc, ButtonWdfx;
    //加载高斯模糊所需
    private ImageView mLinearOne;
    /**
     * Target view for the blurred background: blur draws the part of mLinearOne's drawing cache
     * that lies under this view's bounds and sets the result as this view's background.
     */
    private LinearLayout mLinearTwo;
    /**
     * Cached by getMessage on each refresh; the other request methods read the user ID from
     * preferences themselves instead of using this field.
     */
    private String userID;
    /**
     * Set to "0" when the after-sales entry is clicked; no other click path in onClick changes it.
     */
    private String type;

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself; attaching here would add it twice.
        return inflater.inflate(R.layout.fragment_person_center, container, false);
    }

    @Override
    protected void findViews(View view) {
        mDialogHelper = new DialogHelper(getActivity());
        // Two stacked background views: an image view that holds the source picture and a layout
        // that receives its blurred copy.
        mLinearOne = (ImageView) view.findViewById(R.id.person_center_background_one);
        mLinearTwo = (LinearLayout) view.findViewById(R.id.person_center_background_two);
        //所有订单按钮
        buttonAllOrder = (RelativeLayout) view.findViewById(R.id.person_center_my_order_all);
        //头像
        HeadImg = (ImageView) view.findViewById(R.id.person_center_change_head);
        //名字
        MessageName = (TextView) view.findViewById(R.id.person_center_name);
        //积分
        MessageTvJf = (TextView) view.findViewById(R.id.person_center_jf);
        //编辑按钮
        ButtonChangeMessage = (ImageButton) view.findViewById(R.id.person_center_change_message);
        //签到按钮
        ButtonQiandao = (Button) view.findViewById(R.id.person_center_qiandao);
        //订单各种按钮
        ButtonReturn = (Button) view.findViewById(R.id.person_center_finish);//退出登录
        ButtonAddressSh = (RelativeLayout) view.findViewById(R.id.person_center_address_sh);//地址管理
        ButtonSetting = (RelativeLayout) view.findViewById(R.id.person_center_setting);//设置
        ButtonDfk = (LinearLayout) view.findViewById(R.id.person_center_order_dfk);//待付款
        ButtonDsh = (LinearLayout) view.findViewById(R.id.person_center_order_dsh);//待收货
        Buttondpj = (LinearLayout) view.findViewById(R.id.person_center_order_dpj);//待评价
        ButtonSh = (LinearLayout) view.findViewById(R.id.person_center_order_sh);//售后
        //其他按钮
        ButtonYhj = (LinearLayout) view.findViewById(R.id.person_center_yhj);//优惠券
        ButtonWdjf = (LinearLayout) view.findViewById(R.id.person_center_wdjf);//我的积分
        ButtonQdjl = (LinearLayout) view.findViewById(R.id.person_center_qdjl);//签到记录
        ButtonWdzj = (LinearLayout) view.findViewById(R.id.person_center_wdzj);//我的足迹
        ButtonJymx = (LinearLayout) view.findViewById(R.id.person_center_jymx);//交易明细
        ButtonWdsc = (LinearLayout) view.findViewById(R.id.person_center_wdsc);//我的收藏
        ButtonWdfx = (LinearLayout) view.findViewById(R.id.person_center_wdfx);//我的分享

    }

    @Override
    protected void init() {
    }

    /**
     * 获取个人信息
     */
    private <T> void getMessage() {
        // An empty string is the default when no user is stored, so a logged-out state still sends
        // a request, with an empty usersId.
        SharedPreferences sp = getActivity().getSharedPreferences("user_info", getActivity().MODE_PRIVATE);
        userID = sp.getString("UserId", "");
        String thirdParty = sp.getString("thirdParty", "");
        // Third-party logins, marked "1", hide the edit button; INVISIBLE rather than GONE keeps
        // its space, so the header layout does not shift between login types.
        if (thirdParty.equals("1")) {
            //是第三方登陆用户，不开放修改个人信息接口
            ButtonChangeMessage.setVisibility(View.INVISIBLE);
        } else {
            ButtonChangeMessage.setVisibility(View.VISIBLE);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", userID);
        // Status "0" in the response means success; the callback is typed by the method's type
        // parameter T, and the data's usersInfo holds the profile fields.
        ApiClient.getCustomApiClient(PersonCenterMessageBean.class).customPostMethod("xtys/service/usersinfo/findByUserId", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> BaseData, Response response) {

                // getActivity() is checked because the response can arrive after the fragment is
                // detached, when it is null and preferences or Picasso could not be reached.
                if (BaseData != null && "0".equals(BaseData.status) && getActivity() != null) {
                    final PersonCenterMessageBean Bean = BaseData.data.usersInfo;

                    // Saves the avatar path under "UserHead" so it stays available after this
                    // callback; commit writes it synchronously.
                    SharedPreferences sp = getActivity().getSharedPreferences("user_info", getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("UserHead", Bean.head);
                    editor.commit();

                    MessageName.setText(Bean.nickname);
                    MessageTvJf.setText("积分：" + Bean.score + "分");
                    // The server flag drives the sign-in button: "0" lets onClick send the sign-in
                    // request, "1" shows the already-signed-in toast.
                    ifQiandao = Bean.isRegistration;
                    // Absolute URLs load as they are; any value without "http" is treated as a
                    // path relative to the shop host and prefixed. Both are cropped to 480x480 and
                    // clipped to an oval.
                    if (Bean.head.contains("http")) {
                        Picasso.with(getActivity()).load(Bean.head).resize(480, 480).centerCrop().transform(new RoundedTransformationBuilder().oval(true).build()).into(HeadImg);
                    } else {
                        Picasso.with(getActivity()).load("http://www.shop-host.example/" + Bean.head).resize(480, 480).centerCrop().transform(new RoundedTransformationBuilder().oval(true).build()).into(HeadImg);
                    }
                    Log.e("=====", "用户信息" + BaseData.data.usersInfo);
                } else if (BaseData != null) {
                    // A non-success status shows the server's message; network failures are
                    // ignored silently, so the screen keeps its previous values.
                    showToast(BaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }

    /**
     * 获取积分信息
     */
    private <T> void getScoreMessage() {
        SharedPreferences sp = getActivity().getSharedPreferences("user_info", getActivity().MODE_PRIVATE);
        String userID = sp.getString("UserId", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", userID);
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/integrals/findByShare", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> BaseData, Response response) {

                if (BaseData != null && "0".equals(BaseData.status)) {
                    final String Score = BaseData.data.score.toString();
                    MessageTvJf.setText("积分：" + Score + "分");
                } else if (BaseData != null) {
                    showToast(BaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Override
    protected void addListeners() {
        //所有订单
        buttonAllOrder.setOnClickListener(this);
        //修改头像
        HeadImg.setOnClickListener(this);
        //编辑信息
        ButtonChangeMessage.setOnClickListener(this);
        //签到
        ButtonQiandao.setOnClickListener(this);
        //订单相关
        ButtonReturn.setOnClickListener(this);
        ButtonAddressSh.setOnClickListener(this);
        ButtonSetting.setOnClickListener(this);
        ButtonDfk.setOnClickListener(this);
        ButtonDsh.setOnClickListener(this);
        Buttondpj.setOnClickListener(this);
        ButtonSh.setOnClickListener(this);

        //其他相关
        ButtonYhj.setOnClickListener(this);
        ButtonWdjf.setOnClickListener(this);
        ButtonQdjl.setOnClickListener(this);
        ButtonWdzj.setOnClickListener(this);
        ButtonJymx.setOnClickListener(this);
        ButtonWdsc.setOnClickListener(this);
        ButtonWdfx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one view registered in addListeners; a click on any other view falls
        // through with no effect.
        int id = v.getId();
        switch (id) {
            case R.id.person_center_change_message://编辑个人资料
                startActivity(new Intent(getActivity(), ChangeMessageActivity.class));
                break;
            case R.id.person_center_change_head:
                // The popup takes two listeners, the first starting the camera and the second the
                // gallery picker; each uses its own request code, so onActivityResult can tell the
                // two sources apart.
                FastDialogUtils.getInstance().initHeadPopupWindow(getActivity(), HeadImg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);// 采用ForResult打开
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //相册选择图片
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        );
                        startActivityForResult(i, PHOTO_REQUEST_GALLERY);
                    }
                });
                break;
            case R.id.person_center_qiandao://签到
                // Before the first getMessage response arrives, ifQiandao is still "", which
                // matches neither branch, so a tap does nothing. After a successful sign-in,
                // qianDao refreshes the flag through getMessage, so a second tap shows the toast.
                if (ifQiandao.equals("0")) {
                    qianDao();
                } else if (ifQiandao.equals("1")) {
                    showToast("今天已签到，请勿重复签到");
                }
                break;
            case R.id.person_center_my_order_all://查看所有订单
                // The order screen reads the "itemId" code: "0" all orders, "1" awaiting payment,
                // "2" awaiting receipt, "3" awaiting review, as the case comments label them.
                ToOrderDetail("0");
                break;
            case R.id.person_center_order_dfk://待付款
                ToOrderDetail("1");
                break;
            case R.id.person_center_order_dsh://待收货
                ToOrderDetail("2");
                break;
            case R.id.person_center_order_dpj://待评价
                ToOrderDetail("3");
                break;
            case R.id.person_center_order_sh://售后
                type = "0";
                startActivity(new Intent().setClass(getActivity(), ServiceActivity.class));
                break;

            case R.id.person_center_address_sh://地址管理
                // Opens address management with the string extra "type" set to "2".
                startActivity(new Intent(getActivity(), MyAddressActivity.class).putExtra("type", "2"));
                break;

            case R.id.person_center_yhj://优惠券
                startActivity(new Intent(getActivity(), MyCouponActivity.class));
                break;
            case R.id.person_center_wdjf://我的积分
                startActivity(new Intent(getActivity(), MyIntegralActivity.class));
                break;
            case R.id.person_center_qdjl://签到记录
                startActivity(new Intent(getActivity(), SignInRecordActivity.class));
                break;
            case R.id.person_center_wdzj://我的足迹
                startActivity(new Intent(getActivity(), MyFootprintActivity.class));
                break;
            case R.id.person_center_jymx://我的交易明细
                startActivity(new Intent(getActivity(), TradeDetailActivity.class));
                break;
            case R.id.person_center_wdsc://我的收藏
                startActivity(new Intent(getActivity(), MyFavoriteActivity.class));
                break;
            case R.id.person_center_wdfx://我的分享
                startActivity(new Intent(getActivity(), MyShareActivity.class));
                break;
            case R.id.person_center_setting://设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;

            case R.id.person_center_finish://退出登录
                // The confirm listener runs only if the user accepts the dialog; cancelling leaves
                // the session untouched.
                FastDialogUtils.getInstance().createCustomDialog(getActivity(), "是否退出登录？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chat client instance is null-checked before logout, so the call is
                        // skipped when none is available.
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().logout();
                        }
                        SharedPreferences sp = getActivity().getSharedPreferences("user_info", getActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Clears the stored user ID, login flag and third-party marker; the login
                        // flag is stored as the string "false", not a boolean.
                        editor.putString("UserId", "");
                        editor.putString("isLoding", "false");
                        editor.putString("thirdParty", "");
                        // commit writes synchronously, so the cleared values are on disk before
                        // the login screen starts and reads them.
                        editor.commit();
                        startActivity(new Intent(getActivity(), LodingInActivity.class));
                        // Finishing the host activity removes it from the back stack, so Back from
                        // the login screen cannot return to the logged-in screen.
                        getActivity().finish();
                    }
                });
                break;
        }
    }

    /**
     * 签到时发送的网络请求
     */
    private <T> void qianDao() {
        SharedPreferences sp = getActivity().getSharedPreferences("user_info", getActivity().MODE_PRIVATE);
        String userID = sp.getString("UserId", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", userID);
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/registration/add", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> BaseData, Response response) {
                if (BaseData != null && "0".equals(BaseData.status) && getActivity() != null) {
                    // The dialog is built with the score returned by the sign-in response.
                    CuccessQiandaoDialog dialog = new CuccessQiandaoDialog(getActivity(), R.style.custom_dialog_style, BaseData.data.score);
                    // Re-fetches the profile so the points text and ifQiandao reflect the sign-in
                    // just made.
                    getMessage();
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } else if (BaseData != null) {
                    showToast(BaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * 设置背景
     *
     * @param handBack
     */
    private void setHeadBackground(String handBack) {
        // Loads the picture into the source view with a default icon as placeholder and error
        // image, then queues the blur on the handler.
        PicassoFactory.createPicasso(getActivity()).load(handBack).placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(mLinearOne);
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("value", "JZTXBJ");
        msg.setData(data);
        // A zero delay still posts the message to the queue, so appBlur runs after this method
        // returns rather than inside it.
        handler.sendMessageDelayed(msg, 0);
    }

    private String ifQiandao = "";
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String gsbb = msg.getData().getString("value");
            // Only messages carrying the marker string under "value" trigger the blur; a message
            // without that key yields null here.
            if (gsbb.equals("JZTXBJ")) {
                appBlur();
            }
        }
    };

    /**
     * 模糊背景模块
     */
    private void appBlur() {
        // Waits for the next pre-draw pass, when the source view is laid out, so its drawing cache
        // and the target's measured size are valid.
        mLinearOne.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            public boolean onPreDraw() {
                // The listener removes itself first, so the blur runs once and not on every frame.
                mLinearOne.getViewTreeObserver().removeOnPreDrawListener(this);
                mLinearOne.buildDrawingCache();
                Bitmap bmp = mLinearOne.getDrawingCache();
                blur(bmp, mLinearTwo);
                // Returning true lets the current frame draw normally.
                return true;
            }
        });
    }

    private void blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();
        // A scale factor of 1 makes the canvas scale below an identity transform; the overlay
        // keeps the target view's full size.
        float scaleFactor = 1;
        float radius = 150;
        // The overlay has the target view's measured size, so a view measured at zero width or
        // height makes createBitmap throw.
        Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Shifting by the target's left and top draws the source bitmap so that only the region
        // under the target lands on the overlay, which assumes both views share the same parent
        // coordinates.
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);
        // The overlay is blurred with a radius of 150, then set as the target view's background.
        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
    }

    /**
     * 图片操作部分
     */
    /**
     * 拍摄照片请求码
     */
    public static final int PHOTO_REQUEST_CAMERA = 1;
    /**
     * 从相册中选择图片请求码
     */
    public static final int PHOTO_REQUEST_GALLERY = 2;
    /**
     * 路径
     */
    public static final String IMAGE_PATH = "/sdcard/com.bm.qingyiwang/data/image/";
    /**
     * 图片基本名称
     */
    public static final String IMAGE_BASE_NAME = "tmp";
    /**
     * 图片基本类型
     */
    public static final String IMAGE_BASE_TYPE = ".jpeg";

    /**
     * 获取从相机或相册的图片
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public Bitmap getBitmapFromActivityResult(int requestCode, int resultCode, Intent data) {

        // Both request codes are handled the same way; any other code, a cancelled result or a
        // null intent falls through and returns null.
        if (requestCode == PHOTO_REQUEST_CAMERA) {
            if (resultCode == getActivity().RESULT_OK && data != null) {
                Uri uri = data.getData();
                // Without a content URI the result carries only a small bitmap in the "data"
                // extra, which is used instead of a full-size image.
                if (uri == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap photo = (Bitmap) bundle.get("data");
                        return compressBitmap(photo, 720);
                    }
                } else {
                    try {
                        // Loads the full image through the content resolver; any exception is
                        // caught and swallowed, so a bad URI ends in a null return rather than a
                        // crash.
                        Bitmap image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                        if (image != null) {
                            return compressBitmap(image, 720);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } else if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (resultCode == getActivity().RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap photo = (Bitmap) bundle.get("data");
                        return compressBitmap(photo, 720);
                    }
                } else {
                    try {
                        Bitmap image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                        if (image != null) {
                            return compressBitmap(image, 720);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // null tells onActivityResult there is nothing to save or upload.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a non-null bitmap from the camera or gallery continues to the save-and-upload path;
        // other results reach only the super call.
        Bitmap bitmap = getBitmapFromActivityResult(requestCode, resultCode, data);
        if (bitmap != null) {
            try {
                // The bitmap is written to a JPEG file first, because the upload sends a file
                // part, not bitmap data.
                File fItm = bitmapTofile(bitmap);
                bitmap.recycle();
                //上传头像
                setImageOrNicknamePost(fItm, null, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The superclass call comes after the local handling, so the avatar path runs for every
        // result before the base class sees it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private <T> void setImageOrNicknamePost(final File headImg, final String nickName, final int flg) {
        SharedPreferences sp = getActivity().getSharedPreferences("user_info", getActivity().MODE_PRIVATE);
        String userID = sp.getString("UserId", "");
        HashMap<String, String> params = new HashMap<>();
        // The server takes the user ID under "id" here, unlike the other requests, which use
        // "usersId".
        params.put("id", userID);
        Map<String, TypedFile> files = new HashMap<>();
        // With flg 0 the picked image is added as the "head" multipart part.
        if (flg == 0) {
            files.put("head", new TypedFile("multipart/form-data", headImg));
        }

        ApiClient.getCustomApiClient(BaseData.class).customMultiFileUpload("xtys/service/users/updateHead", params, files, new Callback<BaseData<ApiClient.CustomApiInterface>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                if (baseData != null) {
                    if ("0".equals(baseData.status)) {
                        if (flg == 0) {
                            // On success the avatar shows the local file directly, with the same
                            // 480x480 oval crop as getMessage, so no new profile request is
                            // needed.
                            Picasso.with(getActivity()).load(headImg).resize(480, 480).centerCrop().transform(new RoundedTransformationBuilder().oval(true).build()).into(HeadImg);
                        }
                    } else {
                        showToast(baseData.msg);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });


    }

    /**
     * 按照最大边长等比例压缩
     *
     * @param bitmap
     * @param maxSize
     * @return
     */
    public Bitmap compressBitmap(Bitmap bitmap, int maxSize) {
        // Scales so the longer side becomes maxSize and keeps the aspect ratio; images smaller
        // than maxSize are scaled up too.
        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float scaleHeight = 0;
        float scaleWidth = 0;
        // Portrait or square images scale by height. For example, 1080x1920 with maxSize 720 gives
        // 720/1920 = 0.375 and a 405x720 result, while a landscape 2000x1000 gives 720/2000 = 0.36
        // and a 720x360 result.
        if (mWidth <= mHeight) {
            scaleHeight = (float) maxSize / mHeight;
            scaleWidth = scaleHeight;
        } else {
            scaleWidth = (float) maxSize / mWidth;
            scaleHeight = scaleWidth;
        }
        // 设置缩放后大小
        matrix.postScale(scaleWidth, scaleHeight);
        // Creates a new filtered bitmap from the whole source through the scale matrix; the source
        // bitmap is left as it is.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight, matrix, true);
        return newBitmap;
    }

    /**
     * 图片的存储
     *
     * @param bmp
     * @return
     * @throws IOException
     */
    public File bitmapTofile(Bitmap bmp) throws IOException {
        // Adds the current time in milliseconds to the name, so saves made in different
        // milliseconds get different files in the same folder.
        String outputFileName = IMAGE_BASE_NAME + System.currentTimeMillis() + IMAGE_BASE_TYPE;
        File file = new File(IMAGE_PATH + outputFileName);
        boolean succes = true;
        if (!file.exists()) {
            File dir = new File(IMAGE_PATH);
            // Creates the missing folders before the file, since createNewFile fails when the
            // parent folder does not exist.
            if (!dir.exists()) dir.mkdirs();
            file.createNewFile();
        }

        OutputStream outStream = null;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // Quality 100 keeps the most detail at the cost of file size; the JPEG format ignores
        // alpha.
        int quality = 100;
        try {
            outStream = new FileOutputStream(IMAGE_PATH + outputFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // compress reports whether the bitmap was written; the stream is closed before the result
        // is acted on.
        succes = bmp.compress(format, quality, outStream);
        outStream.close();
        // On success the bitmap is recycled here; on failure the method returns null instead of
        // the file.
        if (succes) {
            bmp.recycle();
        } else {
            file = null;
        }
        return file;
    }


    private void ToOrderDetail(String type) {
        Intent inatent = new Intent(getActivity(), MyOrderActivity.class);
        Bundle bundle = new Bundle();
        // The order filter code travels as the string extra "itemId".
        bundle.putString("itemId", type);
        inatent.putExtras(bundle);
        // Starts the screen from the host activity rather than from the fragment, so the fragment
        // receives no result from it.
        getActivity().startActivity(inatent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hiding and showing, so switching back to this tab reloads the profile.
        getMessage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the profile on every resume, so edits made on the screens opened from here
        // appear on return.
        getMessage();
    }

    /**
     * 获取token(客服)
     */
    private <T> void getToken() {
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", userID);
        params.put("type", type);
        ApiClient.getCustomApiClient(null).customPostMethod("xtys/service/guestbook/customerService", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> BaseData, Response response) {
                if (BaseData != null && !"0".equals(BaseData.status)) {
                    showToast(BaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
