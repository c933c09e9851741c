/*
 * Downloads a JSON config text over HTTP and checks that it names a non-empty cnf_spec_select. The
 * outcome goes both to an optional ConfigListener and back as an int code: 1 valid, 3 bad JSON or
 * blank selector, 2 read failure, -1 no connection. The listener is called once per fetch and gets
 * the JSONObject only when the code is 1, otherwise null.
 */
package app.control;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher {
    public ConfigListener listener;

    public final int fetchConfig() {
        int result = 0;
        JSONObject configObj = null;
        ServerConfig.init();

        try {
            InputStream is = null;
            // Up to three attempts, each with a 6 s connect and 10 s read timeout; a success
            // breaks out at once, and each failure only logs, so after three failures the stream
            // is still null.
            for (int retry = 0; retry < 3; retry++) {
                try {
                    URL url = new URL("http://config.example:9909/HiPlay/001/PS001002.txt");
                    URLConnection connection = url.openConnection();
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(10000);
                    is = connection.getInputStream();
                    break;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();
                // Lines are joined without separators, so the payload's line breaks are dropped
                // before parsing; a readLine failure lands in the outer catch as code 2.
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    builder.append(line);
                }
                br.close();
                try {
                    JSONObject json = new JSONObject(builder.toString());
                    String cnf_spec_select = json.optString("cnf_spec_select");
                    // A selector that is empty or only whitespace counts as invalid, code 3, and
                    // the JSON is not passed to the listener.
                    if (TextUtils.isEmpty(cnf_spec_select) || TextUtils.isEmpty(cnf_spec_select.trim())) {
                        result = 3;
                    } else {
                        configObj = json;
                        result = 1;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    result = 3;
                }
            } else if (this.listener != null) {
                this.listener.onConfigLoaded(null);
                return -1;
            } else {
                return -1;
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            result = 2;
        }
        if (this.listener != null) {
            this.listener.onConfigLoaded(configObj);
        }
        return result;
    }

    public interface ConfigListener {
        void onConfigLoaded(JSONObject config);
    }
}
