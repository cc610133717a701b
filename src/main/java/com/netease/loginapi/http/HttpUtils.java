/*
 * Performs blocking GET and POST requests with HttpURLConnection and returns the response body as
 * a string. Each public method gets a connection from openConnection, which sets SDK version
 * headers and timeouts. For https URLs it also sets a hostname verifier and a TLS context backed
 * by the platform trust store. The connection then goes to readResponse and is disconnected in
 * finally. readResponse stores the latest response headers in a static field that
 * getResponseHeader reads, so a header must be read after the request that set it and before
 * another request replaces it. I/O and TLS setup failures are logged and give a null result, while
 * a non-200 status throws HttpException.
 */
package com.netease.loginapi.http;

import android.os.Build;
import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.NELog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * rest请求工具类
 */
@Deprecated
public class HttpUtils {
    private static final String LOG_TAG = "c";
    private static final int CONNECT_TIMEOUT_MS = 20000;
    private static final int READ_TIMEOUT_MS = 60000;
    private static final int BUFFER_SIZE = 8192;
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    /**
     * Shared by all requests and threads; it holds only the headers of the response read most
     * recently.
     */
    private static Map<String, List<String>> responseHeaders;

    public static String get(String url) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url, METHOD_GET);
            // A 200 body comes back with a newline after each line. A failure caught below makes
            // the method return null, while an HttpException from readResponse passes through
            // after the finally disconnects.
            return readResponse(connection);
        } catch (IOException e) {
            NELog.e(LOG_TAG, NELog.stackWriter(e));
        } catch (KeyManagementException e) {
            NELog.e(LOG_TAG, NELog.stackWriter(e));
        } catch (NoSuchAlgorithmException e) {
            NELog.e(LOG_TAG, NELog.stackWriter(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
                NELog.d(LOG_TAG, "get disconnect");
            }
        }
        return null;
    }

    public static String getWithMeta(String url, String meta) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url, METHOD_GET);
            // Must be set before readResponse, because getResponseCode sends the request and
            // request properties cannot change after connecting.
            connection.setRequestProperty("yd-meta", meta);
            return readResponse(connection);
        } catch (IOException e) {
            NELog.e(LOG_TAG, NELog.stackWriter(e));
        } catch (KeyManagementException e) {
            NELog.e(LOG_TAG, NELog.stackWriter(e));
        } catch (NoSuchAlgorithmException e) {
            NELog.e(LOG_TAG, NELog.stackWriter(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
                NELog.d(LOG_TAG, "sso disconnect");
            }
        }
        return null;
    }

    public static String post(String url, boolean json) throws HttpException {
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        try {
            // Moves the query into the body: "path?a=1&b=2" becomes the URL "path" and the body
            // "a=1&b=2"; the limit of 2 leaves any later '?' inside the body.
            String[] urlSegment = url.split("\\?", 2);
            String params = null;
            if (urlSegment.length > 1) {
                params = urlSegment[1];
            }
            url = urlSegment[0];

            connection = openConnection(url, METHOD_POST);
            // With no query, or an empty one, nothing is written and the POST is sent without a
            // body.
            if (!TextUtils.isEmpty(params)) {
                if (json) {
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                }
                connection.setDoOutput(true);
                connection.setDoInput(true);
                outputStream = new DataOutputStream(connection.getOutputStream());
                // writeBytes keeps only the low byte of each char, so params must already be
                // ASCII, for example percent-encoded form data.
                outputStream.writeBytes(params);
                outputStream.flush();
            }
            return readResponse(connection);
        } catch (IOException e) {
            NELog.e(LOG_TAG, NELog.stackWriter(e));
        } catch (KeyManagementException e) {
            NELog.e(LOG_TAG, NELog.stackWriter(e));
        } catch (NoSuchAlgorithmException e) {
            NELog.e(LOG_TAG, NELog.stackWriter(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
                NELog.d(LOG_TAG, "post disconnect");
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    NELog.e(LOG_TAG, NELog.stackWriter(e));
                }
            }
        }
        return null;
    }

    private static String readResponse(HttpURLConnection connection) throws HttpException {
        int responseCode;
        String line;
        BufferedReader bufferedReader = null;
        StringBuilder builder = new StringBuilder();
        try {
            // getResponseCode sends the request if it has not been sent yet and blocks until the
            // status arrives, bounded by the timeouts set in openConnection.
            responseCode = connection.getResponseCode();
            NELog.d(LOG_TAG, "response code: " + responseCode);
            // 保存response header
            responseHeaders = connection.getHeaderFields();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                return builder.toString();
            } else {
                // A status with no error body, such as 204, has no error stream.
                if (connection.getErrorStream() != null) {
                    bufferedReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line);
                    }
                }
                // A 404 with body "not found" gives code 404 and that message. Not being an
                // IOException, it skips the catch below, but the finally still closes the reader.
                throw new HttpException(responseCode, builder.toString());
            }
        } catch (IOException e) {
            // An I/O failure while reading is logged and null is returned.
            NELog.e(LOG_TAG, NELog.stackWriter(e));
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                    NELog.d(LOG_TAG, "buffer close");
                } catch (IOException e) {
                    NELog.e(LOG_TAG, NELog.stackWriter(e));
                }
            }
        }
        return null;
    }

    public static String postForm(String url) throws HttpException {
        // Same as post with json false, so no JSON Content-Type is set.
        return post(url, false);
    }

    private static HttpURLConnection openConnection(String url, String method) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        URL requestUrl = new URL(url);
        HttpURLConnection connection;
        // The check is on the raw string and is case-sensitive, so only a lowercase "https:"
        // scheme gets the verifier and TLS context set below.
        if (url.startsWith("https:")) {
            HttpsURLConnection https = (HttpsURLConnection) requestUrl.openConnection();
            connection = https;
            // Set on this connection only, replacing the default verifier for this one request.
            https.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Over HTTPS only this exact hostname passes verification, and only with a
                    // certificate the default verifier finds issued for it; anything else fails.
                    return hostname.equals("reg.login.example")
                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            // A new TLS context is built for every request. It has no key managers, so no client
            // certificate is sent, and it uses the default randomness source. Server trust is
            // decided by SystemTrustManager.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new SystemTrustManager()}, null);
            https.setSSLSocketFactory(sc.getSocketFactory());
        } else {
            connection = (HttpURLConnection) requestUrl.openConnection();
        }
        // 低版本系统关闭keep-alive
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // A JVM-wide property, so below FROYO it also affects every later connection.
            System.setProperty("http.keepAlive", "false");
        }
        // Every request carries the SDK version name and version code as headers.
        connection.setRequestProperty("yd-version", NEConfig.SDK_VERSION);
        connection.setRequestProperty("yd-version-code", String.valueOf(NEConfig.SDK_VERSION_CODE));
        connection.setRequestMethod(method);
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        // Caches are off, so each call goes to the server.
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * 获取请求响应中的某字段
     *
     * @param field 响应头字段名
     * @return 该字段的第一个值，不存在时返回null
     */
    public static String getResponseHeader(String field) {
        // Copied into a local so that another request replacing the field cannot swap the map
        // between the null check and get.
        Map<String, List<String>> headers = responseHeaders;
        if (headers != null) {
            List<String> header = headers.get(field);
            if (header != null && header.size() > 0) {
                // A header sent on several lines returns only its first value.
                return header.get(0);
            }
        }
        return null;
    }

    /**
     * Server chains are checked against every trust manager of the platform's default trust store.
     */
    static class SystemTrustManager implements X509TrustManager {

        private SystemTrustManager() {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Null or empty chains throw IllegalArgumentException, not CertificateException.
            if (chain == null) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
            }
            if (chain.length <= 0) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
            }
            // Only a null authType is rejected here; any non-null value goes on to the platform
            // check.
            if (!(null != authType)) {
                throw new CertificateException("checkServerTrusted: AuthType is not " + "RSA");
            }
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                // A null KeyStore makes the factory load the system default trust store.
                tmf.init((KeyStore) null);
                TrustManager[] trustManagers = tmf.getTrustManagers();
                // Each trust manager must accept the chain; the first rejection ends the loop.
                for (TrustManager trustManager : trustManagers) {
                    X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                    x509TrustManager.checkServerTrusted(chain, authType);
                }
            } catch (Exception e) {
                // Any failure, including a rejection or a missing algorithm, is rethrown as a
                // CertificateException wrapping it, which fails the handshake.
                throw new CertificateException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}
