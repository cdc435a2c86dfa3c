package com.tortetec.nvtkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tortetec.gps.NVTKitGPS;
import com.tortetec.gps.NVTKitGPSFile;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The camera's HTTP command interface (see the command numbers below), its notification socket
 * and its photo live view. Every command blocks, so call it off the UI thread. Commands answer
 * null when nothing answers, the answer is not the camera's XML, or its status is not "0".
 */
public class NVTKitModel {

	private static final String TAG = "NVTKitModel";

	public static boolean isHeartbeat = false;
	public static boolean isRecAble = true;
	public static int notify_port = 3333;

	private static Context mContext;
	private static int initState = 0;

	private static volatile Socket eventSocket;
	private static volatile Thread photoThread;
	private static volatile HttpURLConnection photoConn;
	private static volatile ImageView photoView;

	public NVTKitModel(Context context, Handler handler) {
		mContext = context;
	}

	/** GETs url and returns the raw answer; null when nothing answers or the answer is not 200. */
	public static String customFunctionForCommand(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Returns the raw answer; getInitState() tells what it said. */
	public static String devHeartBeat() {
		String answer = customFunctionForCommand(Util.Set_cmdStrs("3016"));
		Map<String, String> root = parse(answer, null, null);
		if (answer == null) {
			initState = 0;
		} else if (root == null || root.get("status") == null) {
			initState = 3;
		} else {
			initState = "0".equals(root.get("status")) ? 1 : 2;
		}
		isHeartbeat = initState == 1;
		return answer;
	}

	/** 0 no heartbeat answered yet, 1 ok, 2 the camera refused it, 3 not the camera's XML. */
	public static int getInitState() {
		return initState;
	}

	public static String changeMode(int mode) {
		if (mode != 0) {
			// the photo live view belongs to photo mode
			stopPhotoLiveView();
		}
		return get(Util.Set_cmd("3001", String.valueOf(mode)), "status");
	}

	public static String qryMode() {
		return get(Util.Set_cmdStrs("3037"), "value");
	}

	public static String recordStart() {
		return get(Util.Set_cmd("2001", "1"), "status");
	}

	public static String recordStop() {
		return get(Util.Set_cmd("2001", "0"), "status");
	}

	public static String movie_rec_trigger_rawenc() {
		return get(Util.Set_cmdStrs("2017"), "status");
	}

	/** FREEPICNUM, the photos left after the new photo. */
	public static Map<String, String> takePhoto() {
		Map<String, String> root = ask(Util.Set_cmdStrs("1001"), null, null);
		if (!ok(root)) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("FREEPICNUM", root.get("FREEPICNUM"));
		return map;
	}

	public static String setMovieEV(String ev) {
		return get(Util.Set_cmd("2005", ev), "status");
	}

	public static String qryCardStatus() {
		return get(Util.Set_cmdStrs("3022"), "value");
	}

	public static String qryDiskSpace() {
		return get(Util.Set_cmdStrs("3017"), "value");
	}

	public static String qryBatteryStatus() {
		return get(Util.Set_cmdStrs("3019"), "value");
	}

	public static String qryMaxRecSec() {
		return get(Util.Set_cmdStrs("2009"), "value");
	}

	public static String qryMaxPhotoNum() {
		return get(Util.Set_cmdStrs("1003"), "value");
	}

	public static String getDeviceMac() {
		return get(Util.Set_cmdStrs("3012"), "value");
	}

	public static String setMovieBRCEnableFWAdjust(boolean enable) {
		return get(Util.Set_cmd("2020", enable ? "1" : "0"), "status");
	}

	public static String setMovieBRCLevel(int level) {
		return get(Util.Set_cmd("2021", String.valueOf(level)), "status");
	}

	public static String autoTestDone() {
		return get(Util.Set_cmdStrs("3099"), "status");
	}

	/** encodedFpath is the card path, already URL-encoded by the caller. */
	public static String delFileFromUrl(String encodedFpath) {
		return get(Util.Set_cmdStr("4003", encodedFpath), "status");
	}

	/** Parallel lists: recording size indexes and their labels. */
	public static ParseResult qryDeviceRecSizeList() {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		if (!ok(ask(Util.Set_cmdStrs("3030"), "item", items))) {
			return null;
		}
		ParseResult result = new ParseResult();
		for (Map<String, String> item : items) {
			result.getRecIndexList().add(item.get("index"));
			result.getRecInfoList().add(item.get("info"));
		}
		return result;
	}

	/** Setting key to value, in the camera's order. */
	public static Map<String, String> qryDeviceStatus() {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		if (!ok(ask(Util.Set_cmdStrs("3014"), "item", items))) {
			return null;
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Map<String, String> item : items) {
			map.put(item.get("key"), item.get("value"));
		}
		return map;
	}

	/** MovieLiveViewLink and PhotoLiveViewLink, each only when the camera gives it. */
	public static Map<String, String> get_liveView_FMT() {
		Map<String, String> root = ask(Util.Set_cmdStrs("2019"), null, null);
		if (!ok(root)) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String key : new String[] { "MovieLiveViewLink", "PhotoLiveViewLink" }) {
			if (root.get(key) != null) {
				map.put(key, root.get(key));
			}
		}
		return map;
	}

	public static ParseResult getFileList() {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		if (!ok(ask(Util.Set_cmdStrs("3015"), "file", items))) {
			return null;
		}
		ParseResult result = new ParseResult();
		for (Map<String, String> item : items) {
			ParseResult.FileItem file = new ParseResult.FileItem();
			file.NAME = item.get("NAME");
			file.FPATH = item.get("FPATH");
			file.SIZE = item.get("SIZE");
			file.TIME = item.get("TIME");
			result.getFileItemList().add(file);
		}
		return result;
	}

	/**
	 * The GPS track of the video at url. The status is the camera's ("-13" no GPS file), or "-5"
	 * when nothing answers or the answer cannot be parsed; never null.
	 */
	public static NVTKitGPSFile GetGpsFile(String url) {
		String path = Uri.encode(Uri.parse(url).getPath());
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		Map<String, String> root = ask(Util.Set_cmdStr("4005", path), "gps", items);
		ArrayList<NVTKitGPS> list = new ArrayList<NVTKitGPS>();
		if (root == null || root.get("status") == null) {
			return new NVTKitGPSFile("-5", "", list);
		}
		if (ok(root)) {
			for (Map<String, String> item : items) {
				NVTKitGPS gps = toGPS(item.get("lat"), item.get("lng"));
				if (gps != null) {
					list.add(gps);
				}
			}
		}
		return new NVTKitGPSFile(root.get("status"), root.get("format"), list);
	}

	/** Writes the format on the first line, then one "lat,lng" line per point. */
	public static void saveGPSFile(NVTKitGPSFile gpsFile, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		String format = gpsFile.getGPSFormat();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			out.write(format.replace('\r', ' ').replace('\n', ' ') + "\n");
			for (NVTKitGPS gps : gpsFile.getGPSDataList()) {
				out.write(gps.lat + "," + gps.lng + "\n");
			}
		} catch (IOException e) {
			Log.e(TAG, "saveGPSFile " + path + " : " + e);
		}
	}

	/** Reads a file written by saveGPSFile; status "-1" when it cannot be read. */
	public static NVTKitGPSFile loadGPSFile(String path) {
		ArrayList<NVTKitGPS> list = new ArrayList<NVTKitGPS>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			String format = in.readLine();
			String line;
			while ((line = in.readLine()) != null) {
				String[] latLng = line.split(",");
				NVTKitGPS gps = latLng.length == 2 ? toGPS(latLng[0], latLng[1]) : null;
				if (gps != null) {
					list.add(gps);
				}
			}
			return new NVTKitGPSFile("0", format, list);
		} catch (IOException e) {
			return new NVTKitGPSFile("-1", "", list);
		}
	}

	/** Whether the phone's own hotspot is on (hidden WifiManager.isWifiApEnabled). */
	public static Util.WIFI_AP_STATE getWifiApState() {
		try {
			WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if ((Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifi)) {
				return Util.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
			}
		} catch (Exception e) {
			// no context, no such method or not allowed: treat as off
		}
		return Util.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED;
	}

	/**
	 * Sends each line the camera's notification socket sends as handler.obtainMessage(0, line),
	 * then "-1002" when the socket cannot connect, or "-1001" when the camera ends or breaks it.
	 */
	public static void setWifiEventListener(final Handler handler) {
		resetWifiEventListener();
		final Socket socket = new Socket();
		eventSocket = socket;
		String ip = Util.device_ip;
		final String host = ip.indexOf(':') < 0 ? ip : ip.substring(0, ip.indexOf(':'));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String lost = "-1002";
				try {
					socket.connect(new InetSocketAddress(host, notify_port), 3000);
					lost = "-1001";
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						handler.obtainMessage(0, line).sendToTarget();
					}
				} catch (IOException e) {
					// closed by us or by the camera
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
				// resetWifiEventListener (or a new listener) replaced it: nothing was lost
				if (eventSocket == socket) {
					handler.obtainMessage(0, lost).sendToTarget();
				}
			}
		}, "NVTKit-events");
		thread.setDaemon(true);
		thread.start();
	}

	/** Closes the notification socket, if any. */
	public static void resetWifiEventListener() {
		Socket socket = eventSocket;
		eventSocket = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public static void removeWifiEventListener() {
		resetWifiEventListener();
	}

	public static void releaseNVTKitModel() {
		resetWifiEventListener();
		stopPhotoLiveView();
	}

	/**
	 * Shows the MJPEG stream at Util.photo_url in an ImageView added to layout, and adds listener
	 * to the layout. handler and textureView are not used. May be called from any thread.
	 */
	public static void videoPlayForPhotoCapture(final Context context, final FrameLayout layout, Handler handler,
			TextureView textureView, final View.OnLayoutChangeListener listener) {
		stopPhotoLiveView();
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (photoView == null || photoView.getParent() != layout) {
					if (photoView != null && photoView.getParent() != null) {
						((ViewGroup) photoView.getParent()).removeView(photoView);
					}
					photoView = new ImageView(context);
					photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					layout.addView(photoView, new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				photoView.setVisibility(View.VISIBLE);
				layout.removeOnLayoutChangeListener(listener);
				layout.addOnLayoutChangeListener(listener);
				updateVideoSurfaces();
			}
		});
		final String url = Util.photo_url;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				readPhotoStream(url);
			}
		}, "NVTKit-photo");
		thread.setDaemon(true);
		photoThread = thread;
		thread.start();
	}

	/** Fits the photo live view to its layout's current size. UI thread only. */
	public static void updateVideoSurfaces() {
		ImageView view = photoView;
		if (view == null || !(view.getParent() instanceof View)) {
			return;
		}
		View parent = (View) view.getParent();
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int width = parent.getWidth();
		int height = parent.getHeight();
		// only on a real change, as this runs from the layout's own layout listener
		if (width > 0 && height > 0 && (lp.width != width || lp.height != height)) {
			lp.width = width;
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}

	private static void stopPhotoLiveView() {
		photoThread = null;
		HttpURLConnection conn = photoConn;
		if (conn != null) {
			conn.disconnect();
		}
		final ImageView view = photoView;
		if (view != null) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(View.GONE);
				}
			});
		}
	}

	/** Runs on the reader thread until the stream ends or another reader replaces it. */
	private static void readPhotoStream(String url) {
		final Thread me = Thread.currentThread();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(10000);
			photoConn = conn;
			if (photoThread != me || conn.getResponseCode() != 200) {
				return;
			}
			DataInputStream in = new DataInputStream(new BufferedInputStream(conn.getInputStream()));
			int length = -1;
			String line;
			// each part: "--boundary", headers with Content-Length, blank line, the JPEG
			while (photoThread == me && (line = readLine(in)) != null) {
				if (line.toLowerCase(Locale.US).startsWith("content-length:")) {
					length = Integer.parseInt(line.substring("content-length:".length()).trim());
				} else if (line.isEmpty() && length >= 0) {
					byte[] jpeg = new byte[length];
					in.readFully(jpeg);
					length = -1;
					final Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
					if (bitmap != null) {
						runOnMain(new Runnable() {
							@Override
							public void run() {
								if (photoThread == me && photoView != null) {
									photoView.setImageBitmap(bitmap);
								}
							}
						});
					}
				}
			}
		} catch (Exception e) {
			// stopped, or the stream broke
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return c == -1 && line.length() == 0 ? null : line.toString();
	}

	private static void runOnMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** The answer's key when it says status 0, else null. */
	private static String get(String url, String key) {
		Map<String, String> root = ask(url, null, null);
		return ok(root) ? root.get(key) : null;
	}

	private static boolean ok(Map<String, String> root) {
		return root != null && "0".equals(root.get("status"));
	}

	/** GET and parse: see parse. */
	private static Map<String, String> ask(String url, String itemTag, List<Map<String, String>> items) {
		return parse(customFunctionForCommand(url), itemTag, items);
	}

	/**
	 * Parses &lt;root&gt;...&lt;/root&gt;: returns its leaf children as name to text, and adds
	 * one map per child element named itemTag (its leaf children) to items. Null when xml is null,
	 * not well formed, cut off or not a root element.
	 */
	private static Map<String, String> parse(String xml, String itemTag, List<Map<String, String>> items) {
		if (xml == null) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			Map<String, String> root = null;
			Map<String, String> item = null;
			Map<String, String> target = null;
			String name = null;
			StringBuilder text = new StringBuilder();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					int depth = parser.getDepth();
					name = null;
					if (depth == 1) {
						if (!tag.equals("root")) {
							return null;
						}
						root = new HashMap<String, String>();
					} else if (depth == 2 && tag.equals(itemTag)) {
						item = new HashMap<String, String>();
						items.add(item);
					} else if (depth == 2 || (depth == 3 && item != null)) {
						target = depth == 2 ? root : item;
						name = tag;
						text.setLength(0);
					}
				} else if (event == XmlPullParser.TEXT && name != null) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					if (name != null) {
						target.put(name, text.toString().trim());
						name = null;
					}
					if (parser.getDepth() == 2) {
						item = null;
					} else if (parser.getDepth() == 1) {
						return root;
					}
				}
			}
			// the root never closed: the answer was cut off
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	private static NVTKitGPS toGPS(String lat, String lng) {
		try {
			NVTKitGPS gps = new NVTKitGPS();
			gps.lat = Double.parseDouble(lat.trim());
			gps.lng = Double.parseDouble(lng.trim());
			return gps;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
