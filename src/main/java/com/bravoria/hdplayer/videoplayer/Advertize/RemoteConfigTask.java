/*
 * Runs as an AsyncTask. The background step stores the Firebase Remote Config instance on the
 * shared InterstitialAds and turns developer mode off. It then applies defaults parsed from the
 * remote_config_defaults XML resource, once per resource, and starts a fetch whose completion
 * copies ad intervals and on/off switches into AppController. The post-execute step, on the main
 * thread, may then load and show a start-up interstitial. The fetch finishes through a listener
 * rather than inside doInBackground. So onPostExecute can run before the fetched values are stored
 * and then reads whatever AppController already holds.
 */
package com.bravoria.hdplayer.videoplayer.Advertize;

import android.annotation.SuppressLint;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.util.Log;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.internal.d.be;
import com.google.android.gms.internal.d.m;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

@SuppressLint("StaticFieldLeak")
public final class RemoteConfigTask extends AsyncTask {
	/**
	 * Shared with the caller; this task writes its remoteConfig and interstitialAd fields.
	 */
	final InterstitialAds interstitialAds;

	public RemoteConfigTask(InterstitialAds interstitialAds)
	{
		this.interstitialAds = interstitialAds;
	}

	@Override
	protected final Object doInBackground(Object params[])
	{
		// loadRemoteConfig always returns null; the result is not used by onPostExecute.
		return loadRemoteConfig();
	}

	private Void loadRemoteConfig()
	{

		try {
			// getInstance returns the app-wide Remote Config singleton.
			interstitialAds.remoteConfig = FirebaseRemoteConfig.getInstance();

			// Developer mode is turned off; the config is refreshed when the mode changes
			FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
			settingsBuilder.a = false;
			FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings(settingsBuilder, (byte) 0);
			FirebaseRemoteConfig settingsConfig = interstitialAds.remoteConfig;
			// The flag is read and replaced under the write lock so no holder of the read lock
			// sees it mid-change.
			settingsConfig.e.writeLock().lock();
			try {
				boolean wasDeveloperMode = settingsConfig.c_3.d;
				boolean developerMode = configSettings.a;
				settingsConfig.c_3.d = developerMode;
				if (wasDeveloperMode != developerMode) {
					settingsConfig.c();
				}
			} finally {
				settingsConfig.e.writeLock().unlock();
			}

			// Defaults are read from the XML resource unless this resource was already applied
			FirebaseRemoteConfig defaultsConfig = interstitialAds.remoteConfig;
			boolean defaultsApplied = false;
			// Only reads happen in this check, so the read lock is enough.
			defaultsConfig.e.readLock().lock();
			try {
				if (defaultsConfig.c_3 != null && defaultsConfig.c_3.c != null
						&& defaultsConfig.c_3.c.get("configns:firebase") != null) {
					m appliedDefaults = defaultsConfig.c_3.c.get("configns:firebase");
					if (R.xml.remote_config_defaults == appliedDefaults.a
							&& defaultsConfig.c_3.b == appliedDefaults.b) {
						defaultsApplied = true;
						if (Log.isLoggable("FirebaseRemoteConfig", Log.DEBUG)) {
							Log.d("FirebaseRemoteConfig",
									"Skipped setting defaults from resource file as this resource file was already applied.");
						}
					}
				}
			} finally {
				defaultsConfig.e.readLock().unlock();
			}
			if (!defaultsApplied) {
				Map<String, Object> defaults = new HashMap<>();
				// The parser is walked by hand.
				try (XmlResourceParser xml = defaultsConfig.d.getResources().getXml(R.xml.remote_config_defaults)) {
					int eventType = xml.getEventType();
					// tag holds the element whose text is being read. It is reset at every end tag
					// so whitespace text between elements is never taken as a key or value.
					String tag = null;
					String key = null;
					String value = null;
					for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
						if (eventType == XmlPullParser.START_TAG) {
							tag = xml.getName();
						} else if (eventType == XmlPullParser.END_TAG) {
							// <entry><key>interstitial_interval</key><value>3</value></entry> adds
							// "interstitial_interval" -> "3". An entry missing either part adds
							// nothing, and a repeated key keeps its last value. Clearing key and
							// value stops one entry's leftovers from pairing with the next.
							if ("entry".equals(xml.getName()) && key != null && value != null) {
								defaults.put(key, value);
								key = null;
								value = null;
							}
							tag = null;
						} else if (eventType == XmlPullParser.TEXT) {
							if ("key".equals(tag)) {
								key = xml.getText();
							} else if ("value".equals(tag)) {
								value = xml.getText();
							}
						}
					}
					m appliedDefaults = new m(R.xml.remote_config_defaults, defaultsConfig.c_3.b);
					defaultsConfig.c_3.c.put("configns:firebase", appliedDefaults);
					defaultsConfig.a(defaults, "configns:firebase");
				} catch (Exception e) {
					// A parse error skips the defaults, and because the marker is put only after
					// the loop, the next run parses the resource again.
					Log.e("FirebaseRemoteConfig", "Caught exception while parsing XML resource. Skipping setDefaults.", e);
				}
			}

			FirebaseRemoteConfig fetchConfig = interstitialAds.remoteConfig;
			fetchConfig.a(new be(fetchConfig.d)).addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task)
				{
					// Only a successful fetch updates AppController; after a failure the stored
					// values stay as they were.
					if (task.isSuccessful()) {
						interstitialAds.remoteConfig.b();

						String sInterstitial = interstitialAds.remoteConfig.a("interstitial_interval", "configns:firebase");
						String sInterstitial_du = interstitialAds.remoteConfig.a("du_interstitial_interval", "configns:firebase");
						boolean sDuInterstitial_onstart = interstitialAds.remoteConfig.b("DU_interstitial_start", "configns:firebase");
						boolean sStart = interstitialAds.remoteConfig.b("interstitial_start", "configns:firebase");
						boolean sClose = interstitialAds.remoteConfig.b("interstitial_close", "configns:firebase");

						// Each value is stored in its own try. A bad value, such as an interval of
						// "abc" that makes parseInt throw, keeps the old interval while the other
						// settings are still applied.
						try {
							AppController.setInterstitialInterval(Integer.parseInt(sInterstitial));
						} catch (Exception ignored) {
						}

						try {
							AppController.setDuInterstitialInterval(Integer.parseInt(sInterstitial_du));
						} catch (Exception ignored) {
						}

						try {
							AppController.setDuInterstitialStart(sDuInterstitial_onstart);
						} catch (Exception ignored) {
						}

						try {
							AppController.setInterstitialStart(sStart);
						} catch (Exception ignored) {
						}

						try {
							AppController.setInterstitialClose(sClose);
						} catch (Exception ignored) {
						}

						Log.d("LoadAds", "RemoteConfig Param : " + sInterstitial + " start : " + sStart + " Close : " + sClose);

					}
				}

			});
		} catch (Exception e) {
			// Any failure is logged, and onPostExecute still runs afterwards.
			Log.e("FirebaseRemoteConfig", "Remote config could not be loaded.", e);
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object aVoid)
	{
		final InterstitialAds ads = interstitialAds;
		// Nothing is shown when the start-interstitial switch in AppController is off.
		if (!AppController.isInterstitialStart()) {
			return;
		}

		// An ad left loaded in the shared field by an earlier call is shown first; the field is
		// then replaced below.
		if (ads.interstitialAd != null) {
			if (ads.interstitialAd.isLoaded()) {
				Log.d("LoadAds", "Show Pre Load Ad Start");
				ads.interstitialAd.show();
			}
		}

		// startTrigger is fixed at "OnStart", so this branch runs whenever the switch above is on.
		switch (ads.startTrigger) {
			case "OnStart":
				ads.interstitialAd = new InterstitialAd(ads.context);
				ads.interstitialAd.setAdUnitId(ads.context.getResources().getString(R.string.Interstitial_onstart_ad_id));
				AdRequest adRequest = new AdRequest.Builder().build();
				ads.interstitialAd.loadAd(adRequest);
				// The start-up ad shows as soon as it loads, with no preload dialog and no random
				// draw; a failed load is only logged.
				ads.interstitialAd.setAdListener(new InterstitialAdListener(ads.context) {
					@Override
					public final void onAdLoaded()
					{
						super.onAdLoaded();
						Log.d("LoadAds", "Pre Load Ad Completed");
						ads.interstitialAd.show();
					}

					@Override
					public final void onAdFailedToLoad(int errorCode)
					{
						super.onAdFailedToLoad(errorCode);
						Log.d("LoadAds", "onAdFailedToLoad: " + errorCode);
					}
				});
				break;
		}
	}

	@Override
	protected final void onPreExecute()
	{


	}
}
