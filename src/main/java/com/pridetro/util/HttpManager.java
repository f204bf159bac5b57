/*
 * Wraps one Apache HttpClient and one HttpPost for a form POST to a URL fixed at construction.
 * submitReqForString sends through submitReqForRes, reads the body on HTTP 200 and then calls
 * close(), which aborts the post and drops both objects, so each instance serves one request. A
 * network failure shows a Toast through the given Handler and also closes.
 */
package com.pridetro.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class HttpManager {

	private Context mContext;

	private HttpClient mHttpClient;

	private HttpPost mHttpPost;
	
	private Long mContentLengh; 
	
	
	private Handler handler;
	
	public HttpManager(String reqUrl,Context context, Handler handler) {

		mContext = context;

		mHttpClient = new DefaultHttpClient();
		HttpParams mHttpParams = mHttpClient.getParams();
		// Connect and read timeouts are both 60 000 ms; the socket buffer is 102 400 bytes.
		mHttpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60 * 1000);
		mHttpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
		mHttpParams.setParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 1024*100);
		mHttpPost = new HttpPost(reqUrl);
		this.handler = handler;
	}

	/**
	 * 执行提交请求操作
	 * 
	 * @param param
	 * @return
	 */
	public String submitReqForString(List<NameValuePair> param) {
		String result = null;
		HttpResponse httpResponse = submitReqForRes(param);
		// On a non-200 reply the status code itself is returned as text, such as "404"; with no
		// response at all the result stays null.
		if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				HttpEntity mHttpEntity = httpResponse.getEntity();
				mContentLengh = mHttpEntity.getContentLength();
				result = EntityUtils.toString(mHttpEntity, HTTP.UTF_8);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (httpResponse != null) {
			result = String.valueOf(httpResponse.getStatusLine().getStatusCode());
		}
		close();
		Log.e("submitReqForString", String.valueOf(result));
		return result;

	}

	/**
	 * 执行提交请求操作
	 * 
	 * @param param
	 * @return
	 */
	public HttpResponse submitReqForRes(List<NameValuePair> param) {
		HttpResponse httpResponse = null;
		if (mHttpClient == null || mHttpPost == null || mHttpPost.isAborted()) {
			return httpResponse;
		}
		try {
			if (param != null && param.size() > 0) {
				// Form fields are encoded as GBK; with a null or empty list no body is set.
				mHttpPost.setEntity(new UrlEncodedFormEntity(param, "GBK"));
			}
			httpResponse = mHttpClient.execute(mHttpPost);
		} catch (Exception e) {
			e.printStackTrace();
			// The Toast is shown on the Handler's thread rather than on the calling one.
			handler.post(new Runnable() {
				
				public void run() {
					Toast.makeText(mContext, "网络连接错误！", Toast.LENGTH_LONG).show();
					
				}
			});
			
			close();
		}
		return httpResponse;
	}
	
	/**
	 * 关闭链接，如果需要重新获取结果，请重新开启链接
	 */
	public void close() {
		if (mHttpPost != null && !mHttpPost.isAborted()) {
			mHttpPost.abort();
			mHttpPost = null;
		}
		if (mHttpClient != null) {
			// Only expired connections are closed before the client reference is dropped.
			mHttpClient.getConnectionManager().closeExpiredConnections();
			mHttpClient = null;
		}
	}

	/**
	 * 网络链接长度
	 * @return 这里的链接长度是指内容长度，总字节数；取不到响应时为-1。
	 */
	public long getContentLength() {
		long result;
		// mContentLengh is set only by a successful submitReqForString; otherwise a bodiless POST
		// is tried, which after close() has run returns null and so gives -1.
		if (mContentLengh != null) {
			result = mContentLengh;
		} else {
			HttpResponse httpResponse = submitReqForRes(null);
			result = httpResponse != null ? httpResponse.getEntity().getContentLength() : -1;
			close();
		}
		return result;
	}
}
