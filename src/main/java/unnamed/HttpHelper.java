/*
 * Wraps HttpURLConnection for the app's network calls: a bitmap download, a JSON POST, a GET and a
 * file upload, each with 15-second connect and read timeouts. Each public method catches its own
 * exceptions and signals failure by returning null or an empty string instead of throwing, and it
 * disconnects its connection in finally. Text replies are read line by line and joined together.
 * The POST and GET retry once when an HTTPS request gets status 400.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpHelper {
    private static final String TAG = "adf";

    /**
     * Returns null when the request, the stream or decoding fails; the stream and the connection
     * are closed in finally either way.
     */
    public static Bitmap loadBitmap(String urlStr) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            trustIfHttps(conn);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * When cookie is non-empty it is sent as the Authorization header. depth limits the retry:
     * only a first attempt (depth 0) over HTTPS that gets 400 is repeated, once, with depth 1. Any
     * other non-200 status or any exception returns an empty string, which ApiClient reads as rc
     * 0.
     */
    public static String postJson(String urlStr, String requestBody, String cookie, int depth) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            trustIfHttps(conn);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-javascript; charset=UTF-8");
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Authorization", cookie);
            }
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);

            // The body is always sent as UTF-8 bytes, matching the charset declared in the
            // Content-Type header.
            byte[] bodyBytes = requestBody.getBytes("UTF-8");

            OutputStream os = conn.getOutputStream();
            os.write(bodyBytes);
            os.flush();
            os.close();

            int rc = conn.getResponseCode();
            if (rc != 200) {
                if (rc == 400 && conn instanceof HttpsURLConnection && depth == 0) {
                    return postJson(urlStr, requestBody, cookie, 1);
                }
                return result.toString();
            }

            InputStream is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine drops line breaks, so a multi-line reply comes back as one joined string;
            // the reader uses the platform default charset.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result.toString();
    }

    /**
     * Same status, retry and cookie handling as postJson, but it sends a GET with no body and logs
     * any non-200 status.
     */
    public static String getResult(String urlStr, String cookie, int depth) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            trustIfHttps(conn);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Authorization", cookie);
            }
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.connect();

            int rc = conn.getResponseCode();
            if (rc != 200) {
                Logger.log(TAG, urlStr + " getResult responseCode = " + conn.getResponseCode() + " " + conn.getResponseMessage());
                if (rc == 400 && conn instanceof HttpsURLConnection && depth == 0) {
                    return getResult(urlStr, cookie, 1);
                }
                return result.toString();
            }

            InputStream is = conn.getInputStream();

            reader = new BufferedReader(new InputStreamReader(is));
            String line;

            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result.toString();
    }

    /**
     * The body is the UTF-8 JSON, one '|' byte, then the raw file bytes. cookie goes in a Cookie
     * header prefixed with JSESSIONID rather than in Authorization. Unlike the other requests,
     * this one does not call trustIfHttps and has no 400 retry.
     */
    public static String uploadFile(String urlStr, String jsonStr, File file, String cookie) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String line;
        // 每次读取的字节限制
        int maxBufferSize = 1024;
        try {
            // 构造访问URL
            URL url = new URL(urlStr);
            // 通过HttpURLConnection发送http请求
            conn = (HttpURLConnection) url.openConnection();
            // 规定一次传输多大的数据
            conn.setChunkedStreamingMode(1024 * 1024);
            // 允许输入输出流
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // 不使用缓存
            conn.setUseCaches(false);
            // 请求方式
            conn.setRequestMethod("POST");
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", "JSESSIONID=" + cookie);
            }
            // 设置连接超时时间
            conn.setConnectTimeout(15 * 1000);
            // 读取
            conn.setReadTimeout(15 * 1000);
            // 设置http的连接类型为长连接
            conn.setRequestProperty("Connection", "Keep-Alive");
            // 字符串编码
            conn.setRequestProperty("Charset", "UTF-8");

            // 创建数据运输通道(从客户端向服务器)
            byte[] jsonBytes = jsonStr.getBytes("UTF-8");
            DataOutputStream postData = new DataOutputStream(conn.getOutputStream());
            // 写入json数据
            postData.write(jsonBytes);
            postData.write('|');
            // 读取需要传送的文件
            DataInputStream dis = new DataInputStream(new FileInputStream(file));
            try {
                // 创建缓冲区
                byte[] buffer = new byte[maxBufferSize];
                // Copies the file in reads of at most 1024 bytes until read returns -1; the file
                // stream is closed in finally even if a write fails.
                while (true) {
                    // 分块写入
                    int length = dis.read(buffer);
                    if (length == -1)
                        break;
                    postData.write(buffer, 0, length);
                }
            } finally {
                // 关闭流
                dis.close();
            }
            postData.flush();
            postData.close();
            System.out.println("============" + conn.getResponseCode());
            // Any non-200 status returns an empty string.
            if (conn.getResponseCode() != 200) {
                Logger.log(TAG, "uploadFile responseCode = " + conn.getResponseCode());
                return result.toString();
            }

            InputStream is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result.toString();
    }

    /**
     * Plain http connections are left untouched.
     */
    private static void trustIfHttps(HttpURLConnection conn) throws KeyManagementException, NoSuchAlgorithmException {
        if (conn instanceof HttpsURLConnection) {
            trustAllCertificates((HttpsURLConnection)conn);
        }
    }

    /**
     * Sets whatever default socket factory and hostname verifier HttpsURLConnection currently
     * holds on this connection explicitly, so it gets the same certificate and host-name checks as
     * a default HTTPS connection.
     */
    private static void trustAllCertificates(HttpsURLConnection conn) throws KeyManagementException, NoSuchAlgorithmException {
        // 使用系统默认的SSL套接字工场
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // 设置SSL套接字工场
        conn.setSSLSocketFactory(factory);

        // 设置系统默认的主机名验证器
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        conn.setHostnameVerifier(verifier);
    }
}
