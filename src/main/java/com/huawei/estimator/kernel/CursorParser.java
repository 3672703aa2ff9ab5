/*
 * Offers a default method that turns a database cursor into a map by handing each row to a row
 * mapper, which fills the map.
 */
package com.huawei.estimator.kernel;

import android.database.Cursor;

import com.huawei.common.database.AndroidRowMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库游标解析接口
 *
 */
public interface CursorParser {

    /**
     * 解析数据库
     *
     * @param cursor Database Cursor
     * @param mapper 行映射器
     * @param <T> 解析结果类型
     * @return 解析结果
     */
    default <T> Map<String, T> parseCursorToType(Cursor cursor, AndroidRowMapper<T> mapper) {
        Map<String, T> result = new HashMap<>();
        if (cursor == null) {
            return result;
        }

        // The cursor is closed in the finally block even if init or mapRow throws; a null cursor
        // gives an empty map.
        try {
            mapper.init(cursor);
            while (cursor.moveToNext()) {
                mapper.mapRow(cursor, result);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

}
