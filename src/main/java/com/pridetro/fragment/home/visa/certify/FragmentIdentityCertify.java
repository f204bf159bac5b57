/*
 * Collects a person's name, ID card number, street address, province and city plus two ID photos,
 * then submits them as an identity certification. Province and city lists come from GET requests
 * whose results fill two spinners, and picking a province reloads the cities. Each photo comes
 * back through onActivityResult, is copied into the image cache and is shown in the slot chosen by
 * imageIndex. Submitting runs a fixed chain: upload photo 1, then photo 2, then post the form. The
 * session cookie from the first upload is reused by the later calls.
 */
package com.pridetro.fragment.home.visa.certify;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.Constant;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.BaseEntity;
import com.pridetro.entity.EntityAccount;
import com.pridetro.entity.EntityArea;
import com.pridetro.entity.EntityAreaList;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentAccount;
import com.pridetro.fragment.adapter.SpinnerAdapter;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.DeviceUtil;
import com.pridetro.util.DialogUtil;
import com.pridetro.util.FileUtil;
import com.pridetro.util.ImageUtil;
import com.pridetro.util.ParseJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 身份证认证
 */
public class FragmentIdentityCertify extends BaseSubFragment implements View.OnClickListener {
	/**
	 * Inflated once and kept across onCreateView calls, so the fields keep their text when the
	 * fragment's view is rebuilt.
	 */
	private View view;
	private EditText name, cardNum, addr;
	private Spinner spinnerP, spinnerC;
	private SpinnerAdapter pAdapter, cAdapter;
	private List<EntityArea> pList, cList;
	private ImageView card1, card2;
	private Button btnCommit;
	/**
	 * These two flags become true only after a photo for that slot has decoded. The submit check
	 * reads them.
	 */
	private boolean hasSetImg1 = false;
	private boolean hasSetImg2 = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On later calls the cached view goes through removeFromParent before it is returned
		// again.
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.fragment_certify_identity, null);
		} else {
			removeFromParent(view);
		}
		// initView runs on every onCreateView, so the adapters are recreated empty and onResume
		// then fetches the provinces again.
		initView();
		return view;
	}

	@Override
	public void initTitle() {
		mActivity.setTitle("身份认证");
		mActivity.setLeftIsBack();
		mActivity.setRightVisibility(View.INVISIBLE);
		mActivity.setOnLeftClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
	}

	private void initView() {
		name = (EditText) view.findViewById(R.id.et_name);
		cardNum = (EditText) view.findViewById(R.id.et_id);
		spinnerP = (Spinner) view.findViewById(R.id.bt_province);
		spinnerC = (Spinner) view.findViewById(R.id.bt_city);
		addr = (EditText) view.findViewById(R.id.et_addr);
		card1 = (ImageView) view.findViewById(R.id.img_identify_1);
		card2 = (ImageView) view.findViewById(R.id.img_identify_2);

		btnCommit = (Button) view.findViewById(R.id.bt_commit);
		btnCommit.setOnClickListener(this);
		view.findViewById(R.id.tv_identify_1).setOnClickListener(this);
		view.findViewById(R.id.tv_identify_2).setOnClickListener(this);

		// Integer math gives each photo a height of two thirds of half the screen width. For
		// example 1081 px gives 1081/2=540, then 1080, then 360.
		int h = DeviceUtil.getScreenW(mActivity) / 2 * 2 / 3;
		card1.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, h));
		card2.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, h));

		pAdapter = new SpinnerAdapter(mActivity);
		cAdapter = new SpinnerAdapter(mActivity);
		spinnerP.setAdapter(pAdapter);
		spinnerC.setAdapter(cAdapter);

		spinnerP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Changing province empties the city spinner at once, so a stale city list never
				// shows while the new one loads.
				if (pList != null && pList.get(position) != null) {
					if (cList != null) {
						cList.clear();
						cAdapter.notifyDataSetChanged();
					}
					requestCitys(pList.get(position).id);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Provinces are fetched on a resume only while none are shown, so a return from the
		// camera or gallery keeps the chosen province with its cities.
		if (pAdapter.getCount() == 0) {
			requestProvinces();
		}
		// When the fragment was opened with fun="account", FragmentAccount's isRoot flag is
		// cleared on each resume.
		Bundle bundle = getArguments();
		if (bundle != null) {
			String fun = bundle.getString("fun");
			if ("account".equals(fun)) {
				FragmentAccount.getInstance().isRoot = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit:
			// Only the first missing item is reported. The fields are checked in order, then the
			// two photos, then the area.
			if ("".equals(name.getText().toString())) {
				name.setError("请输入中文姓名");
			} else if ("".equals(cardNum.getText().toString())) {
				cardNum.setError("请输入身份证号码");
			} else if ("".equals(addr.getText().toString())) {
				addr.setError("请输入街道地址");
			} else if (!hasSetImg1) {
				CommonUtil.showDialog(mActivity, "请设置手持身份证照");
			} else if (!hasSetImg2) {
				CommonUtil.showDialog(mActivity, "请设置身份证正面照");
			} else if (pList == null || pList.size() == 0 || cList == null || cList.size() == 0) {
				CommonUtil.showDialog(mActivity, "请选择所在地区");
			} else {
				// The button stays disabled until initBtnCommit runs, which blocks a second submit
				// while uploads are in progress.
				btnCommit.setEnabled(false);
				btnCommit.setText("上传中...");
				DialogUtil.showProgressDialog(mActivity);
				commitImage(1);
				return;
			}
			return;
		case R.id.tv_identify_1:
			// Records which slot the next photo result fills. handleImageData reads it when the
			// camera or album returns.
			imageIndex = 1;
			ImageUtil.showGetPhotoDialog(mActivity, null);
			return;
		case R.id.tv_identify_2:
			imageIndex = 2;
			ImageUtil.showGetPhotoDialog(mActivity, null);
			return;
		}
	}

	/**
	 * Every end of a submit, success or failure, restores the button and closes the progress
	 * dialog through here.
	 */
	private void initBtnCommit() {
		btnCommit.setEnabled(true);
		btnCommit.setText("提交");
		DialogUtil.cancelProgressDialog();
	}

	/**
	 * 0 means no slot was chosen. A photo returned then is still copied but not shown, and neither
	 * flag is set.
	 */
	private int imageIndex = 0;
	/**
	 * Holds only the "name=value" part of the Set-Cookie header from the first upload. It is sent
	 * as the Cookie on the second upload and on the form post.
	 */
	private String PHPSESSID;
	private File file1 = null;
	private File file2 = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handleImageData(requestCode, data);
	}

	/**
	 * A new photo replaces the bitmap, file and flag of the current slot. A photo that fails to
	 * decode leaves the slot as it was.
	 */
	public void handleImageData(int requestCode, Intent data) {
		// The cache file is named from the current time in the pattern yyyyMMdd_hhmmss.
		String name = "" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
		String toFile;
		Bitmap bmp;
		switch (requestCode) {
		case ImageUtil.REQUEST_CAMERA:
			// The camera path needs mounted external storage, because it copies out of a fixed
			// temp file into the cache directory.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(mActivity, "SD卡未加载", Toast.LENGTH_LONG).show();
				return;
			}
			toFile = Constant.CACHE_IMG_PATH + name + ".jpg";
			// The temp file is deleted after the copy, so the next capture starts from no leftover
			// image.
			FileUtil.copyFile(Constant.CAMERA_TEMP_FILE, toFile);
			FileUtil.deleteFile(Constant.CAMERA_TEMP_FILE);
			// The copy is recorded in uploadFiles before decoding, so a file whose decode fails is
			// listed too.
			addToZipList(toFile);
			bmp = ImageUtil.computeImageSize(toFile);
			if (bmp != null) {
				switch (imageIndex) {
				case 1:
					card1.setImageBitmap(bmp);
					file1 = new File(toFile);
					hasSetImg1 = true;
					break;
				case 2:
					card2.setImageBitmap(bmp);
					file2 = new File(toFile);
					hasSetImg2 = true;
					break;
				}
			}
			break;
		case ImageUtil.REQUEST_ALBUM:
			// No intent comes back when the picker returns nothing, and then the slot is left
			// alone.
			if (data == null) {
				return;
			}
			Uri selectedImage = data.getData();
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = mActivity.getContentResolver().query(selectedImage, null, null, null, null);
			if (c == null) {
				Toast.makeText(mActivity, "获取图片失败", Toast.LENGTH_LONG).show();
				return;
			}
			int columnIndex = c.getColumnIndex(filePathColumns[0]);
			// The path is null when the cursor is empty or has no DATA column. Both cases lead to
			// the same failure toast.
			String picturePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
			c.close();
			if (picturePath == null) {
				Toast.makeText(mActivity, "获取图片失败", Toast.LENGTH_LONG).show();
				return;
			}
			if (!new File(picturePath).exists()) {
				Toast.makeText(mActivity, "该图片已不存在", Toast.LENGTH_LONG).show();
				return;
			} else {
				// The copy keeps the source file's extension ("" when its name has none).
				toFile = Constant.CACHE_IMG_PATH + name + FileUtil.getSuffix(picturePath);
				FileUtil.copyFile(picturePath, toFile);
				addToZipList(toFile);
				bmp = ImageUtil.computeImageSize(toFile);
				if (bmp != null) {
					switch (imageIndex) {
					case 1:
						card1.setImageBitmap(bmp);
						file1 = new File(toFile);
						hasSetImg1 = true;
						break;
					case 2:
						card2.setImageBitmap(bmp);
						file2 = new File(toFile);
						hasSetImg2 = true;
						break;
					}
				}
			}
			break;
		}
	}

	/**
	 * Created on first use. It gathers every cached photo copy, including retakes, for both slots
	 * in arrival order.
	 */
	private List<File> uploadFiles;

	private void addToZipList(String path) {
		if (uploadFiles == null) {
			uploadFiles = new ArrayList<File>();
		}
		uploadFiles.add(new File(path));
	}

	/**
	 * Requests the area list with "1" as the second argument. One response holds both the
	 * provinces and the cities, and both spinners are filled from it.
	 */
	private void requestProvinces() {
		RequestQueue mRequestQueue = HttpUtil.getRequestQueue(mActivity);
		if (mRequestQueue != null) {
			String uid = MyApplication.getUid(mActivity);
			String url = HttpUrls.getAreas(uid, "1");
			mRequestQueue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Every outcome, including errors, hides the activity's progress bar first.
					mActivity.hideProgressBar();
					if (response != null) {
						EntityAreaList entityAreaList = ParseJson.json2Object(response.toString(), EntityAreaList.class);
						if (entityAreaList == null) {
							Toast.makeText(getActivity(), "解析为null", Toast.LENGTH_LONG).show();
						} else if (entityAreaList.code != 1) {
							CommonUtil.showDialog(mActivity, entityAreaList.msg);
						} else {
							pList = entityAreaList.plist;

							ArrayList<String> ps = new ArrayList<String>();
							if (pList != null) {
								for (EntityArea entityArea : pList) {
									ps.add(entityArea.name);
								}
							}
							// The adapter's strings are built from pList in the same order, so a
							// spinner position is also an index into pList.
							pAdapter.setData(ps);

							// cList takes the response's own list object. requestCitys later
							// clears and refills this same instance.
							cList = entityAreaList.clist;

							ArrayList<String> cs = new ArrayList<String>();
							if (cList != null) {
								for (EntityArea entityArea : cList) {
									cs.add(entityArea.name);
								}
							}
							cAdapter.setData(cs);
						}
					} else {
						Toast.makeText(getActivity(), "返回结果为null", Toast.LENGTH_LONG).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mActivity.hideProgressBar();
					Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
				}
			}));
			mRequestQueue.start();
		}
	}

	/**
	 * Fetches the cities of one province id. Each successful response replaces cList's contents.
	 */
	private void requestCitys(String pid) {
		RequestQueue mRequestQueue = HttpUtil.getRequestQueue(mActivity);
		if (mRequestQueue != null) {
			String uid = MyApplication.getUid(mActivity);
			String url = HttpUrls.getCitys(uid, pid);
			mRequestQueue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					mActivity.hideProgressBar();
					if (response != null) {
						EntityAreaList entityAreaList = ParseJson.json2Object(response.toString(), EntityAreaList.class);
						if (entityAreaList == null) {
							Toast.makeText(getActivity(), "解析为null", Toast.LENGTH_LONG).show();
						} else if (entityAreaList.code != 1) {
							Toast.makeText(getActivity(), entityAreaList.msg, Toast.LENGTH_LONG).show();
						} else {
							// The existing cList instance is cleared and refilled, which keeps it
							// aligned with the city adapter's positions.
							if (cList == null) {
								cList = new ArrayList<EntityArea>();
							}
							cList.clear();
							if (entityAreaList.clist != null) {
								cList.addAll(entityAreaList.clist);
							}
							ArrayList<String> cs = new ArrayList<String>();
							if (cList != null) {
								for (EntityArea entityArea : cList) {
									cs.add(entityArea.name);
								}
							}
							cAdapter.setData(cs);
						}
					} else {
						Toast.makeText(getActivity(), "返回结果为null", Toast.LENGTH_LONG).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mActivity.hideProgressBar();
					Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
				}
			}));
			mRequestQueue.start();
		}
	}

	// Uploads the first photo, then the second, then submits the form
	private void commitImage(final int index) {
		// The Handler is built on the calling thread, which is the UI thread for both onClick and
		// handleMessage. Results from the worker thread are therefore handled there.
		Handler ImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					commitImage(2);
				} else if (msg.what == 2) {
					commitInfo();
				} else {
					Toast.makeText(mActivity, "网络链接失败", Toast.LENGTH_SHORT).show();
					initBtnCommit();
					DialogUtil.cancelProgressDialog();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EntityAccount account = MyApplication.getAccount(mActivity);
					// The account's uid and the fixed value "25" build the upload address.
					String url = HttpUrls.getUploadImageUrl(account.uid, "25");
					System.out.println(url);
					URL getUrl = new URL(url);
					HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();
					connection.setDoInput(true);
					connection.setDoOutput(true);
					// The file's raw bytes form the whole request body with an image/jpeg type,
					// whatever extension the cached copy has.
					connection.setRequestProperty("Content-Type", "image/jpeg");
					if (PHPSESSID != null && PHPSESSID.length() > 0) {
						connection.setRequestProperty("Cookie", PHPSESSID);
					}
					connection.connect();

					OutputStream dos = connection.getOutputStream();

					File file;
					if (index == 1) {
						file = file1;
					} else {
						file = file2;
					}

					// Index 1 sends file1 and any other index sends file2. Both were set before
					// the submit checks let the chain start.
					FileInputStream is = new FileInputStream(file);
					byte[] bytes = new byte[1024];
					int len = 0;
					while ((len = is.read(bytes)) != -1) {
						dos.write(bytes, 0, len);
					}
					dos.flush();
					dos.close();
					is.close();
					// Reading the response makes the request complete. HttpURLConnection throws
					// here on an HTTP error status, which sends message 0.
					connection.getInputStream();
					if (PHPSESSID == null || PHPSESSID.length() == 0) {
						// For example the header "PHPSESSID=abc; path=/" is stored as
						// "PHPSESSID=abc".
						String sessionId = connection.getHeaderField("Set-Cookie");
						PHPSESSID = sessionId.split(";")[0];
					}
					// Message 1 starts the second upload and message 2 starts the form post.
					// Message 0 from the catch shows a network toast and restores the button.
					if (index == 1) {
						ImageHandler.sendEmptyMessage(1);
					} else {
						ImageHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					ImageHandler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Posts the certification form after both uploads. With no request queue it only restores the
	 * button.
	 */
	private void commitInfo() {
		RequestQueue mRequestQueue = HttpUtil.getRequestQueue(mActivity);
		if (mRequestQueue == null) {
			initBtnCommit();
			return;
		}
		final String uid = MyApplication.getUid(mActivity);
		// The selected positions map straight into pList and cList, because each adapter was
		// filled from its list in the same order.
		String pId = pList.get(spinnerP.getSelectedItemPosition()).id;
		String cId = cList.get(spinnerC.getSelectedItemPosition()).id;
		String url = HttpUrls.getCertifyIndentity();
		mRequestQueue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				BaseEntity result = ParseJson.json2Object(response, BaseEntity.class);
				if (result == null) {
					CommonUtil.showDialog(mActivity, "解析出错");
					initBtnCommit();
				} else {
					CommonUtil.showDialog(mActivity, result.msg);
					// A code of 1 marks identity as certified in Constant and leaves the page. Any
					// other code keeps the user here with the server's message shown.
					if (result.code == 1) {
						Constant.CERTIFY_IDENTITY = true;
						initBtnCommit();
						back();
					} else {
						initBtnCommit();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				initBtnCommit();
				CommonUtil.showDialog(mActivity, error.toString());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", PHPSESSID);
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The card number, address and name are trimmed before sending, and the city and
				// province are sent as the ids of the selected entries.
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("type", "new_realname");
				map.put("card_id", cardNum.getText().toString().trim());
				map.put("live_city", cId);
				map.put("live_province", pId);
				try {
					String live_city1 = new String(addr.getText().toString().trim().getBytes("GBK"), "GBK");
					map.put("live_city1", live_city1);
					String realname = new String(name.getText().toString().trim().getBytes("GBK"), "GBK");
					map.put("realname", realname);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return map;
			}
		});
		mRequestQueue.start();
	}

}
