/*
 * Lets the user choose between the single product passed in the launching Intent and the product
 * groups the server lists for it, set a quantity, and then add the choice to the shopping cart or
 * open order confirmation. init reads the Intent extras, selects the single item by default, and
 * starts both the group and stock requests. The default checkbox and group clicks overwrite one
 * shared goodsBean, which is the only entry in paramsGoodsList; the stock replies set the stock
 * value that gates both actions. For a single item whose recipelType is "0", checkPre runs first;
 * if it is refused, a camera or gallery photo comes back through onActivityResult, is scaled,
 * saved as a JPEG and uploaded, and the action stored in CheckType then continues. Leaving by the
 * back key, the back view or the slide gesture returns the selection as JSON together with
 * groupStock.
 */
package com.bm.xinteyao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xinteyao.App;
import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.GoodsGroupExpandableAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.api.ApiClient.CustomApiInterface;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.ClassifyBean;
import com.bm.xinteyao.bean.GoodsBean;
import com.bm.xinteyao.bean.GoodsGroupBean;
import com.bm.xinteyao.dialog.PayRemindDialog;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.DialogHelper;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.utils.StatusBarUtil;
import com.bm.xinteyao.utils.Tools;
import com.bm.xinteyao.views.SildingFinishLayout;
import com.bm.xinteyao.views.SildingFinishLayout.OnSildingFinishListener;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * onClick dispatches the back view, the two quantity buttons and the cart and buy buttons by view
 * id; the checkbox and group rows have their own listeners set in init.
 */
public class GoodsChooseGroupActivity extends Activity implements OnClickListener {

	private SildingFinishLayout mSildingFinishLayout;

	private LinearLayout llayout_left;// 返回按钮
	private TextView tv_reduce;// 减少数量
	private TextView tv_add;// 添加数量
	private TextView tv_has;// 有货，无货
	private TextView tv_cart;// 加入购物车按钮
	private TextView tv_buy;// 直接购买按钮
	private TextView tv_price, et_num;// 商品价格、商品数量
	private CheckBox cb_default_group;// 用来取消单独选中状态
	private ExpandableListView exp_list_view;// 显示商品列表
	private ImageView iv_head;// 商品头像
	/**
	 * Scratch value for the quantity parsed from et_num during plus and minus clicks;
	 * addShoppingCart and the JSON read the displayed text, not this field.
	 */
	private int num;

	/**
	 * Used only to launch the login screen; onActivityResult does not check it, and because
	 * getBitmapFromActivityResult returns null for any code other than 2 or 3, returning from
	 * login only refreshes usersId.
	 */
	private static final int ADD_CART_REQUEST_CODE = 1;
	public static final int PHOTO_REQUEST_CAMERA = 2;
	public static final int PHOTO_REQUEST_GALLERY = 3;
	/**
	 * Directory where bitmapTofile writes prescription photos, each named from IMAGE_BASE_NAME,
	 * the current time in milliseconds and IMAGE_BASE_TYPE.
	 */
	public static final String IMAGE_PATH = "/sdcard/com.bm.qingyiwang/data/image/";
	public static final String IMAGE_BASE_NAME = "tmp";
	public static final String IMAGE_BASE_TYPE = ".jpeg";

	/**
	 * Read from the shared preference "UserId" in init and again in every onActivityResult, so a
	 * login done in the launched activity is picked up before the next request.
	 */
	private String usersId = "";
	private String goodsId = "";// 商品ID
	private String goodsName = "";// 商品名称
	private String goodsHead = "";// 头像地址
	private String goodsPrice = "";// 商品价格
	private String recipelType = "";
	private DialogHelper mDialogHelper = null;

	private GoodsGroupExpandableAdapter goodsGroupExpandableAdapter;
	private List<GoodsGroupBean> listGoodsGroup;// 商品组合分组适配器
	private List<List<GoodsBean>> listGoods;// 商品组合适配器
	private List<GoodsBean> paramsGoodsList;// 传递商品列表

	/**
	 * The one selection object: every selection change rewrites its fields in place and
	 * paramsGoodsList holds only it, so paramsGoodsList.get(0) and goodsBean are the same object.
	 */
	private GoodsBean goodsBean = new GoodsBean();// 单个商品实体

	/**
	 * Last stock value from either stock query; it stays 0 until a successful reply arrives, and
	 * both cart and buy refuse while it is 0.
	 */
	private int stock = 0;// 库存
	/**
	 * Kept across the asynchronous checkPre and photo upload so that their callbacks know whether
	 * to add to the cart or open order confirmation.
	 */
	private String CheckType = "cart";// cart 为加入购物车， buy为立即购买

	/**
	 * Set to "0" for the single item; getGoodsGroupStock sets it to "2" when the group's stock is
	 * above 0 and to "1" otherwise. It is returned to the caller alongside the JSON.
	 */
	private String groupStock = "";

	/**
	 * Set by init to the single item and by a group click to that group; addShoppingCart sends
	 * this pair rather than goodsBean's fields.
	 */
	private String shopGoodsId;// 商品ID
	private String shopGoodsType;// 0-单品，1-商品组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉头部标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_choose_group);

		init();
	}

	@SuppressWarnings("unchecked")
	private void init() {
		// The list is created before the checkbox block below fills it, and before any exit path
		// serialises it.
		paramsGoodsList = new ArrayList<GoodsBean>();
		mDialogHelper = new DialogHelper(this);
		goodsId = getIntent().getStringExtra("goodsId");
		usersId = Tools.getShareByKey(GoodsChooseGroupActivity.this, "UserId");
		goodsName = getIntent().getStringExtra("goodsName");
		goodsHead = getIntent().getStringExtra("goodsHead");
		goodsPrice = getIntent().getStringExtra("goodsPrice");
		recipelType = getIntent().getStringExtra("recipelType");
		StatusBarUtil.initSystemBarWithNoTitle(
				GoodsChooseGroupActivity.this, android.R.color.transparent);
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		llayout_left = (LinearLayout) findViewById(R.id.llayout_left);
		tv_reduce = (TextView) findViewById(R.id.tv_reduce);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_cart = (TextView) findViewById(R.id.tv_cart);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_has = (TextView) findViewById(R.id.tv_has);
		tv_price = (TextView) findViewById(R.id.tv_price);
		et_num = (TextView) findViewById(R.id.et_num);
		cb_default_group = (CheckBox) findViewById(R.id.cb_default_group);
		exp_list_view = (ExpandableListView) findViewById(R.id.exp_list_view);
		// Both list tweaks are purely visual; group selection is shown through each
		// GoodsGroupBean's isCheck flag, which the adapter reads.
		exp_list_view.setGroupIndicator(null); // expandableListView去掉旁边的小箭头
		exp_list_view.setSelector(new ColorDrawable(0)); // expandableListView去掉选中背景色
		iv_head = (ImageView) findViewById(R.id.iv_head);

		llayout_left.setOnClickListener(this);
		tv_reduce.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		tv_cart.setOnClickListener(this);
		tv_buy.setOnClickListener(this);

		// The slide-to-finish gesture produces the same result as onBackPressed and the back view:
		// the selection as JSON plus groupStock.
		mSildingFinishLayout
				.setOnSildingFinishListener(new OnSildingFinishListener() {
					@Override
					public void onSildingFinish() {
						// 传递数组
						Gson gson = new Gson();
						String json = gson.toJson(paramsGoodsList);

						GoodsChooseGroupActivity.this.setResult(RESULT_OK,
								new Intent().putExtra("json", json).putExtra(
										"groupStock", groupStock));
						GoodsChooseGroupActivity.this.finish();
					}
				});
		mSildingFinishLayout.setTouchView(exp_list_view);

		// These lists are handed to the adapter and later filled in place, so the adapter shows
		// new data only after notifyDataSetChanged.
		listGoodsGroup = new ArrayList<GoodsGroupBean>();
		listGoods = new ArrayList<List<GoodsBean>>();
		goodsGroupExpandableAdapter = new GoodsGroupExpandableAdapter(this,
				listGoodsGroup, listGoods);
		exp_list_view.setAdapter(goodsGroupExpandableAdapter);

		// The checkbox is forced on here, so the block below always runs and the single item
		// becomes the initial selection. Its quantity is taken from et_num's layout text, which
		// the plus and minus handlers later parse as an integer.
		cb_default_group.setChecked(true);// 默认选中单个商品
		if (cb_default_group.isChecked()) {// 单个商品数据组合
			goodsBean.id = goodsId;
			goodsBean.name = "单品";
			goodsBean.path = goodsHead;
			goodsBean.num = et_num.getText().toString();
			goodsBean.price = goodsPrice;
			// 0： 单品、1：商品组
			goodsBean.objectType = "0";
			goodsBean.cityId = App.CityId;

			paramsGoodsList.clear();
			paramsGoodsList.add(goodsBean);// 添加商品单品数据

			PicassoFactory.createPicasso(this)
					.load("http://www.shop.example/" + goodsHead)
					.placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default)
					.into(iv_head);
			// The price is shown exactly as the goodsPrice extra arrived, with a currency sign
			// added in front.
			tv_price.setText("￥" + goodsPrice);

			// 用来获取当前商品信息
			shopGoodsId = goodsId;
			shopGoodsType = "0";
			// 传递商品组合库存
			groupStock = "0";
		}

		// The checkbox behaves like a radio button. A click on an already checked box toggles it
		// off, so the code checks it again, clears isCheck on every group and rebuilds goodsBean
		// as the single item. It then asks for that item's stock again.
		cb_default_group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < listGoodsGroup.size(); i++) {
					listGoodsGroup.get(i).isCheck = false;
				}
				if (!cb_default_group.isChecked()) {
					cb_default_group.setChecked(true);
				}
				if (cb_default_group.isChecked()) {// 单个商品数据组合
					goodsBean.id = goodsId;
					goodsBean.name = "单品";
					goodsBean.path = goodsHead;
					goodsBean.num = et_num.getText().toString();
					goodsBean.price = goodsPrice;
					// 0： 单品、1：商品组
					goodsBean.objectType = "0";
					goodsBean.cityId = App.CityId;

					paramsGoodsList.clear();
					paramsGoodsList.add(goodsBean);
					// The stock request starts before the image and price update; stock and the
					// in-stock label change only when its reply arrives.
					getGoodsStock();

					PicassoFactory.createPicasso(GoodsChooseGroupActivity.this)
							.load("http://www.shop.example/" + goodsHead)
							.placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default)
							.into(iv_head);
					tv_price.setText("￥" + goodsPrice);
					groupStock = "0";
				}

				goodsGroupExpandableAdapter.notifyDataSetChanged();
			}
		});

		// A group click unchecks the default box, marks only the clicked group, and copies its id,
		// name, path and price into goodsBean with objectType "1" and cityId "0". It then asks for
		// the group's stock. Returning false leaves the list's own expand and collapse handling in
		// effect.
		exp_list_view.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				cb_default_group.setChecked(false);
				for (int i = 0; i < listGoodsGroup.size(); i++) {
					if (i == groupPosition) {
						listGoodsGroup.get(i).isCheck = true;
						GoodsGroupBean bean = listGoodsGroup.get(i);
						goodsBean.id = bean.id;
						goodsBean.name = bean.name;
						goodsBean.path = bean.path;
						goodsBean.num = et_num.getText().toString();
						goodsBean.price = bean.price;
						// 0： 单品、1：商品组
						goodsBean.objectType = "1";
						goodsBean.cityId = "0";

						paramsGoodsList.clear();
						paramsGoodsList.add(goodsBean);
						getGoodsGroupStock(goodsBean.id);

						PicassoFactory.createPicasso(GoodsChooseGroupActivity.this)
								.load("http://www.shop.example/"
										+ bean.path).placeholder(R.mipmap.icon_default)
								.error(R.mipmap.icon_default).into(iv_head);
						tv_price.setText("￥" + bean.price);

						// 用来获取当前商品信息
						shopGoodsId = bean.id;
						shopGoodsType = "1";
					} else {
						listGoodsGroup.get(i).isCheck = false;
					}
				}

				goodsGroupExpandableAdapter.notifyDataSetChanged();
				return false;
			}
		});
		// Both requests run at the same time, and each one starts and stops the shared progress
		// dialog.
		getGoodsGroup();// 获取商品组合数据
		getGoodsStock();// 获取默认商品的库存
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llayout_left:
			Gson gson = new Gson();
			String json = gson.toJson(paramsGoodsList);

			GoodsChooseGroupActivity.this.setResult(RESULT_OK, new Intent()
					.putExtra("json", json).putExtra("groupStock", groupStock));
			GoodsChooseGroupActivity.this.finish();
			break;
		case R.id.tv_reduce:// 数量减
			// At 1 or below, the reduce button is disabled instead of the number going down, so
			// the quantity stays at 1 or more. For example, 2 becomes 1, and the next click at 1
			// disables the button; tv_add enables it again.
			num = Integer.parseInt(et_num.getText().toString());
			if (num <= 1) {
				tv_reduce.setEnabled(false);
			} else {
				num = num - 1;
				et_num.setText(num + "");
				// Keeps the selected bean's num in step with the display, because the returned
				// JSON and the order confirmation screen read it from the bean.
				paramsGoodsList.get(0).num = et_num.getText().toString();
			}
			break;
		case R.id.tv_add:// 数量加
			num = Integer.parseInt(et_num.getText().toString());
			tv_reduce.setEnabled(true);
			num = num + 1;
			et_num.setText(num + "");
			paramsGoodsList.get(0).num = et_num.getText().toString();
			break;
		case R.id.tv_cart:// 加入购物车
			// Login is judged by the shared preference "isLoding" being the string "true";
			// otherwise the login screen opens with type "1" for a result.
			if (!Tools.getShareByKey(getApplicationContext(), "isLoding")
					.equals("true")) {
				Toast.makeText(getApplicationContext(), "请先登录",
						Toast.LENGTH_SHORT).show();
				startActivityForResult(
						new Intent().setClass(getApplicationContext(),
								LodingInActivity.class).putExtra("type", "1"),
						ADD_CART_REQUEST_CODE);
			} else {
				if (paramsGoodsList.size() == 0) {
					Toast.makeText(getApplicationContext(), "请选择商品组合",
							Toast.LENGTH_SHORT).show();
				} else {
					// Stock comes from the last successful stock reply; for example, selecting a
					// group whose reply reports 0 blocks the button until another selection
					// returns stock.
					if (stock == 0) {
						Toast.makeText(getApplicationContext(), "该商品库存不足",
								Toast.LENGTH_SHORT).show();
					} else {
						CheckType = "cart";
						// Only the single item with recipelType "0" goes through checkPre; groups
						// and other recipel types are added to the cart directly.
						if (goodsBean.objectType.equals("0")) {
							if (recipelType.equals("0")) {
								checkPre();
							} else {
								addShoppingCart();
							}
						} else {
							addShoppingCart();
						}
					}
				}
			}
			break;
		case R.id.tv_buy:// 立即购买
			if (!Tools.getShareByKey(getApplicationContext(), "isLoding")
					.equals("true")) {
				Toast.makeText(getApplicationContext(), "请先登录",
						Toast.LENGTH_SHORT).show();
				startActivityForResult(
						new Intent().setClass(getApplicationContext(),
								LodingInActivity.class).putExtra("type", "1"),
						ADD_CART_REQUEST_CODE);
			} else {
				if (paramsGoodsList.size() == 0) {
					Toast.makeText(getApplicationContext(), "请选择商品组合",
							Toast.LENGTH_SHORT).show();
				} else {
					if (stock == 0) {
						Toast.makeText(getApplicationContext(), "该商品库存不足",
								Toast.LENGTH_SHORT).show();
					} else {
						CheckType = "buy";
						// The direct path passes the objectType as "goodsGroup", while checkPre
						// and addPrescription open order confirmation with only "goodsList".
						if (goodsBean.objectType.equals("0") && recipelType.equals("0")) {
							checkPre();
						} else {
							Gson gson1 = new Gson();
							String json1 = gson1.toJson(paramsGoodsList);
							Log.e("====66666===", json1);
							startActivity(new Intent().setClass(
									GoodsChooseGroupActivity.this,
									OrderConfirmActivity.class).putExtra(
									"goodsList", json1).putExtra("goodsGroup",
									goodsBean.objectType));// 0-单品，1-商品组
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that the custom exit animation replaces the default one.
		overridePendingTransition(R.anim.scale_small_in, R.anim.out_left_right);
		llayout_left.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		usersId = Tools.getShareByKey(GoodsChooseGroupActivity.this, "UserId");
		Bitmap bp = getBitmapFromActivityResult(requestCode, resultCode, data);
		if (bp != null) {
			try {
				File f = bitmapTofile(bp);
				bp.recycle();
				addPrescription(f);
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Both request codes are handled the same way. A content URI is read through MediaStore;
	 * without one, the thumbnail in the "data" extra is used. Either bitmap is scaled by
	 * compressBitmap to 720, and any exception while reading the URI ends in null.
	 */
	public Bitmap getBitmapFromActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == PHOTO_REQUEST_CAMERA) {
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				if (uri == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap photo = (Bitmap) bundle.get("data");
						photo = compressBitmap(photo, 720);
						return photo;
					}
				} else {
					try {
						Bitmap photo = MediaStore.Images.Media.getBitmap(
								getContentResolver(), uri);
						if (photo != null) {
							photo = compressBitmap(photo, 720);
							return photo;
						}
					} catch (Exception ex) {
					}
				}
			}
		} else if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				if (uri == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap photo = (Bitmap) bundle.get("data");
						photo = compressBitmap(photo, 720);
						return photo;
					}
				} else {
					try {
						Bitmap photo = MediaStore.Images.Media.getBitmap(
								getContentResolver(), uri);
						if (photo != null) {
							photo = compressBitmap(photo, 720);
							return photo;
						}
					} catch (Exception ex) {
					}
				}
			}
		}
		return null;
	}

	/**
	 * Scales uniformly so that the longer side becomes maxl. For example, 1440x1080 gives sx =
	 * 720/1440 = 0.5, and sy is set to the same value, giving 720x540. A portrait 1080x1440 uses
	 * sy = 0.5, giving 540x720. Smaller images are enlarged: 360x480 scales by 1.5 to 540x720.
	 */
	public Bitmap compressBitmap(Bitmap bitmap, int maxl) {
		int nl = maxl;
		int mWidth = bitmap.getWidth();
		int mHeight = bitmap.getHeight();
		// These starting values are always overwritten by one of the two branches below.
		float sx = nl, sy = nl;

		Matrix matrix = new Matrix();

		if (mWidth <= mHeight) {
			sx = (float) nl / mWidth;
			sy = (float) nl / mHeight;
			sx = sy;
		} else {
			sx = (float) nl / mWidth;
			sy = (float) nl / mHeight;
			sy = sx;
		}

		matrix.postScale(sx, sy);

		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight,
				matrix, true);

		return result;
	}

	/**
	 * Creates the directory and an empty file if they are missing, then writes the bitmap as JPEG
	 * at quality 100. If compress succeeds, the bitmap is recycled and the file is returned;
	 * otherwise the result is null. IOExceptions from file creation or close reach
	 * onActivityResult.
	 */
	public File bitmapTofile(Bitmap bmp) throws IOException {
		String fileName = IMAGE_BASE_NAME + System.currentTimeMillis()
				+ IMAGE_BASE_TYPE;
		File file = new File(IMAGE_PATH + fileName);
		if (!file.exists()) {
			File f = new File(IMAGE_PATH);
			if (!f.exists()) {
				f.mkdirs();
			}
			file.createNewFile();
		}
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(IMAGE_PATH + fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		boolean bl = bmp.compress(format, quality, stream);
		stream.close();
		if (bl) {
			bmp.recycle();// 自由选择是否进行回收
		} else {
			file = null;
		}
		return file;
	}

	// 获取商品组合数据
	@SuppressWarnings("hiding")
	private <T> void getGoodsGroup() {
		mDialogHelper.startProgressDialog();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", goodsId);// 商品ID
		Log.e("====查询商品组合params===", "" + params);
		ApiClient.getCustomApiClient(GoodsGroupBean.class).customPostMethod(
				"xtys/service/productcourse/findByProductId", params,
				new Callback<BaseData<T>>() {
					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void success(BaseData baseData, Response arg1) {
						mDialogHelper.stopProgressDialog();
						if (null != baseData && baseData.status.equals("0")) {
							listGoodsGroup.clear();
							listGoodsGroup.addAll(baseData.data.list);

							for (int i = 0; i < listGoodsGroup.size(); i++) {
								listGoods.add(listGoodsGroup.get(i).productList);
							}
							Log.e("====查询商品组合listGoods===", listGoods.toString() + "==");
						} else {
							if (baseData == null) {
								return;
							}

							if (baseData.msg != null) {
								Toast.makeText(
										GoodsChooseGroupActivity.this.getApplicationContext(),
										baseData.msg, Toast.LENGTH_SHORT)
										.show();
							}
						}
						// Runs on both success and error status, but not when baseData is null,
						// because that case returns early.
						goodsGroupExpandableAdapter.notifyDataSetChanged();
					}

					@Override
					public void failure(RetrofitError arg0) {
						mDialogHelper.stopProgressDialog();
					}
				});
	}

	// 查询此商品是否为处方药
	@SuppressWarnings("hiding")
	private <T> void checkPre() {
		mDialogHelper.startProgressDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("usersId", usersId);
		params.put("productId", goodsId);
		ApiClient.getCustomApiClient(BaseData.class).customPostMethod(
				"xtys/service/prescription/checkPre", params, new Callback<BaseData<T>>() {
					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void success(BaseData baseData, Response arg1) {
						mDialogHelper.stopProgressDialog();
						if (null != baseData && baseData.status.equals("0")) {
							if (CheckType.equals("cart")) {
								addShoppingCart();
							} else {
								Gson gson = new Gson();
								String json = gson.toJson(paramsGoodsList);
								startActivity(new Intent().setClass(
										GoodsChooseGroupActivity.this,
										OrderConfirmActivity.class).putExtra(
										"goodsList", json));
							}
						} else {
							final PayRemindDialog dialog = new PayRemindDialog(
									GoodsChooseGroupActivity.this,
									R.style.custom_dialog_style);
							if (!dialog.isShowing()) {
								dialog.setDialogText("购买提醒",
										"该商品属于处方药，需要上传处方图片方可购买。", "安全保障口号");
								dialog.show();
							}
							dialog.confirm(new OnClickListener() {
								@Override
								public void onClick(View v) {
									FastDialogUtils
											.getInstance()
											.initHeadPopupWindow1(
													GoodsChooseGroupActivity.this,
													tv_price,
													new OnClickListener() { // 激活摄像头
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(
																	"android.media.action.IMAGE_CAPTURE");
															startActivityForResult(
																	intent,
																	PHOTO_REQUEST_CAMERA);
														}
													},
													new OnClickListener() { // 激活相册
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(
																	Intent.ACTION_PICK,
																	MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
															startActivityForResult(
																	intent,
																	PHOTO_REQUEST_GALLERY);
														}
													});

									// The reminder dialog is closed once the photo source popup
									// has been set up.
									dialog.dismiss();
								}
							});
						}
					}

					@Override
					public void failure(RetrofitError arg0) {
						mDialogHelper.stopProgressDialog();
					}
				});
	}

	// 图片上传
	@SuppressWarnings("hiding")
	private <T> void addPrescription(File path) {
		mDialogHelper.startProgressDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("productId", goodsId);
		params.put("usersId", usersId);

		Map<String, TypedFile> files = new HashMap<String, TypedFile>();
		TypedFile typedFile = new TypedFile("multipart/form-data", path);
		files.put("path", typedFile);

		ApiClient.getCustomApiClient(BaseData.class).customMultiFileUpload(
				"/xtys/service/prescription/add", params, files,
				new Callback<BaseData<CustomApiInterface>>() {

					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void success(BaseData baseData, Response response) {
						mDialogHelper.stopProgressDialog();
						if (null != baseData) {
							if ("0".equals(baseData.status)) {
								Toast.makeText(
										GoodsChooseGroupActivity.this.getApplicationContext(),
										"处方上传成功", Toast.LENGTH_SHORT).show();
								if (!CheckType.equals("cart")) {
									Gson gson = new Gson();
									String json = gson.toJson(paramsGoodsList);

									startActivity(new Intent().setClass(
											GoodsChooseGroupActivity.this,
											OrderConfirmActivity.class).putExtra(
											"goodsList", json));
								} else {
									addShoppingCart();
								}
							} else {
								Toast.makeText(
										GoodsChooseGroupActivity.this.getApplicationContext(),
										baseData.msg, Toast.LENGTH_SHORT)
										.show();
							}
						}

					}

					@Override
					public void failure(RetrofitError arg0) {
						mDialogHelper.stopProgressDialog();
					}
				});
	}

	// --------------------------加入到购物车-------------------------------

	@SuppressWarnings("hiding")
	private <T> void addShoppingCart() {
			// Sends shopGoodsId and shopGoodsType, the count from et_num, the id from the stored
			// user bean, and the city.
			mDialogHelper.startProgressDialog();

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("objectId", shopGoodsId);// 商品或商品组编号
			params.put("objectType", shopGoodsType);// 0-单品，1-商品组
			params.put("count", et_num.getText().toString());// 购买数量
			params.put("usersId", Tools.getUserBean(getApplicationContext()).id);
			params.put("cityId",App.CityId);
			ApiClient.getCustomApiClient(ClassifyBean.class)
					.customPostMethod("xtys/service/shopcar/add", params,
							new Callback<BaseData<T>>() {
								@SuppressWarnings("unchecked")
								@Override
								public void failure(RetrofitError arg0) {
									mDialogHelper.stopProgressDialog();
								}

								@Override
								public void success(BaseData baseData, Response arg1) {
									mDialogHelper.stopProgressDialog();
									if (null != baseData) {
										if (baseData.status.equals("0")) {
											String num = et_num.getText().toString();
											// On success, the result carries only "num" and
											// finish() is called directly, so the caller gets this
											// result instead of the JSON and groupStock result
											// used by the back paths.
											GoodsChooseGroupActivity.this.setResult(Activity.RESULT_OK,
													new Intent().putExtra("num", num));
											Toast.makeText(
													GoodsChooseGroupActivity.this.getApplicationContext(),
													"恭喜你，商品已加入购物车", Toast.LENGTH_SHORT).show();
											GoodsChooseGroupActivity.this.finish();
										} else {
											if (baseData.msg != null) {
												Toast.makeText(
														GoodsChooseGroupActivity.this.getApplicationContext(),
														baseData.msg, Toast.LENGTH_SHORT)
														.show();
											}
										}
									}
								}
							});
	}

	// 获取商品库存
	@SuppressWarnings("hiding")
	private <T> void getGoodsStock() {
		// Always queries the field goodsId, meaning the single item passed in, and updates stock
		// and the in-stock label. The label is made visible on any reply, even a null one, in
		// which case its text is left as it was.
		mDialogHelper.startProgressDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", goodsId);// 商品ID
		params.put("usersId", usersId);
		params.put("provincesId", App.ProvinceId);
		params.put("citysId", App.CityId);

		ApiClient.getCustomApiClient(Integer.class).customPostMethod(
				"/xtys/service/product/findStock", params,
				new Callback<BaseData<T>>() {
					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void failure(RetrofitError arg0) {
						mDialogHelper.stopProgressDialog();
					}

					@Override
					public void success(BaseData baseData, Response Response) {
						mDialogHelper.stopProgressDialog();
						tv_has.setVisibility(View.VISIBLE);
						if (null != baseData) {
							if (baseData.status.equals("0")) {
								stock = baseData.data.stock;
								if (stock > 0) {
									tv_has.setText("有货");
								} else {
									tv_has.setText("无货");
								}
							} else {
								if (baseData.msg != null) {
									Toast.makeText(
											GoodsChooseGroupActivity.this.getApplicationContext(),
											baseData.msg, Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					}
				});
	}

	// 查询组合库存
	@SuppressWarnings("hiding")
	private <T> void getGoodsGroupStock(String goodsId) {
		// The parameter hides the field of the same name, so the id sent here is the clicked
		// group's id. Besides stock and the label, it sets groupStock to "2" or "1".
		mDialogHelper.startProgressDialog();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", goodsId);// 组合商品ID
		params.put("usersId", usersId);
		params.put("provincesId", App.ProvinceId);
		params.put("citysId", App.CityId);

		ApiClient.getCustomApiClient(Integer.class).customPostMethod(
				"/xtys/service/product/findStock2", params,
				new Callback<BaseData<T>>() {
					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void failure(RetrofitError arg0) {
						mDialogHelper.stopProgressDialog();
					}

					@Override
					public void success(BaseData baseData, Response arg1) {
						mDialogHelper.stopProgressDialog();
						tv_has.setVisibility(View.VISIBLE);
						if (null != baseData) {
							if (baseData.status.equals("0")) {
								stock = baseData.data.stock;
								if (stock > 0) {
									tv_has.setText("有货");
									groupStock = "2";
								} else {
									tv_has.setText("无货");
									groupStock = "1";
								}
							} else {
								if (baseData.msg != null) {
									Toast.makeText(
											GoodsChooseGroupActivity.this.getApplicationContext(),
											baseData.msg, Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		// 传递数组
		Gson gson = new Gson();
		String json = gson.toJson(paramsGoodsList);

		GoodsChooseGroupActivity.this.setResult(RESULT_OK, new Intent()
				.putExtra("json", json).putExtra("groupStock", groupStock));
		GoodsChooseGroupActivity.this.finish();
	}

}
