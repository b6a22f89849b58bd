/*
 * Lets the user write a review of an order item and attach up to five photos. The photos come from
 * the camera or the gallery, then it submits everything as one multipart upload. Each photo slot
 * click records its slot number in imgType and opens a camera/gallery popup. When the result
 * returns, the image is scaled, written to a JPEG file, stored in that slot's file field, and the
 * next slot is shown. Submit sends the text, the IDs from the launching Intent and every filled
 * slot as image1 to image5. On a state of "1" it opens the result screen with score and coupon.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.CommentResultBean;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.FastDialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class OrderCommentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Folder for the JPEG files written by bitmapTofile; created on first use.
	 */
	public final static String IMAGE_PATH ="/sdcard/com.bm.qingyiwang/data/image/";
	public static final String IMAGE_BASE_TYPE = ".jpeg";
	public static final String IMAGE_BASE_NAME = "tmp";
	/**
	 * Request codes for the camera and gallery results; getBitmapFromActivityResult tells the two
	 * sources apart by them.
	 */
	public static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

	private String goodsId;
	private String goodsObjectId;
	private String goodsObjectType;
	private String goodsOrderId;
	private EditText editTextContent;
	private Button btOkComment;
	private ImageView imageViewImg;
	private TextView textViewGoodsTitle;
	private TextView textViewGoodsNumber;
	/**
	 * Slot (1 to 5) that the next picked image fills; 0 until a slot is clicked, and setImg
	 * ignores any other value.
	 */
	private int imgType=0;

	private ImageView imgA;
	private ImageView imgB;
	private ImageView imgC;
	private ImageView imgD;
	private ImageView imgE;
	
	/**
	 * Files of the filled slots; a null slot is left out of the upload.
	 */
	private File fimgA=null;
	private File fimgB=null;
	private File fimgC=null;
	private File fimgD=null;
	private File fimgE=null;	

	@Override
	public int inflateContentView() {
		return R.layout.activity_order_comment;
	}

	@Override
	public void findViews() {
		btOkComment = (Button) findViewById(R.id.order_comment_finish);
		imageViewImg = (ImageView) findViewById(R.id.order_goods_comment_img);
		editTextContent = (EditText) findViewById(R.id.order_goods_comment_content);
		textViewGoodsNumber = (TextView) findViewById(R.id.order_goods_comment_number);
		textViewGoodsTitle = (TextView) findViewById(R.id.order_goods_comment_title);
		imgA = (ImageView) findViewById(R.id.goods_comment_img_a);
		imgB = (ImageView) findViewById(R.id.goods_comment_img_b);
		imgC = (ImageView) findViewById(R.id.goods_comment_img_c);
		imgD = (ImageView) findViewById(R.id.goods_comment_img_d);
		imgE = (ImageView) findViewById(R.id.goods_comment_img_e);		
	}

	@Override
	public void init() {
		setTitleText("评价");

		// The Intent must carry the keys read here. The order IDs are sent back unchanged with the
		// review.
		Bundle bundle = getIntent().getExtras();
		goodsId = bundle.getString("id");
		goodsObjectId = bundle.getString("objectId");
		goodsObjectType = bundle.getString("objectType");
		goodsOrderId = bundle.getString("orderId");

		PicassoFactory.createPicasso(this)
				.load("http://www.shop.example/"
						+ bundle.getString("imageViewImg"))
				.placeholder(R.mipmap.icon_default)
				.error(R.mipmap.icon_default)
				.into(imageViewImg);
		textViewGoodsTitle.setText(bundle.getString("textViewTitle"));
		textViewGoodsNumber.setText(bundle.getString("textViewNumber"));
	}

	@Override
	public void addListeners() {
		btOkComment.setOnClickListener(this);		
		imgA.setOnClickListener(this);
		imgB.setOnClickListener(this);
		imgC.setOnClickListener(this);
		imgD.setOnClickListener(this);		
		imgE.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.goods_comment_img_a:
			// Each slot case opens the same camera/gallery choice; only the ImageView and the
			// imgType value differ.
			imgType=1;
			FastDialogUtils.getInstance().initHeadPopupWindow(this, imgA, // 获取相机图片
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							OrderCommentActivity.this.startActivityForResult(
									intent, PHOTO_REQUEST_CAMERA);
						}
					},
					new View.OnClickListener() {// 获取相册图片
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							OrderCommentActivity.this.startActivityForResult(
									i, PHOTO_REQUEST_GALLERY);
						}
					});
			break;
		case R.id.goods_comment_img_b:
			FastDialogUtils.getInstance().initHeadPopupWindow(this, imgB, // 获取相机图片
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							OrderCommentActivity.this.startActivityForResult(
									intent, PHOTO_REQUEST_CAMERA);
						}
					},
					new View.OnClickListener() {// 获取相册图片
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							OrderCommentActivity.this.startActivityForResult(
									i, PHOTO_REQUEST_GALLERY);
						}
					});
			// imgType is set before any picked image can come back, so onActivityResult sees the
			// slot that was clicked.
			imgType=2;			
			break;
		case R.id.goods_comment_img_c:
			FastDialogUtils.getInstance().initHeadPopupWindow(this, imgC, // 获取相机图片
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							OrderCommentActivity.this.startActivityForResult(
									intent, PHOTO_REQUEST_CAMERA);
						}
					},
					new View.OnClickListener() {// 获取相册图片
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							OrderCommentActivity.this.startActivityForResult(
									i, PHOTO_REQUEST_GALLERY);
						}
					});
			imgType=3;			
			break;
		case R.id.goods_comment_img_d:
			FastDialogUtils.getInstance().initHeadPopupWindow(this, imgD, // 获取相机图片
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							OrderCommentActivity.this.startActivityForResult(
									intent, PHOTO_REQUEST_CAMERA);
						}
					},
					new View.OnClickListener() {// 获取相册图片
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							OrderCommentActivity.this.startActivityForResult(
									i, PHOTO_REQUEST_GALLERY);
						}
					});
			imgType=4;			
			break;
		case R.id.goods_comment_img_e:
			FastDialogUtils.getInstance().initHeadPopupWindow(this, imgE, // 获取相机图片
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							OrderCommentActivity.this.startActivityForResult(
									intent, PHOTO_REQUEST_CAMERA);
						}
					},
					new View.OnClickListener() {// 获取相册图片
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							OrderCommentActivity.this.startActivityForResult(
									i, PHOTO_REQUEST_GALLERY);
						}
					});
			imgType=5;	
			break;
		case R.id.order_comment_finish:
			// An empty review is refused with a toast; photos are optional.
			if(editTextContent.getText().toString().length()>0){
				setImageOrNicknamePost();
			}else{
				showToast("请输入评价");
			}
			break;
		}	
	
	}

	/**
	 * 从相机或相册的返回结果中取得压缩后的图片
	 */
	public Bitmap getBitmapFromActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 拍照
		if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK
				&& null != data) {
			// The same steps serve both sources. If the result has no content URI, the bitmap is
			// read from the "data" extra, which is where a camera intent without an output URI
			// puts its thumbnail. Otherwise the image is loaded through the ContentResolver.
			Uri mImageCaptureUri = data.getData();

			if (mImageCaptureUri == null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = (Bitmap) data.getExtras().get("data");
					// 压缩后取得bitmap
					return compressBitmap(photo, 720);
				}
			} else {
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(
							getContentResolver(), mImageCaptureUri);
					if (photo != null) {
						return compressBitmap(photo, 720);
					}
				} catch (Exception e) {
					// A load failure shows a toast and falls through to return null.
					showToast("图片读取失败");
				}
			}
		}
		// 相册
		else if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK
				&& null != data) {
			Uri mImageCaptureUri = data.getData();
			if (mImageCaptureUri == null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = (Bitmap) data.getExtras().get("data");
					return compressBitmap(photo, 720);

				}
			} else {
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(
							getContentResolver(), mImageCaptureUri);
					if (photo != null) {
						// 压缩后取得bitmap
						return compressBitmap(photo, 720);
					}
				} catch (Exception e) {
					showToast("图片读取失败");
				}
			}
		}
		// Reached for a cancelled result, missing data or any other request code; the caller then
		// does nothing.
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a bitmap from one of the two photo requests leads to a file; other results just go
		// to super.
		Bitmap b = getBitmapFromActivityResult(requestCode, resultCode, data);
		if (b != null) {
			try {
				// The scaled bitmap is written to disk and then released. An IOException is
				// printed and the slot is left unchanged.
				File file = bitmapTofile(b);
				b.recycle();
				setImg(file);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Stores the file in the slot chosen by imgType and loads it into that slot's ImageView. It
	 * then shows the next slot, so slots appear one after another. Slot 5 has no successor.
	 */
	private void setImg(File file){
		if(imgType==1){
			fimgA=file;
			PicassoFactory.createPicasso(this)
			.load(file)
			.placeholder(R.mipmap.icon_default)
			.error(R.mipmap.icon_default)
			.into(imgA);
			imgB.setVisibility(View.VISIBLE);			
		}else if(imgType==2){
			fimgB=file;
			PicassoFactory.createPicasso(this)
			.load(file)
			.placeholder(R.mipmap.icon_default)
			.error(R.mipmap.icon_default)
			.into(imgB);
			imgC.setVisibility(View.VISIBLE);			
		}else if(imgType==3){
			fimgC=file;
			PicassoFactory.createPicasso(this)
			.load(file)
			.placeholder(R.mipmap.icon_default)
			.error(R.mipmap.icon_default)
			.into(imgC);
			imgD.setVisibility(View.VISIBLE);				
		}else if(imgType==4){
			fimgD=file;
			PicassoFactory.createPicasso(this)
			.load(file)
			.placeholder(R.mipmap.icon_default)
			.error(R.mipmap.icon_default)
			.into(imgD);
			imgE.setVisibility(View.VISIBLE);				
		}else if(imgType==5){
			fimgE=file;
			PicassoFactory.createPicasso(this)
			.load(file)
			.placeholder(R.mipmap.icon_default)
			.error(R.mipmap.icon_default)
			.into(imgE);			
		}	
	}

	
	/**
	 * Shows a progress dialog that both callbacks stop. The user ID comes from the "user_info"
	 * preferences, and an empty string is sent if none is stored.
	 */
	private <T>void setImageOrNicknamePost() {
		mDialogHelper.startProgressDialog();
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		String userID = sp.getString("UserId", "");
		HashMap<String, String> params = new HashMap<>();
		params.put("usersId", userID);
		params.put("content", editTextContent.getText().toString());
		params.put("objectId", goodsObjectId);
		params.put("objectType", goodsObjectType);
		params.put("id", goodsId);
		params.put("orderId", goodsOrderId);

        // Only filled slots become parts; with slots 1 and 3 filled, the parts are image1 and
        // image3.
        Map<String, TypedFile> files = new HashMap<String, TypedFile>();

        if(fimgA!=null){
        	TypedFile mFileA = new TypedFile("multipart/form-data", fimgA);
    		files.put("image1", mFileA);
        }
        if(fimgB!=null){
        	TypedFile mFileB = new TypedFile("multipart/form-data", fimgB);
    		files.put("image2", mFileB);        	
        }
        if(fimgC!=null){
        	TypedFile mFileC = new TypedFile("multipart/form-data", fimgC);
    		files.put("image3", mFileC);        	
        }
        if(fimgD!=null){
        	TypedFile mFileD = new TypedFile("multipart/form-data", fimgD);
    		files.put("image4", mFileD);        	
        }
        if(fimgE!=null){
        	TypedFile mFileE = new TypedFile("multipart/form-data", fimgE);
    		files.put("image5", mFileE);        	
        }                    
		ApiClient.getCustomApiClient(BaseData.class)
				.customMultiFileUpload(
						"xtys/service/comments/add",
						params, files,
			new retrofit.Callback<BaseData<ApiClient.CustomApiInterface>>() {
				@Override
				public void failure(RetrofitError error) {
					mDialogHelper.stopProgressDialog();
				}

				@Override
				public void success(BaseData baseData, Response response) {
					mDialogHelper.stopProgressDialog();
					if (baseData != null) {
						// A status other than "0" shows the server message and keeps the screen
						// open.
						if ("0".equals(baseData.status)) {
							CommentResultBean crb = baseData.data.comment;
							// State "1" opens the result screen with the score and coupon and
							// closes this one. State "0" only closes it; any other state leaves it
							// open.
							if(crb.state.equals("1")){
								// 跳转到评价结果界面
								Intent intent = new Intent(
										OrderCommentActivity.this,
										OrderCommentResultActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("score", crb.score);
								bundle.putString("coupon", crb.coupon);
								intent.putExtras(bundle);
								startActivity(intent);
								showToast("评价成功");
								finish();
								
							}else if(crb.state.equals("0")){
								finish();
							}
						} else {
							showToast(baseData.msg);
						}
					}
				}
			});
	}	
	

	/**
	 * Scales both sides by one factor so that the longer side equals bitmapWidth. A 1440x1080
	 * image gets 720/1440=0.5 and becomes 720x540; a 1000x3000 image gets 0.24 and becomes
	 * 240x720. Smaller images are enlarged the same way: 360x480 becomes 540x720.
	 */
	public Bitmap compressBitmap(Bitmap myBitmap, int bitmapWidth) {
		Bitmap bitmap = null;
		int mWidth = myBitmap.getWidth();
		int mHeight = myBitmap.getHeight();

		// 创建操作图片用的 matrix 对象
		Matrix matrix = new Matrix();
		// 按较长的一边等比缩放图片
		float scaleWidth = 1;
		float scaleHeight = 1;
		if (mWidth <= mHeight) {
			scaleHeight = ((float) bitmapWidth) / mHeight;
			scaleWidth = scaleHeight;
		} else {
			scaleWidth = ((float) bitmapWidth) / mWidth;
			scaleHeight = scaleWidth;
		}
		matrix.postScale(scaleWidth, scaleHeight);
		bitmap = Bitmap.createBitmap(myBitmap, 0, 0, mWidth, mHeight, matrix,
				true);
		return bitmap;
	}

	public File bitmapTofile(Bitmap bmp) throws IOException {
		// The millisecond timestamp gives each picture its own file name.
		String filename = IMAGE_BASE_NAME + System.currentTimeMillis()
				+ IMAGE_BASE_TYPE;
		File file = new File(IMAGE_PATH + filename);
		if (!file.exists()) {
			// 如果只有文件夹的路径 不存在就创建这个路径
			File dirs = new File(IMAGE_PATH);
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
			file.createNewFile();
		}

		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		// JPEG at quality 100, so the scaling in compressBitmap is the only size reduction.
		int quality = 100;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(IMAGE_PATH + filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		boolean result = bmp.compress(format, quality, stream);
		if (stream != null) {
			stream.close();
		}
		// On success the bitmap is released and the file returned; if compression fails the method
		// returns null instead of the file.
		if (result) {
			bmp.recycle();
		} else {
			file = null;
		}

		return file;
	}	
	
}
