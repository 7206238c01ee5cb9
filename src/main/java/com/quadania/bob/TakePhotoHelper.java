/*
 * Lets a Unity host pick or capture a photo, then either hands it to the system crop activity or
 * scales it in code, writes it as image.jpg under SavePath and tells the Unity scene through a
 * SelectPhotoOK message to Main Camera. setParameter fills the shared static fields before
 * pickImage starts the gallery picker, and Selecttype decides whether the pick comes back as
 * PHOTOZOOM or PHOTOZOOM_BY_CODE. The host activity must forward its onActivityResult here. That
 * method sends each request either to cropPhoto, whose result returns later as PHOTORESULT, or
 * straight to scale-and-save. Both routes end in notifyPhotoSelected, which relaunches the Unity
 * activity.
 */
package com.quadania.bob;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.quadania.mobileappsdk.utils.ImageUtils;

import java.io.File;

/**
 * 
 * 功能：拍照工具类,功能介绍:
 * 1.相册选择图片、截图
 * 2.按宽高缩放或裁剪后保存,并通知Unity
 */
public class TakePhotoHelper {
	/* 用来标识请求照相功能的activity */
    public static final int PHOTOGRAPH = 1;
 
    /* 用来标识请求gallery的activity */
    public static final int PHOTOZOOM = 2;
    public static final int PHOTOZOOM_BY_CODE = 3;
 
    /* 拍照的照片存储位置 */
    public static  String SavePath = "";
    /* 用来标识请求裁剪图片后的activity */
    public static final int PHOTORESULT = 4;
 
    public static final String IMAGE_UNSPECIFIED = "image/*";
 
    public static final String FILE_NAME= "image.jpg";
    
    /**
     * Crop output width, and together with Height it bounds code scaling, whose longer side
     * becomes the larger of the two.
     */
    public static int Width =100;
    
    public static int Height =100;
    
    public static int Quality =100;
    
    /**
     * 0 routes a gallery pick through the system crop; any other value scales it in code.
     */
    public static int Selecttype;
    
    public static void onActivityResult(Activity activity, int requestCode, int resultCode,Intent intent) {
	        // Cancelled or failed results return here without notifying Unity or relaunching it.
	        if (resultCode != Activity.RESULT_OK) {
	            return;
	        }
	 
	        Uri uri = null;
	        switch(requestCode) {
	            case PHOTOGRAPH:	 //拍照
	            	// The camera case ignores the intent and reads a fixed image.jpg at the
	            	// external storage root, so the capture must already have been written there.
	            	uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/image.jpg"));
	            	
	            	cropPhoto(activity, uri);
	            	break;
	            case PHOTOZOOM: //photo zoom  
	            	if (intent == null) return;
	            	uri = intent.getData();
	            	
	            	cropPhoto(activity, uri);
	            	break;
	            case PHOTOZOOM_BY_CODE://根据程序宽高等比例裁剪
	            	 if (intent == null) return;
	            	 uri = intent.getData();
	            	 // If scaling throws, for example on a null cursor from the query, the picked
	            	 // image falls back to the system crop, and its result arrives later as
	            	 // PHOTORESULT.
	            	 try {
	            		 saveScaledPhoto(activity,uri);
	            		 notifyPhotoSelected(activity);
	            	 }
	            	 catch (Exception ex) {
	            		 cropPhoto(activity, intent.getData());
	            	 }
	            	
	            	break;
	            case PHOTORESULT: //photo resoult   保存到应用的路径
	            	// The crop activity has already written its output to the URI given in
	            	// cropPhoto, so only the notification is left.
	            	notifyPhotoSelected(activity);
	            	break;
	           default:
	            break;
	        }
	    }
 
 
    /**
     * Turns the content URI into a file path through the DATA column, so it needs a provider that
     * fills that column, then saves a JPEG whose longer side is max(Width, Height) with the aspect
     * ratio kept.
     */
    private static void saveScaledPhoto(Activity activity, Uri uri)
    {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        ContentResolver cr = activity.getContentResolver();
        Cursor cursor = cr.query(uri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String filePath = cursor.getString(columnIndex);
        cursor.close();

        Bitmap bitmap = ImageUtils.getBitmap(filePath, Width,Height);
        // Example: with Width 100, Height 200 and a 400x300 bitmap, newWidth starts at 200 and the
        // landscape branch gives newHeight 300*200/400 = 150, so 200x150; integer division
        // truncates.
        int newWidth = Height > Width ? Height : Width;
        int newHeight = newWidth;
        if (bitmap.getWidth() > bitmap.getHeight())
        {
            newHeight = bitmap.getHeight() * newWidth / bitmap.getWidth();
        }
        else
        {
            newWidth = bitmap.getWidth() * newHeight / bitmap.getHeight();
        }

        Log.d("TaskPhotoHelper","bitmap newWidth ："+newWidth+" newHeight:"+newHeight);		
        bitmap= ImageUtils.scale(bitmap, newWidth, newHeight);        
        File fi = new File(SavePath + "/image.jpg");
        
        if(!fi.getParentFile().exists()){//相册文件夹不存在则创建
        	fi.getParentFile().mkdirs();
        }
        ImageUtils.save(bitmap, fi, Bitmap.CompressFormat.JPEG, true);
    }
 
    /**
     * The message goes out only when image.jpg exists: from Android 11 on its payload is the full
     * path, before that just the bare file name. Unity is relaunched whether or not it was sent.
     */
    private static void notifyPhotoSelected(Activity activity) {
    	try{
    		String filePath = FILE_NAME;
	        File tempFile = new File(SavePath, FILE_NAME);
	        if (tempFile.exists()) {
		            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.R)
		            {
		            	filePath = tempFile.toString();
		            }
		
		            UnityPlayer.UnitySendMessage("Main Camera","SelectPhotoOK",filePath);
	        }
    	}
    	catch(Exception ex)
    	{
    		 Log.e("ali", "selectPhotoOk:fail"+ex.getMessage());
    	}
    	
        returnToUnity(activity);
    }
    
   /*
    * 剪切图片
    */
   private static void cropPhoto(Activity activity,Uri uri) {
	  // 裁剪图片意图
	  try
	  {
		  // If no activity handles this action, startActivityForResult throws; the catch below
		  // returns to Unity with no SelectPhotoOK.
		  Intent intent = new Intent("com.android.camera.action.CROP");
	      intent.setDataAndType(uri, "image/*");      
			
	      intent.putExtra("crop", "true");
          intent.putExtra("scale", true);
          intent.putExtra("scaleUpIfNeeded", true);
          
	      // 裁剪框的比例，1：1
	      intent.putExtra("aspectX", 1);
	      intent.putExtra("aspectY", 1);
		  // The output size comes from Width and Height, which can differ from the fixed 1:1 crop
		  // box.
		  intent.putExtra("outputX", Width);
		  intent.putExtra("outputY", Height);        
          
	      intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	      intent.putExtra("noFaceDetection", true); // no face detection
	      // Without returned data the crop writes to the output URI, which is why the PHOTORESULT
	      // case only looks for the file.
	      intent.putExtra("return-data", false);
	      Uri photoUri;
    	  //针对android 11进行兼容
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
          {
              // From Android 11 on, SavePath is overwritten with the shared
              // Pictures/com.quadania.bob folder, and later calls keep using it until setParameter
              // runs again.
              File picture = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
              File appDir = new File(picture, "com.quadania.bob");
              appDir.mkdirs();

              File file = new File(appDir.getPath(), "image.jpg");
              SavePath = file.getParentFile().getAbsolutePath();
              photoUri=Uri.parse("file://" + file.getAbsolutePath());
              
          }
          else
          {	
        	  // Before Android 11 the output goes to SavePath/image.jpg exactly as setParameter
        	  // left it.
        	  photoUri = Uri.fromFile(new File(SavePath, FILE_NAME));
          }

	      intent.putExtra("output", photoUri); // MediaStore.EXTRA_OUTPUT
	      activity.setResult(100);
	      activity.startActivityForResult(intent, PHOTORESULT);
		  
	  }
	  catch( Exception ex)
	  {
		  Log.e("startPhotoZoom", "e:"+ex.getMessage());
		  returnToUnity(activity);
	  }
   }

   /**
    * Launches UnityPlayerActivity with an explicit intent; the calling activity is not finished
    * here.
    */
   protected static void returnToUnity(Activity activity) {
	   	Intent intent = new Intent();  
	     
        intent.setClass(activity, UnityPlayerActivity.class);  

        activity.startActivity(intent);   
   }

   /**
    * 相册选择，根据type类型
    * width height设备
    * @activity		:Activity
    */
   public static void pickImage(Activity activity) {
	   Intent intent = new Intent(Intent.ACTION_PICK,null);
	   intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
	   activity.setResult(100);
	   // The request code carries the mode, so onActivityResult knows whether to crop or scale;
	   // Width, Height and SavePath are read only after the pick returns.
	   activity.startActivityForResult(intent,Selecttype==0?PHOTOZOOM:PHOTOZOOM_BY_CODE);
	   
   }

   /**
    * 相册设置输出图片大小
    *
    * @height			: 高度
    * @width			: 宽度
    * @selectType		: 类型0,使用系统裁剪图片,//其他值,由程序按宽高等比例缩放图片
    */
	public static void setParameter(int width, int height,String savePath, int quality,int selectType){

        // Plain static assignment with no checks; the values stay in effect for every later pick
        // until the next call.
        Width = width;
    	Height = height;
    	SavePath = savePath;
        Quality = quality;
        Selecttype =selectType;
	}
}
