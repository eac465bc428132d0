/*
 * Sends a bodiless HTTP POST to a URL with Apache DefaultHttpClient, reads the whole response as
 * ISO-8859-1 text, and parses it into a JSONObject. Every stage catches its own exceptions, so a
 * failure shows up only as a null return. A failed request leaves the stream null, reading it then
 * fails and leaves the text empty, and parsing the empty text throws JSONException.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetcher {

    public static JSONObject fetchJson(String url) {

        InputStream is = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost(url);

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
        }

        String json = "";
        try {
            // The reader buffers 8 characters; readLine strips line ends, so each line gets "\n"
            // added back.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            json = sb.toString();
        } catch (Exception e) {
        }
        // try parse the string to a JSON object
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(json);
        } catch (JSONException e) {
        }
        return jObj;
    }
}
