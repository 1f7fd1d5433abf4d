/*
 * Drives DataHandler against a local FsiServer for each kind of transaction. One server, one RSA
 * key pair and one handler are built once and shared by every test, and a single temp folder holds
 * both the server's file folder and the handler's save folder. Each test builds requests with the
 * request helper, invokes them, and checks the echoed fields, outputs, saved files and exceptions.
 */
package com.galvovex.fsi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvovex.core.exception.BizException;
import com.galvovex.sdk.model.fileupload.DownloadResponseOutputData;
import com.galvovex.sdk.model.hsecfc.LocalQrCodeQueryResponseOutput;
import com.galvovex.sdk.vopackage.VoFsiRequest;
import com.galvovex.sdk.vopackage.VoFsiResponse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.FsiServer;

/**
 * DataHandler 各交易经医保平台替身的测试
 */
public class DataHandlerTest {

    @TempDir
    static Path temp;
    static Path platform;
    static FsiServer server;
    static KeyPair keys;
    static DataHandler handler;

    @BeforeAll
    static void start() throws Exception {
        // The server resolves files only inside this subfolder, so files written straight under
        // temp, such as b.txt, lie outside it.
        platform = Files.createDirectory(temp.resolve("platform"));
        server = new FsiServer(0, "paasid", "token", platform);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key allows up to 117 bytes of PKCS#1 plaintext, ample for a short password
        // followed by the token.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        // The save path has two levels that do not exist yet, and fileDownload expects a.txt to
        // appear under save/sub, so the handler must create them.
        handler = DataHandler.newInstance(server.getUrl(), "paasid", "token", publicKey, temp + "/save/sub/");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * msgid is MSG plus the code, so each response's inf_refmsgid can be checked against it; input
     * is parsed from text, so an object or an array both fit.
     */
    static VoFsiRequest request(String infno, String input) {
        VoFsiRequest request = new VoFsiRequest();
        request.setInfno(infno);
        request.setMsgid("MSG" + infno);
        request.setInf_time("2026-12-11 10:00:00");
        request.setInput(JSON.parse(input));
        return request;
    }

    @Test
    void standardTransaction() {
        // The server echoes input as output for codes it does not handle specially, so output must
        // equal the input JSON.
        VoFsiResponse response = handler.invoke(request("1101", "{\"data\":{\"psn_no\":\"P1\"}}"));
        assertEquals(0, response.getInfcode());
        assertEquals("MSG1101", response.getInf_refmsgid());
        assertEquals(JSON.parse("{\"data\":{\"psn_no\":\"P1\"}}"), response.getOutput());

        // The server rejects a wrong token's signature but still answers HTTP 200 with code 1 and
        // the reason; the test expects a RuntimeException whose message carries that reason.
        DataHandler wrongToken = DataHandler.newInstance(server.getUrl(), "paasid", "wrong", null, temp + "/");
        RuntimeException e = assertThrows(RuntimeException.class, () -> wrongToken.invoke(request("1101", "{}")));
        assertTrue(e.getMessage().contains("签名校验失败"), e.getMessage());
    }

    @Test
    void settlementPassword() throws Exception {
        // The server copies the request's cainfo and signtype into the reply, so these assertions
        // see what the handler put on the request: the password followed directly by the token,
        // decrypted here with the private key.
        VoFsiResponse rfid = handler.invoke(request("2207", "{}"), "RFID", "123456");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(rfid.getCainfo()));
        assertEquals("123456token", new String(plain, StandardCharsets.UTF_8));
        assertEquals("RFID", rfid.getSigntype());

        // For 2304A, MOCK comes back as its own name, FACE_SETL gives uncheck, and an unknown
        // method gives an error text in cainfo rather than an exception.
        assertEquals("MOCK", handler.invoke(request("2304A", "{}"), "MOCK", "1").getCainfo());
        assertEquals("uncheck", handler.invoke(request("2304A", "{}"), "FACE_SETL", "1").getCainfo());
        assertEquals("無效的驗密方式：XX", handler.invoke(request("2304A", "{}"), "XX", "1").getCainfo());
        // 2201 is not treated as a settlement code, so even with RFID and a password the request
        // carries no cainfo or signtype.
        VoFsiResponse notSettlement = handler.invoke(request("2201", "{}"), "RFID", "123456");
        assertNull(notSettlement.getCainfo());
        assertNull(notSettlement.getSigntype());
    }

    /**
     * Builds a 9102 input with the fixed query number Q1 and institution H1; only the file name
     * varies.
     */
    static String download(String filename) {
        return "{\"fsDownloadIn\":{\"file_qury_no\":\"Q1\",\"filename\":\"" + filename + "\",\"fixmedins_code\":\"H1\"}}";
    }

    @Test
    void fileDownload() throws Exception {
        byte[] content = "文件内容".getBytes(StandardCharsets.UTF_8);
        // The file sits in the server's folder; the handler is expected both to save it under
        // save/sub with the same name and to return its bytes in filecontent.
        Files.write(platform.resolve("a.txt"), content);
        VoFsiResponse response = handler.invoke(request("9102", download("a.txt")));
        assertArrayEquals(content, Files.readAllBytes(temp.resolve("save/sub/a.txt")));
        // output is untyped, so it is round-tripped through JSON text to bind it to the model.
        DownloadResponseOutputData output = JSON.parseObject(JSON.toJSONString(response.getOutput()), DownloadResponseOutputData.class);
        assertArrayEquals(content, output.getFilecontent());
        assertEquals("Q1", output.getFile_qury_no());
        assertEquals("MSG9102", response.getInf_refmsgid());

        Path outside = Files.write(temp.resolve("b.txt"), content);
        // The server would resolve ../b.txt and the absolute path to the existing temp/b.txt and
        // serve it, so the BizException has to come from the handler.
        assertThrows(BizException.class, () -> handler.invoke(request("9102", download("../b.txt"))));
        assertThrows(BizException.class, () -> handler.invoke(request("9102", download(outside.toString()))));

        // The longer factory form ends with a mode argument; with oss the test expects the content
        // to be returned but no file to be written under the oss folder.
        DataHandler oss = DataHandler.newInstance(server.getUrl(), "paasid", "token", null, temp + "/oss/", 10, 60, "oss");
        VoFsiResponse notSaved = oss.invoke(request("9102", download("a.txt")));
        assertFalse(Files.exists(temp.resolve("oss/a.txt")));
        assertNotNull(JSON.parseObject(JSON.toJSONString(notSaved.getOutput()), DownloadResponseOutputData.class).getFilecontent());

        // A missing file makes the server answer 404 with a plain-text body, and the test expects
        // a RuntimeException whose message contains that body.
        RuntimeException e = assertThrows(RuntimeException.class, () -> handler.invoke(request("9102", download("none.txt"))));
        assertTrue(e.getMessage().contains("文件不存在：none.txt"), e.getMessage());
    }

    @Test
    void catalogQuery() throws Exception {
        String rows = "[{\"hilist_code\":\"C1\",\"hilist_name\":\"甲\"},{\"hilist_code\":\"C2\",\"hilist_name\":\"乙\"}]";
        // hilist.json is a JSON array; the server places it under output.data, where it must come
        // back unchanged.
        Files.write(platform.resolve("hilist.json"), rows.getBytes(StandardCharsets.UTF_8));
        VoFsiResponse response = handler.invoke(request("1312", "{\"data\":{}}"));
        assertEquals(JSON.parseArray(rows), ((JSONObject) response.getOutput()).getJSONArray("data"));
    }

    @Test
    void wrapped9204() {
        // For 9204 the server nests the standard answer under data beside code 0; the handler is
        // expected to unwrap it so the response looks like any other.
        VoFsiResponse response = handler.invoke(request("9204", "{\"data\":{\"k\":\"v\"}}"));
        assertEquals("MSG9204", response.getInf_refmsgid());
        assertEquals(JSON.parse("{\"data\":{\"k\":\"v\"}}"), response.getOutput());
    }

    @Test
    void eVoucherQuery() throws Exception {
        String voucher = "{\"ecToken\":\"T1\",\"idNo\":\"110\",\"idType\":\"01\",\"userName\":\"张三\",\"insuOrg\":\"110000\"}";
        Path file = Files.write(platform.resolve("ecvoucher.json"), voucher.getBytes(StandardCharsets.UTF_8));
        // The server returns the voucher only for a body with no infno, so the handler must send
        // both codes without one. That reply carries type, message and data but no envelope, so
        // infcode 0 and respond_time have to come from the handler.
        for (String infno : new String[]{"dzpz", "localQrCodeQuery"}) {
            VoFsiResponse response = handler.invoke(request(infno, "{\"data\":{\"ecQrCode\":\"QR\"}}"));
            assertEquals(0, response.getInfcode());
            assertNotNull(response.getRespond_time());
            LocalQrCodeQueryResponseOutput output = JSON.parseObject(JSON.toJSONString(response.getOutput()), LocalQrCodeQueryResponseOutput.class);
            assertEquals(JSON.parse(voucher), JSON.toJSON(output.getData()));
        }
        // With the voucher file gone the server replies type fail; this must map to infcode -1
        // with the server's message as err_msg, not to an exception.
        Files.delete(file);
        VoFsiResponse none = handler.invoke(request("dzpz", "{\"data\":{\"ecQrCode\":\"QR\"}}"));
        assertEquals(-1, none.getInfcode());
        assertEquals("未查询到电子凭证", none.getErr_msg());
    }
}
