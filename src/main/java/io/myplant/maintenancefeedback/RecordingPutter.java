package io.myplant.maintenancefeedback;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RecordingPutter {
    /**
     * Sends the commit JSON with PUT to /recordings when one is set. Returns false when the PUT
     * fails or answers other than 2xx, and true otherwise, also when no commit JSON is set.
     */
    public static boolean optionallyPutRecording(UpdateUploadArguments uploadArgs) {
        String commitJson = uploadArgs.getCommitJson();
        if (commitJson != null) {

            Log.d("NativeUploadModule", commitJson);

            try {
                URL url = new URL(uploadArgs.getApiBaseUrl() + "/recordings");

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("PUT");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type","application/json");
                con.setRequestProperty("Accept","application/json");
                con.setRequestProperty(uploadArgs.getTokenHeaderName(), uploadArgs.getToken());

                //add data
                OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream());
                writer.write(commitJson);
                writer.flush();
                writer.close();

                int code = con.getResponseCode();
                System.err.println(code);
                return code >= 200 && code < 300;
            } catch (IOException e) {
                Log.d("NativeUploadModule", "JSON put failed.");
                return false;
            }
        }
        return true;
    }
}
