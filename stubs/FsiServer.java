/*
 * 替身（stand-in）：国家医保信息平台（FSI）与医院本地电子凭证服务的简易替身，仅供测试与示例使用，
 * 不是真实平台。基于 JDK 自带的 HttpServer，只绑定 127.0.0.1。
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;

/**
 * 医保平台替身：校验 x-tif-* 请求头，按交易编号应答；目录 folder 中放置 9102 下载的文件、
 * 1312 的 hilist.json（JSON 数组）和电子凭证查询的 ecvoucher.json。
 */
public class FsiServer {

    private final HttpServer server;
    private final String paasid;
    private final String token;
    private final Path folder;

    /**
     * 启动替身
     *
     * @param port   端口（0：任一空闲端口）
     * @param paasid 医院id
     * @param token  签名密匙
     * @param folder 文件目录
     */
    public FsiServer(int port, String paasid, String token, Path folder) throws IOException {
        this.paasid = paasid;
        this.token = token;
        this.folder = folder;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String why = checkHeaders(exchange.getRequestHeaders());
            if (why != null) {
                JSONObject error = new JSONObject();
                error.put("code", 1);
                error.put("message", why);
                reply(exchange, 200, error);
                return;
            }
            JSONObject request = JSON.parseObject(new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String infno = request.getString("infno");
            if (infno == null) {
                queryVoucher(exchange);
            } else if ("9102".equals(infno)) {
                String filename = request.getJSONObject("input").getJSONObject("fsDownloadIn").getString("filename");
                Path file = folder.resolve(filename);
                if (Files.isRegularFile(file)) {
                    reply(exchange, 200, Files.readAllBytes(file));
                } else {
                    reply(exchange, 404, ("文件不存在：" + filename).getBytes(StandardCharsets.UTF_8));
                }
            } else if ("1312".equals(infno)) {
                JSONObject output = new JSONObject();
                output.put("data", JSON.parseArray(read("hilist.json")));
                reply(exchange, 200, answer(request, output));
            } else if ("9204".equals(infno)) {
                JSONObject wrapped = new JSONObject();
                wrapped.put("code", 0);
                wrapped.put("data", answer(request, request.get("input")));
                reply(exchange, 200, wrapped);
            } else {
                reply(exchange, 200, answer(request, request.get("input")));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * 校验 DataHandler.buildHeaders 设置的请求头
     *
     * @return 不通过的原因，通过时为null
     */
    private String checkHeaders(Headers headers) {
        if (!paasid.equals(headers.getFirst("x-tif-paasid"))) {
            return "x-tif-paasid 无效：" + headers.getFirst("x-tif-paasid");
        }
        String timestamp = headers.getFirst("x-tif-timestamp");
        String text = timestamp + token + headers.getFirst("x-tif-nonce") + timestamp;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            if (!String.format("%064x", new BigInteger(1, digest)).equals(headers.getFirst("x-tif-signature"))) {
                return "x-tif-signature 签名校验失败";
            }
        } catch (NoSuchAlgorithmException e) {
            return e.getMessage();
        }
        return null;
    }

    /**
     * 电子凭证查询：应答 ecvoucher.json 中的凭证
     */
    private void queryVoucher(HttpExchange exchange) throws IOException {
        JSONObject result = new JSONObject();
        String voucher = read("ecvoucher.json");
        if (voucher == null) {
            result.put("type", "fail");
            result.put("message", "未查询到电子凭证");
        } else {
            result.put("type", "success");
            result.put("message", "查询成功");
            result.put("data", JSON.parseObject(voucher));
        }
        reply(exchange, 200, result);
    }

    /**
     * 标准应答报文
     */
    private JSONObject answer(JSONObject request, Object output) {
        JSONObject response = new JSONObject();
        response.put("infcode", 0);
        response.put("inf_refmsgid", request.getString("msgid"));
        response.put("respond_time", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        response.put("err_msg", "成功");
        response.put("cainfo", request.getString("cainfo"));
        response.put("signtype", request.getString("signtype"));
        response.put("output", output);
        return response;
    }

    private String read(String name) throws IOException {
        Path file = folder.resolve(name);
        return Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
