package cn.melvetor.fuck.saas.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 请求处理. 对网络请求相关代码做的简单封装. 请在AndroidManifest中申请网络权限(Internet权限)
 */
public class ApiClient {

    /**
     * Lines are joined without their line breaks.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }
        bufferedReader.close();
        inputStreamReader.close();
        inputStream.close();
        return stringBuilder.toString();
    }

    /**
     * url is a path appended to the API base: the system property saas.api, by default the https
     * host with its trailing '/'. Each data entry is "key=value": the key goes
     * out as is and only the text after the first '=' is URL-encoded. An entry with no '=' becomes
     * an empty key with the whole string encoded.
     */
    private static String requestWithTimeout(String url, int timeout, String... data)
            throws IOException {
        HttpURLConnection httpURLConnection =
                (HttpURLConnection)
                        new URL(System.getProperty("saas.api", "https://api.xixunyun.com/") + url).openConnection();
        // With no data the request stays a GET; any data makes it a form POST.
        if (data.length > 0) {
            httpURLConnection.setRequestMethod("POST");
            // Android's connection allows the body without it; the JDK's refuses to write one.
            httpURLConnection.setDoOutput(true);
            StringBuilder stringBuilder = new StringBuilder();
            OutputStream outputStream = httpURLConnection.getOutputStream();
            for (String string : data) {
                stringBuilder.append(string.substring(0, string.indexOf("=") + 1));
                stringBuilder.append(
                        URLEncoder.encode(
                                string.substring(string.indexOf("=") + 1, string.length()),
                                "UTF-8"));
                stringBuilder.append("&");
            }
            // The trailing '&' is cut off, so "a=1" and "b=x y" are sent as "a=1&b=x+y".
            outputStream.write(
                    stringBuilder
                            .substring(0, stringBuilder.length() - 1)
                            .getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
            outputStream.close();
        }
        httpURLConnection.setConnectTimeout(timeout);
        httpURLConnection.setReadTimeout(timeout);
        httpURLConnection.connect();
        // Any status other than 200 returns "" rather than throwing, so callers must treat an
        // empty string as failure.
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return readStream(httpURLConnection.getInputStream());
        }
        return "";
    }

    /**
     * 30000 ms is applied to both the connect and the read timeout.
     */
    public static String request(String url, String... data) throws IOException {
        return requestWithTimeout(url, 30000, data);
    }
}
