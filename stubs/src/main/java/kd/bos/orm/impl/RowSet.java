// Stand-in helper of the platform's kd.bos.algo.DataSet: rows held in memory as maps.
package kd.bos.orm.impl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Iterates in-memory row maps; a row reads only longs and booleans, looked up by lower-cased name,
 * and closing does nothing.
 */
public class RowSet implements DataSet {
    private final List<Map<String, Object>> rows;

    public RowSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(map -> (Row) new MapRow(map)).collect(Collectors.toList()).iterator();
    }

    @Override
    public void close() {
    }

    private static class MapRow implements Row {
        private final Map<String, Object> values;

        MapRow(Map<String, Object> values) {
            this.values = values;
        }

        private Object get(String name) {
            return values.get(name.toLowerCase());
        }

        @Override
        public Long getLong(String name) {
            Object value = get(name);
            return value == null ? null : DynamicObject.toLong(value);
        }

        @Override
        public Boolean getBoolean(String name) {
            Object value = get(name);
            return value == null ? null : DynamicObject.toBoolean(value);
        }
    }
}
