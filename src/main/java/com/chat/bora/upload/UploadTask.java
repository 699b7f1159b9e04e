/*
 * Background task that uploads a JPEG from the app's files directory and shares it with the chat
 * partner. It gets an upload url and objectId from the server, PUTs the file there as image/jpeg
 * and returns the objectId. handleResult then calls MainActivity.downloadPicture with that id.
 * Only after that does it send an "image" ChatMessage with the id to AppMetadata.partnerToken over
 * XMPP.
 */
package com.chat.bora.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.chat.bora.AppMetadata;
import com.chat.bora.MainActivity;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.xmpp.model.ChatMessage;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadTask extends AsyncTask {

    private Context context;

    public UploadTask(Context context) {
        this.context = context;
    }

    /**
     * params[0] is a name relative to the files directory; for example, "a.jpg" becomes
     * <filesDir>/a.jpg in the PUT body.
     */
    protected AsyncTaskResult uploadImage(String... params) {
        try {
            // Get url
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url("http://" + AppMetadata.serverHost + ":8080/api/upload/url")
                    .get()
                    .addHeader("user_token", HeaderUtil.getHeaders().get("user_token"))
                    .addHeader("app_id", HeaderUtil.getHeaders().get("app_id"))
                    .addHeader("signatures", HeaderUtil.getHeaders().get("signatures"))
                    .build();

            Response response = client.newCall(request).execute();

            // A failed lookup closes the response and turns its status code into the failure.
            if (!response.isSuccessful()) {
                response.close();
                return new AsyncTaskResult<>(new Exception("Get url response code: " + response.code()));
            } else {
                String responseBody = response.body().string();
                JSONObject responseObject = new JSONObject(responseBody);
                String url = responseObject.getString("url");
                String path = params[0];
                // The PUT targets the returned url directly and does not send the app headers.
                Request uploadRequest = new Request.Builder()
                        .url(url)
                        .put(RequestBody.create(MediaType.parse("image/jpeg"), new File(context.getFilesDir() + "/" + path)))
                        .build();

                Response uploadResponse = client.newCall(uploadRequest).execute();
                // The status code is still readable after close, because closing only frees the
                // body.
                uploadResponse.close();
                if (!uploadResponse.isSuccessful()) {
                    return new AsyncTaskResult<>(new Exception("Upload file response code: " + uploadResponse.code()));
                } else {
                    // A reply without "objectId" makes getString throw here, so the task fails
                    // even after a successful PUT.
                    return new AsyncTaskResult<>(responseObject.getString("objectId"));
                }
            }
        } catch (Exception e) {
            return new AsyncTaskResult<>(e);
        }
    }

    /**
     * Runs on the UI thread; context must be a MainActivity, and the picture download is started
     * before the chat message is sent.
     */
    protected void handleResult(AsyncTaskResult result) {
        super.onPostExecute(result);
        Exception exception = result.getException();
        if (exception != null) {
            Log.e("UPLOAD_TASK", "UploadTask failed", exception);
        } else {
            ((MainActivity) context).downloadPicture((String) result.getValue());
            ChatMessage xmppMessage = new ChatMessage((String) result.getValue(), "image");
            ((MainActivity) context).xmppService.xmppClient.sendMessage(xmppMessage, AppMetadata.partnerToken);
        }
    }

    /**
     * The raw AsyncTask passes whatever array execute received, so it has to be a real String[]
     * for this cast to succeed.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return uploadImage((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((AsyncTaskResult) result);
    }
}
