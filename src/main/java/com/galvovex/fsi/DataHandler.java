/*
 * Sends JSON requests to one configured HTTP endpoint and turns each raw reply into a
 * VoFsiResponse. Callers get an instance from a newInstance overload, which caches one object per
 * distinct configuration string in a static map, and then call invoke. invoke goes through call,
 * which signs headers with buildHeaders, posts through HttpUtils, reshapes the bytes with
 * getDataOrFile, rejects replies carrying a nonzero code, and logs a trimmed copy. Code 9102 saves
 * the returned bytes as a file under catalog_path, and the QR-code codes send and receive a
 * reduced body. The four settlement codes first get an encrypted cainfo from sign.
 */
package com.galvovex.fsi;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvovex.core.exception.BizException;
import com.galvovex.core.log.MyLog;
import com.galvovex.fsi.exception.FuncRetCode;
import com.galvovex.fsi.exception.ServerException;
import com.galvovex.fsi.utils.HttpUtils;
import com.galvovex.fsi.utils.RSAEncodeUtil;
import com.galvovex.fsi.utils.SHACoder;
import com.galvovex.fsi.utils.UniqueUtil;
import com.galvovex.sdk.model.catalogquery.QueryHilistResponse;
import com.galvovex.sdk.model.catalogquery.QueryHilistResponseOutput;
import com.galvovex.sdk.model.fileupload.DownloadRequest;
import com.galvovex.sdk.model.fileupload.DownloadResponseOutputData;
import com.galvovex.sdk.model.hsecfc.LocalQrCodeQueryRequestInput;
import com.galvovex.sdk.model.hsecfc.LocalQrCodeQueryResponse;
import com.galvovex.sdk.model.hsecfc.LocalQrCodeQueryResponseData;
import com.galvovex.sdk.model.hsecfc.LocalQrCodeQueryResponseOutput;
import com.galvovex.sdk.vopackage.VoFsiRequest;
import com.galvovex.sdk.vopackage.VoFsiResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Instances come only from the static newInstance overloads, because every constructor is private.
 */
public class DataHandler {

    private final static MyLog _log = MyLog.getLog(DataHandler.class);
    /**
     * Holds the cached instances, keyed by configuration values joined with '@'. fsi_public_key is
     * never part of a key, so two calls that differ only in that key get whichever instance was
     * created first. The map is read without a lock and written only inside the synchronized block
     * of newInstance.
     */
    private static Map<String, DataHandler> serverMap = new HashMap<>();

    //region 成员字段定义
    /**
     * http请求地址
     */
    private String fsi_baseurl;
    /**
     * 医院id
     */
    private String fsi_passid;
    /**
     * 密匙信息，用于签名验证
     */
    private String fsi_token;
    /**
     * RSA公钥，验密时使用
     */
    private String fsi_public_key;
    /**
     * 文件本地保存目录，需以路径分隔符结尾（默认："\\opt\\"）
     */
    private String catalog_path = "\\opt\\";
    /**
     * 连接时间设置-默认10秒超时
     */
    private int connectTimeout = 10;
    /**
     * 读取时间设置-默认60秒超时
     */
    private int readTimeout = 60;

    /**
     * 文件存储方式【local:本地保存，其他值不保存本地文件】
     */
    private String oss_type = "local";
    //endregion

    /**
     * 构造函数
     *
     * @param fsi_baseurl    http请求地址
     * @param fsi_passid     医院id
     * @param fsi_token      密匙信息，用于签名验证
     * @param fsi_public_key RSA公钥，验密时使用
     */
    private DataHandler(String fsi_baseurl, String fsi_passid, String fsi_token, String fsi_public_key) {
        // Fields not assigned here keep their initial values: the \opt\ directory, a 10 second
        // connect timeout, a 60 second read timeout and oss_type local.
        this.fsi_baseurl = fsi_baseurl;
        this.fsi_passid = fsi_passid;
        this.fsi_token = fsi_token;
        this.fsi_public_key = fsi_public_key;
    }

    /**
     * 构造函数
     *
     * @param fsi_baseurl    http请求地址
     * @param fsi_passid     医院id
     * @param fsi_token      密匙信息，用于签名验证
     * @param fsi_public_key RSA公钥，验密时使用
     * @param catalog_path   文件本地保存目录，需以路径分隔符结尾（默认："\\opt\\"）
     */
    private DataHandler(String fsi_baseurl, String fsi_passid, String fsi_token, String fsi_public_key, String catalog_path) {
        // The timeouts and oss_type keep their initial values of 10 s, 60 s and local.
        this.fsi_baseurl = fsi_baseurl;
        this.fsi_passid = fsi_passid;
        this.fsi_token = fsi_token;
        this.fsi_public_key = fsi_public_key;
        this.catalog_path = catalog_path;
    }

    /**
     * 构造函数
     *
     * @param fsi_baseurl    http请求地址
     * @param fsi_passid     医院id
     * @param fsi_token      密匙信息，用于签名验证
     * @param fsi_public_key RSA公钥，验密时使用
     * @param catalog_path   文件本地保存目录，需以路径分隔符结尾（默认："\\opt\\"）
     * @param connectTimeout 连接时间设置-默认10秒超时
     * @param readTimeout    读取时间设置-默认60秒超时
     */
    private DataHandler(String fsi_baseurl, String fsi_passid, String fsi_token, String fsi_public_key, String catalog_path, int connectTimeout, int readTimeout) {
        // oss_type keeps its initial value local, so 9102 downloads are written to disk.
        this.fsi_baseurl = fsi_baseurl;
        this.fsi_passid = fsi_passid;
        this.fsi_token = fsi_token;
        this.fsi_public_key = fsi_public_key;
        this.catalog_path = catalog_path;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * 全参数构造函数
     *
     * @param fsi_baseurl    http请求地址
     * @param fsi_passid     医院id
     * @param fsi_token      密匙信息，用于签名验证
     * @param fsi_public_key RSA公钥，验密时使用
     * @param catalog_path   文件本地保存目录，需以路径分隔符结尾（默认："\\opt\\"）
     * @param connectTimeout 连接时间设置-默认10秒超时
     * @param readTimeout    读取时间设置-默认60秒超时
     * @param oss_type       文件存储方式【local:本地保存，其他值不保存本地文件】
     */
    private DataHandler(String fsi_baseurl, String fsi_passid, String fsi_token, String fsi_public_key, String catalog_path, int connectTimeout, int readTimeout, String oss_type) {
        this.fsi_baseurl = fsi_baseurl;
        this.fsi_passid = fsi_passid;
        this.fsi_token = fsi_token;
        this.fsi_public_key = fsi_public_key;
        this.catalog_path = catalog_path;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.oss_type = oss_type;
    }

    /**
     * 获取实例(已弃用，默认文件保存路径："\\opt\\")
     *
     * @param fsi_baseurl    http请求地址
     * @param fsi_passid     医院id
     * @param fsi_token      密匙信息，用于签名验证
     * @param fsi_public_key RSA公钥，验密时使用
     * @return DataHandler实例对象
     */
    @Deprecated
    public static DataHandler newInstance(String fsi_baseurl, String fsi_passid, String fsi_token, String fsi_public_key) {
        // The key leaves out catalog_path. This overload therefore shares one instance per URL, id
        // and token, with the \opt\ directory unless a setter changes it.
        String sercret = fsi_baseurl + '@' + fsi_passid + '@' + fsi_token;
        DataHandler INSTANCE = serverMap.get(sercret);
        if (INSTANCE == null) {
            // Double-checked lookup: the second get inside the class lock stops two threads that
            // both missed from each creating and storing an instance.
            synchronized (DataHandler.class) {
                INSTANCE = serverMap.get(sercret);
                if (INSTANCE == null) {
                    INSTANCE = new DataHandler(fsi_baseurl, fsi_passid, fsi_token, fsi_public_key);
                    serverMap.put(sercret, INSTANCE);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 获取实例(需要指定文件保存路径)
     *
     * @param fsi_baseurl    http请求地址
     * @param fsi_passid     医院id
     * @param fsi_token      密匙信息，用于签名验证
     * @param fsi_public_key RSA公钥，验密时使用
     * @param catalog_path   文件本地保存目录，需以路径分隔符结尾（默认："\\opt\\"）
     * @return DataHandler实例对象
     */
    public static DataHandler newInstance(String fsi_baseurl, String fsi_passid, String fsi_token, String fsi_public_key, String catalog_path) {
        // The key adds catalog_path, for example url@id@token@/data/, so the same endpoint with
        // two directories yields two instances.
        String sercret = fsi_baseurl + '@' + fsi_passid + '@' + fsi_token + '@' + catalog_path;
        DataHandler INSTANCE = serverMap.get(sercret);
        if (INSTANCE == null) {
            synchronized (DataHandler.class) {
                INSTANCE = serverMap.get(sercret);
                if (INSTANCE == null) {
                    INSTANCE = new DataHandler(fsi_baseurl, fsi_passid, fsi_token, fsi_public_key, catalog_path);
                    serverMap.put(sercret, INSTANCE);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 获取实例(可以指定文件保存路径、连接超时、读取超时)
     *
     * @param fsi_baseurl    http请求地址
     * @param fsi_passid     医院id
     * @param fsi_token      密匙信息，用于签名验证
     * @param fsi_public_key RSA公钥，验密时使用
     * @param catalog_path   文件本地保存目录，需以路径分隔符结尾（默认："\\opt\\"）
     * @param connectTimeout 连接时间设置-默认10秒超时
     * @param readTimeout    读取时间设置-默认60秒超时
     * @return DataHandler实例对象
     */
    public static DataHandler newInstance(String fsi_baseurl, String fsi_passid, String fsi_token, String fsi_public_key, String catalog_path, int connectTimeout, int readTimeout) {
        // The timeouts join the key as decimal text, so 10 and 60 end the key with @10@60.
        String sercret = fsi_baseurl + '@' + fsi_passid + '@' + fsi_token + '@' + catalog_path + '@' + connectTimeout + '@' + readTimeout;
        DataHandler INSTANCE = serverMap.get(sercret);
        if (INSTANCE == null) {
            synchronized (DataHandler.class) {
                INSTANCE = serverMap.get(sercret);
                if (INSTANCE == null) {
                    INSTANCE = new DataHandler(fsi_baseurl, fsi_passid, fsi_token, fsi_public_key, catalog_path, connectTimeout, readTimeout);
                    serverMap.put(sercret, INSTANCE);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 获取实例(可以指定文件保存路径、连接超时、读取超时、文件存储方式)
     *
     * @param fsi_baseurl    http请求地址
     * @param fsi_passid     医院id
     * @param fsi_token      密匙信息，用于签名验证
     * @param fsi_public_key RSA公钥，验密时使用
     * @param catalog_path   文件本地保存目录，需以路径分隔符结尾（默认："\\opt\\"）
     * @param connectTimeout 连接时间设置-默认10秒超时
     * @param readTimeout    读取时间设置-默认60秒超时
     * @param oss_type       文件存储方式【local:本地保存，其他值不保存本地文件】
     * @return DataHandler实例对象
     */
    public static DataHandler newInstance(String fsi_baseurl, String fsi_passid, String fsi_token, String fsi_public_key, String catalog_path, int connectTimeout, int readTimeout, String oss_type) {
        // This key has the most parts, but it still leaves out fsi_public_key. A changed public
        // key with otherwise equal values returns the cached instance holding the old key.
        String sercret = fsi_baseurl + '@' + fsi_passid + '@' + fsi_token + '@' + catalog_path + '@' + connectTimeout + '@' + readTimeout + '@' + oss_type;
        DataHandler INSTANCE = serverMap.get(sercret);
        if (INSTANCE == null) {
            synchronized (DataHandler.class) {
                INSTANCE = serverMap.get(sercret);
                if (INSTANCE == null) {
                    INSTANCE = new DataHandler(fsi_baseurl, fsi_passid, fsi_token, fsi_public_key, catalog_path, connectTimeout, readTimeout, oss_type);
                    serverMap.put(sercret, INSTANCE);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 调用系统通用方法
     *
     * @param request 入参
     * @return JSON 必填入参签名token, 服务器地址fsi_baseurl
     */
    private String call(VoFsiRequest request) {
        String infno = request.getInfno();
        _log.info("打印报文交易编号>>>" + infno);
        //连接时间（秒转毫秒）
        int _connectTimeout = this.connectTimeout * 1_000;
        _log.info("打印连接超时配置(秒):" + this.connectTimeout);
        //读取时间（秒转毫秒）
        int _readTimeout = this.readTimeout * 1_000;
        _log.info("打印读取超时配置(秒):" + this.readTimeout);
        // The whole request is serialized first. This text is what gets posted unless the QR-code
        // branch below replaces it.
        String jsonParam = JSONObject.toJSONString(request);
        _log.info("打印调用地址：" + this.fsi_baseurl + "\r\n最终post参数：\r\n" + jsonParam);

        //电子凭证的特殊处理(只发送input中的data)
        if ("dzpz".equals(infno) || "localQrCodeQuery".equalsIgnoreCase(infno)) {
            // For dzpz, or localQrCodeQuery in any letter case, only input.data is posted. The
            // untyped input is round-tripped through JSON into LocalQrCodeQueryRequestInput to
            // reach that data.
            LocalQrCodeQueryRequestInput input = JSON.parseObject(JSON.toJSONString(request.getInput()), LocalQrCodeQueryRequestInput.class);
            jsonParam = JSON.toJSONString(input.getData());
            _log.warn("电子凭证特殊处理参数：" + jsonParam);
        }

        long startTime = System.currentTimeMillis();
        _log.warn("使用HttpURLConnection方式发送请求数据包，连接超时配置" + this.connectTimeout + "秒，读取超时配置" + this.readTimeout + "秒.");
        // The last argument is true only for 9102, the code whose reply getDataOrFile treats as
        // file bytes. Headers are rebuilt on every call, so each post gets a fresh nonce and
        // timestamp.
        byte[] buffer = HttpUtils.post(this.fsi_baseurl, jsonParam, _connectTimeout, _readTimeout, buildHeaders(), "9102".equals(infno));
        //请求超时的返回空，抛出网络异常
        if (buffer == null) {
            _log.error("返回了null的buffer");
            throw new ServerException(FuncRetCode.ERROR_CODE_NET_ERROR);
        }
        //处理数据内容或文件流内容
        String result = getDataOrFile(infno, jsonParam, buffer);
        // Every branch of getDataOrFile returns JSON text, so this parse expects an object. The
        // 9102 and QR-code wrappers carry no code key, so they pass the check below.
        JSONObject object = JSONObject.parseObject(result);
        //系统级别的处理报错信息
        if (object.containsKey("code") && StringUtils.isNotBlank(object.getString("code")) && object.getInteger("code") != 0) {
            // A reply whose code is nonblank and not 0 fails with the first of data, message or
            // the full text. For example, {"code":"500","message":"busy"} throws with busy. A code
            // of 0, or no code at all, falls through.
            if (object.containsKey("data")) {
                throw new RuntimeException(object.getString("data"));
            }
            if (object.containsKey("message")) {
                throw new RuntimeException(object.getString("message"));
            }
            throw new RuntimeException(result);
        }
        // The end time is taken after getDataOrFile, so the logged duration includes writing a
        // 9102 file to disk.
        long endTime = System.currentTimeMillis();
        //文件处理特殊处理
        if ("9102".equals(infno)) {
            // This branch only shapes the log line. It parses a separate copy and clears
            // filecontent there, while result, which is returned below, still carries the bytes.
            VoFsiResponse fsiResponse = JSON.parseObject(result, VoFsiResponse.class);
            Object o = fsiResponse.getOutput();
            DownloadResponseOutputData outputData = new DownloadResponseOutputData();
            // The output is normally parsed as a generic JSON object rather than the typed class,
            // so it is converted through a JSON round trip.
            if (o instanceof DownloadResponseOutputData) {
                outputData = (DownloadResponseOutputData) o;
            } else {
                _log.warn("将结果转换成文件下载对象");
                // 将json字符串转换为对象
                outputData = JSONObject.parseObject(JSON.toJSONString(o), DownloadResponseOutputData.class);
            }
            //表面文件中的文件流内容置空
            outputData.setFilecontent(null);
            //重新赋值
            fsiResponse.setOutput(outputData);
            //特殊处理
            String _result = JSONObject.toJSONString(fsiResponse, true);
            _log.info("打印调用输出参数(文件下载日志不打印出参)：" + "\r\n" + _result + "\r\n>>>调用医保耗时" + (endTime - startTime) + "毫秒。");
        } else if ("1312".equals(infno)) {
            //目录下载特殊处理
            QueryHilistResponse fsiResponse = JSON.parseObject(result, QueryHilistResponse.class);
            // As with 9102, only the logged copy loses its data list; result is unchanged.
            QueryHilistResponseOutput outputData = fsiResponse.getOutput();
            if (outputData != null) {
                _log.warn("日志太大，直接清空数据再写日志");
                outputData.setData(null);
            }
            //重新赋值
            fsiResponse.setOutput(outputData);
            String _result = JSONObject.toJSONString(fsiResponse, true);
            _log.info("打印调用输出参数(目录下载日志不打印出参)：" + "\r\n" + _result + "\r\n>>>调用医保耗时" + (endTime - startTime) + "毫秒。");
        } else if ("9204".equals(infno)) {
            //将data内容转换为标准输出
            JSONObject objectData = object.getJSONObject("data");
            // For 9204 the response's data object replaces result entirely and is re-serialized
            // with pretty formatting. invoke then parses that inner object as the VoFsiResponse.
            VoFsiResponse fsiResponse = JSON.parseObject(objectData.toJSONString(), VoFsiResponse.class);
            result = JSONObject.toJSONString(fsiResponse, true);
            _log.info("转换为标准输出参数：" + "\r\n" + result + "\r\n>>>调用医保耗时" + (endTime - startTime) + "毫秒。");
        } else {
            _log.info("打印调用输出参数：" + "\r\n" + result + "\r\n>>>调用医保耗时" + (endTime - startTime) + "毫秒。");
        }
        return result;
    }

    /**
     * 调用系统通用方法(标准调用)
     *
     * @param request 医保请求对象
     * @return VoFsiResponse 医保响应对象
     */
    public VoFsiResponse invoke(VoFsiRequest request) {
        //调用医保原始服务
        String result = call(request);
        //实例化对象
        VoFsiResponse response = JSONObject.parseObject(result, VoFsiResponse.class);
        // Any exception from call propagates unchanged; nothing here retries.
        return response;
    }

    /**
     * 调用系统通用方法(需要走加密流程的）
     *
     * @param request  医保请求对象（主业务数据）
     * @param signtype 签名类型(RFID、PRCSSC、MOCK、FACE_SETL)
     * @param password 签名密码
     * @return VoFsiResponse 医保响应对象
     */
    public VoFsiResponse invoke(VoFsiRequest request, String signtype, String password) {
        //交易编号
        String infno = request.getInfno();
        //结算类交易需要验密
        if ("2207".equals(infno) || "2207A".equals(infno) || "2304".equals(infno) || "2304A".equals(infno)) {
            // Only 2207, 2207A, 2304 and 2304A get cainfo and signtype set. For any other code,
            // signtype and password are ignored and the request goes out unchanged.
            _log.info("結算業務：" + infno + "开始結算嚴密。");
            //生成验密密文
            String cainfo = sign(signtype, password);
            _log.info("密文：" + cainfo);
            // The request object is changed in place, so the caller's instance keeps cainfo and
            // signtype after the call.
            request.setCainfo(cainfo);
            request.setSigntype(signtype);
            _log.info("验密配置完成");
        }
        //调用-call
        return this.invoke(request);
    }

    /**
     * 构建调用头部信息
     *
     * @return 请求头部
     */
    private HttpHeaders buildHeaders() {
        HttpHeaders headers = new HttpHeaders();
        String token = this.fsi_token;
        String paasid = this.fsi_passid;
        _log.info("打印paasid参数:"+paasid);

        // A new nonce and timestamp on each call make every signature differ, even for identical
        // bodies.
        String nonce = UniqueUtil.createUniqueId();
        _log.info("打印nonce参数:"+nonce);
        // The timestamp is in epoch seconds, not milliseconds. The same value is both signed and
        // sent in x-tif-timestamp.
        long timestamp = Instant.now().getEpochSecond();
        _log.info("打印timestamp参数:"+timestamp);
        String signature = "";
        try {
            // StringUtils.join with varargs and no separator concatenates timestamp, token, nonce
            // and timestamp again. For example, timestamp 100, token tk and nonce n1 give
            // 100tkn1100, which is hashed with SHA-256 over the platform default charset bytes.
            signature = SHACoder.encodeSHA256(StringUtils.join(timestamp, token, nonce, timestamp).getBytes());
            _log.info("打印价签结果:"+signature);
        } catch (Exception e) {
            e.printStackTrace();
            _log.error("签名异常");
            // A signing failure prints its stack trace and is then reported with the same
            // network-error code as a null reply.
            throw new ServerException(FuncRetCode.ERROR_CODE_NET_ERROR);
        }

        MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(type);
        // The signed nonce and timestamp are sent next to the signature and id.
        headers.add("x-tif-paasid", paasid);
        headers.add("x-tif-signature", signature);
        headers.add("x-tif-timestamp", String.valueOf(timestamp));
        headers.add("x-tif-nonce", nonce);
        _log.info("获取报文消息头>>>" + JSON.toJSONString(headers));
        return headers;
    }

    /**
     * 获取数据或者文件流，并转换为指定输出格式[不是文件字符串返回]
     *
     * @param jsonParam  参数
     * @param infno      方法名称
     * @param fileBuffer 字节流
     * @return 数据内容json字符串
     */
    private String getDataOrFile(String infno, String jsonParam, byte[] fileBuffer) {
        // For 9102, fileBuffer is treated as file content rather than JSON. The method returns a
        // VoFsiResponse built here instead of the server's text.
        if ("9102".equals(infno)) {
            _log.info("文件数据特殊处理");
            VoFsiResponse fsiResponse = new VoFsiResponse();
            try {
                // jsonParam is the request JSON posted by call. It is parsed back into
                // DownloadRequest to recover the filename, query number and message ids.
                DownloadRequest requestVo = JSON.parseObject(jsonParam, DownloadRequest.class);
                // The file is written only when oss_type is exactly local. With any other value
                // the bytes are still returned in filecontent, but nothing touches the disk.
                if (StringUtils.isNotBlank(this.oss_type) && "local".equals(this.oss_type)) {
                    _log.warn("仅当oss_type=" + this.oss_type + "时保存本地文件!");
                    String f = requestVo.getInput().getFsDownloadIn().getFilename();
                    // A null filename skips this check. Any non-null name must stay under
                    // catalog_path after normalization, or a BizException is thrown.
                    if (f != null && !isRelativeSubPath(f)) {
                        throw new BizException("文件名无效：" + f);
                    }
                    // This is plain string concatenation, so catalog_path needs a trailing
                    // separator. \opt\ plus a.txt gives \opt\a.txt, while \opt plus a.txt gives
                    // \opta.txt.
                    String fileName = this.catalog_path + f;
                    _log.info("文件本地保存路径：" + fileName);
                    File file = new File(fileName);
                    // Missing parent directories are created before the stream opens. The result
                    // of mkdirs is not checked, so a failure shows up as an IOException from
                    // FileOutputStream.
                    String path = file.getParentFile().getAbsolutePath();
                    File fileP = new File(path);
                    if (!fileP.exists()) {
                        _log.info("路径不存在,自动创建：" + path);
                        fileP.mkdirs();
                    }
                    // An existing file at that path is overwritten, and the loop copies one byte
                    // per read call.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    InputStream inputStream = new ByteArrayInputStream(fileBuffer);
                    int temp;
                    while ((temp = inputStream.read()) != -1) {
                        fileOutputStream.write(temp);
                    }
                    fileOutputStream.close();
                }
                //本地包装对象（特殊处理）-文件
                DownloadResponseOutputData outputData = new DownloadResponseOutputData();
                // The wrapper echoes the request's query number, filename and institution code and
                // holds the full bytes. With infcode 0 and err_msg ok, it passes the code check in
                // call.
                outputData.setFile_qury_no(requestVo.getInput().getFsDownloadIn().getFile_qury_no());
                outputData.setFilename(requestVo.getInput().getFsDownloadIn().getFilename());
                outputData.setFixmedins_code(requestVo.getInput().getFsDownloadIn().getFixmedins_code());
                outputData.setFilecontent(fileBuffer);
                //转换为标准文件对象请求文件
                fsiResponse.setCainfo(requestVo.getCainfo());
                fsiResponse.setSigntype(requestVo.getSigntype());
                fsiResponse.setErr_msg("ok");
                fsiResponse.setInfcode(0);
                // The message id and time from the request fill the reference fields, because
                // there is no server JSON to supply them.
                fsiResponse.setInf_refmsgid(requestVo.getMsgid());
                fsiResponse.setRefmsg_time(requestVo.getInf_time());
                fsiResponse.setOutput(outputData);
                _log.info("文件流");
                return JSON.toJSONString(fsiResponse);
            } catch (IOException e) {
                e.printStackTrace();
                // Write failures become a BizException that carries the IO message.
                throw new BizException("处理文件流失败：" + e.getMessage());
            }
        }
        //非文件流进行转换
        String result = IOUtils.toString(fileBuffer, "UTF-8");
        // Every non-9102 reply is decoded as UTF-8. The QR-code codes here must match exactly,
        // while call matches localQrCodeQuery ignoring case.
        if ("localQrCodeQuery".equals(infno) || "dzpz".equals(infno)) {
            _log.warn("电子凭证封装特殊处理");
            VoFsiResponse voFsiResponse = new VoFsiResponse();
            // The reply's message becomes err_msg. A type of success maps to infcode 0, with the
            // data converted to LocalQrCodeQueryResponseData. Any other type, or none, maps to -1
            // with no output.
            LocalQrCodeQueryResponse response = JSON.parseObject(result, LocalQrCodeQueryResponse.class);
            voFsiResponse.setErr_msg(response.getMessage());
            if (response.getType() != null && "success".equals(response.getType())) {
                voFsiResponse.setInfcode(0);
                LocalQrCodeQueryResponseOutput output = new LocalQrCodeQueryResponseOutput();
                LocalQrCodeQueryResponseData outputData = JSON.parseObject(JSON.toJSONString(response.getData()), LocalQrCodeQueryResponseData.class);
                output.setData(outputData);
                voFsiResponse.setOutput(output);
            } else {
                voFsiResponse.setInfcode(-1);
            }
            // The respond time is the local clock when the wrapper is built, formatted to
            // milliseconds as seventeen digits.
            voFsiResponse.setRespond_time(DateUtil.format(new Date(), "yyyyMMddHHmmssSSS"));
            //转换为标准输出格式
            return JSON.toJSONString(voFsiResponse);
        }
        _log.info("字符串直接返回");
        return result;
    }

    /**
     * 判断文件名是否为不超出保存目录的相对路径
     *
     * @param name 文件名
     * @return 是否为保存目录下的相对路径
     */
    private static boolean isRelativeSubPath(String name) {
        // normalize resolves . and .. first. So a/../b.txt becomes b.txt and passes, while ../x
        // and a/../../x start with .. and fail.
        Path p = Paths.get(name).normalize();
        // A root, as in /etc/x, marks an absolute path and fails. startsWith compares whole name
        // elements, so a name such as ..x is accepted as an ordinary name.
        return p.getRoot() == null && !p.startsWith("..");
    }

    /**
     * 签名处理
     *
     * @param signtype 签名类型
     * @param password 签名密码
     * @return 签名加密密文
     */
    private String sign(String signtype, String password) {
        String cainfo = "";
        // The password is placed before the token before encryption; for example, password 123 and
        // token tk encrypt the text 123tk.
        String text = password + this.fsi_token;
        try {
            _log.info("驗密方式：" + signtype);
            if ("RFID".equals(signtype)) {
                _log.info("开始验证RFID电子凭证密码");
                // RFID and PRCSSC follow the same path: RSA encryption of that text with the
                // configured public key.
                cainfo = RSAEncodeUtil.encrypt(text, RSAEncodeUtil.getPublicKey(this.fsi_public_key));
            } else if ("PRCSSC".equals(signtype)) {
                _log.info("开始验证PRCSSC医保卡密码");
                cainfo = RSAEncodeUtil.encrypt(text, RSAEncodeUtil.getPublicKey(this.fsi_public_key));
            } else if ("MOCK".equals(signtype)) {
                _log.warn("MOCK不验密（只在测试环境生效）");
                // MOCK and FACE_SETL return fixed markers and skip encryption.
                cainfo = "MOCK";
            } else if ("FACE_SETL".equals(signtype)) {
                _log.warn("刷脸支付免密");
                cainfo = "uncheck";
            } else {
                _log.error("無效的驗密方式：" + signtype);
                // An unknown type does not throw. The error message itself is returned and sent as
                // cainfo.
                cainfo = "無效的驗密方式：" + signtype;
            }
            return cainfo;
        } catch (Exception e) {
            e.printStackTrace();
            // Failures in key parsing or encryption are wrapped in an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    //region 成员属性字段 GET SET 方法

    public String getFsi_baseurl() {
        return fsi_baseurl;
    }

    public void setFsi_baseurl(String fsi_baseurl) {
        // Setters change this cached instance in place. Every caller whose key maps to it sees the
        // change, while its map key still holds the old values.
        this.fsi_baseurl = fsi_baseurl;
    }

    public String getFsi_passid() {
        return fsi_passid;
    }

    public void setFsi_passid(String fsi_passid) {
        this.fsi_passid = fsi_passid;
    }

    public String getFsi_token() {
        return fsi_token;
    }

    public void setFsi_token(String fsi_token) {
        this.fsi_token = fsi_token;
    }

    public String getFsi_public_key() {
        return fsi_public_key;
    }

    public void setFsi_public_key(String fsi_public_key) {
        this.fsi_public_key = fsi_public_key;
    }

    public String getCatalog_path() {
        return catalog_path;
    }

    public void setCatalog_path(String catalog_path) {
        // The new value is used on the next 9102 download and still needs a trailing separator.
        this.catalog_path = catalog_path;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        // Timeouts are read on each call, so a change applies to the next request.
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
    //endregion
}
