/*
 * Stores log records in a ResCache, packs them into size-limited upload batches, and deletes them
 * once sent. saveRecord writes each record under a key of the form Res_level_millis_random.
 * buildBatch reads every entry and walks the keys in descending order. It encodes each String
 * value with DataEncoder into the shared buffer and returns an UploadBatch whose encode adds a
 * CRC32 prefix. removeBatch deletes the batch's names, and trimCache, called from the constructor,
 * drops some level 1–5 records when the store grows large.
 */
package org.norrivia.ut.upload;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.norrivia.ut.core.storage.ResCache;
import org.norrivia.ut.core.Logger;
import org.norrivia.ut.android.utils.StringUtils2;
import org.norrivia.ut.android.utils.ByteConverter;
import org.norrivia.ut.android.utils.Crc32;
import org.norrivia.ut.android.utils.DataEncoder;

/**
 * 记录提交器
 */
public class RecordUploader {

    /**
     * Sorts keys in descending string order; compare casts both arguments to String.
     */
    public static class ReverseComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareKeys((String)lhs,(String)rhs);
        }

        /**
         * 逆向比较，任一键为空时视为相等
         */
        public int compareKeys(String key1,String key2){
            // Returning 0 for an empty key leaves where that key ends up to the sorting algorithm.
            if(StringUtils2.isEmpty(key1) || StringUtils2.isEmpty(key2)){
                return 0;
            }
            // Negating gives descending order: "Res_9_100_5" vs "Res_3_200_7" compares '9' > '3',
            // so the result is negative and the level 9 key sorts first.
            return key1.compareTo(key2) * -1;
        }
    }

    /**
     * 批次数据
     */
    public class UploadBatch{
        /**
         * Cache keys whose encoded content is in data.
         */
        private ArrayList<String> names = null;
        /**
         * Concatenated DataEncoder output of the records, in the order they were added.
         */
        private byte[] data = null;

        /**
         * 获得名字列表
         */
        public ArrayList<String> getNames() {
            return names;
        }

        /**
         * 设置名字列表
         */
        public void setNames(ArrayList<String> names) {
            this.names = names;
        }

        /**
         * 获得编码的批次数据：4字节校验值 + 数据，无数据时返回 null
         */
        public byte[] encode(){
            byte[] outputBytes = null;

            if(data != null && data.length > 0){
                // For 10 bytes of data the result is 14 bytes: a 4-byte CRC32 of data, then data
                // unchanged.
                outputBytes = new byte[data.length + 4];

                System.arraycopy(ByteConverter.toBytes(Crc32.compute(data)),0,outputBytes,0,4);
                System.arraycopy(data,0,outputBytes,4,data.length);
            }
            return outputBytes;
        }

        /**
         * 设置数据
         */
        public void setData(byte[] data) {
            this.data = data;
        }
    }

    /**
     * Supplies the random suffix that keeps record keys distinct when two records share a level
     * and millisecond.
     */
    private Random random = new Random();
    private Context context = null;
    /**
     * Reused by buildBatch, which is synchronized so two calls never write into it at once; 6144
     * matches the batch byte limit.
     */
    private ByteArrayOutputStream baos = new ByteArrayOutputStream(6144);
    private ReverseComparator rc = new ReverseComparator();
    /**
     * Set only by trimCache, and only when the cached strings have non-zero total length;
     * otherwise it keeps its previous value.
     */
    private int estimatedSize = 0;

    /**
     * 构造
     */
    public RecordUploader(Context context){
        this.context = context;
        // Trims an oversized store as soon as the uploader is created.
        trimCache();
    }

    /**
     * 存储记录
     * @param  level   日志等级
     * @param  content 日志内容
     */
    public void saveRecord(int level,String content){
        if (StringUtils2.isEmpty(content))
            return;

        ResCache resCache = org.norrivia.ut.core.cache.CacheManager.getResCache(context);
        if (resCache != null) {
            resCache.load();
            // Clamping to 0..9 keeps the level a single digit, so key order follows level first;
            // 12 becomes 9 and -3 becomes 0.
            if (level < 0) level = 0;
            level = level > 9 ? 9 : level;
            // Example key: Res_9_1700000000000_12345; the level sits between underscores, which
            // the _9_/_8_ checks rely on.
            String id = String.format("Res_%s_%s_%s", level, System.currentTimeMillis(), random.nextInt(Integer.MAX_VALUE));
            resCache.put(id, content);
            resCache.commit();
        }
    }

    /**
     * 按键逆序排列，空数组返回 null
     */
    private String[] sortKeys(String[] keys) {
        // Sorts the caller's array in place and returns the same array.
        if (keys == null || keys.length <= 0) {
            keys = null;
        } else {
            Arrays.sort(keys, rc);
        }
        return keys;
    }

    /**
     * 构造提交批次
     * @param  forStatic   为 true 时仅提交列表内的记录，否则跳过列表内的记录
     * @param  uploadLocks 记录名列表
     */
    public synchronized UploadBatch buildBatch(boolean forStatic,List<String> uploadLocks) {
        ResCache resCache = org.norrivia.ut.core.cache.CacheManager.getResCache(context);
        if (resCache == null)
            return null;

        resCache.load();
        Map<String, Object> cache = resCache.getAll();
        if (cache == null || cache.size() <= 0)
            return null;

        // 获取待发送日志明细
        String[] keys = new String[cache.size()];
        cache.keySet().toArray(keys);
        String[] sortedKeys = sortKeys(keys);
        if (sortedKeys == null || sortedKeys.length <= 0)
            return null;

        baos.reset();
        ArrayList<String> ids = new ArrayList<String>();
        int i = 0;
        // 记录日志个数
        int j = 0;
        // 记录首个 _9_ 或 _8_ 记录的标记
        String str = "";
        for (String key : sortedKeys) {
            // The key "t" is never uploaded.
            if (StringUtils2.isEmpty(key) || key.equals("t"))
                continue;

            // 出现 _9_/_8_ 记录后只打包同标记的记录，_9_ 最多3条，_8_ 最多6条
            if (i != 0
                    &&
                    (((str.contains("_9_") || str.contains("_8_")) && !key.contains(str))
                            || (key.contains("_9_") && j >= 3)
                            || (key.contains("_8_") && j >= 6))) {
                // Trace: keys Res_9_a, Res_9_b, Res_9_c, Res_9_d. The first sets str to _9_ and i
                // to 1, and j reaches 3 after the third, so the fourth stops the loop. Once str is
                // _9_, an _8_ key also stops it. While only levels 0–7 are seen, i stays 0 and no
                // limit applies. j counts keys even when their content is later dropped.
                break;
            }
            // With forStatic only listed keys pass; otherwise listed keys are skipped. A null list
            // filters nothing.
            if (uploadLocks != null) {
                if (forStatic) {
                    if (!uploadLocks.contains(key)) {
                        Logger.log(2,
                                "BackgroundUpload", "Skip:" + key);
                        continue;
                    }
                } else {
                    if (uploadLocks.contains(key)) {
                        Logger.log(2,
                                "UploadLock", "Skip:" + key);
                        continue;
                    }
                }
            }
            // Only the first level 8 or 9 key fixes str; later keys are compared against it.
            if (StringUtils2.isEmpty(str) && (key.contains("_9_") || key.contains("_8_"))) {
                if (key.contains("_9_")) {
                    str = "_9_";
                } else if (key.contains("_8_")) {
                    str = "_8_";
                }
                i = 1;
            }
            j++;
            Object obj = cache.get(key);
            if (obj instanceof String) {
                String content = (String) obj;
                try {
                    byte[] bytes = DataEncoder.encode(content.getBytes());
                    // A record that would take the buffer to 6144 bytes or more is skipped, but
                    // the loop goes on. With 6000 bytes buffered, a 200-byte record is dropped
                    // while a 100-byte one still fits.
                    if (bytes != null && (baos.size() + bytes.length < 6144)) {
                        baos.write(bytes, 0, bytes.length);
                        ids.add(key);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (forStatic) {
            // Listed names the cache no longer holds are still added to the batch names, so the
            // caller gets them back with the batch.
            for (String item : uploadLocks) {
                if (!cache.containsKey(item))
                    ids.add(item);
            }
        }

        byte[] bs = null;
        // A batch is returned only if at least one name and some bytes were collected.
        if (ids.size() > 0 && baos.size() > 0) {
            // toByteArray returns a copy, so resetting the buffer afterwards leaves the batch data
            // intact.
            bs = baos.toByteArray();
            UploadBatch uploadBatch = new UploadBatch();
            uploadBatch.setData(bs);
            uploadBatch.setNames(ids);
            baos.reset();
            return uploadBatch;
        }
        baos.reset();
        ids.clear();
        return null;
    }

    /**
     * 删除一个批次
     */
    public void removeBatch(UploadBatch uploadBatch){
        ResCache resCache = org.norrivia.ut.core.cache.CacheManager.getResCache(context);
        if (uploadBatch == null || resCache == null){
            return;
        }
        resCache.load();

        ArrayList<String> names = uploadBatch.getNames();
        // All of the batch's names are removed, then committed once.
        if(names.size() > 0){
            for(String name:names){
                resCache.remove(name);
            }
            resCache.commit();
        }

        // Clears the batch so its data and names are not used again after deletion.
        uploadBatch.setData((byte[]) null);
        uploadBatch.setNames((ArrayList<String>) null);
    }

    /**
     * 删除记录
     */
    public void removeRecords(List<String> names){
        if(names != null && names.size() > 0){
            ResCache resCache = org.norrivia.ut.core.cache.CacheManager.getResCache(context);
            if(resCache != null){
                for(String name:names){
                    // Removes each name, then commits once, without loading the cache first.
                    resCache.remove(name);
                }
                resCache.commit();
            }
        }
    }

    /**
     * 裁剪本地缓存，防止本地存储过大，存储达到门限时删除部分低等级记录
     */
    public void trimCache(){
        List<String> names = new LinkedList<String>();
        int count = 0;
        int size = 0;
        ResCache resCache = org.norrivia.ut.core.cache.CacheManager.getResCache(context);
        if (resCache != null) {
            Map<String, Object> cache = resCache.getAll();
            if (cache != null) {
                for (Map.Entry<String, Object> entry : cache.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Only non-empty keys with String values are counted; size sums their
                    // character lengths.
                    if (!StringUtils2.isEmpty(key)
                            && (value instanceof String)) {
                        names.add(key);
                        size += ((String) value).length();
                        ++count;
                    }
                }
            }

            if (size > 0) {
                // 按内容总长度的3/4估算存储大小
                estimatedSize = size * 3 / 4;
            }
        }

        // 超过50条且估算大小超过128KB时才进行裁剪
        if ((count > 50) && (estimatedSize > 128 * 1024) && (names != null)) {
            List<String> deletedNames = new LinkedList<String>();
            // 最多删除 count / 50 + 1 条等级为1到5的记录
            int deleted = 0,maxCount = count / 50;
            for (String name : names) {
                if(deleted > maxCount){
                    break;
                }
                // Levels 0 and 6–9 are never trimmed; candidates are taken in map iteration order,
                // not by age.
                if (name.contains("_5_")
                        || name.contains("_4_")
                        || name.contains("_3_")
                        || name.contains("_2_")
                        || name.contains("_1_")) {
                    Logger.log(2,
                            "RemoveRecordPackage", name);
                    deletedNames.add(name);
                    ++deleted;
                }
            }
            removeRecords(deletedNames);
        }
    }
}
