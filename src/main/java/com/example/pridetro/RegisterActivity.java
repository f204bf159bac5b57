/*
 * Runs a two-step phone registration screen. Step one requests an SMS code for a valid number,
 * which starts a 60-second button lockout and stores the number in phone once the server answers
 * with code 1. Step two checks the passwords. If a referrer is typed, checkreffer verifies it
 * first, sets pass and calls reg again. reg then posts the registration and hands the returned uid
 * to commitImage. commitImage uploads any avatar cached in toFile on a worker thread and then
 * calls onRegisterSuccess, which saves the username and closes the screen. The avatar path comes
 * from onActivityResult through handleImageData.
 */
package com.example.pridetro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pridetro.entity.BaseEntity;
import com.pridetro.entity.EntityAccount;
import com.pridetro.net.HttpUrls;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.DialogUtil;
import com.pridetro.util.FileUtil;
import com.pridetro.util.ImageUtil;
import com.pridetro.util.ParseJson;
import com.pridetro.util.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneET, codeET, pwdET, confirmPwdET;
	private TextView getCodeTV;
	private View view1, view2;
	private ImageView icon;
	/**
	 * Path of the cached avatar copy; null or empty means no avatar was picked, and commitImage
	 * then skips the upload.
	 */
	private String toFile;
	/**
	 * Set only when the verify-code request succeeds; it gates the move to step two and is the
	 * number sent on registration, instead of the current text of phoneET.
	 */
	private String phone;
	private CountTimer timer;
	private EditText tuijianrenET;

	@Override
	protected void onResume() {
		super.onResume();
		initTitle();
	}

	@Override
	protected void onCreateView() {
		super.onCreateView();
		setContent(R.layout.activity_register);
		phoneET = (EditText) findViewById(R.id.et_phone);
		codeET = (EditText) findViewById(R.id.et_code);
		getCodeTV = (TextView) findViewById(R.id.bt_get_code);
		icon = (ImageView) findViewById(R.id.image);
		pwdET = (EditText) findViewById(R.id.et_pwd);
		confirmPwdET = (EditText) findViewById(R.id.et_confirm_pwd);
		tuijianrenET = (EditText)findViewById(R.id.et_person);
		findViewById(R.id.bt_next).setOnClickListener(this);
		findViewById(R.id.bt_commit).setOnClickListener(this);
		getCodeTV.setOnClickListener(this);
		icon.setOnClickListener(this);
		findViewById(R.id.imagedes).setOnClickListener(this);
		view1 = findViewById(R.id.step_1_layout);
		view2 = findViewById(R.id.step_2_layout);

		// Sixty seconds with one-second ticks; each tick disables the code button and shows the
		// seconds left.
		timer = new CountTimer(60 * 1000, 1000);
	}

	private void initTitle() {
		setTitle("注册");
		setLeftIsBack();
		setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		setRightVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			try {
				// Only emptiness is checked here; the number's format is checked when the code is
				// requested.
				if (!"".equals(phoneET.getText().toString())) {
					if (!"".equals(codeET.getText().toString())) {
						// the typed code goes with the registration, and the server checks it
						if (phone != null) {
							view1.setVisibility(View.GONE);
							view2.setVisibility(View.VISIBLE);
						} else
							CommonUtil.showDialog(this, "请先获取验证码");
					} else
						codeET.setError("请输入验证码");
				} else
					phoneET.setError("请输入手机号码");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.bt_commit:
			reg();
			break;
		case R.id.bt_get_code:
			// The timer starts before the response arrives so the button locks at once; every
			// failure branch below unlocks it again.
			if (CommonUtil.isMobileNO(phoneET.getText().toString())) {
				timer.start();
				RequestQueue queue = MyApplication.getRequestQueue(this);
				StringRequest stringRequest = new StringRequest(Request.Method.GET,
						HttpUrls.getVerifyCodeUrl(phoneET.getText().toString()),
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								System.out.println("dddddd:reg:"+response);
								if (response != null) {
									BaseEntity entity = ParseJson.json2Object(response.toString(),
											BaseEntity.class);
									if(entity!=null){
										if(entity.code==1){
											// Reads the field at response time, so an edit made
											// while the request was pending is what gets stored.
											phone=phoneET.getText().toString();
										}else{
											CommonUtil.showDialog(RegisterActivity.this, entity.msg);
											// CountDownTimer.cancel does not invoke onFinish, so
											// it is called by hand to restore the button text and
											// clickability.
											timer.cancel();
											timer.onFinish();
										}
									}else{
										CommonUtil.showDialog(RegisterActivity.this, "解析出错");
										timer.cancel();
										timer.onFinish();
									}
									
								} else {
									CommonUtil.showDialog(RegisterActivity.this, "响应出错");
									timer.cancel();
									timer.onFinish();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								CommonUtil.showDialog(RegisterActivity.this, error.toString());
								timer.cancel();
								timer.onFinish();
							}
						});
				queue.add(stringRequest);
				queue.start();

			} else {
				phoneET.setError("请输入正确的手机号码");
				
			}
			break;
		case R.id.image:
		case R.id.imagedes:
			// The chosen photo comes back through onActivityResult, where handleImageData matches
			// the request code.
			com.pridetro.util.ImageUtil.showGetPhotoDialog(this, null);
			break;
		}
	}
	/**
	 * Becomes true once the referrer is accepted or the user picks ignore; it is never reset here,
	 * so later commits skip the check even if the referrer text changes.
	 */
	boolean pass = false;
	/**
	 * Runs the GET check on the referrer and, on acceptance, re-enters reg, which now skips this
	 * check because pass is true.
	 */
	private void checkreffer(){
		DialogUtil.showProgressDialog(this);
		String refer = tuijianrenET.getText().toString();
		String url = HttpUrls.getVerifyReffer(refer);
		RequestQueue rq2 = MyApplication.getRequestQueue(this);
		StringRequest verifyRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						DialogUtil.cancelProgressDialog();
						
						if (response != null) {

							EntityAccount me = ParseJson
									.json2Object(response,
											EntityAccount.class);
							if (me == null) {
								Toast.makeText(RegisterActivity.this, "请检查数据格式",
										Toast.LENGTH_LONG).show();

								return;
							} else {
								if (me.code == 1) {
									pass = true;
									// The progress dialog was already dismissed above; reg shows a
									// new one for the registration request.
									reg();
								}else if(me.msg != null && me.msg.length() > 0){
									// Ignore sets pass and registers anyway; modify only closes
									// the dialog, so pass stays false and the next commit checks
									// again.
									AlertDialog.Builder build = new AlertDialog.Builder(RegisterActivity.this);
									build.setTitle("速可贷").setMessage(me.msg).setNegativeButton("忽略", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											pass = true;
											reg();
										}
									}).setPositiveButton("修改", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
								}else {
									// A non-1 code with no message ends silently; the progress
									// dialog is already gone.
									return;
								}
							}
						} else {
							DialogUtil.cancelProgressDialog();
							Toast.makeText(RegisterActivity.this,
									"返回结果为null", Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						DialogUtil.cancelProgressDialog();
						Toast.makeText(RegisterActivity.this, error.toString(),
								Toast.LENGTH_LONG).show();
					}
				});
		rq2.add(verifyRequest);
		rq2.start();
	
	}

	/**
	 * Validates password and confirmation in order, stopping at the first problem, and routes
	 * through checkreffer when a referrer is set but not yet passed.
	 */
	private void reg() {
		if ("".equals(pwdET.getText().toString())) {
			pwdET.setError("请输入密码");
		} else if ("".equals(confirmPwdET.getText().toString())) {
			confirmPwdET.setError("请输入确认密码");
		} else {
			if (!pwdET.getText().toString().equals(confirmPwdET.getText().toString())) {
				Toast.makeText(this, "密码不一致", Toast.LENGTH_LONG).show();
			} else {
				
				String refer = tuijianrenET.getText().toString();
				// A referrer that has not been checked yet is verified first
				if(refer !=null && refer.length()> 0 && !pass){
					checkreffer();
					return;
				}
				
				DialogUtil.showProgressDialog(this);
				final String pwdStr = pwdET.getText().toString();
				// phone and referrer travel in the URL, while password and code go in the POST
				// body from getParams.
				String url = HttpUrls.getRegisterUrl(this, phone, refer);
				RequestQueue rq = MyApplication.getRequestQueue(this);
				StringRequest registerRequest = new StringRequest(Request.Method.POST,
						url, new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								if (response != null) {

									EntityAccount me = ParseJson.json2Object(
											response, EntityAccount.class);
									if (me == null) {
										DialogUtil.cancelProgressDialog();
										Toast.makeText(RegisterActivity.this, "注册失败",
												Toast.LENGTH_LONG).show();

									} else {
										if (me.code == 1) {
											// The progress dialog stays up on success;
											// onRegisterSuccess dismisses it after any avatar
											// upload.
											commitImage(me.uid);
										} else {
											DialogUtil.cancelProgressDialog();
											Toast.makeText(RegisterActivity.this,
													"注册失败：" + me.msg, Toast.LENGTH_LONG)
													.show();
										}
									}
								} else {
									DialogUtil.cancelProgressDialog();
									Toast.makeText(RegisterActivity.this,
											"返回结果为null", Toast.LENGTH_LONG).show();
								}
							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {

								DialogUtil.cancelProgressDialog();
								Toast.makeText(RegisterActivity.this,
										error.toString(), Toast.LENGTH_LONG)
										.show();
							}
						}) {
							// Volley reads these as form fields for the POST body; the code is
							// trimmed but the password is sent as typed.
							@Override
							protected Map<String, String> getParams() {
								Map<String, String> params = new HashMap<String, String>();
								params.put("user_pass", pwdStr);
								params.put("code", codeET.getText().toString().trim());
								return params;
							}
						};
				rq.add(registerRequest);
				rq.start();

			}
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so the timer does not touch views after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * In step one it leaves the screen; in step two it returns to step one, keeping what was
	 * typed.
	 */
	private void handleBack() {
		if (view1.getVisibility() == View.VISIBLE) {
			this.finish();
		} else {
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
		}
	}
	
	

	/**
	 * Inner class so callbacks can update getCodeTV directly.
	 */
	class CountTimer extends CountDownTimer {

		public CountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			getCodeTV.setClickable(true);
			getCodeTV.setText("点击获取");
		}

		public void onTick(long millisUntilFinished) {
			getCodeTV.setClickable(false);
			// Integer division floors the value; 45300 ms left shows 45.
			getCodeTV.setText("剩余" + millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Stores the phone number under "username" so a later screen can read it back.
	 */
	private void onRegisterSuccess() {
		DialogUtil.cancelProgressDialog();
		Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT)
				.show();
		PreferenceUtil.saveString(RegisterActivity.this, "username", phone);
		finish();
	}

	/**
	 * Without a cached avatar it finishes immediately; otherwise the upload runs off the main
	 * thread.
	 */
	private void commitImage(final String uid) {
		if (toFile != null && !toFile.equals("")) {
			// Created on the main thread, so handleMessage runs there and can touch the UI safely.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message m) {
					super.handleMessage(m);
					onRegisterSuccess();
				}
			};

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = HttpUrls.getUploadImageUrl(uid, "avatar");
						System.out.println(url);
						URL url1 = new URL(url);
						HttpURLConnection connection = (HttpURLConnection) url1
								.openConnection();
						connection.setDoInput(true);
						connection.setDoOutput(true);
						// The file bytes are the whole raw request body, not a multipart form, and
						// the type stays image/jpeg even for album files with another suffix.
						connection.setRequestProperty("Content-Type",
								"image/jpeg");
						connection.connect();
						OutputStream dos = connection.getOutputStream();
						File file = new File(toFile);
						System.out.println("file:" + file.exists());
						FileInputStream is = new FileInputStream(file);
						// Streams the file in 1024-byte chunks; a 2500-byte file writes 1024,
						// 1024, then 452.
						byte[] bytes = new byte[1024];
						int len = -1;
						while ((len = is.read(bytes)) != -1) {
							dos.write(bytes, 0, len);
							System.out.println(len);
						}
						dos.flush();
						dos.close();
						is.close();
						// Reading the response forces the request to complete before success is
						// reported.
						connection.getInputStream();
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						// A failed upload still reports success, since the account already exists
						// by this point.
						handler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			onRegisterSuccess();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handleImageData(requestCode, data);
	}

	public void handleImageData(int requestCode, Intent data) {
		// 用当前时间给取得的图片命名
		String filename = DateFormat.format("yyyyMMdd_hhmmss",
				Calendar.getInstance(Locale.CHINA)) + "";
		// Cleared first so that a failed or cancelled pick leaves no stale path for commitImage,
		// though the icon keeps the old image.
		toFile = "";

		switch (requestCode) {
		case ImageUtil.REQUEST_CAMERA:
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "SD卡未加载", Toast.LENGTH_LONG).show();
				break;
			}
			toFile = Constant.CACHE_IMG_PATH + filename + ".jpg";
			// The camera result lives in a shared temp file, so it is copied under a unique name
			// and the temp file removed.
			FileUtil.copyFile(Constant.CAMERA_TEMP_FILE, toFile);
			FileUtil.deleteFile(Constant.CAMERA_TEMP_FILE);
			// 压缩原图并显示
			Bitmap bitmap = ImageUtil.computeImageSize(toFile);
			if (bitmap != null) {
				icon.setImageBitmap(bitmap);
			}
			break;

		case ImageUtil.REQUEST_ALBUM:
			if (data != null) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// The full row is queried and the DATA column looked up by name; a missing column
				// gives -1.
				final Cursor cursor = getContentResolver().query(selectedImage,
						null, null, null, null);
				if (cursor == null) {
					Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
					break;
				}
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// An empty cursor or a missing column both yield null, which the check below
				// reports as a missing image.
				String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				cursor.close();
				if (picturePath == null || !new File(picturePath).exists()) {
					Toast.makeText(this, "该图片已不存在", Toast.LENGTH_LONG).show();
					break;
				}
				// The source file's suffix is kept so the cached copy keeps its type.
				toFile = Constant.CACHE_IMG_PATH + filename + FileUtil.getSuffix(picturePath);
				FileUtil.copyFile(picturePath, toFile);

				Bitmap btp = ImageUtil.computeImageSize(toFile);
				if (btp != null) {
					icon.setImageBitmap(btp);
				}
			}
			break;
		// Other request codes leave toFile empty, so no avatar gets uploaded.
		default:
			break;
		}
	}

}
