/*
 * Sends one POST over HttpURLConnection and returns the response body as bytes. For HTTPS it
 * installs an SSL socket factory built from the default JSSE key and trust managers. It can route
 * through an HTTP proxy and copies a fixed set of signing headers from the caller's HttpHeaders.
 * It writes the body as UTF-8, then reads the success or error body. Every failure, including a
 * status other than 200, 201 or 202, leaves as a RuntimeException naming the URL.
 */
package com.galvovex.fsi.utils;

import com.galvovex.core.log.MyLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.springframework.http.HttpHeaders;

public class HttpUtils {

    private static  final  MyLog LOG = MyLog.getLog(HttpUtils.class);

    //代理服务器
    private static String PROXY_HOST = "";
    /**
     * Both proxy settings are mutable statics shared by every call. The proxy is used only when
     * the host is non-empty, and then the port must parse as an integer.
     */
    private static String PROXY_PORT = "";

    /**
     * 发送POST请求
     *
     * @param requestUrl 请求地址
     * @param readTimeout 返回超时(毫秒)
     * @param outputStr 参数
     * @return 字节型响应内容
     */
    public static byte[] post(String requestUrl, String outputStr, int connectTimeout, int readTimeout
            ,HttpHeaders httpHeaders,boolean isFile) {
        // Timeouts are in milliseconds, with zero meaning no limit. httpHeaders must not be null
        // because each header is looked up in it. isFile selects an octet-stream body with
        // keep-alive, otherwise a JSON content type.
        try {
            // 创建SSLContext对象，并使用默认的信任管理器初始化
            SSLContext sslContext = SSLContext.getInstance("SSL", "SunJSSE");
            // Null key and trust managers make init fall back to the JSSE defaults.
            sslContext.init(null, null, new SecureRandom());
            // 从上述SSLContext对象中得到SSLSocketFactory对象
            SSLSocketFactory ssf = sslContext.getSocketFactory();

            URL url = new URL(requestUrl);
            HttpURLConnection httpUrlConn;
            if (PROXY_HOST.length() > 0) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PROXY_HOST, Integer.valueOf(PROXY_PORT)));
                httpUrlConn = (HttpURLConnection) url.openConnection(proxy);
            }
            else {
                httpUrlConn = (HttpURLConnection) url.openConnection();
            }

            // Starts as an empty stream so the finally block has something to close even if the
            // request fails before any response.
            InputStream inputStream = new ByteArrayInputStream(new byte[0]);

            try {
                // The socket factory applies only to HTTPS connections; plain HTTP skips it.
                if (httpUrlConn instanceof HttpsURLConnection) {
                    HttpsURLConnection httpsConn = (HttpsURLConnection) httpUrlConn;
                    // 设置套接工厂
                    httpsConn.setSSLSocketFactory(ssf);
                }

                //http请求设置
                httpUrlConn.setRequestProperty("Charset", "UTF-8");
                if(isFile){
                    httpUrlConn.setRequestProperty("Content-Type", "application/octet-stream");
                    httpUrlConn.setRequestProperty("Connection", "Keep-Alive");

                }else {
                    httpUrlConn.setRequestProperty("Content-type", "application/json");
                }
                httpUrlConn.setDoOutput(true);
                httpUrlConn.setDoInput(true);
                httpUrlConn.setUseCaches(false);
                httpUrlConn.setReadTimeout(readTimeout);
                httpUrlConn.setConnectTimeout(connectTimeout);
                // Only these eight headers are forwarded, each only when present and with its
                // first value; other entries in httpHeaders are ignored.
                if(httpHeaders.containsKey("x-tif-paasid"))
                    httpUrlConn.setRequestProperty("x-tif-paasid", httpHeaders.getFirst("x-tif-paasid"));
                if(httpHeaders.containsKey("x-tif-signature"))
                    httpUrlConn.setRequestProperty("x-tif-signature", httpHeaders.getFirst("x-tif-signature"));
                if(httpHeaders.containsKey("x-tif-timestamp"))
                    httpUrlConn.setRequestProperty("x-tif-timestamp", httpHeaders.getFirst("x-tif-timestamp"));
                if(httpHeaders.containsKey("x-tif-nonce"))
                    httpUrlConn.setRequestProperty("x-tif-nonce", httpHeaders.getFirst("x-tif-nonce"));
                if(httpHeaders.containsKey("x-rio-paasid"))
                    httpUrlConn.setRequestProperty("x-rio-paasid", httpHeaders.getFirst("x-rio-paasid"));
                if(httpHeaders.containsKey("x-rio-signature"))
                    httpUrlConn.setRequestProperty("x-rio-signature", httpHeaders.getFirst("x-rio-signature"));
                if(httpHeaders.containsKey("x-rio-timestamp"))
                    httpUrlConn.setRequestProperty("x-rio-timestamp", httpHeaders.getFirst("x-rio-timestamp"));
                if(httpHeaders.containsKey("x-rio-nonce"))
                    httpUrlConn.setRequestProperty("x-rio-nonce", httpHeaders.getFirst("x-rio-nonce"));


                //设置请求方式
                httpUrlConn.setRequestMethod("POST");

                // 当有数据需要提交时
                if (null != outputStr) {
                    // A null outputStr sends no body; otherwise the text is written once and the
                    // stream closed before the response is read.
                    OutputStream outputStream = httpUrlConn.getOutputStream();
                    // 注意编码格式，防止中文乱码
                    outputStream.write(outputStr.getBytes(StandardCharsets.UTF_8));
                    outputStream.close();
                }

                int code = httpUrlConn.getResponseCode();
                LOG.info("打印响应码：" + code);
                // Other statuses throw their UTF-8 error body, which the outer catch rewraps. For
                // example, a 404 with body x ends as "http request error url:" plus the URL, a
                // comma and x.
                if (code == 200 || code == 201 || code == 202) {
                    inputStream = httpUrlConn.getInputStream();
                } else {
                    inputStream = httpUrlConn.getErrorStream();
                    byte[] buffer = IOUtils.toByteArray(inputStream);
                    String result = IOUtils.toString(buffer, "UTF-8");
                    throw new RuntimeException(result);
                }

                // The whole body is buffered in memory before finally closes the stream and
                // disconnects.
                return IOUtils.toByteArray(inputStream);
            }
            finally {
                inputStream.close();
                httpUrlConn.disconnect();
            }
        } catch (Exception e) {
            // The log keeps the original stack trace, while the rethrown exception carries only
            // its message text.
            LOG.error("http request error url:" + requestUrl,e);
            throw new RuntimeException("http request error url:" + requestUrl + "," + e.getMessage());
        }
    }

}
