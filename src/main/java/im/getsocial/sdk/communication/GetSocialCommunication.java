/*
 * One HTTP request to the API, built from a method, a URL and an optional JSON body. Headers are
 * collected in insertion order before send(). send() opens a fresh connection for every call,
 * writes the body if there is one, and returns the response body as UTF-8 text, throwing
 * IOException for any status outside 200–299. readAll is also used by the Cache and the
 * Configuration to read streams whole.
 */
package im.getsocial.sdk.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request to the API: method (the operation), URL, optional JSON body and headers.
 */
public class GetSocialCommunication {

  private final String operation;
  private final String url;
  private final String requestBody;
  /**
   * Setting a header again replaces its value but keeps its first position.
   */
  private final Map<String, String> headers = new LinkedHashMap<>();

  public GetSocialCommunication(String operation, String url, String requestBody) {
    this.operation = operation;
    this.url = url;
    this.requestBody = requestBody;
  }

  public String getOperation() {
    return operation;
  }

  public String getUrl() {
    return url;
  }

  public String getRequestBody() {
    return requestBody;
  }

  public void setHeader(String name, String value) {
    headers.put(name, value);
  }

  /**
   * Sends the request and returns the answer's body; an answer other than 2xx throws.
   */
  public String send() throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      // A method name that HttpURLConnection does not accept throws ProtocolException, which is an
      // IOException.
      connection.setRequestMethod(operation);
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      for (Map.Entry<String, String> header : headers.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      if (requestBody != null) {
        connection.setDoOutput(true);
        // Set after the custom headers, so this value replaces any Content-Type header given
        // through setHeader.
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(requestBody.getBytes("UTF-8"));
        out.close();
      }
      int status = connection.getResponseCode();
      // For example, 204 passes, while 304 or 404 throws with the method, URL and status in the
      // message.
      if (status < 200 || status >= 300) {
        throw new IOException(operation + " " + url + " answered " + status);
      }
      return new String(readAll(connection.getInputStream()), "UTF-8");
    } finally {
      // Runs whether send returns or throws, so no connection is left open.
      connection.disconnect();
    }
  }

  public static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    // Copies in chunks of up to 8 KB until read returns -1 at the end of the stream.
    for (int n; (n = in.read(buffer)) != -1; ) {
      out.write(buffer, 0, n);
    }
    // The stream is closed only after a full read, so an exception during reading leaves it open.
    in.close();
    return out.toByteArray();
  }
}
