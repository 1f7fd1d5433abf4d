/*
 * Reads the first entry of a zip stream as tab-separated text and turns each line into an object
 * of a caller-given class by calling its public setters through reflection. The current
 * downloadToList takes a caller-built column map and passes each row and map entry to the
 * four-argument setValue. The deprecated overload builds its map from @ReadTxt field annotations
 * through prepareSetMap and uses the other setValue. In both paths Date setters get a parsed Date
 * and every other setter gets the raw column string, so non-Date setters must accept a String.
 */
package com.galvovex.fsi.utils;

import com.galvovex.core.log.MyLog;
import com.galvovex.sdk.annotation.ReadTxt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 下载并解析压缩包
 * */
public class DownLoadZipUtil {

    private static final MyLog _log = MyLog.getLog(DownLoadZipUtil.class);

    /**
     * Each map value lists the column number (1-based), setter name, fully qualified parameter
     * type name and description; keys only label log lines. tClass needs a public no-arg
     * constructor.
     */
    public static <T> List<T> downloadToList(InputStream buffer,HashMap<Integer, List<Object>> map, Class<T> tClass) {
        ArrayList<T> array = new ArrayList<>();
        ZipArchiveInputStream fileSteam = null;
        BufferedReader reader = null;
        try {
            fileSteam = new ZipArchiveInputStream(buffer);
            // Only the first entry is read and later entries are ignored; a directory entry yields
            // an empty list.
            ZipArchiveEntry ze = fileSteam.getNextZipEntry();
            if(!ze.isDirectory()){
                _log.info("不是目录就进行解析");
                reader = new BufferedReader(new InputStreamReader(fileSteam,"UTF-8"));
                String line = null;
                while((line = reader.readLine())!= null){
                    _log.info("逐行解析(UTF-8):"+line);
                    // Limit -1 keeps trailing empty columns, so a, tab, tab splits into three
                    // items rather than one.
                    String[] split = line.split("\\t",-1);

                    if(map.size() != split.length){
                        _log.warn("提示字段不等(暂时不限制)");
                    }
                    // Short rows are padded with nulls up to the map size. For example, 3 columns
                    // against 5 map entries gives items 3 and 4 as null. Date setters skip these
                    // nulls and other setters receive them.
                    if(split.length < map.size()){
                        _log.info("问题行，跳过(暂时不限制)");
                        String[] splittmp = Arrays.copyOf(split, map.size());
                        _log.info("文件分割长度不够，根据表自动扩容");
                        split = splittmp;
                    }
                    // Reflection and date errors for one row are printed, that row is left out,
                    // and parsing goes on with the next line.
                    try {
                        T t = tClass.newInstance();
                        for(Integer i:map.keySet()){
                            List<Object> info = map.get(i);
                            setValue(t,i,split,info);
                        }
                        array.add(t);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure discards all rows and surfaces as IllegalStateException without
            // the cause. This covers I/O errors and unchecked ones such as an out-of-range column
            // number or a setter argument type mismatch.
            e.printStackTrace();
            throw new IllegalStateException("压缩文件解析出错");
        }finally {
            // Closing the reader also closes the zip stream beneath it; when the first entry is a
            // directory no reader exists and this does nothing.
            IOUtils.closeQuietly(reader);
        }
        return array;
    }

    /**
     * Looks up a public setter on t by name and parameter type, then passes either a parsed Date
     * or the column text; i only appears in the debug log.
     */
    private static <T> void setValue(T t,int i, String[] lineItems, List<Object> info) throws NoSuchMethodException, InvocationTargetException,IllegalAccessException, ParseException, ClassNotFoundException {
        // info: 列序号(从1开始), set方法名, 参数类型全名, 字段描述
        int order = (int) info.get(0) - 1;

        String name = (String)info.get(1);
        // The parameter type is loaded by name; an unknown name throws ClassNotFoundException and
        // the caller drops the row.
        Class<?> aClass = Class.forName((String)info.get(2));
        String desc = (String)info.get(3);
        if(info.get(0) != null ){
            _log.debug("开始填充第"+i+"个字段："+name+"("+desc+")"+"值为："+lineItems[order]);
            Method setMethod = t.getClass().getMethod(name,aClass);

            if(aClass == Date.class){
                // Empty, null or the literal text null in any case leaves the Date property unset.
                if(!StringUtils.isEmpty(lineItems[order])&&!"null".equalsIgnoreCase(lineItems[order])){
                    try{
                        // DateUtils tries each pattern in turn, accepting a full timestamp with
                        // seconds or a bare date.
                        Date date = DateUtils.parseDate(lineItems[order],"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
                        setMethod.invoke(t,date);
                    }catch (ParseException ex){
                        // 回退到 Date.toString() 的格式
                        _log.error(ex,ex.getMessage());
                        // The English locale keeps day and month names parseable whatever the
                        // default locale. If this also fails, the error is printed and the
                        // property stays unset, but the row is kept.
                        SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
                        try {
                            Date date = df.parse(lineItems[order]);
                            setMethod.invoke(t,date);
                        }catch (ParseException e){
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    _log.info("日期类型的字段如果是null或者空，不填充");
                    return;
                }
            }else{
                setMethod.invoke(t,lineItems[order]);
            }

        }

    }

    /**
     * 弃用
     * */
    @Deprecated
    public static <T> List<T> downloadToList(InputStream buffer,Class<T> tClass) {
        // Here any setter or date failure is not caught per row, so one bad value fails the whole
        // file.
        ArrayList<T> array = new ArrayList<>();
        ZipArchiveInputStream fileSteam = null;
        BufferedReader reader = null;
        try {
            fileSteam = new ZipArchiveInputStream(buffer);
            ZipArchiveEntry ze = fileSteam.getNextZipEntry();
            if(!ze.isDirectory()){
                // Decodes with the platform default charset, unlike the UTF-8 of the current
                // overload.
                reader = new BufferedReader(new InputStreamReader(fileSteam));
                String line = null;
                HashMap<Integer, List<Object>> map = prepareSetMap(tClass);
                while((line = reader.readLine())!= null){
                    _log.debug("逐行解析:"+line);
                    String[] split = line.split("\\t",-1);
                    if(map.size() != split.length){
                        _log.warn("提示字段不等(暂时不限制)");
                    }
                    T t = tClass.newInstance();
                    // Walks the line's columns, feeding column i to the map entry keyed i+1; a
                    // line with more columns than mapped keys finds no entry and fails the parse.
                    for(int i = 0;i<split.length;i++){
                        setValue(t,i+1,split[i],map);
                    }
                    array.add(t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("压缩文件解析出错");
        }finally {
            IOUtils.closeQuietly(reader);
        }
        return array;
    }

    private static <T> void setValue(T t,int i, String s, HashMap<Integer, List<Object>> map) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ParseException {
        List<Object> info = map.get(i);
        String name = (String)info.get(0);
        // Here the entry holds the Class object itself rather than a type name.
        Class<?> aClass = (Class)info.get(1);
        String desc = (String)info.get(2);
        if(info.get(0) != null ){
            _log.debug("开始填充第"+i+"个字段："+name+"("+desc+")"+"值为："+s);
            Method setMethod = t.getClass().getMethod(name,aClass);

            if(aClass == Date.class){
                if(!StringUtils.isEmpty(s)&&!"null".equalsIgnoreCase(s)){
                    // 只支持 Date.toString() 的格式
                    SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
                    // Only the Date.toString layout is accepted, and a parse failure aborts the
                    // whole file.
                    Date parse = df.parse(s);
                    setMethod.invoke(t,parse);
                }else {
                    _log.info("日期类型的字段如果是null或者空，不填充");
                    return;
                }
            }else{
                setMethod.invoke(t,s);
            }

        }

    }

    @Deprecated
    private static <T> HashMap<Integer,List<Object>> prepareSetMap(Class<T> tClass) {
        HashMap<Integer,List<Object>> map = new HashMap<>();

        Field[] fields = tClass.getDeclaredFields();

        for(Field field:fields){
            ReadTxt annotation = field.getAnnotation(ReadTxt.class);
            if(annotation != null){
                String name = field.getName();
                ArrayList<Object> info = new ArrayList<>();
                //info封装set方法、参数类型和字段描述
                info.add("set"+name.substring(0,1).toUpperCase()+name.substring(1));
                info.add(field.getType());
                info.add(annotation.name());
                map.put(annotation.order(),info);
            }
        }
        return map;
    }

    public static void main(String[] args) throws FileNotFoundException {
        File test = new File("C:\\Users\\sampleuser\\Downloads\\1302.zip");
        FileInputStream fileInputStream = new FileInputStream(test);
    }
}
