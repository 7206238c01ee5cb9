/*
 * Copies video and other files into places where the media store or another app can reach them.
 * SaveVideo walks a list of paths. Above API level Q it streams each video into a pending
 * MediaStore entry and then publishes it. At lower levels it copies the file into the app's
 * Downloads folder, inserts a MediaStore row pointing at the copy and broadcasts a scan request.
 * copyFileToShareDir copies a file under a timestamped name into a share directory, and the
 * generateFileUriPath overloads turn a path into a FileProvider content URI that the receiving app
 * can read.
 */
package com.quadania.bob.social;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.openapi.IKwaiOpenAPI;
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileProviderUtil {

	/**
	 * Copies through a 1 KB buffer and returns false before creating the destination when the
	 * source is missing. An existing destination is overwritten, and I/O errors propagate to the
	 * caller.
	 */
	public static boolean FileCopy(String sourceFileName, String desFileName) throws IOException {
		File sourceFile = new File(sourceFileName);
		if (!FileExists(sourceFileName)) {
			return false;
		}
		FileInputStream fi = new FileInputStream(sourceFile);
		byte[] buffer = new byte[1024];
		FileOutputStream fo = new FileOutputStream(new File(desFileName));
		int read;
		while ((read = fi.read(buffer)) != -1) {
			fo.write(buffer, 0, read);
		}
		fi.close();
		fo.close();
		return true;
	}

	public static boolean FileExists(String fileName) {
		File f = new File(fileName);
		return f.exists();
	}

	public static void SaveVideo(Activity activity , String[] videoPaths)
	{
		for (int i = 0; i < videoPaths.length; i++) {
			String videoPath = videoPaths[i];
			// Only API levels strictly above Q take the pending-item path. Q itself and lower
			// levels use the file copy and the scanner broadcast.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
			{
				SaveVideoByAndroidQ(activity,videoPath);
			}
			else {
				try {
					// Names have one-second resolution, so the path's index keeps the videos of one
					// call apart.
					File downloadFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), i + "_" + generateVideoFileName());
					if (FileCopy(videoPath, downloadFile.getAbsolutePath())) {
						ContentResolver resolver = activity.getApplicationContext().getContentResolver();
						// The row's DATA column points at the copy and SIZE is read from it, so
						// the copy has to finish first.
						ContentValues values = buildVideoValues(activity.getApplicationContext(),new File(downloadFile.getAbsolutePath()), System.currentTimeMillis());
						Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
						// A failure anywhere in this branch is swallowed, and the loop moves on to
						// the next path.
						activity.getApplicationContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
					}
				}catch (Exception e)
				{

				}
			}
		}
	}
	/**
	 * Writes into Pictures/dh under a timestamped name. IS_PENDING hides the item from other apps
	 * until the copy is done.
	 */
	public static void SaveVideoByAndroidQ(Activity activity , String videoPath)
	{

		Long timeMills = System.currentTimeMillis();

		String fileName = generateVideoFileName();

		ContentValues contentValues = new ContentValues();

		contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "dh");

		contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);

		contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");

		contentValues.put(MediaStore.MediaColumns.DATE_ADDED, timeMills/1000);

		contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, timeMills/1000);

		// MediaStore date columns take seconds, hence the division by 1000. For example, timeMills
		// 1,000,000 gives DATE_ADDED 1,000 and DATE_EXPIRES (1,000,000 + 86,400,000)/1000 =
		// 87,400, one day later.
		contentValues.put(MediaStore.MediaColumns.DATE_EXPIRES, (timeMills + DateUtils.DAY_IN_MILLIS)/1000);

		contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

		ContentResolver resolver = activity.getBaseContext().getContentResolver();

		// insert returns the content URI of the new pending row, and the output stream below
		// writes into that row.
		Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

		try (OutputStream outputStream = resolver.openOutputStream(uri);
			 FileInputStream in = new FileInputStream(new File(videoPath))) {

			byte[] buff = new byte[1024];

			int read = 0;

			while ((read = in.read(buff)) != -1) {

				outputStream.write(buff, 0, read);

			}

		} catch (Exception e) {
			// a copy that failed is not published: its pending item goes
			resolver.delete(uri, null, null);
			return;
		}

		// Reached only when the copy finished and the streams are closed; clearing DATE_EXPIRES
		// keeps the item from expiring.
		contentValues.clear();

		contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);

		contentValues.putNull(MediaStore.MediaColumns.DATE_EXPIRES);

		resolver.update(uri, contentValues, null, null);

	}
	/**
	 * The caller's timeStamp is stored unchanged in all three date columns. DATA holds the
	 * absolute path, so the row refers to the file already on disk.
	 */
	private static ContentValues buildVideoValues(@NonNull Context context, @NonNull File file, long timeStamp) {

		ContentValues values = new ContentValues();

		values.put(MediaStore.Video.Media.TITLE, file.getName());

		values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());

		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

		values.put(MediaStore.Video.Media.DATE_TAKEN, timeStamp);

		values.put(MediaStore.Video.Media.DATE_MODIFIED, timeStamp);

		values.put(MediaStore.Video.Media.DATE_ADDED, timeStamp);

		values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());

		values.put(MediaStore.Video.Media.SIZE, file.length());

		return values;

	}

	/**
	 * transferFrom writes inChannel.size() bytes starting at position 0 of the destination. Both
	 * channels close in finally even when the transfer throws, and closing a channel also closes
	 * its stream.
	 */
	private static void copyFileByChannel(File source, File dest) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(source).getChannel();
			outChannel = new FileOutputStream(dest).getChannel();
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	/**
	 * Uses the internal cache when external storage is not mounted, and the first external media
	 * directory from Q upward. Otherwise it uses the external cache dir, with a hand-built
	 * Android/data path as fallback. mkdirs creates the directory if it is absent.
	 */
	private static File getShareCacheDir(Context context) {
		File cachePath = null;

		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cachePath = context.getCacheDir();
			if (cachePath == null) {
				cachePath = new File(Environment.getDataDirectory().getPath() + "/data/" + context.getPackageName() + "/cache/");
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// getExternalMediaDirs returns one entry per shared storage volume, and index 0 is
				// the primary one.
				cachePath = context.getExternalMediaDirs()[0];
			} else {
				try {
					cachePath = context.getExternalCacheDir();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				if (cachePath == null) {
					cachePath = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
							+ context.getPackageName() + "/cache/");
				}
			}
		}
		try {
			cachePath.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cachePath;
	}

	/**
	 * The target name is the source name with a yyyy-MM-dd_HH-mm-ss_ prefix filled from the
	 * current time. Copy errors are printed, and the target File is returned anyway.
	 */
	public static File copyFileToShareDir(Context context, File file) {
		SimpleDateFormat df = new SimpleDateFormat();
		df.applyPattern("yyyy-MM-dd_HH-mm-ss_");
		Date date = new Date();
		String target_path = df.format(date) + file.getName();
		File newPath = new File(getShareCacheDir(context), target_path);

		try {
			if (newPath.exists()) {
				newPath.delete();
			}
			copyFileByChannel(file, newPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newPath;
	}
	/**
	 * Builds "screen_", then the 14-digit local time to the second, then ".mp4". Two calls within
	 * the same second therefore return the same name.
	 */
	private static String generateVideoFileName()
	{
		Date date = new Date(System.currentTimeMillis());

		String ftm = "yyyyMMddHHmmss";

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ftm);

		String timestamp = simpleDateFormat.format(date);

		return String.format("%s_%s.mp4","screen",timestamp);
	}
	/**
	 * On API N and later, swaps the path for a content URI from this app's "<package>.provider"
	 * FileProvider and grants read access on it to a fixed package. Below N, or when getUriForFile
	 * throws because the file lies outside the provider's paths, the plain path is returned.
	 */
	public static String generateFileUriPath(Activity activity, String path){
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				String authority = activity.getPackageName() + ".provider";
				Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), authority, new File(path));
				activity.grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				path = uri.toString();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return path;
	}
	/**
	 * Same as the two-argument form, but it also needs the Douyin SDK to report FileProvider
	 * support. Otherwise the raw path comes back.
	 */
	public static String generateFileUriPath(Activity activity, String path, DouYinOpenApi douYinOpenApi){
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && douYinOpenApi.isShareSupportFileProvider()) {
				String authority = activity.getPackageName() + ".provider";
				Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), authority, new File(path));
				activity.grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				path = uri.toString();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return path;
	}
	/**
	 * Here the Kwai SDK checks URI support for this request, and read access goes to the package
	 * that KwaiPlatformUtil resolves from the request.
	 */
	public static String generateFileUriPath(Activity activity, String path, BaseReq req, IKwaiOpenAPI kwaiOpenApi){
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && kwaiOpenApi.isAppSupportUri(activity.getApplicationContext(), req)) {
				String authority = activity.getPackageName() + ".provider";
				Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), authority, new File(path));
				activity.grantUriPermission(KwaiPlatformUtil.getPackageNameByReq(activity, req), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				path = uri.toString();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return path;
	}

	/// 根据url中获取文件名
	public static final String getFileNameByUrl(String url) {

        // Takes the text after the last '/' and cuts it at the first '?'. For example,
        // a/b/clip.mp4?x=1 gives clip.mp4, and a URL without '/' is taken whole.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        int endIndex = fileName.indexOf("?");
        fileName = fileName.substring(0,(endIndex == -1 ? fileName.length() : endIndex));
		return fileName;
	}
}
