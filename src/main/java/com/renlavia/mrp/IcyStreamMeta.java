package com.renlavia.mrp;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * IcyStreamMeta retrieves the Meta Data of a Shoutcast Stream when available.
 */

class IcyStreamMeta {
    private static final String TAG = "IcyStream";

    private Map<String,String> metadataMap;
    private URL streamUrl;
    private boolean isError = false;

    /**
     * Reads StreamTitle field from meta data
     * @return Actual title of song being played of empty string if meta data not available
     */
    String getStreamTitle() {
        // The map is null until the first successful read after setStreamUrl, so an empty string
        // is returned.
        Map<String, String> data = getMetadataMap();
        return (data != null && data.containsKey("StreamTitle"))
                ? data.get("StreamTitle")
                : "";
    }

    private Map<String,String> getMetadataMap(){
        return metadataMap;
    }

    /**
     * Synchronized so refreshes do not overlap. isError is reset first, so it reflects only the
     * latest attempt.
     */
    synchronized void refreshMeta() {
        try {
            isError =false;
            retreiveMetadata();
        } catch (IOException e) {
            isError = true;
            Log.e(TAG, "ERRORREF " + e.getMessage());
        }
    }

    /**
     * Refreshes meta data from stream being played.
     * Does currently not call itself periodically
     * @throws IOException On malformed URI or connection problems
     */
    private void retreiveMetadata() throws IOException {
        Response response;

        OkHttpClient client = new OkHttpClient();
        // Icy-MetaData 1 asks the server to interleave metadata blocks with the audio.
        Request request = new Request.Builder()
                .header("Icy-MetaData","1")
                .url(streamUrl)
                .build();

        response = client.newCall(request).execute();
        // Every way out of the read, a return or a throw, closes the response and its connection.
        try {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            int metaDataOffset = 0;
            Headers responseHeaders = response.headers();

             ResponseBody body = response.body();
            // Nothing to read without a body
            if (body == null)
                return;
            InputStream stream = body.byteStream();

            // First check if we find the Icy Headers
            if (responseHeaders.get("icy-metaint") == null)
            {
                // Some servers send the icy headers inside the body, so they are read from the stream
                // here.
                StringBuilder strHeaders = new StringBuilder();
                int c;
                // The whole return header is extracted. It should end with \r\n\r\n but
                // a max of 5000 chars is read in case it is missing.
                do {
                    c = stream.read();
                    if (c == -1) break; // Stream reached EOS

                    strHeaders.append((char) c);
                } while ((strHeaders.length() < 4 || !strHeaders.substring( strHeaders.length() - 4, strHeaders.length()).equals("\r\n\r\n"))
                        && strHeaders.length() <= 5000);

                // The meta data offset is in the format \r\nicy-metaint:16000\r\n
                Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                Matcher m = p.matcher(strHeaders.toString());
                if (m.find()) {
                    metaDataOffset = Integer.parseInt(m.group(2));
                }
            } else {
                // Check if we have a ICY metaint status
                metaDataOffset = Integer.parseInt(responseHeaders.get("icy-metaint"));
            }

            // Not worth continuing
            if (metaDataOffset == 0)
                return;

                int count = 0;
                int metaDataLength = 4080; // 4080 is the max length

                // The first byte is the meta data body length, this is how
                // the length is calculated
                StringBuilder metaData = new StringBuilder();

            int b;
            boolean inData;

                // Read the metadata byte per byte
                while ((b = stream.read()) != -1) {
                    count++;
                // Length of the meta data
                if (count == metaDataOffset + 1)
                    metaDataLength = b * 16;

                inData = count > metaDataOffset + 1 && count <= (metaDataOffset + 1 + metaDataLength);

                if (inData) {
                    // Zero bytes pad the block and are skipped.
                    if (b != 0) {
                        metaData.append((char) b);
                    }
                }

                // Stop once the end of the metadata block has been reached
                if (count > (metaDataOffset + metaDataLength)) {
                    break;
                }
            }

            // Set the new map
            metadataMap = parseMetadata(metaData.toString());

            stream.close();
        } finally {
            response.close();
        }
    }

    boolean isError() {
        return isError;
    }

    void setStreamUrl(URL streamUrl) {
        // Cleared so getStreamTitle returns an empty string until the new stream is read.
        this.metadataMap = null;
        this.streamUrl = streamUrl;
        isError = false;
    }

    /**
     * Parses ICY meta data of format: StreamTitle='Evanescence - Bring Me To Life';StreamUrl='www.example.com';
     * @param metaString Raw meta data
     * @return Parsed meta data
     */
    private static Map<String,String> parseMetadata(String metaString) {
        Map<String,String> metadata = new HashMap<>();
        // An empty string gives an empty map.
        String[] metaParts = metaString.split(";");
        // The key is letters only. The value runs from the first quote to the last one in each
        // part, so StreamTitle='A - B' gives key StreamTitle and value "A - B".
        Pattern p = Pattern.compile("([a-zA-Z]+)='([\\S|\\s]*)'");
        for (String metaPart : metaParts) {
            Matcher m = p.matcher(metaPart);
            if (m.find()) {
                metadata.put(m.group(1), m.group(2));
            }
        }

        return metadata;
    }
}
