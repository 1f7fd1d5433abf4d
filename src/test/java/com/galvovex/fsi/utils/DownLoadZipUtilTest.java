/*
 * Checks that DownLoadZipUtil reads a zip holding a tab-separated text file into Row objects, once
 * with an explicit column map and once from the @ReadTxt annotations on Row. Dates appear as a
 * full date-time, as a bare date and in Date.toString form, while empty cells, the literal null
 * and missing trailing columns must give null.
 */
package com.galvovex.fsi.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.galvovex.sdk.annotation.ReadTxt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * 压缩包按行解析为对象的测试
 */
public class DownLoadZipUtilTest {

    public static class Row {
        @ReadTxt(order = 1, name = "编码")
        private String code;
        @ReadTxt(order = 2, name = "时间")
        private Date time;
        @ReadTxt(order = 3, name = "日期")
        private Date day;
        @ReadTxt(order = 4, name = "时间戳")
        private Date stamp;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public Date getTime() {
            return time;
        }

        public void setTime(Date time) {
            this.time = time;
        }

        public Date getDay() {
            return day;
        }

        public void setDay(Date day) {
            this.day = day;
        }

        public Date getStamp() {
            return stamp;
        }

        public void setStamp(Date stamp) {
            this.stamp = stamp;
        }
    }

    /**
     * Packs the text as UTF-8 into one zip entry named rows.txt and returns the archive bytes as a
     * stream; closing the ZipOutputStream first writes the central directory, without which the
     * archive would be incomplete.
     */
    static InputStream zip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("rows.txt"));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    /**
     * Date.toString keeps only whole seconds, so equality after parsing needs an instant with a
     * zero millisecond part, which this value has.
     */
    static final Date STAMP = new Date(1700000000000L);

    @Test
    void columnsByMap() throws Exception {
        // Each entry maps a 1-based column to a list holding that column index, the setter name,
        // the fully qualified type name and a description, in that order.
        HashMap<Integer, List<Object>> map = new HashMap<>();
        map.put(1, Arrays.asList(1, "setCode", "java.lang.String", "编码"));
        map.put(2, Arrays.asList(2, "setTime", "java.util.Date", "时间"));
        map.put(3, Arrays.asList(3, "setDay", "java.util.Date", "日期"));
        map.put(4, Arrays.asList(4, "setStamp", "java.util.Date", "时间戳"));
        // Row A fills all four columns; row B has an empty time cell, the literal null for the day
        // and no fourth column at all, and each of these must yield null rather than an error.
        String text = "A\t2024-01-02 03:04:05\t2024-01-02\t" + STAMP + "\nB\t\tnull\n";
        List<Row> rows = DownLoadZipUtil.downloadToList(zip(text), map, Row.class);

        assertEquals(2, rows.size());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals("A", rows.get(0).getCode());
        assertEquals("2024-01-02 03:04:05", format.format(rows.get(0).getTime()));
        // A bare date parses to midnight.
        assertEquals("2024-01-02 00:00:00", format.format(rows.get(0).getDay()));
        assertEquals(STAMP, rows.get(0).getStamp());
        assertEquals("B", rows.get(1).getCode());
        assertNull(rows.get(1).getTime());
        assertNull(rows.get(1).getDay());
        assertNull(rows.get(1).getStamp());
    }

    @Test
    void columnsByAnnotation() throws Exception {
        // The same edge cases through the annotations: an empty time cell, a literal null day and
        // a stamp in Date.toString form.
        String text = "A\t\tnull\t" + STAMP + "\n";
        List<Row> rows = DownLoadZipUtil.downloadToList(zip(text), Row.class);

        assertEquals(1, rows.size());
        assertEquals("A", rows.get(0).getCode());
        assertNull(rows.get(0).getTime());
        assertNull(rows.get(0).getDay());
        assertEquals(STAMP, rows.get(0).getStamp());
    }
}
