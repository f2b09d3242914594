/*
 * Parses a photoset-style JSON listing fetched over HTTP into MediaMeta ad entries. It caches each
 * entry's image as <name>.jpg in a hidden folder named after the app package on external storage,
 * then stores the list as JSON in AppController. A PhotoFetchCallback is built per request with a
 * category, and its onSuccess decides whether the result lands in the "ad1" or "ad2" slot; only
 * the "ad2" path broadcasts "DataLoaded". Every callback made from one loader shares its Gson
 * instance and download manager. Each queued download overwrites downloadId, so the field holds
 * only the latest one.
 */
package com.bravoria.hdplayer.videoplayer.Advertize.CustomAds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.bravoria.hdplayer.videoplayer.AppController;
import com.bravoria.hdplayer.videoplayer.model.MediaMeta;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.c.a.e;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import cz.msebera.android.httpclient.Header;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdsDataLoader {
    final Context context;
    final Gson gson;
    ThinDownloadManager downloadManager;
    int downloadId;
    Type listType = new TypeToken<List<MediaMeta>>() {
    }.getType();

    public AdsDataLoader(Context context) {
        this.context = context;
        gson = new Gson();
        downloadManager = new ThinDownloadManager(0);
    }

    /**
     * Compares canonical paths, which resolves "..", and appends a separator so that a sibling
     * such as "/sdcard/.app2/x.jpg" is not taken as inside "/sdcard/.app". A file name like "../x"
     * resolves outside the folder and gives false. An IOException from resolving a path propagates
     * to the caller.
     */
    private static boolean isInFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public final class PhotoFetchCallback extends AsyncHttpResponseHandler {
        /**
         * Chooses which AppController slot receives the parsed list in onSuccess.
         */
        String category = "";

        public PhotoFetchCallback(String category) {
            this.category = category;
        }

        @Override
        public final void onSuccess(int statusCode, Header[] headers, byte[] response) {

            try {
                String body = new String(response);
                Log.e("Banner", "Banner" + String.valueOf(body));
                ArrayList<MediaMeta> ads = new ArrayList<>();
                ads.clear();
                JSONObject jsonObjectResponse = new JSONObject(body);
                // Any "stat" other than "ok" leaves both stored lists as they were.
                if (jsonObjectResponse.getString("stat").equalsIgnoreCase("ok")) {
                    JSONArray arrayPhoto = jsonObjectResponse.getJSONObject("photoset").getJSONArray("photo");

                    // The cache folder is created before the loop so the downloads queued below
                    // have a target; mkdir does not create missing parent folders.
                    if (!new File(Environment.getExternalStorageDirectory() + "/." + context.getPackageName()).exists()) {
                        (new File(Environment.getExternalStorageDirectory() + "/." + context.getPackageName())).mkdir();
                    }

                    for (int i = 0; i < arrayPhoto.length(); i++) {

                        JSONObject objectPhoto = arrayPhoto.getJSONObject(i);
                        MediaMeta ad = new MediaMeta();
                        String url = null;
                        // getString throws when a key is absent rather than returning null, so a
                        // missing url_s reaches the catch, which falls back to url_o. If both are
                        // missing the URL becomes "" and no download is queued for that entry.
                        try {
                            boolean hasSmallUrl = objectPhoto.getString("url_s") != null;
                            if (hasSmallUrl) {
                                ad.third = objectPhoto.getString("url_s");
                                url = objectPhoto.getString("url_s").trim();
                            } else {
                                ad.third = objectPhoto.getString("url_o");
                                url = objectPhoto.getString("url_o").trim();
                            }
                        } catch (Exception e) {
                            try {
                                ad.third = objectPhoto.getString("url_o");
                                url = objectPhoto.getString("url_o").trim();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                url = "";
                            }
                        }
                        String title = objectPhoto.getString("title");
                        // The title is split at its last underscore: "com.example.app_My App"
                        // gives name "com.example.app" and desc "My App". A title with no
                        // underscore makes lastIndexOf return -1 and substring throw; the outer
                        // catch turns that into a log line, so nothing from this response is
                        // stored.
                        String name = title.substring(0, title.lastIndexOf("_")).trim();
                        String desc = title.substring(title.lastIndexOf("_") + 1, title.length());
                        Log.d("Data", i + " onSuccess: " + name + " - " + desc);

                        // Entries naming this app's own package are left out of the list and get
                        // no image.
                        if (!name.equalsIgnoreCase(context.getPackageName())) {
                            // third now holds the trimmed URL actually used for the download.
                            ad.third = url;
                            try {
                                // The description is optional; when it is missing, fourth stays
                                // unset and the entry is still kept.
                                ad.fourth = objectPhoto.getJSONObject("description").getString("_content");
                                Log.d("Data", "Desc: - " + ad.fourth);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (url != null) {
                                if (!url.equalsIgnoreCase("")) {
                                    String packagename = name.trim();
                                    // The ad image is cached once per app as <package>.jpg
                                    try {
                                        String cacheFolder = Environment.getExternalStorageDirectory() + "/." + context.getPackageName();
                                        File imageFile = new File(cacheFolder + "/" + packagename + ".jpg");
                                        // Downloads only when the target stays inside the cache
                                        // folder and the file is not there yet, so each name is
                                        // fetched once and an existing cached image is never
                                        // replaced.
                                        if (isInFolder(new File(cacheFolder), imageFile) && !imageFile.exists()) {

                                            Uri downloadUri = Uri.parse(url);
                                            Uri destinationUri = Uri.parse(Environment.getExternalStorageDirectory() + "/." + context.getPackageName() + "/" + packagename + ".jpg");

                                            DownloadRequest downloadRequest = new DownloadRequest(downloadUri);
                                            downloadRequest.j.put("Auth-Token", "YourTokenApiKey");
                                            downloadRequest.e = new DefaultRetryPolicy();
                                            downloadRequest.d = destinationUri;
                                            downloadRequest.k = DownloadRequest.Priority.c;
                                            downloadRequest.i = new e() {
                                                @Override
                                                public void a(DownloadRequest downloadRequest) {
                                                    Log.e("TAG", "onDownloadComplete: " + downloadRequest.b);
                                                }

                                                @Override
                                                public void a(DownloadRequest downloadRequest, String errorMessage) {
                                                    Log.e("TAG", "onDownloadComplete: Fail " + downloadRequest.b + " Error :- " + errorMessage);
                                                }
                                            };
                                            if (downloadManager.a == null) {
                                                throw new IllegalStateException("add(...) called on a released ThinDownloadManager.");
                                            }
                                            downloadId = downloadManager.a.a(downloadRequest);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                            // first is the key CustomAdsAdapter uses to find the cached
                            // <first>.jpg and to build the store link, so it must stay the same
                            // trimmed name used for the file path above.
                            ad.first = name.trim();
                            ad.second = desc.trim();

                            ads.add(ad);
                        }
                    }

                    // Any category other than "ad1" or "ad2" is parsed and its images cached, but
                    // the list itself is dropped.
                    if (category.equalsIgnoreCase("ad1")) {
                        AppController.setAd1Data(gson.toJson(ads));
                    } else if (category.equalsIgnoreCase("ad2")) {
                        AppController.setAd2Data(gson.toJson(ads));

                        Log.d("adsData", "onSuccess: " + ads.size());
                        Intent intent = new Intent("DataLoaded");
                        context.sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                Log.d("Error", "ErrorLog " + e.getMessage());
            }
        }

        @Override
        public final void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
            // A failed request only logs; the previously stored lists stay in place.
            Log.d("Error", "Error :- " + throwable.getMessage());
        }
    }
}
