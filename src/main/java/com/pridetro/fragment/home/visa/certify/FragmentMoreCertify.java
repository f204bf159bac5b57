package com.pridetro.fragment.home.visa.certify;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.pridetro.Constant;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.net.HttpUrls;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.FileUtil;
import com.pridetro.util.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 更多信息：选填的两张补充材料照片，选图方式与身份认证相同，提交时逐张上传
 */
public class FragmentMoreCertify extends BaseSubFragment implements View.OnClickListener {
	/** 补充材料的上传类型（身份证照片用的是"25"） */
	private static final String TYPE_ID = "26";
	private View view;
	private ImageView image1, image2;
	private Button btnCommit;
	/** 正在选图的位置：1 或 2 */
	private int imageIndex = 0;
	private File file1 = null;
	private File file2 = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.fragment_certify_more, null);
			image1 = (ImageView) view.findViewById(R.id.img_image_1);
			image2 = (ImageView) view.findViewById(R.id.img_image_2);
			btnCommit = (Button) view.findViewById(R.id.bt_commit);
			btnCommit.setOnClickListener(this);
			view.findViewById(R.id.tv_sel_1).setOnClickListener(this);
			view.findViewById(R.id.tv_sel_2).setOnClickListener(this);
		} else {
			removeFromParent(view);
		}
		return view;
	}

	@Override
	public void initTitle() {
		mActivity.setTitle("更多信息");
		mActivity.setLeftIsBack();
		mActivity.setRightVisibility(View.INVISIBLE);
		mActivity.setOnLeftClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sel_1:
			imageIndex = 1;
			ImageUtil.showGetPhotoDialog(mActivity, null);
			break;
		case R.id.tv_sel_2:
			imageIndex = 2;
			ImageUtil.showGetPhotoDialog(mActivity, null);
			break;
		case R.id.bt_commit:
			List<File> files = new ArrayList<File>();
			if (file1 != null) {
				files.add(file1);
			}
			if (file2 != null) {
				files.add(file2);
			}
			if (files.size() == 0) {
				CommonUtil.showDialog(mActivity, "请先选择照片");
			} else {
				btnCommit.setEnabled(false);
				btnCommit.setText("上传中...");
				upload(files);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 与身份认证相同：拍照(3000)取临时文件，相册(3001)取图片路径，都复制到缓存目录
		String name = "" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
		String toFile;
		if (requestCode == ImageUtil.REQUEST_CAMERA) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(mActivity, "SD卡未加载", Toast.LENGTH_LONG).show();
				return;
			}
			toFile = Constant.CACHE_IMG_PATH + name + ".jpg";
			FileUtil.copyFile(Constant.CAMERA_TEMP_FILE, toFile);
			FileUtil.deleteFile(Constant.CAMERA_TEMP_FILE);
		} else if (requestCode == ImageUtil.REQUEST_ALBUM) {
			if (data == null) {
				return;
			}
			Uri selectedImage = data.getData();
			Cursor c = mActivity.getContentResolver().query(selectedImage, null, null, null, null);
			if (c == null) {
				Toast.makeText(mActivity, "获取图片失败", Toast.LENGTH_LONG).show();
				return;
			}
			int columnIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = c.moveToFirst() && columnIndex != -1 ? c.getString(columnIndex) : null;
			c.close();
			if (picturePath == null || !new File(picturePath).exists()) {
				Toast.makeText(mActivity, "该图片已不存在", Toast.LENGTH_LONG).show();
				return;
			}
			toFile = Constant.CACHE_IMG_PATH + name + FileUtil.getSuffix(picturePath);
			FileUtil.copyFile(picturePath, toFile);
		} else {
			return;
		}
		Bitmap bmp = ImageUtil.computeImageSize(toFile);
		if (bmp != null) {
			if (imageIndex == 1) {
				image1.setImageBitmap(bmp);
				file1 = new File(toFile);
			} else if (imageIndex == 2) {
				image2.setImageBitmap(bmp);
				file2 = new File(toFile);
			}
		}
	}

	/**
	 * 在工作线程里逐张上传（请求体为图片字节），完成后回到主线程提示
	 */
	private void upload(final List<File> files) {
		final String url = HttpUrls.getUploadImageUrl(MyApplication.getUid(mActivity), TYPE_ID);
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = null;
				try {
					for (File file : files) {
						HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
						connection.setDoInput(true);
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "image/jpeg");
						OutputStream dos = connection.getOutputStream();
						FileInputStream is = new FileInputStream(file);
						byte[] bytes = new byte[1024];
						int len = 0;
						while ((len = is.read(bytes)) != -1) {
							dos.write(bytes, 0, len);
						}
						dos.close();
						is.close();
						// 读取响应才算完成请求；服务器返回错误状态时这里抛出异常
						connection.getInputStream().close();
						connection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					error = "上传失败，请检查网络后重试";
				}
				final String msg = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						btnCommit.setEnabled(true);
						btnCommit.setText("提交");
						if (msg == null) {
							CommonUtil.showDialog(mActivity, "上传成功");
							back();
						} else {
							CommonUtil.showDialog(mActivity, msg);
						}
					}
				});
			}
		}).start();
	}
}
