/*
 * Shows the account profile screen, with the avatar, real-name, phone and password entries, and
 * replaces the avatar with a photo from the camera or the album. onActivityResult hands the picked
 * image to handleImageData. That method copies it into a timestamped cache file, stores the path
 * in toFile and the decoded bitmap in avator, then calls commitImage. commitImage uploads the file
 * bytes on a background thread and reports back through a main-thread Handler, which shows and
 * caches the new bitmap on success. Both fields are written before the upload starts and read
 * afterwards, so a second pick during an upload overwrites them.
 */
package com.pridetro.fragment.account.info;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.pridetro.ActivityAccountInfoAuthPhone;
import com.example.pridetro.ActivityAccountInfoSetPwd;
import com.example.pridetro.Constant;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.EntityAccount;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentAccount;
import com.pridetro.fragment.home.visa.certify.FragmentIdentityCertify;
import com.pridetro.net.HttpUrls;
import com.pridetro.util.DialogUtil;
import com.pridetro.util.FileUtil;
import com.pridetro.util.ImageUtil;
import com.pridetro.util.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class FragmentAccountInfo extends BaseSubFragment implements OnClickListener {
	
	/**
	 * Kept across onCreateView calls, so the layout is inflated once and reused when the fragment
	 * returns from the back stack.
	 */
	private View view;
	private ImageView iconImage;
	private FragmentTransaction transaction;
	private String toFile;
	private Bitmap avator = null;
	
	@Override
	public void onResume() {
		super.onResume();
		// Sets the shared isRoot flag on the FragmentAccount singleton to false each time this
		// screen resumes.
		FragmentAccount.getInstance().isRoot = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("dzb account home onCreateView");
		if (view == null){
			view = inflater.inflate(R.layout.fragment_account_info, container, false);
			iconImage = (ImageView) view.findViewById(R.id.item_icon);
			view.findViewById(R.id.item_icon_layout).setOnClickListener(this);
			view.findViewById(R.id.btn_realname).setOnClickListener(this);
			view.findViewById(R.id.btn_phone).setOnClickListener(this);
			view.findViewById(R.id.btn_pwd).setOnClickListener(this);
			MyApplication app = (MyApplication) getActivity().getApplication();
			// The avatar URL is the fixed host plus the account's avatar path; updateAvator and
			// commitImage build the same string as a cache key, so the three must stay identical.
			ImageUtil.downloadImage(app.app, "http://www.loanapp.example" + MyApplication.getAccount(getActivity()).avatar, iconImage);
		} else {
			// A reused view may still be attached to its old container, and a view with a parent
			// cannot be added again, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) view.getParent();//这个很重要，
			if (null != parent) {
				parent.removeView(view);
			}
		}
		return view;
	}
	
	@Override
	public void initTitle() {
		if (mActivity == null){
			System.out.println("Fragment activity is null");
		} else {
			mActivity.setTitle("我的资料");
			mActivity.setLeftIcon(R.drawable.icon_back);
			mActivity.setOnLeftClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});
			mActivity.setRightVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded regardless of resultCode; handleImageData chooses the branch
		// by requestCode alone.
		handleImageData(requestCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_icon_layout:	
			ImageUtil.showGetPhotoDialog(mActivity, null);
			break;
		case R.id.btn_realname:	
			// Only a stored status of "1" opens the saved real-name details; any other value,
			// including a missing key (default ""), opens the certification flow.
			if (PreferenceUtil.getString(mActivity, "realname_status", "").equals("1")) {
				FragmentAccountInfoAuthRealname identity = new FragmentAccountInfoAuthRealname();
				Bundle args = new Bundle();
				// "fun" = "account" is the value FragmentAccountInfoAuthRealname checks before
				// clearing isRoot on resume.
				args.putString("fun", "account");
				identity.setArguments(args);
				transaction = mFragmentManager.beginTransaction();
				transaction.replace(R.id.account_layout, identity);
				// Added to the back stack so going back returns to this profile screen.
				transaction.addToBackStack(null);
				transaction.commit();
			} else {
				FragmentIdentityCertify identity = new FragmentIdentityCertify();
				transaction = mFragmentManager.beginTransaction();
				transaction.replace(R.id.account_layout, identity);
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
		case R.id.btn_phone:
			startActivity(new Intent(getActivity(), ActivityAccountInfoAuthPhone.class));
			break;
		case R.id.btn_pwd:
			startActivity(new Intent(getActivity(), ActivityAccountInfoSetPwd.class));;
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Each branch ends by calling commitImage only when the copied file decodes to a non-null
	 * bitmap; other request codes are ignored.
	 */
	public void handleImageData(int requestCode, Intent data){
		System.out.println("dzb handleImageData");
		// hh is a 12-hour field, so 14:05:09 becomes "020509" in the name.
		String timeStamp = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))+ "";
		// Reset so an early return leaves an empty path, which commitImage treats as nothing to
		// upload.
		toFile = "";
		switch (requestCode) {
		case ImageUtil.REQUEST_CAMERA://加载图片自相机
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(getActivity(), "SD卡未加载", Toast.LENGTH_LONG).show();
				return;
			} else {
				toFile = Constant.CACHE_IMG_PATH + timeStamp + ".jpg";
				// The temp capture is copied before it is deleted; swapping these two calls would
				// lose the photo.
				FileUtil.copyFile(Constant.CAMERA_TEMP_FILE, toFile);
				FileUtil.deleteFile(Constant.CAMERA_TEMP_FILE);
				avator = ImageUtil.computeImageSize(toFile);
				if (avator != null){
					commitImage();
				} else {
					System.out.println("dzb handleImageData bmp == null");
				}
			}
			
			break;
		case ImageUtil.REQUEST_ALBUM://加载相册图片
			if (data != null) {
				Uri selectedImage = data.getData();
		        String[] filePathColumns={MediaStore.Images.Media.DATA};
		        // Queries the chosen content Uri and then looks up the MediaStore DATA column to
		        // get a file path.
		        Cursor c = getActivity().getContentResolver().query(selectedImage, null, null, null, null);
		        if (c == null){
		        	Toast.makeText(getActivity(), "获取图片失败", Toast.LENGTH_LONG).show();
		        } else {
		        	int columnIndex = c.getColumnIndex(filePathColumns[0]);
		        	// Null when the cursor is empty or has no DATA column; the cursor is closed
		        	// before this is checked, so it is released on every path.
		        	String picturePath = c.moveToFirst() && columnIndex != -1 ? c.getString(columnIndex) : null;  //绝对路径
		        	c.close();
		        	if (picturePath == null){
		        		Toast.makeText(getActivity(), "获取图片失败", Toast.LENGTH_LONG).show();
		        		return;
		        	}
		        	File file = new File(picturePath);
		        	if (!file.exists()){
		        		Toast.makeText(getActivity(), "该图片已不存在", Toast.LENGTH_LONG).show();
		        		return;
		        	}
		        	//后缀名（文件名没有后缀时不加）
		        	toFile = Constant.CACHE_IMG_PATH + timeStamp + FileUtil.getSuffix(picturePath);
		        	FileUtil.copyFile(picturePath, toFile);
					avator = ImageUtil.computeImageSize(toFile);
					if (avator != null){
						commitImage();
					} else {
						System.out.println("dzb handleImageData bmp == null");
					}
				}
		    }
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the new bitmap into the app's file cache under the same URL key that onCreateView
	 * downloads from.
	 */
	private void updateAvator(Bitmap bitmap){
		MyApplication app = (MyApplication) mActivity.getApplication();
		app.fileCache.saveBitmap("http://www.loanapp.example" + MyApplication.getAccount(mActivity).avatar, bitmap);
	}
	
	private void commitImage() {
		// An empty path comes from a branch in handleImageData that did not produce a file.
		if (toFile == null || toFile.equals("")){
			return;
		}
		// Created on the calling thread, so the worker's messages are handled there; what 0 marks
		// success.
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				DialogUtil.cancelProgressDialog();
				// 1 means the upload failed, so the old avatar stays.
				if (msg.what == 1) {
					Toast.makeText(mActivity, "头像上传失败", Toast.LENGTH_SHORT).show();
					return;
				}
				((MyApplication) mActivity.getApplication()).memoryCache.clearUrl("http://www.loanapp.example" + MyApplication.getAccount(mActivity).avatar);
				iconImage.setImageBitmap(avator);
				updateAvator(avator);
			}
			
		};
		// The progress dialog opens before the thread starts, and the Handler cancels it in both
		// outcomes.
		DialogUtil.showProgressDialog(getActivity());
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					EntityAccount account = MyApplication.getAccount(mActivity);
					String url = HttpUrls.getUploadImageUrl(account.uid, "avatar");
					System.out.println(url);
					URL getUrl = new URL(url);
					connection = (HttpURLConnection) getUrl.openConnection();
					connection.setDoInput(true);
					connection.setDoOutput(true);
					// The body is the raw file bytes without multipart wrapping, sent with an
					// image/jpeg label.
					connection.setRequestProperty("Content-Type", "image/jpeg");
					connection.connect();
					OutputStream dos = connection.getOutputStream();
					File file = new File(toFile);
					System.out.println("file:" + file.exists());
					FileInputStream is = new FileInputStream(file);
					byte[] bytes = new byte[1024];
					int len;
					// Copies in 1 KB chunks; a 2500-byte file is sent as 1024, 1024 and 452 bytes.
					while ((len = is.read(bytes)) != -1) {
						dos.write(bytes,0,len);
						System.out.println(len);
					}
					dos.flush();
					dos.close();
					is.close();
					// Opening the response is what completes the request, and HttpURLConnection
					// throws here on an error status, so such a status lands in the catch block.
					connection.getInputStream().close();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					// Any exception, including a missing file or a failed connection, reports
					// failure.
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				} finally {
					// The connection and its streams are released whether the upload worked or not.
					if (connection != null) {
						connection.disconnect();
					}
				}

			}
		}).start();
	}
}
