/*
 * Holds the shared, mutable static settings for talking to a camera device over HTTP, and builds
 * its command URLs from them. It also creates the local storage folder tree and offers small
 * helpers for the app version, resource strings and the current date and time. A command URL joins
 * device_http, the custom prefix, the command and an optional parameter, so changing any of these
 * static fields affects every URL built afterwards.
 */
package com.tortetec.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.tortetec.cpwb.KTApplication;
import com.tortetec.cpwb.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	
	/**
	 * These fragments are joined in order by the Set_cmd methods, so only the first fragment
	 * starts the query with a question mark and the later ones add ampersand fields.
	 */
	public static String device_cus = "/?custom=1";
	public static String device_cmd = "&cmd=";
	public static String device_post = "&par=";
	public static String device_postr = "&str=";
	
	public static String device_http ="http://192.168.1.254";
	public static String device_ip ="192.168.1.254";
	public static String default_ip ="192.168.1.254";
	
	public static String movie_url = "rtsp://192.168.1.254/xxx.mov";
	public static String photo_url = "http://192.168.1.254:8192";
	/**
	 * The path fields below are computed once, when the class loads, so assigning root_path later
	 * does not update them.
	 */
	public static String root_path = Environment.getExternalStorageDirectory().toString();
	public static String local_thumbnail_path  = root_path + "/INNOVV_C5/THUMBNAIL";
	public static String local_device_thumbnail_path  = root_path + "/INNOVV_C5/DEVICE_THUMBNAIL";
	
	public static String local_photo_path = root_path + "/INNOVV_C5/PHOTO";
	public static String local_movie_path = root_path + "/INNOVV_C5/MOVIE";
	
	public static String log_path = root_path + "/INNOVV_C5/LOG";
	public static String device_list_path = root_path + "/INNOVV_C5/DEVICES";
	public static String gps_list_path = root_path + "/INNOVV_C5/GPS";
	
	
	public static final int NVTKitPipStyle_Front = 0x00;
	public static final int NVTKitPipStyle_Behind = 0x01;
	public static final int NVTKitPipStyle_Both = 0x02;
	public static final int NVTKitPipStyle_Both2 = 0x03;
	
	public static final int NVTKitRTSPAudio_OFF = 0;
	public static final int NVTKitRTSPAudio_ON = 1;
	
	public static final int BLOCKING_LEVEL_LOW = 1;
	public static final int BLOCKING_LEVEL_MID = 2;
	public static final int BLOCKING_LEVEL_HIGH = 3;
	/**
	 * VERY_LOW is 0 and sits below LOW, so the levels run from 0 to 5 in order of strength, not in
	 * order of declaration.
	 */
	public static final int BLOCKING_LEVEL_VERY_LOW = 0;
	public static final int BLOCKING_LEVEL_VERY_HIGH = 4;
	public static final int BLOCKING_LEVEL_ULTRA_HIGH = 5;
	
	/**
	 * The numeric order is BESTFIT 0, FULLSCREEN 1, ORIGINAL 2, which differs from the declaration
	 * order.
	 */
	public static final int ASPECTRARIO_BESTFIT = 0x00;
	public static final int ASPECTRARIO_ORIGINAL = 0x02;
	public static final int ASPECTRARIO_FULLSCREEN = 0x01;
	
	
	public static String get_cus(){
		return Util.device_cus;
	}
	
	public static String get_cmd(String str){
		return Util.device_cmd+str;
	}
	
	public static String get_post(String str){
		return Util.device_post+str;
		
	}
	
	public static String get_postr(String str){
		return Util.device_postr+str;
		
	}
	
	/**
	 * For Set_cmd("A","B") the result is device_http followed by "/?custom=1&cmd=A&par=B";
	 * Set_cmdStr uses "&str=" instead of "&par=", and Set_cmdStrs adds no parameter.
	 */
	public static String Set_cmd(String str,String para){
		return Util.device_http+Util.get_cus()+Util.get_cmd(str)+Util.get_post(para);
	}
	
	public static String Set_cmdStr(String str,String para){
		return Util.device_http+Util.get_cus()+Util.get_cmd(str)+Util.get_postr(para);
	}
	
	public static String Set_cmdStrs(String str){
		return Util.device_http+Util.get_cus()+Util.get_cmd(str);
	}
	
	public static String getDeciceIP(){
		return Util.device_ip;
	}
	
	/**
	 * Only device_ip changes here; device_http, which the Set_cmd methods use, keeps its value.
	 */
	public static void setDeciceIP(String ip) {
		Util.device_ip = ip ;
	}
	
	public static enum WIFI_AP_STATE 
	   {
	     WIFI_AP_STATE_DISABLING,
	     WIFI_AP_STATE_DISABLED,
	     WIFI_AP_STATE_ENABLING,
	     WIFI_AP_STATE_ENABLED,
	     WIFI_AP_STATE_FAILED
	   };
	
	/**
	 * mkdir creates just one level, so the parent folder must be made before its subfolders. The
	 * paths are rebuilt from root_path rather than taken from the path fields.
	 */
	public static boolean checkLocalFolder(){
	
		  File nvt_dir = new File(root_path+"/INNOVV_C5");
	      if (!nvt_dir.exists()) {
	            nvt_dir.mkdir();
	      }
	      
	      File tn_dir = new File(root_path+"/INNOVV_C5/THUMBNAIL");
	      if (!tn_dir.exists()) {
	            tn_dir.mkdir();
	      }
	      
	      File dtn_dir = new File(root_path+"/INNOVV_C5/DEVICE_THUMBNAIL");
	      if (!dtn_dir.exists()) {
	            dtn_dir.mkdir();
	      }
	      
	      File ph_dir = new File(root_path+"/INNOVV_C5/PHOTO");
	      if (!ph_dir.exists()) {
	            ph_dir.mkdir();
	      }
	      
	      File mv_dir = new File(root_path+"/INNOVV_C5/MOVIE");
	      if (!mv_dir.exists()) {
	            mv_dir.mkdir();
	      }
	      
	      File log_dir = new File(root_path+"/INNOVV_C5/LOG");
	      if (!log_dir.exists()) {
	            log_dir.mkdir();
	      }
	      
	      File devices_dir = new File(root_path+"/INNOVV_C5/DEVICES");
	      if (!devices_dir.exists()) {
	            devices_dir.mkdir();
	      }
	      
	      File gps_dir = new File(root_path+"/INNOVV_C5/GPS");
	      if (!gps_dir.exists()) {
	            gps_dir.mkdir();
	      }
	      
	      // Only the thumbnail, photo, movie and log folders decide the result; a missing
	      // device-thumbnail, devices or GPS folder still returns true.
	      if(!tn_dir.exists()||!ph_dir.exists()||!mv_dir.exists()||!log_dir.exists())
	    	  return false;
	      else
	    	  return true;
	      
	}
	
	public static Context getContext(){
		return KTApplication.getContext();
	}
	
	public static boolean  isContainExactWord(String fullString, String partWord){
		 // partWord is compiled as a regular expression and find() accepts a match anywhere, so
		 // "a.c" is found in "xabcx" and whole-word matching is not enforced.
		 Pattern p = Pattern.compile(partWord);
		    Matcher m = p.matcher(fullString);
		return m.find();
	}
	
	public static String GetVersion(Context context) {
		// Stays "Unknown" when the package lookup throws NameNotFoundException.
		String versionName = "Unknown";
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return versionName;
	}
	
	public static String getString(final int resid) {
		return KTApplication.getContext().getResources().getString(resid);
	}
	
	public  static  String getTime1(){
 
		long time=System.currentTimeMillis();
		
		// Formats in the default time zone and locale, and the result is also written to the log.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = new Date(time);
		String t1 = format.format(d1);
		Log.e("msg", t1);
		Logger.i("syn_time", "----");
		
		return t1;
	}
	public static  String getTime2(){

		long time=System.currentTimeMillis();
		
		// HH gives a 24-hour clock, so half past two in the afternoon reads 14:30:00.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		Date d1 = new Date(time);
		String t1 = format.format(d1);
		return t1;
	}
	
}
