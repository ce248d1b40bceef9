package sts.trading.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sts.android.mone.AppConfig;

/**
 * Plain HTTP calls that return the response body, or "ERROR ..." when the call fails.
 */
public class BaseApi {

   public String post(String url, String jsonBody) {
      return call(url, jsonBody);
   }

   public String get(String url) {
      return call(url, null);
   }

   private String call(String url, String body) {
      try {
         HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.apiUrl(url)).openConnection();
         conn.setConnectTimeout(10000);
         conn.setReadTimeout(10000);
         if (body != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
               out.write(body.getBytes(StandardCharsets.UTF_8));
            }
         }
         if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return "ERROR " + conn.getResponseCode();
         }
         try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
               buf.write(chunk, 0, n);
            }
            return buf.toString("UTF-8");
         }
      } catch (Exception e) {
         return "ERROR " + e;
      }
   }
}
