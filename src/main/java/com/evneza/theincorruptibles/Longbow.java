/*
 * Runs a Unity game activity that keeps the window in immersive full-screen mode, passes launch
 * URIs to Unity and offers methods Unity can call: version and build strings, a news fetch handed
 * to the application object, a network check, an email share chooser, a config-file editor dialog,
 * a manifest meta-data lookup, and local notifications. Results go back to Unity by
 * UnitySendMessage to the object "zPluginRelay". Cached shader files are deleted in onCreate
 * before the superclass sets up the player. Immersive flags are re-applied when the window gains
 * focus, when system UI visibility changes, and after either button of the config dialog.
 */
package com.evneza.theincorruptibles;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.prime31.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

public class Longbow extends UnityPlayerNativeActivity {

	// common methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate, so the files are removed before the superclass's setup
        // runs.
        clearShaderDir();
        
        
		super.onCreate(savedInstanceState);

		Log.d( "Unity", "activity onCreate" );
		
		// The launching intent is handled here; intents that arrive while the activity exists come
		// through onNewIntent instead.
		HandleIntent(getIntent());
		
	    initUiVisibilityChangeListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		  super.onWindowFocusChanged(hasFocus);
		  // The flags are re-applied on each focus gain; nothing is done when focus is lost.
		  if (hasFocus) {
		    enableImmersiveSticky();
		  }
	}
	
	@TargetApi(19)
	  public void enableImmersiveSticky() {
	    // The immersive flags need API 19, so on older versions this does nothing; posting to the
	    // UI thread lets callers on any thread use it.
	    if (Build.VERSION.SDK_INT >= 19) {
	      runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	          // With no view holding focus, the flags go on the decor view, which sets them for the
	          // window just the same.
	          View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
	          view.setSystemUiVisibility(
	        		  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                  | View.SYSTEM_UI_FLAG_FULLSCREEN
	                  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

	        }
	      });
	    }
	  }
	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	  }
	  @TargetApi(11)
	  protected void initUiVisibilityChangeListener() {
	    // Registered only on API 19 and up, matching the guard in enableImmersiveSticky; any
	    // exception is swallowed and leaves the activity without the listener.
	    if (Build.VERSION.SDK_INT >= 19) {

	      try {
	        // Re-apply immersive mode whenever the system UI visibility changes
	        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

	          @Override
	          public void onSystemUiVisibilityChange(int visibility) {
	            // Any visibility change, such as the bars showing after a swipe, puts the
	            // full-screen flags back.
	            enableImmersiveSticky();
	          }

	        });

	      } catch (Exception e) {
	        // Something went wrong with a change listener
	      }
	    }
	  }

	// end common methods
	
	// android version methods
	
	public void UpdateNews(String relPlat, int relVer, int relDev) {
		// The cast only holds while the manifest's application class is LongbowApplication.
		LongbowApplication app = (LongbowApplication)getApplication();
		
		// relDev is passed on as an int; the application treats any nonzero value as a dev build.
		app.UpdateNews(relPlat, relVer, relDev);
	}
	
	public void UpdateVersion() {
		LongbowApplication app = (LongbowApplication)getApplication();
		
		String versionString = app.GetVersionString();
		
		Log.d("Unity", "version: "+ versionString);

		// Sent as two messages: the display string such as "1.2 (45)", then the bare build number.
		UnityPlayer.UnitySendMessage("zPluginRelay", "SetVersionString", versionString);	
		
		UnityPlayer.UnitySendMessage("zPluginRelay", "SetBuildNumber", app.GetBuildNumberString());	
		
	}
	
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		HandleIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int req, int res, Intent data){
		super.onActivityResult(req, res, data);
	}
	
	protected void HandleIntent(Intent intent) {
		Log.d("Longbow", "handle intent");
		
		// Only intents that carry a data URI reach Unity; any other intent is only logged.
		if(intent != null) {
			Uri uri = intent.getData();
			if(uri != null) {			
				Log.d("Longbow", "   handle intent--->URI: " + uri.toString());
				UnityPlayer.UnitySendMessage("zPluginRelay", "HandleCustomURL", uri.toString());
			}
		}
	}
	
	protected void clearShaderDir() {
		try {
			File folder = getExternalFilesDir(null);
			
			// A non-directory at that path ends the method; getExternalFilesDir can return null
			// when storage is unavailable, and the resulting exception is caught below.
			if(folder.exists() && folder.isDirectory() == false) { return; }
			
			// Matches only an entry named exactly "shader"; the directory checked is the parent
			// folder, not the entry.
			FilenameFilter filter = new FilenameFilter () {
				public boolean accept(File dir, String name) {
					if(dir.exists() && dir.isDirectory()) {
						if(name.equals("shader")) {
							return true;
						}
					}
					
					return false;
				}
			};
			
			File shaderFolders[] = folder.listFiles(filter);
			
			// Since the name must match exactly, there is at most one match, and nothing happens
			// when there is none.
			if(shaderFolders != null && shaderFolders.length == 1) {
				
				File shaderFolder = shaderFolders[0];

				FilenameFilter shaderFileFilter = new FilenameFilter () {
					public boolean accept(File dir, String name) {
						// Accepts every entry once the shader folder exists and is writable; names
						// are not checked.
						return dir.exists() && dir.canWrite();
						}
					};
				
				File shaderFiles[] = shaderFolder.listFiles(shaderFileFilter);
				
				if(shaderFiles != null) {
					for(int i=0; i < shaderFiles.length; i ++) { 
						// The result of delete() is ignored, and nothing recurses, so a
						// subdirectory that still holds files stays.
						shaderFiles[i].delete();
					}
				}
				
			} 
		} catch (Exception e) {}
	}
	
	public boolean IsInternetReachable() {
		ConnectivityManager cm =
		    (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null with no default network, which gives false; a network
		// still connecting counts as reachable.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnectedOrConnecting();
		
		return isConnected;
	}
	
	// Opens a chooser to send an email with the image and any additional files attached
	public Boolean EmailSendWithImageAndFiles(String address, String bccAddress, String title, String body, String pngFilename, float jpgQuality, String files[], String methodSent, String methodCancel) {
		
		// A multiple-send intent lets the PNG and the extra files go as one stream list, with the
		// PNG always first even when files is null.
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/html");
		String[] toArr = { address };
		intent.putExtra(Intent.EXTRA_EMAIL, toArr);
		// The BCC list always holds one entry, whatever bccAddress is.
		String[] bccArr = { bccAddress };
		intent.putExtra(Intent.EXTRA_BCC, bccArr);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		
		ArrayList<Uri> uris = new ArrayList<Uri>();
		File filePNG = new File(pngFilename);
		Uri uri = Uri.fromFile(filePNG);
		uris.add(uri);
		
		if(files !=null) {
			for (String filename : files) {
				File file = new File(filename);
				uri = Uri.fromFile(file);
				uris.add(uri);
			}
		}
		
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		
		startActivity(Intent.createChooser(intent, "Send Email"));
		
		// Returns true once the chooser is started; whether mail was actually sent is not
		// reported.
		return true;
	}
	// Shows a dialog to edit the given config file; notifies Unity via savedMethod after saving
	public Boolean EditUserConfig(final String filename, final String savedMethod) {
		final Longbow longbow = this;
		
		// The dialog is built on the UI thread and this method returns true at once; the only
		// report of a save is the savedMethod message.
		runOnUiThread(new Runnable() {
	       public void run() {

				AlertDialog.Builder alert = new AlertDialog.Builder(longbow);
		
				alert.setTitle("Edit Config");
				alert.setMessage("Edit user configuration");
		
				// Set an EditText view to get user input 
				final EditText input = new EditText(longbow);
		
				File configFile = new File (filename);
				
				// A missing file leaves the field empty; a read error keeps whatever lines were
				// read before it.
				if(configFile.exists()) {
					StringBuilder text = new StringBuilder();
					
					try {
						BufferedReader br = new BufferedReader(new FileReader(configFile));
					
						String line;
					
						while((line = br.readLine()) != null ) {
							text.append(line);
							// Each line gets a newline, so the text ends with one even if the file
							// did not.
							text.append('\n');
						}
					
						br.close();
					} catch (IOException e) {
						Log.e("ConfigEditor", "Error loading user config from file: " + e.getMessage());
					}
					
					input.setText(text);
				}
		
				alert.setView(input);

				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) { 

						Log.e("ConfigEditor", "OK clicked, saving file");
	
						try {
	                     File configFile = new File (filename);
	                     // The text goes to a sibling file first, e.g. "user.cfg.new" for
	                     // "user.cfg", and is then renamed over the original, so a failed write
	                     // leaves the original unchanged.
	                     File newConfigFile = new File (filename + ".new");

	                     FileWriter filewriter = new FileWriter (newConfigFile);

	                     BufferedWriter out = new BufferedWriter(filewriter);
	                     out.write(input.getText().toString());
	                     out.close();

	                     newConfigFile.renameTo(configFile);
	                     
	                     UnityPlayer.UnitySendMessage("zPluginRelay", savedMethod, "");
	                  	} catch (Exception e) {
	                  		Log.e("ConfigEditor", "Error writing user config to file: " + e.getMessage());
	                  	}
	
					   // Full screen is restored after OK even when the write failed.
					   enableImmersiveSticky();	
					} 
				}); 

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {
						enableImmersiveSticky();
					}
				});
		
				Dialog dialog = alert.create();
				WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
				wmlp.copyFrom( dialog.getWindow().getAttributes() );
				// MATCH_PARENT for both sizes makes the dialog fill the screen once the attributes
				// are set after show().
				wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
				wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

				dialog.show();
				dialog.getWindow().setAttributes( wmlp );
	       	}
		});
		
		return true;
	}

	public String FlurryAppId() {
		// Stays empty if the package lookup fails; if the key is absent, Bundle.getString returns
		// null.
		String appid = "";
		try {
		    PackageManager packageManager = getPackageManager();
		    String packageName = getPackageName();

		    ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		    appid = info.metaData.getString("FLURRY_APPKEY");
		    
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}

		return appid;
	}
	
	protected boolean isRotationOn() {
		// A setting of 1 means auto-rotate is on; a missing setting reads as 0 and gives false.
		return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}
	
	// local notification schedule
	public void notificationCreate(String message, float seconds) {

		Intent intent = new Intent(this, NotificationAlarmReceiver.class);
		intent.putExtra("message", message);
		// Request code 0 with the same receiver gives the same PendingIntent each time, so a later
		// call replaces the earlier alarm, and FLAG_UPDATE_CURRENT gives it the new message.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		
		// Seconds become milliseconds past elapsed realtime, e.g. 90.5 gives 90500 ms; this clock
		// keeps counting while asleep, ignores wall-clock changes, and the WAKEUP type wakes the
		// device.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (long)(SystemClock.elapsedRealtime() + 1000.0f * seconds), pendingIntent);
	}

	// local notification clear
	public void notificationClearAll() {

    	final String ns = Context.NOTIFICATION_SERVICE;
    	NotificationManager mgr = (NotificationManager) getApplicationContext().getSystemService(ns);
		
		// Cancels every notification this app has posted, including the receiver's id 0.
		mgr.cancelAll();
	}
	// end android version methods

	// native callbacks
	public native void FAppDidBecomeActive();
	public native void FAppWillResignActive();
	
}
