/*
 * Background task that downloads an image by object id, saves it as <id>.jpg in the files
 * directory and then asks the main activity to show it. downloadImage checks the file name,
 * requests a download URL from the server and decodes the fetched stream into a Bitmap. It then
 * re-encodes that Bitmap as JPEG at quality 100. When the token matches, handleResult passes the
 * remote URL, not the saved path, to MainActivity.showPicture along with the showAfterDownload
 * flag.
 */
package com.chat.bora.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.chat.bora.AppMetadata;
import com.chat.bora.MainActivity;
import com.chat.bora.service.HeaderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DownloadTask extends AsyncTask {

    private Context context;
    /**
     * The task only forwards this flag to showPicture and does not act on it itself.
     */
    private boolean showAfterDownload = false;

    public DownloadTask(Context context, boolean showAfterDownload) {
        this.context = context;
        this.showAfterDownload = showAfterDownload;
    }

    /**
     * Any name whose canonical path leaves the files directory, such as "../a.jpg", is rejected
     * with an IOException before any network call.
     */
    private String filesDirPath(String name) throws IOException {
        File base = context.getFilesDir().getCanonicalFile();
        String path = context.getFilesDir() + "/" + name;
        File target = new File(path).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid object id: " + name);
        }
        return path;
    }

    protected AsyncTaskResult downloadImage(String... params) {
        try {
            // params[0] is the object id, used for both the file name and the lookup query;
            // params[1] is compared with the partner token at the end.
            String imagePath = filesDirPath(params[0] + ".jpg");
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url("http://" + AppMetadata.serverHost + ":8080/api/download/url?objectId=" + params[0])
                    .get()
                    .addHeader("app_id", HeaderUtil.getHeaders().get("app_id"))
                    .addHeader("signatures", HeaderUtil.getHeaders().get("signatures"))
                    .addHeader("user_token", HeaderUtil.getHeaders().get("user_token"))
                    .build();

            Response response = client.newCall(request).execute();

            // A failed lookup closes the response and reports its status code as the failure.
            if (!response.isSuccessful()) {
                response.close();
                return new AsyncTaskResult<>(new Exception("Get url response code: " + response.code()));
            } else {
                String responseBody = response.body().string();
                JSONObject responseObject = new JSONObject(responseBody);
                String url = responseObject.getString("url");

                InputStream input = new URL(url).openStream();
                // decodeStream returns null for data it cannot decode, so compress below throws
                // NullPointerException, which ends as a failure result.
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                FileOutputStream fileOutputStream = new FileOutputStream(imagePath);
                // Re-encoding writes JPEG bytes whatever decodable format arrived, so the content
                // matches the .jpg name.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();

                // Only a matching params[1] passes the URL on; otherwise the saved file stays and
                // nothing is shown.
                if (AppMetadata.partnerToken.equals(params[1])) {
                    return new AsyncTaskResult<>(url);
                } else {
                    return new AsyncTaskResult<>(null);
                }
            }
        } catch (Exception e) {
            return new AsyncTaskResult<>(e);
        }
    }

    /**
     * Runs on the UI thread; a non-null value is cast to String, and context has to be a
     * MainActivity.
     */
    protected void handleResult(AsyncTaskResult result) {
        super.onPostExecute(result);
        Exception exception = result.getException();
        if (exception != null) {
            Log.e("UPLOAD_TASK", "UploadTask failed", exception);
        } else if (result.getValue() != null) {
            ((MainActivity) context).showPicture((String) result.getValue(), showAfterDownload);
        }
    }

    /**
     * The array given to execute must really be a String[], such as new String[]{id, token}, or
     * this cast throws ClassCastException.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return downloadImage((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((AsyncTaskResult) result);
    }
}
