/*
 * Streams a byte range of a file as one multipart/form-data part over HttpURLConnection in chunked
 * streaming mode. The listener sees each piece before it is written and can abort the upload by
 * throwing InterruptedException, which makes the call return false.
 */
package io.myplant.maintenancefeedback;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class UploadFileHelper {

    /**
     * filesize is the length of the whole file, readbytes the length of the range, processed the
     * running total, and readCount the length of this piece.
     */
    public static interface UploadFileListener{
        public void onProgress(long filesize, long readbytes, long processed, long readCount) throws InterruptedException;
    }

    private UploadFileListener listener;

    public UploadFileHelper( UploadFileListener listener) {
        this.listener = listener;
    }

    private static final String LINE = "\r\n";

    /**
     * offset and size pick the range; chunkSize sets both the streaming chunk and the read piece
     * size.
     */
    public boolean postFile(String fieldName, String endUri, Map<String, String> headers, File targetFile, long offset, long size, int chunkSize) throws UnauthorizedException {
        return uploadFile("POST", fieldName, endUri, headers, targetFile, offset, size, chunkSize);
    }

    private boolean uploadFile(String httpMethod, String fieldName, String endUri, Map<String, String> headers, File targetFile, long offset, long limit, int chunkSize) throws UnauthorizedException {

        try (FileInputStream bufferFileInputStream = new FileInputStream(targetFile)) {
               long backoffset = 0;

            long fileSize = targetFile.length();
            // The range is clipped to the end of the file. For example, a 25 MB file at offset 20
            // MB with a 10 MB limit sends 5 MB.
            long readBytes = Math.min(limit, fileSize - offset);

            if (offset > 0) {
                bufferFileInputStream.skip(offset);
            }

            // A random UUID serves as the boundary, so file content is unlikely to contain it.
            final String boundaryString = UUID.randomUUID().toString();
            URL url = new URL(endUri);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setDoOutput(true);

            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            if (headers != null) {
                headers.forEach((k, v) -> {
                    connection.setRequestProperty(k, v);
                });
            }

            connection.setRequestProperty(
                    "Content-Type", "multipart/form-data; boundary=" + boundaryString);

            connection.setRequestMethod(httpMethod);
            // In chunked streaming mode the body is sent without first buffering it to compute a
            // Content-Length.
            connection.setChunkedStreamingMode(chunkSize);
            connection.connect();

            OutputStream outputStream = connection.getOutputStream();
            // Part headers go through the writer and file bytes go straight to outputStream;
            // flushing the writer around the bytes keeps the order right.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);

            String fileName = targetFile.getName();
            // Send a binary file.
            writer.append("--" + boundaryString).append(LINE);
            writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"")
                    .append( LINE);
            writer.append("Content-Transfer-Encoding: binary").append( LINE);
            writer.append( LINE);
            writer.flush();


            while (backoffset < readBytes) {
                // Pieces are chunkSize long except the last; for example, 600 KiB in 256 KiB
                // pieces gives 256, 256 and 88 KiB.
                byte[] bufferBytes = new byte[(int) Math.min(chunkSize, (readBytes - backoffset))];
                bufferFileInputStream.read(bufferBytes);

                backoffset += bufferBytes.length;

                // Called before the write, so an abort keeps this piece from being sent.
                listener.onProgress(fileSize, readBytes, backoffset, bufferBytes.length);

                outputStream.write(bufferBytes);

            }

            outputStream.flush();

            // A CRLF ends the part before the closing boundary.
            writer.append( LINE);
            writer.flush();

            writer.append( "--" + boundaryString + "--").append( LINE);
            writer.close();

            outputStream.close();


            int responseCode = connection.getResponseCode();
            // Any other status of 400 or above makes getInputStream throw an IOException, which
            // returns false.
            if (responseCode == 403) {
                throw new UnauthorizedException();
            }

            Log.d("NativeUploadModule", "responseCode: " + responseCode);
            InputStream responseStream = connection.getInputStream();
            responseStream.close();

            connection.disconnect();

            return true;


        } catch (InterruptedException ie) {
            // Only the listener throws InterruptedException here; both handlers fall through to
            // return false.
            Log.d("NativeUploadModule", "Canceled upload.");
        } catch (IOException ex) {
            Log.d("NativeUploadModule", "Upload error: " + ex.toString());
            ex.printStackTrace();
        }
        return false;
    }

}
