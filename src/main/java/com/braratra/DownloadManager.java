/*
 * Downloads a URL's file on ThreadPool into a fixed folder in external storage, naming it after
 * the URL's last path segment. The local path or an error code is reported back on the main
 * thread. download wraps the listener in a SoftReference, runs downloadFile in the background,
 * then posts notifyResult to a main-looper Handler. If the listener has been collected by then,
 * nobody is told. Result code 0 means success; the ERROR_ constants mark failures.
 */
package com.braratra;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;

public class DownloadManager {

	/**
	 * 文件 url 格式错误
	 */
	public static final int ERROR_URL = 1;
	/**
	 * 文件已经存在
	 */
	public static final int ERROR_IS_EXISTS  = 2;
	/**
	 * 文件下载出现异常
	 */
	public static final int ERROR_EXCEPTION = 3;

	/**
	 * Bound to the main looper, so listener callbacks always run on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private DownloadManager() {}

	/**
	 * Code 0 sends result to onDownLoadSucceed as the local path; any other code sends it to
	 * onDownLoadError as the message.
	 */
	private void notifyResult(SoftReference<DownLoadListener> listenerRef, int code,String result){
		if (code == 0){
			if (listenerRef != null && listenerRef.get() != null){
				listenerRef.get().onDownLoadSucceed(result);
			}
		}else {
			if (listenerRef != null && listenerRef.get() != null){
				listenerRef.get().onDownLoadError(code,result);
			}
		}
	}

	/**
	 * 从网络下载指定 url 的文件到本地
	 * @param urlStr 文件地址
	 * @return 结果码与本地文件地址，出错时为错误码与错误信息
	 */
	private Pair<Integer,String> downloadFile(String urlStr) {
		try {

			String name=parseFileName(urlStr);
			String extName=parseExtName(urlStr);
			// A URL ending in /photo.png gives name photo and extension png. With no dot at all,
			// parseFileName throws internally and returns null, so the call ends with ERROR_URL.
			if(TextUtils.isEmpty(name)||TextUtils.isEmpty(extName)){
				return new Pair<>(ERROR_URL,"文件url格式错误");
			}
			String fileName=name+"."+extName;
			Log.i(DownloadManager.class.getSimpleName(), "文件名 = "+fileName);
			//-----------------------------------下载文件

			URL url = new URL(urlStr);
			//创建一个URLConnection对象
			URLConnection urlConnection = url.openConnection();
			InputStream is = urlConnection.getInputStream();

			Log.e(DownloadManager.class.getSimpleName(), "文件长度 = "+urlConnection.getContentLength());

			String path = Environment.getExternalStorageDirectory()+"/battleofballs/photo/";
			File dir = new File(path);
			if(!dir.exists()) {
				dir.mkdirs();
			}
			//本地文件路径
			path+=fileName;

			// An existing file of the same name is never overwritten; the stream is closed and
			// ERROR_IS_EXISTS returned. Since the name comes only from the last path segment, URLs
			// differing only in directory or query map to the same file.
			File file = new File(path);
			if(!file.exists()) {
				//文件不存在，可以下载
				byte[] bs=new byte[1024];
				int len=0;
				OutputStream os = new FileOutputStream(path);

				try {
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while((len=is.read(bs))!=-1) {
						os.write(bs, 0, len);
					}
				} catch (Exception e) {
					//下载中断：删掉不完整的文件，下次重新下载
					os.close();
					// The stream is closed before the partial file is deleted. Rethrowing hands
					// the failure to the outer catch, which returns ERROR_EXCEPTION.
					file.delete();
					is.close();
					throw e;
				}
				Log.e(DownloadManager.class.getSimpleName(), "下载成功！");
				os.close();
				is.close();
			}else{
				is.close();
				Log.e(DownloadManager.class.getSimpleName(), "文件已经存在！");
				if (fileIsExists(path)){
					return new Pair<>(ERROR_IS_EXISTS,"文件已经存在");
				}
			}
			//------------------------------下载结束

			return new Pair<>(0,path);
		}catch (Exception e){
			// Malformed URLs, network errors and unwritable folders all end here as
			// ERROR_EXCEPTION, carrying the exception message, which may be null.
			e.printStackTrace();
			return new Pair<>(ERROR_EXCEPTION,e.getMessage());
		}

	}

	/**
	 * 解析文件的扩展名
	 *
	 * @param file 文件
	 * @return 文件的扩展名 如果文件为 null 或者解析出错将返回 null
	 */
	private String parseExtName(String file) {
		try {
			// A query is stripped only when '?' is past index 0. The extension is the text after
			// the last dot, so a.tar.gz gives gz, and a string with no dot comes back whole.
			int endIndex = file.indexOf("?");
			if (endIndex > 0) {
				file = file.substring(0, endIndex);
			}
			Log.i(DownloadManager.class.getSimpleName(), "parseExtName:" + file);
			String ext = file.substring(file.lastIndexOf(".") + 1);
			Log.i(DownloadManager.class.getSimpleName(), "parseExtName:" + ext);
			return ext;
		} catch (Exception e) {
			Log.i(DownloadManager.class.getSimpleName(), "parseExtName:" + e.getMessage());
			return null;
		}
	}

	/**
	 * 解析文件的名字
	 *
	 * @param file 文件
	 * @return 文件名 如果文件为 null 或者解析出错将返回 null
	 */
	private String parseFileName(String file) {
		try {
			// Takes the text between the last slash and the last dot, so a.tar.gz gives a.tar.
			// When the last dot comes before the last slash, substring throws and null is
			// returned.
			int endIndex = file.indexOf("?");
			if (endIndex > 0) {
				file = file.substring(0, endIndex);
			}
			Log.i(DownloadManager.class.getSimpleName(), "parseFileName:" + file);
			int dotIndex = file.lastIndexOf(".");
			String name = file.substring(file.lastIndexOf("/") + 1, dotIndex);
			Log.i(DownloadManager.class.getSimpleName(), "parseFileName:" + name);
			return name;
		} catch (Exception e) {
			Log.i(DownloadManager.class.getSimpleName(), "parseFileName:" + e.getMessage());
			return null;
		}
	}

	private static DownloadManager instance;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static DownloadManager getInstance(){
		if (instance == null){
			instance = new DownloadManager();
		}
		return instance;
	}

	public void download(final String url, DownLoadListener listener){
		// 每次下载的结果只交给它自己的 listener
		final SoftReference<DownLoadListener> listenerRef = new SoftReference<>(listener);
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Pair<Integer,String> pair = downloadFile(url);
				if (pair == null)
					return;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						notifyResult(listenerRef, pair.first,pair.second);
					}
				});
			}
		});
	}

	public interface DownLoadListener{

		void onDownLoadSucceed(String localPath);

		void onDownLoadError(int code, String msg);

	}

	/**
	 * 判断文件是否存在
	 */
	public boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
