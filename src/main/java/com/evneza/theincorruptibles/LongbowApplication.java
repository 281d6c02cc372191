/*
 * Sets up Parse when the app process starts and serves Unity with package version data, locale and
 * currency guesses, and a news list. UpdateNews starts a FetchNewsTask on the UI thread of the
 * current Unity activity; the task queries Parse in the background, turns matching items into a
 * JSON string and, only when that works, sends it to "zPluginRelay" as "NewsUpdated". Other
 * methods answer directly without shared state.
 */
package com.evneza.theincorruptibles;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LongbowApplication extends Application {

	// common methods
	@Override
	public void onCreate() {
		super.onCreate();

		// App id and client key come from the manifest's meta-data, the server from a setting.
		Parse.initialize(new Parse.Configuration.Builder(this).server(getString(R.string.parse_server)).build());

		Log.d("Longbow", "Longbow init");
	}

	// end common methods

	// android version methods
	
	public String GetVersionString() {
		String versionStr = "(unknown)";
		
		try {
			// Gives e.g. "1.2 (45)" for versionName 1.2 and versionCode 45, or "(unknown)" when
			// the lookup fails.
			versionStr = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return versionStr;
	}
	
	public String GetBuildNumberString() {
		String buildNumberStr = "";
		
		try {
			int vCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			buildNumberStr = Integer.toString(vCode);
			Log.d("Longbow", "java get build number str: " + buildNumberStr);

		} catch (PackageManager.NameNotFoundException e) {
			// On failure the result is "-1", never the initial empty string.
			buildNumberStr = "-1";
			Log.d("Longbow", "java get build number str failed");
		}
		
		return buildNumberStr;
	}
	
	/**
	 * Carries the filter values into a background query; its result is null whenever Parse or JSON
	 * work fails.
	 */
	private class FetchNewsTask extends AsyncTask<Void, Void, String> {

		protected String mPlatform;
		protected int mBuildNumber;
		protected Boolean mIsDevBuild;

		public FetchNewsTask(String platform, int buildNumber, Boolean isDevBuild) {
			mPlatform = platform;
			mBuildNumber = buildNumber;
			mIsDevBuild = isDevBuild;
		}

	    protected String doInBackground(Void... none) {
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("NewsItem2");
			query.orderByDescending("SortOrder");
			
			if(!mIsDevBuild) {
				query.whereNotEqualTo("DevOnly", true);
			}
			
			// Including null and "" lets items with no platform set match every platform,
			// alongside items for this exact one.
			query.whereContainedIn("Platform", Arrays.asList(null, "", mPlatform));
			// An item matches only when MinVer ≤ build ≤ MaxVer, e.g. build 120 matches 100–130
			// but not 100–119.
			query.whereLessThanOrEqualTo("MinVer", mBuildNumber);
			query.whereGreaterThanOrEqualTo("MaxVer", mBuildNumber);
			
			Log.d("Longbow", "Request news for Plat: "+ mPlatform + " ver:" + mBuildNumber + " dev:" + mIsDevBuild);
	        
	        try {
				// find() blocks, which is allowed here because this runs off the UI thread.
				List<ParseObject> news = query.find();
				
				JSONObject json = new JSONObject();
				
				JSONArray jsonArray = new JSONArray();
				json.put("News", jsonArray);
				
				for(ParseObject pobject : news){
					JSONObject obj = new JSONObject();
					String nid = (String)pobject.get("OverrideNewsId");
					if(nid != null && nid.length() > 0) {
						obj.put("id", nid);
					} else {	
						obj.put("id", pobject.getObjectId());
					}
			        // Putting a null value in a JSONObject leaves the key out, so missing fields
			        // are absent from the item.
			        obj.put("Title", pobject.get("Title"));
			        obj.put("Text", pobject.get("Text"));
			        obj.put("Link", pobject.get("Link"));
			        obj.put("Usage", pobject.get("Usage"));			        				
					
					Object popupBool = pobject.get("Popup");
					
					if(popupBool != null) {
			        // Stored as a string, e.g. Boolean true becomes "true"; an absent value leaves
			        // the key out.
			        obj.put("Popup", popupBool.toString());
					}
					
			        jsonArray.put(obj);
				}
				
				
				// Shape is {"News":[...]} in descending SortOrder.
				return json.toString();
			} catch (ParseException e) {
				Log.d("Longbow", "parse exception" + e.toString());
			} catch (JSONException e) {
				Log.d("Longbow", "parse json exception" + e.toString());
			}
			
	       return null;
	   }

	   protected void onPostExecute(String result) {
		   // A null result, from any failure, sends nothing to Unity.
		   if(result != null) {
			  UnityPlayer.UnitySendMessage("zPluginRelay", "NewsUpdated", result);
		   }

	    }
	}
	
	public void UpdateNews(final String platform, final int buildNumber, final int isDevBuild) {
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	// Any nonzero isDevBuild means a dev build, which keeps DevOnly items.
		    	new FetchNewsTask(platform, buildNumber, isDevBuild != 0).execute();
		    }
		});
	}
	
	public static void GoToBackground() {
		// true moves the task back even when this activity is not its root.
		UnityPlayer.currentActivity.moveTaskToBack(true);
	}
	
	public static String GetDefaultLocale() {
		Locale defaultLoc = Locale.getDefault();
		// Gives the full locale such as "en_US", where GetDefaultLanguage gives only "en".
		String locName = defaultLoc.toString();
        Log.d( "Unity", "Default locale: " +  locName);
		
		return locName;
	}
	
	public static String GetDefaultLanguage() {
		Locale defaultLoc = Locale.getDefault();
		String locName = defaultLoc.getLanguage();
        Log.d( "Unity", "Default language: " + locName);

		return locName;
	}
	
	public static String GetCurrencyGuess() {
		Locale defaultLoc = Locale.getDefault();
		// Currency.getInstance throws IllegalArgumentException for a locale with no supported
		// country, such as language-only "en"; that exception is not caught here.
		Currency c = Currency.getInstance(defaultLoc);

		return c.toString();
	}
	
	public static void MixpanelTrack(String category, org.json.JSONObject properties) {
	}
	
	// end android version methods
}
