/*
 * Background task that turns an object id into a local audio file and hands its path to the main
 * activity. downloadAudio checks the file name, asks the server for a download URL and streams it
 * into <id>.m4a in the files directory. Exceptions are wrapped in an AsyncTaskResult, so
 * onPostExecute gets a result that handleResult logs or forwards. params[0] is the object id and
 * params[1] a token compared with AppMetadata.partnerToken.
 */
package com.chat.bora.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.chat.bora.AppMetadata;
import com.chat.bora.MainActivity;
import com.chat.bora.service.HeaderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DownloadAudioTask extends AsyncTask {

    private Context context;

    public DownloadAudioTask(Context context) {
        this.context = context;

    }

    /**
     * Writes only len bytes per pass because the last chunk can be shorter than the buffer; for
     * example, 2500 bytes go out as 1024, 1024 and 452. Neither stream is closed here.
     */
    public static void copy(InputStream src, OutputStream dest) throws IOException {
        byte[] buf = new byte[1024];
        int len;

        while ((len = src.read(buf)) != -1) {
            dest.write(buf, 0, len);
        }
    }

    /**
     * Throws IOException when the canonical path of name falls outside the files directory, such
     * as "../x.m4a"; otherwise it returns the path string before canonicalisation.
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

    protected AsyncTaskResult downloadAudio(String... params) {
        try {
            String path = filesDirPath(params[0] + ".m4a");

            // CLEARTEXT has to be allowed because the URL lookup below uses plain http.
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

            if (!response.isSuccessful()) {
                response.close();
                return new AsyncTaskResult<>(new Exception("Get url response code: " + response.code()));
            } else {
                String responseBody = response.body().string();
                JSONObject responseObject = new JSONObject(responseBody);
                // A reply without a "url" string makes getString throw JSONException, and the
                // catch turns that into a failure result.
                String url = responseObject.getString("url");

                // The file is fetched through java.net.URL rather than the OkHttp client, so the
                // 60-second timeouts do not apply to this transfer.
                InputStream input = new URL(url).openStream();

                OutputStream output = new FileOutputStream(path);
                copy(input, output);
                input.close();
                output.close();

                // The file is saved either way, but only a matching token returns the path;
                // otherwise both getters return null and handleResult does nothing.
                if (AppMetadata.partnerToken.equals(params[1])) {
                    return new AsyncTaskResult<>(path);
                } else {
                    return new AsyncTaskResult<>(null);
                }
            }
        } catch (Exception e) {
            return new AsyncTaskResult<>(e);
        }
    }

    /**
     * Runs on the UI thread; a non-null value is cast to String, and context must be a
     * MainActivity or the cast throws.
     */
    protected void handleResult(AsyncTaskResult result) {
        super.onPostExecute(result);
        Exception exception = result.getException();
        if (exception != null) {
            Log.e("UPLOAD_TASK", "UploadTask failed", exception);
        } else if (result.getValue() != null) {
            ((MainActivity) context).receiveAudio((String) result.getValue());
        }
    }

    /**
     * execute must be given a real String[], such as new String[]{id, token}, because a raw
     * varargs call builds an Object[] and this cast would throw.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return downloadAudio((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((AsyncTaskResult) result);
    }
}
