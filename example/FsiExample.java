/*
 * Starts a local FsiServer on a free port over a temporary folder, builds a DataHandler with the
 * same paasid and token, sends one 1101 transaction and prints the response as indented JSON. The
 * server is stopped in finally, so it also shuts down when invoke throws.
 */
package example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvovex.fsi.DataHandler;
import com.galvovex.sdk.vopackage.VoFsiRequest;
import com.galvovex.sdk.vopackage.VoFsiResponse;

import java.nio.file.Files;
import java.nio.file.Path;

import stubs.FsiServer;

/**
 * 示例：在本机空闲端口启动医保平台替身，发送一笔1101交易并打印响应
 */
public class FsiExample {

    public static void main(String[] args) throws Exception {
        Path folder = Files.createTempDirectory("fsi");
        // Port 0 lets the system choose a free port, and getUrl then reports the port actually
        // bound.
        FsiServer server = new FsiServer(0, "paasid", "token", folder);
        try {
            DataHandler handler = DataHandler.newInstance(server.getUrl(), "paasid", "token", null, folder + "/");
            VoFsiRequest request = new VoFsiRequest();
            request.setInfno("1101");
            request.setMsgid("H00000000000000000001");
            request.setInput(JSONObject.parseObject("{\"data\": {\"psn_no\": \"10000000000000000001\"}}"));
            VoFsiResponse response = handler.invoke(request);
            System.out.println(JSON.toJSONString(response, true));
        } finally {
            server.stop();
        }
    }
}
