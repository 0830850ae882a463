// Stand-in for the platform's kd.bos.entity.EntityMetadataCache: builds entity types from the metadata/<entity>.json files on the classpath.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.UserProp;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = TYPES.get(entityNumber);
        if (type == null) {
            type = load(entityNumber);
            TYPES.put(entityNumber, type);
        }
        return type;
    }

    /** Whether a metadata file exists for the entity. */
    public static boolean exists(String entityNumber) {
        return TYPES.containsKey(entityNumber)
                || EntityMetadataCache.class.getClassLoader().getResource("metadata/" + entityNumber + ".json") != null;
    }

    private static MainEntityType load(String entityNumber) {
        JSONObject meta;
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + entityNumber + ".json")) {
            if (in == null) {
                // A missing file for the entity throws IllegalStateException in this stub, whereas
                // the platform class builds entity types from the metadata kept in its own
                // metadata store, not from classpath files.
                throw new IllegalStateException("metadata of entity " + entityNumber + " not found");
            }
            meta = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
        MainEntityType type = new MainEntityType(entityNumber, meta.getString("table") == null ? "t_" + entityNumber
                : meta.getString("table"), meta.getString("name"));
        JSONObject fields = meta.getJSONObject("fields");
        if (fields != null && "text".equals(fields.get("id"))) {
            fields.remove("id");
            type.addProperty(init(new TextProp(), "id", "ID", "fid", String.class));
        } else {
            LongProp pk = pk();
            if (meta.getString("key") != null) {
                pk.init("id", "ID", meta.getString("key"), Long.class);
            }
            type.addProperty(pk);
        }
        addFields(type, entityNumber, fields);
        type.setHisEventEntity(meta.getString("hisevent"));
        JSONObject validators = meta.getJSONObject("validators");
        if (validators != null) {
            validators.forEach((op, classes) -> type.putValidators(op, ((List<?>) classes).stream().map(String::valueOf)
                    .collect(java.util.stream.Collectors.toList())));
        }
        return type;
    }

    private static LongProp pk() {
        LongProp pk = new LongProp();
        pk.init("id", "ID", "fid", Long.class);
        return pk;
    }

    private static void addFields(DynamicObjectType type, String entityNumber, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String name = field.getKey();
            String spec;
            String column = null;
            JSONObject object = null;
            if (field.getValue() instanceof JSONObject) {
                object = (JSONObject) field.getValue();
                spec = object.getString("type");
                column = object.getString("column");
            } else {
                spec = String.valueOf(field.getValue());
            }
            String display = null;
            int bar = spec.indexOf('|');
            if (bar >= 0) {
                display = spec.substring(bar + 1);
                spec = spec.substring(0, bar);
            }
            int colon = spec.indexOf(':');
            String kind = colon < 0 ? spec : spec.substring(0, colon);
            String arg = colon < 0 ? null : spec.substring(colon + 1);
            type.addProperty(property(entityNumber, name, kind, arg, display, column, object));
        }
    }

    private static DynamicProperty property(String entityNumber, String name, String kind, String arg, String display,
                                            String column, JSONObject object) {
        String alias = column == null ? "f" + name : column;
        switch (kind) {
            case "text":
                return init(new TextProp(), name, display, alias, String.class);
            case "mltext":
                return init(new MuliLangTextProp(), name, display, alias, ILocaleString.class);
            case "long":
                return init(new LongProp(), name, display, alias, Long.class);
            case "int":
                return init(new IntegerProp(), name, display, alias, Integer.class);
            case "decimal":
                return init(new DecimalProp(), name, display, alias, BigDecimal.class);
            case "boolean":
                return init(new BooleanProp(), name, display, alias, Boolean.class);
            case "date":
                return init(new DateProp(), name, display, alias, Date.class);
            case "datetime":
                return init(new DateTimeProp(), name, display, alias, Date.class);
            case "time":
                return init(new TimeProp(), name, display, alias, Integer.class);
            case "combo":
                ComboProp combo = init(new ComboProp(), name, display, alias, String.class);
                if (arg != null) {
                    for (String item : arg.split(",")) {
                        int eq = item.indexOf('=');
                        combo.getComboItems().add(eq < 0 ? new ValueMapItem(item, item)
                                : new ValueMapItem(item.substring(0, eq), item.substring(eq + 1)));
                    }
                }
                return combo;
            case "basedata":
            case "user":
                BasedataProp basedata = init("user".equals(kind) ? new UserProp() : new BasedataProp(), name, display,
                        column == null ? alias + "id" : column, DynamicObject.class);
                basedata.setBaseEntityId(arg == null ? "bos_user" : arg);
                return basedata;
            case "mulbasedata":
                MulBasedataProp mul = init(new MulBasedataProp(), name, display, alias, DynamicObjectCollection.class);
                DynamicObjectType rowType = new DynamicObjectType(entityNumber + "." + name);
                rowType.addProperty(init(new LongProp(), "pkid", null, null, Long.class));
                BasedataProp ref = init(new BasedataProp(), MulBasedataProp.BASEDATA_ID, display, null, DynamicObject.class);
                ref.setBaseEntityId(arg);
                rowType.addProperty(ref);
                mul.setItemType(rowType);
                return mul;
            case "entry":
                EntryProp entry = init(new EntryProp(), name, display, null, DynamicObjectCollection.class);
                String table = object == null ? null : object.getString("table");
                EntryType entryType = new EntryType(name, table == null ? "t_" + entityNumber + "_" + name : table);
                LongProp pk = pk();
                pk.init("id", "ID", "fentryid", Long.class);
                entryType.addProperty(pk);
                entryType.addProperty(init(new IntegerProp(), "seq", null, "fseq", Integer.class));
                addFields(entryType, entityNumber, object == null ? null : object.getJSONObject("fields"));
                entry.setItemType(entryType);
                return entry;
            default:
                throw new IllegalStateException("unknown field kind " + kind + " of " + entityNumber + "." + name);
        }
    }

    private static <T extends DynamicProperty> T init(T property, String name, String display, String alias, Class<?> type) {
        property.init(name, display, alias, type);
        return property;
    }

    /** The entities of every metadata file on the classpath. */
    public static List<String> allEntityNumbers() {
        List<String> names = new ArrayList<>();
        try {
            java.util.Enumeration<java.net.URL> dirs = EntityMetadataCache.class.getClassLoader().getResources("metadata");
            while (dirs.hasMoreElements()) {
                java.net.URL url = dirs.nextElement();
                if ("file".equals(url.getProtocol())) {
                    java.io.File[] files = new java.io.File(url.toURI()).listFiles((d, n) -> n.endsWith(".json"));
                    for (java.io.File file : files == null ? new java.io.File[0] : files) {
                        names.add(file.getName().substring(0, file.getName().length() - 5));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    java.net.JarURLConnection connection = (java.net.JarURLConnection) url.openConnection();
                    try (java.util.jar.JarFile jar = connection.getJarFile()) {
                        jar.stream().map(java.util.zip.ZipEntry::getName)
                                .filter(n -> n.startsWith("metadata/") && n.endsWith(".json"))
                                .forEach(n -> names.add(n.substring(9, n.length() - 5)));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e.getMessage());
        }
        return names;
    }
}
