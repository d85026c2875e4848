package io.myplant.maintenancefeedback;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RecordingPutter {
    /**
     * Sends the commit JSON with PUT to /recordings when one is set. The response code is printed
     * but never checked, so any status passes.
     */
    public static void optionallyPutRecording(UpdateUploadArguments uploadArgs) {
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
            } catch (IOException e) {
                Log.d("NativeUploadModule", "JSON put failed.");
            }
        }
    }
}
