/*
 * Checks a server for newer builds of registered Android packages and, when asked, downloads the
 * new APK and hands it to the system installer. Callers register package names with addPackage,
 * which stores one MyPackageInfo per name in mMap. startUpdateCheck then runs one DownloadJsonTask
 * per entry; each task compares the server's JSON with the installed versionCode, fills
 * downloadUrl and reports through UpdateCallback. startDownloadAndUpdate only does work after a
 * check has filled downloadUrl. Each DownloadAppTask saves the file, compares its signatures with
 * the installed package and opens the install screen. Both task types find their record in mMap by
 * package name when they finish.
 */
package com.priratia.sdl.music.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common Update Manager to check version and download update from server
 */
@SuppressLint("NewApi")
public class UpdateManager {
	private static final boolean DEBUG = false;
	private static final String TAG = "UpdateManager";
	/**
	 * Base for the version info URLs: the default check URL is this base, then the package name,
	 * "/" and UPGRADE_FILE.
	 */
	private static final String UPGRADE_INFO_URL = "http://updates.example:8180/download/sdl/";
	/**
	 * Base for APK downloads, which a check extends with pname/verName/apkName once it finds a
	 * newer version.
	 */
	private static final String DOWNLOAD_URL 	 = "http://updates.example:8180/download/sdl/";
	private static final String UPGRADE_FILE 	 = "upgrade.info";
	
	/**
	 * Update callback interface
	 */
	public interface UpdateCallback {
		/**
		 * Status codes for onVersionCheckResult; UPD_DOWNLOAD_ERROR has the same value but is only
		 * passed to onUpdateResult.
		 */
		public static final int VERCHECK_ERROR = -1;
		public static final int VERCHECK_OK_SAME_VERSION = 0;
		public static final int VERCHECK_OK_NEED_UPDATE  = 1;
		public static final int VERCHECK_OK_NEED_FORCE_UPDATE = 2;
		public static final int UPD_DOWNLOAD_ERROR = -1;
		
		/**
		 * version check callback
		 */
		public void onVersionCheckResult(String pname, int status, String info);

		/**
		 * after version check, downloadUrl will be retrieved
		 * call startDownloadAndUpdate to start downloading
		 * 
		 * installation will be done by OS
		 */
		public void onUpdateResult(String pname, int status);
	}
	
	/**
	 * Per-package record: versionCheckUrl is set by addPackage, the version fields are refreshed
	 * from PackageManager when a check finishes, and downloadUrl stays empty until a check finds a
	 * newer version; the task references let cancel() stop work in flight.
	 */
	private class MyPackageInfo {
		private String pname;
		private String versionName;
		private int versionCode;
		private String versionCheckUrl;
		private String downloadUrl;
		private UpdateCallback callback;
		private DownloadJsonTask mDownloadJsonTask;
		private DownloadAppTask mDownloadAppTask;
		MyPackageInfo() {
			pname = "";
			versionName = "";
			// Stays -1 if the package is not installed, so any server verCode that passes the
			// checks in onPostExecute counts as newer.
			versionCode = -1;
			versionCheckUrl = "";
			downloadUrl = "";
			callback = null;
			mDownloadJsonTask = null;
			mDownloadAppTask = null;
		}
		public String toString() {
			StringBuilder sb = new StringBuilder("MyPackageInfo:\n");
			sb.append("\t pname: ").append(pname);
			sb.append("\t versionName: ").append(versionName);
			sb.append("\t versionCode: ").append(versionCode);
			sb.append("\t versionCheckUrl: ").append(versionCheckUrl);
			sb.append("\t downloadUrl: ").append(downloadUrl);
			sb.append("\t callback: ").append(callback);
			return sb.toString();
		}
	}
	
	/**
	 * Keyed by package name, with MyPackageInfo values that are cast on every read; a finishing
	 * task that no longer finds its name here logs and returns without a callback.
	 */
	private Map<String, Object> mMap;
	private Context mContext;
	private final PackageManager mPackageManager;
	private final ConnectivityManager mConnectivityManager;
	/**
	 * Recomputed by updateConnectedFlags before each start; at most one of the two flags is true
	 * at a time.
	 */
	private boolean wifiConnected = false;
	private boolean mobileConnected = false;
	
	public UpdateManager(Context context) {
		mContext = context;
		mMap = new HashMap<String, Object>();
		mPackageManager = mContext.getPackageManager();
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * add package list to be checked 
	 * @param packageName : target package name
	 * @param verSionCheckUrl : optional, null to use default
	 */
	public void addPackage(String packageName, String verSionCheckUrl) {
		// A null name is ignored; adding a name again replaces its record, dropping any
		// downloadUrl and task references it held.
		if(packageName != null) {
			MyPackageInfo myPInfo = new MyPackageInfo();
			if(verSionCheckUrl != null && !verSionCheckUrl.isEmpty()) {
				myPInfo.versionCheckUrl = verSionCheckUrl;
			} else {
				// For package "a.b" with no URL given, the result is the base, then "a.b/", then
				// UPGRADE_FILE.
				StringBuilder sb = new StringBuilder(UPGRADE_INFO_URL);
				sb.append(packageName).append("/").append(UPGRADE_FILE);
				myPInfo.versionCheckUrl = sb.toString();
			}
			mMap.put(packageName, myPInfo);
		}
	}
	
	/**
	 * Start background version check
	 * @return 0 when started, -1 without network connection
	 */
	public int startUpdateCheck(UpdateCallback callback) {
		int ret = 0;
		
		// Only an active Wi-Fi or mobile network passes; any other connected type leaves both
		// flags false, so the method returns -1 without starting tasks.
		updateConnectedFlags();
		if(mobileConnected || wifiConnected) {
			Iterator<Map.Entry<String, Object>> iter = mMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				String pname = entry.getKey();
				MyPackageInfo myPInfo = (MyPackageInfo) entry.getValue();
				// The same callback is stored on every registered package, and each package
				// reports its own result separately.
				myPInfo.callback = callback;
				// A fresh task is needed each time because an AsyncTask instance runs only once;
				// the arguments are the URL and then the package name, the order doInBackground
				// reads them in.
				myPInfo.mDownloadJsonTask = new DownloadJsonTask();
				myPInfo.mDownloadJsonTask.execute(myPInfo.versionCheckUrl, pname);
			}
		} else {
			Log.e(TAG, "No network connection...");
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Start downloading update 
	 * and will start installing update automatically
	 */
	public int startDownloadAndUpdate() {
		int ret = 0;
		updateConnectedFlags();
		if(mobileConnected || wifiConnected) {
			Iterator<Map.Entry<String, Object>> iter = mMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				String pname = entry.getKey();
				MyPackageInfo myPInfo = (MyPackageInfo) entry.getValue();
				// An empty downloadUrl means no check has found a newer version for this package,
				// so it is only logged.
				if(myPInfo.downloadUrl.length() > 0) {
					myPInfo.mDownloadAppTask = new DownloadAppTask();
					myPInfo.mDownloadAppTask.execute(myPInfo.downloadUrl, pname);
				} else {
					Log.e(TAG, "No downloadUrl...");
				}
			}
		} else {
			Log.e(TAG, "No network connection...");
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * cancel background
	 */
	public void cancel() {
		// cancel(true) may interrupt the background work, and a cancelled AsyncTask skips
		// onPostExecute, so no callback is sent for it.
		Iterator<Map.Entry<String, Object>> iter = mMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			MyPackageInfo myPInfo = (MyPackageInfo) entry.getValue();
			if(myPInfo.mDownloadJsonTask != null) {
				myPInfo.mDownloadJsonTask.cancel(true);
				myPInfo.mDownloadJsonTask = null;
			}
			if(myPInfo.mDownloadAppTask != null) {
				myPInfo.mDownloadAppTask.cancel(true);
				myPInfo.mDownloadAppTask = null;
			}
		}
	}
	
	/**
	 * reset package list
	 */
	public void reset() {
		// Tasks still running after this find no entry in onPostExecute and end without calling
		// back.
		mMap.clear();
	}
	
    /**
     * Copies the installed name and version into the record; if the package is not found, the
     * record keeps its old values, so pname stays "" in callbacks for a package that was never
     * found.
     */
    private void updatePackageInfo(String pname, MyPackageInfo myPInfo) {
    	PackageInfo info = null;
        try {
            info = mPackageManager.getPackageInfo(pname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "updatePackageInfo could not find package: " + pname, e);
        }
        if(info != null) {
	        myPInfo.pname = info.packageName;
	        myPInfo.versionName = info.versionName;
	        myPInfo.versionCode = info.versionCode;
        }
    }
    
	private void updatePackageInfos() {
		Iterator<Map.Entry<String, Object>> iter = mMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String pname = entry.getKey();
			MyPackageInfo myPInfo = (MyPackageInfo) entry.getValue();
			updatePackageInfo(pname, myPInfo);
		}
	}
	
	/**
	 * Based only on the currently active network as reported by ConnectivityManager.
	 */
	private void updateConnectedFlags() {
		NetworkInfo activeInfo = mConnectivityManager.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isConnected()) {
			wifiConnected = (activeInfo.getType()==ConnectivityManager.TYPE_WIFI);
			mobileConnected = (activeInfo.getType()==ConnectivityManager.TYPE_MOBILE);
		} else {
			wifiConnected = false;
			mobileConnected = false;
		}
	}
	
	// Downloads the URL and reads the response into a String.
	private String loadJsonFromNetwork(String urlString) throws IOException {
		InputStream stream = null;
		
		try {
			stream = downloadUrl(urlString);
			// Read input from stream, build result as a string
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line;
			while((line = reader.readLine()) != null)
				sb.append(line + "\n");
			return sb.toString();
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}
	
	// Downloads the URL into a file in the app's own files folder, which other apps cannot write;
	// the file is made readable for the installer.
	private File loadRawDataFromNetwork(String urlString) throws IOException {
		InputStream stream = null;
		FileOutputStream fos = null;
		String apkName = null;
		
		try {
			stream = downloadUrl(urlString);
			// The APK is written to the app's private files folder under the URL's last path
			// segment.
			File file = mContext.getFilesDir();
			file.mkdirs();
            // For a URL ending in ".../a.b/1.2/app.apk", idx points at the last slash and the file
            // name is "app.apk"; only a URL with no slash after index 0 falls back to a
            // timestamped name.
            int idx = urlString.lastIndexOf('/');
            if( idx > 0 ) {
            	apkName = urlString.substring(idx + 1);
            } else {
            	apkName = "update-" + SystemClock.elapsedRealtime() + ".apk";
            }
            File result = new File(file, apkName);
            // A file left by an earlier download with the same name is removed first, so the new
            // bytes never mix with old ones.
            if (result.exists()) {
            	result.delete();
            }
            fos = new FileOutputStream(result);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = stream.read(buffer)) != -1) {
            	fos.write(buffer, 0, len);
            }
            // The ownerOnly flag is false, so every process can read the file, which lets the
            // installer open it.
            result.setReadable(true, false);
            return result;  
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (fos != null) {
            	fos.close();
            }
        }
    }

    /**
     * Opens a GET connection with a 15 s connect and 30 s read timeout; getInputStream throws
     * IOException for HTTP error statuses, so callers see a failed request as an exception.
     */
    private InputStream downloadUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(30000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        return conn.getInputStream();
    }
 
	/**
	 * Runs one version check: args[0] is the info URL and args[1] is the package name. The network
	 * read happens off the main thread, and onPostExecute then parses and reports.
	 */
	private class DownloadJsonTask extends AsyncTask<String, Void, String> {
		private String pname = "";
		
		private void notifyVersionCheckResult(MyPackageInfo myPInfo, int status, String info) {
			if(myPInfo.callback != null) {
				myPInfo.callback.onVersionCheckResult(myPInfo.pname, status, info);
			}
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected String doInBackground(String... args) {
			String json = null;
			// Saved before the network call so onPostExecute can find the record even when the
			// download fails.
			pname = args[1];
			try {
				json = loadJsonFromNetwork(args[0]);
			} catch (Exception e) {
				Log.e(TAG, "DownloadJsonTask", e);
			}
		    return json;
		}
	 
		@Override
		protected void onPostExecute(String result) {
			MyPackageInfo myPInfo = (MyPackageInfo) mMap.get(pname);
			if(myPInfo == null) {
				Log.e(TAG, "Value not exist for " + pname);
				return;
			}
			//update current version
			updatePackageInfo(pname, myPInfo);
			
			// A null result means loadJsonFromNetwork threw, for example on a timeout or an HTTP
			// error.
			if(result == null || "".equals(result)) {
		    	Log.e(TAG, "json result failed...");
		    	notifyVersionCheckResult(myPInfo, UpdateCallback.VERCHECK_ERROR, "");
		    	return;
		    }
		    JSONObject jObject;
		    try {
		    	jObject = new JSONObject(result);
			} catch (JSONException e) {
				Log.e(TAG, "onPostExecute", e);
		    	notifyVersionCheckResult(myPInfo, UpdateCallback.VERCHECK_ERROR, "");
		    	return;
			}

			String verName;
			int verCode;
			String apkName;
			String info;
			int force;
			try {
		    	// All five keys are required; a missing key, or a value that cannot be read as the
		    	// needed type, is reported as VERCHECK_ERROR.
		    	verName = jObject.getString("verName");
		    	verCode = jObject.getInt("verCode");
		    	apkName = jObject.getString("apkName");
		    	info = jObject.getString("info");
		    	force = jObject.getInt("force");
			} catch (JSONException e) {
				Log.e(TAG, "onPostExecute", e);
				notifyVersionCheckResult(myPInfo, UpdateCallback.VERCHECK_ERROR, "");
				return;
			}
			
			// The reply is rejected unless verCode is positive, apkName is non-empty and force is
			// at most verCode; for example, verCode 5 with force 7 is an error.
			if(verCode <=0 || apkName.isEmpty() || force > verCode) {
				Log.e(TAG, "check error verName: " + verName + " verCode:" + verCode 
						+ " apkName:" + apkName + " force:" + force);
				notifyVersionCheckResult(myPInfo, UpdateCallback.VERCHECK_ERROR, "");
		    	return;
			}
		    // Newer server build: the download URL is built even for a force update, so
		    // startDownloadAndUpdate can use it next.
		    if(myPInfo.versionCode < verCode) {
		    	StringBuilder sb = new StringBuilder(DOWNLOAD_URL);
				myPInfo.downloadUrl = sb.append(pname)
						.append("/").append(verName).append("/").append(apkName).toString();
				// With server verCode 5 and force 3, an installed version 3 gets a force update,
				// while an installed version 4 gets a normal update.
				if(myPInfo.versionCode <= force) {
					// need force update
					notifyVersionCheckResult(myPInfo, UpdateCallback.VERCHECK_OK_NEED_FORCE_UPDATE, info);
				} else {
					// need normal update
					notifyVersionCheckResult(myPInfo, UpdateCallback.VERCHECK_OK_NEED_UPDATE, info);
				}
		    } else if (myPInfo.versionCode == verCode) {
		    	//same version
		    	notifyVersionCheckResult(myPInfo, UpdateCallback.VERCHECK_OK_SAME_VERSION, "");
		    } else {
		    	//myPInfo.versionCode > verCode
		    	notifyVersionCheckResult(myPInfo, UpdateCallback.VERCHECK_ERROR, "");
		    }
		}
	}

	/**
	 * Downloads one APK (args[0] is the URL, args[1] the package name) off the main thread, then
	 * checks it on the main thread and starts installation.
	 */
	private class DownloadAppTask extends AsyncTask<String, Void, File> {
		private String pname = "";
		
		private void notifyUpdateResult(MyPackageInfo myPInfo, int status) {
			if(myPInfo.callback != null) {
				myPInfo.callback.onUpdateResult(myPInfo.pname, status);
			}
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected File doInBackground(String... args) {
			File result = null;
			pname = args[1];
			try {
				result = loadRawDataFromNetwork(args[0]);
			} catch (Exception e) {
				Log.e(TAG, "DownloadAppTask", e);
			}
		    return result;
		}
	 
		@Override
		protected void onPostExecute(File result) {
			// An entry removed by reset() during the download ends the task silently.
			MyPackageInfo myPInfo = (MyPackageInfo) mMap.get(pname);
			if(myPInfo == null) {
				Log.e(TAG, "Value not exist for " + pname);
				return;
			}
			if(result == null || !result.exists()) {
		    	Log.e(TAG, "apk result failed...");
		    	notifyUpdateResult(myPInfo, UpdateCallback.UPD_DOWNLOAD_ERROR);
		    	return;
		    }
			// A rejected file is deleted so it is not left in the files folder.
			if(!isSignedAsInstalled(result, pname)) {
				Log.e(TAG, "apk signature does not match installed package " + pname);
				result.delete();
				notifyUpdateResult(myPInfo, UpdateCallback.UPD_DOWNLOAD_ERROR);
				return;
			}
			// No success callback is sent; onUpdateResult is only called with UPD_DOWNLOAD_ERROR,
			// and the outcome of the install is left to the system screen.
			InstallApplication(result);
		}
	}
	
    /**
     * Returns true only when the archive parses, its package name equals packageName, that package
     * is installed, both signature arrays are non-empty, and they hold the same set of signatures,
     * compared regardless of order or duplicates.
     */
    private boolean isSignedAsInstalled(File apk, String packageName) {
        PackageInfo archive = mPackageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || packageName == null || !packageName.equals(archive.packageName)) {
            return false;
        }
        PackageInfo installed;
        try {
            installed = mPackageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Signature[] archiveSigs = archive.signatures;
        Signature[] installedSigs = installed.signatures;
        if (archiveSigs == null || archiveSigs.length == 0 || installedSigs == null || installedSigs.length == 0) {
            return false;
        }
        return new HashSet<Signature>(Arrays.asList(archiveSigs)).equals(new HashSet<Signature>(Arrays.asList(installedSigs)));
    }

    /**
     * Opens the system uninstall screen for the URI parsed from packageName exactly as given.
     */
    private void UnInstallApplication(String packageName) {
        Uri packageURI = Uri.parse(packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        mContext.startActivity(uninstallIntent);
    }
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required here because startActivity is called on a Context that
	 * may not be an Activity.
	 */
	private void InstallApplication(File result) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent); 
	}
}
