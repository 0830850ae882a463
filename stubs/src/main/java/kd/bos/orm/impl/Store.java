// Stand-in for the platform's data store: one in-memory H2 database per JVM, a table per entity and per entry (columns "f" + field name).
package kd.bos.orm.impl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;

/**
 * Creates a table for each cached entity and its entries on first use. Saving merges the main row
 * and rewrites every entry row under it, renumbering seq from 1. Loading rebuilds objects with
 * their entries and multi-references. Deleting removes entry rows before the parent. Each of these
 * shares the one connection, whose transaction nesting is counted in depth.
 */
public final class Store {
    private static final AtomicLong IDS = new AtomicLong(1_000_000_000_000_000L);
    private static Store instance;
    private final Connection connection;
    private int depth;
    private boolean rollbackOnly;

    private Store() {
        try {
            connection = DriverManager.getConnection("jdbc:h2:mem:hbpm;DB_CLOSE_DELAY=-1");
            for (String entity : EntityMetadataCache.allEntityNumbers()) {
                ensureTables(EntityMetadataCache.getDataEntityType(entity));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized Store get() {
        if (instance == null) {
            instance = new Store();
        }
        return instance;
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    private void ensureTables(MainEntityType type) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS " + type.getAlias() + " (" + key(type) + " "
                    + (textKey(type) ? "VARCHAR" : "BIGINT") + " PRIMARY KEY)");
            addColumns(statement, type);
            ensureEntries(statement, type);
        }
    }

    private void ensureEntries(Statement statement, EntityType type) throws SQLException {
        for (EntryType entry : type.getEntryTypes()) {
            statement.execute("CREATE TABLE IF NOT EXISTS " + entry.getAlias() + " (fentryid BIGINT PRIMARY KEY)");
            statement.execute("ALTER TABLE " + entry.getAlias() + " ADD COLUMN IF NOT EXISTS fid BIGINT");
            addColumns(statement, entry);
            ensureEntries(statement, entry);
        }
    }

    /** The key column: fid, or the one the metadata names (an entity standing over entry rows keys them by fentryid). */
    private static String key(DynamicObjectType type) {
        return ((DynamicProperty) type.getProperty("id")).getAlias();
    }

    private void addColumns(Statement statement, EntityType type) throws SQLException {
        for (DynamicProperty property : columns(type)) {
            statement.execute("ALTER TABLE " + type.getAlias() + " ADD COLUMN IF NOT EXISTS " + property.getAlias() + " "
                    + sqlType(property));
        }
    }

    /** Whether the entity's key is a text (else a long). */
    private static boolean textKey(DynamicObjectType type) {
        return type.getProperty("id") instanceof TextProp;
    }

    private static boolean textReference(DynamicProperty property) {
        String entity = ((BasedataProp) property).getBaseEntityId();
        return EntityMetadataCache.exists(entity) && textKey(EntityMetadataCache.getDataEntityType(entity));
    }

    private static String sqlType(DynamicProperty property) {
        if (property instanceof BasedataProp && textReference(property)) {
            return "VARCHAR DEFAULT ''";
        }
        if (property instanceof BasedataProp || property instanceof LongProp) {
            return "BIGINT DEFAULT 0";
        }
        if (property instanceof IntegerProp || property instanceof TimeProp) {
            return "INT DEFAULT 0";
        }
        if (property instanceof DecimalProp) {
            return "DECIMAL(38,10) DEFAULT 0";
        }
        if (property instanceof DateTimeProp) {
            return "TIMESTAMP";
        }
        return "VARCHAR DEFAULT ''";
    }

    /** The stored properties of a type, its key and entries left out. */
    private static List<DynamicProperty> columns(EntityType type) {
        List<DynamicProperty> columns = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicProperty dynamic = (DynamicProperty) property;
            if (!dynamic.isDbIgnore() && !(dynamic instanceof EntryProp) && !"id".equals(dynamic.getName())) {
                columns.add(dynamic);
            }
        }
        return columns;
    }

    public synchronized void save(MainEntityType type, DynamicObject[] objects) {
        try {
            List<DynamicProperty> columns = columns(type);
            String sql = "MERGE INTO " + type.getAlias() + " (" + key(type) + columns.stream().map(c -> ", " + c.getAlias())
                    .collect(Collectors.joining()) + ") KEY (" + key(type) + ") VALUES (?" + ", ?".repeat(columns.size()) + ")";
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (DynamicObject object : objects) {
                    Object id = object.getPkValue();
                    if (textKey(type) ? "".equals(id) : DynamicObject.toLong(id) == 0) {
                        id = textKey(type) ? String.valueOf(nextId()) : (Object) nextId();
                        object.set("id", id);
                    }
                    bind(statement, object, id, columns);
                    statement.executeUpdate();
                    for (EntryType entry : type.getEntryTypes()) {
                        saveEntry(entry, id, object.getDynamicObjectCollection(entry.getName()));
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private void saveEntry(EntryType entry, Object parentId, DynamicObjectCollection rows) throws SQLException {
        deleteEntries(entry, List.of(parentId));
        List<DynamicProperty> columns = columns(entry);
        String sql = "INSERT INTO " + entry.getAlias() + " (fentryid, fid" + columns.stream().map(c -> ", " + c.getAlias())
                .collect(Collectors.joining()) + ") VALUES (?, ?" + ", ?".repeat(columns.size()) + ")";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            int seq = 0;
            for (DynamicObject row : rows) {
                long id = row.getLong("id");
                if (id == 0) {
                    id = nextId();
                    row.set("id", id);
                }
                row.set("seq", ++seq);
                statement.setObject(2, parentId);
                for (int i = 0; i < columns.size(); i++) {
                    statement.setObject(i + 3, columnValue(row, columns.get(i)));
                }
                statement.setLong(1, id);
                statement.executeUpdate();
                for (EntryType subEntry : entry.getEntryTypes()) {
                    saveEntry(subEntry, id, row.getDynamicObjectCollection(subEntry.getName()));
                }
            }
        }
    }

    /** Deletes the rows of an entry (and of its sub-entries) under the given parents. */
    private void deleteEntries(EntryType entry, Collection<?> parentIds) throws SQLException {
        String in = " WHERE fid IN (" + "?,".repeat(parentIds.size() - 1) + "?)";
        if (!entry.getEntryTypes().isEmpty()) {
            List<Object> rowIds = new ArrayList<>();
            try (PreparedStatement statement = prepare("SELECT fentryid FROM " + entry.getAlias() + in, parentIds.toArray());
                 ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    rowIds.add(rs.getObject(1));
                }
            }
            for (EntryType subEntry : entry.getEntryTypes()) {
                if (!rowIds.isEmpty()) {
                    deleteEntries(subEntry, rowIds);
                }
            }
        }
        try (PreparedStatement statement = prepare("DELETE FROM " + entry.getAlias() + in, parentIds.toArray())) {
            statement.executeUpdate();
        }
    }

    private static void bind(PreparedStatement statement, DynamicObject object, Object id, List<DynamicProperty> columns)
            throws SQLException {
        statement.setObject(1, id);
        for (int i = 0; i < columns.size(); i++) {
            statement.setObject(i + 2, columnValue(object, columns.get(i)));
        }
    }

    private static Object columnValue(DynamicObject object, DynamicProperty property) {
        String name = property.getName();
        if (property instanceof BasedataProp && textReference(property)) {
            Object reference = object.getValues().get(name.toLowerCase());
            return reference == null ? "" : String.valueOf(reference instanceof DynamicObject
                    ? ((DynamicObject) reference).getPkValue() : reference);
        }
        if (property instanceof BasedataProp || property instanceof LongProp) {
            return object.getLong(name);
        }
        if (property instanceof MulBasedataProp) {
            return object.getDynamicObjectCollection(name).stream()
                    .map(row -> String.valueOf(row.getLong(MulBasedataProp.BASEDATA_ID))).collect(Collectors.joining(","));
        }
        if (property instanceof BooleanProp) {
            return object.getBoolean(name) ? "1" : "0";
        }
        if (property instanceof IntegerProp || property instanceof TimeProp) {
            return object.getInt(name);
        }
        if (property instanceof DecimalProp) {
            return object.getBigDecimal(name);
        }
        if (property instanceof DateTimeProp) {
            Date date = object.getDate(name);
            return date == null ? null : new Timestamp(date.getTime());
        }
        String text = object.getString(name);
        return text == null ? "" : text;
    }

    /** All objects of an entity, or those with the given ids; entries and multi-references filled. */
    public synchronized List<DynamicObject> load(MainEntityType type, Collection<?> ids) {
        if (ids != null && ids.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            List<DynamicProperty> columns = columns(type);
            String where = ids == null ? "" : " WHERE " + key(type) + " IN (" + "?,".repeat(ids.size() - 1) + "?)";
            Map<Object, DynamicObject> objects = new LinkedHashMap<>();
            try (PreparedStatement statement = prepare("SELECT " + key(type) + columns.stream().map(c -> ", " + c.getAlias())
                    .collect(Collectors.joining()) + " FROM " + type.getAlias() + where + " ORDER BY " + key(type),
                    ids == null ? null : ids.toArray()); ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    DynamicObject object = new DynamicObject(type);
                    object.set("id", rs.getObject(1));
                    read(rs, object, columns, 2);
                    objects.put(object.getPkValue(), object);
                }
            }
            for (EntryType entry : type.getEntryTypes()) {
                loadEntry(entry, objects);
            }
            return new ArrayList<>(objects.values());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private void loadEntry(EntryType entry, Map<Object, DynamicObject> parents) throws SQLException {
        if (parents.isEmpty()) {
            return;
        }
        List<DynamicProperty> columns = columns(entry);
        String sql = "SELECT fentryid, fid" + columns.stream().map(c -> ", " + c.getAlias()).collect(Collectors.joining())
                + " FROM " + entry.getAlias() + " WHERE fid IN (" + "?,".repeat(parents.size() - 1) + "?) ORDER BY fid, fseq";
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        try (PreparedStatement statement = prepare(sql, parents.keySet().toArray()); ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                DynamicObject parent = parents.get(rs.getObject(2));
                DynamicObject row = new DynamicObject(entry);
                row.set("id", rs.getLong(1));
                read(rs, row, columns, 3);
                parent.getDynamicObjectCollection(entry.getName()).add(row);
                rows.put(row.getPkValue(), row);
            }
        }
        for (EntryType subEntry : entry.getEntryTypes()) {
            loadEntry(subEntry, rows);
        }
    }

    private static void read(ResultSet rs, DynamicObject object, List<DynamicProperty> columns, int first) throws SQLException {
        for (int i = 0; i < columns.size(); i++) {
            DynamicProperty property = columns.get(i);
            Object value = rs.getObject(first + i);
            if (value == null) {
                continue;
            }
            String name = property.getName();
            if (property instanceof MulBasedataProp) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(name);
                for (String id : String.valueOf(value).split(",")) {
                    if (!id.isEmpty() && !"0".equals(id)) {
                        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
                        row.set(MulBasedataProp.BASEDATA_ID, Long.parseLong(id));
                        rows.add(row);
                    }
                }
            } else if (property instanceof MuliLangTextProp) {
                object.set(name, new OrmLocaleValue(String.valueOf(value)));
            } else if (property instanceof BooleanProp) {
                object.set(name, "1".equals(value));
            } else if (value instanceof Timestamp) {
                object.set(name, new Date(((Timestamp) value).getTime()));
            } else if (value instanceof String && property instanceof BasedataProp && ((String) value).isEmpty()) {
            continue;
        } else if (value instanceof BigDecimal && !(property instanceof DecimalProp)) {
                object.set(name, ((BigDecimal) value).longValue());
            } else {
                object.set(name, value);
            }
        }
    }

    /** The referenced object, or one holding only its id when the store has none. */
    public DynamicObject loadReference(String entity, Object id) {
        if (EntityMetadataCache.exists(entity)) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
            List<DynamicObject> found = load(type, List.of(id));
            if (!found.isEmpty()) {
                return found.get(0);
            }
            DynamicObject empty = new DynamicObject(type);
            empty.set("id", id);
            return empty;
        }
        DynamicObjectType type = new DynamicObjectType(entity);
        LongProp pk = new LongProp();
        pk.init("id", "ID", "fid", Long.class);
        type.addProperty(pk);
        DynamicObject empty = new DynamicObject(type);
        empty.set("id", id);
        return empty;
    }

    public synchronized int delete(MainEntityType type, Collection<?> ids) {
        if (ids.isEmpty()) {
            return 0;
        }
        String in = " WHERE " + key(type) + " IN (" + "?,".repeat(ids.size() - 1) + "?)";
        try {
            for (EntryType entry : type.getEntryTypes()) {
                deleteEntries(entry, ids);
            }
            try (PreparedStatement statement = prepare("DELETE FROM " + type.getAlias() + in, ids.toArray())) {
                return statement.executeUpdate();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs SQL with its parameters bound; dates are bound as timestamps. */
    public synchronized PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            Object param = params[i];
            statement.setObject(i + 1, param instanceof Date && !(param instanceof Timestamp)
                    ? new Timestamp(((Date) param).getTime()) : param);
        }
        return statement;
    }

    // Transactions on the one connection: the outermost handle commits or rolls back, a new one nests as a savepoint.

    public synchronized Savepoint begin(boolean requiresNew) {
        try {
            if (depth++ == 0) {
                connection.setAutoCommit(false);
                rollbackOnly = false;
                return null;
            }
            // A requires-new handle is only a savepoint on the shared connection, so its work is
            // still undone when the outer transaction rolls back, unlike a true requires-new
            // transaction, which commits on its own.
            return requiresNew ? connection.setSavepoint() : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void end(Savepoint savepoint, boolean rollback) {
        try {
            if (--depth == 0) {
                if (rollback || rollbackOnly) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.setAutoCommit(true);
            } else if (savepoint != null) {
                if (rollback) {
                    connection.rollback(savepoint);
                } else {
                    connection.releaseSavepoint(savepoint);
                }
            } else if (rollback) {
                rollbackOnly = true;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads every row of a result into maps keyed by lower-case column label. */
    public static List<Map<String, Object>> rows(ResultSet rs) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        int count = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            Map<String, Object> row = new HashMap<>();
            for (int i = 1; i <= count; i++) {
                row.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getObject(i));
            }
            rows.add(row);
        }
        return rows;
    }
}
