/*
 * Fills the store entity by entity from store.json, then passes the "add" rows of positions.json
 * to the position integration service, builds changed copies of those rows for the second call and
 * finally reads the saved positions back. The ids of the added rows are gathered while the rows
 * are collected, so the closing query can ask for those positions only. load and its recursive
 * helper set turn each JSON object into a saved DynamicObject. Arrays in it become entry rows. The
 * store is filled before either service call, and the change call runs after the save call.
 */
package kd.hrmp.hbpm.example;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbpm.mservice.IntegrationPositionServiceImpl;

/**
 * The project's start, doing the platform's part and no more: loads store.json (orgs, position types, jobs with
 * their level and grade schemes) into the stand-in's store, calls the position integration service with the rows
 * of positions.json (savePositionTest, then changePositionTest on the rows named under "change") and prints each
 * result and the stored positions.
 */
public class PositionExample {
    public static void main(String[] args) throws IOException {
        // Each top-level key of store.json is an entity name mapped to an array of rows, and each
        // entity is saved in one batch, in the key order of the parsed object.
        JSONObject store = read("store.json");
        for (String entity : store.keySet()) {
            load(entity, store.getJSONArray(entity));
        }
        JSONObject positions = read("positions.json");
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Object> ids = new ArrayList<>();
        // Each row is a fastjson JSONObject, which is already a Map<String, Object>. getLong("id")
        // gives null when a row has no id.
        for (Object row : positions.getJSONArray("add")) {
            rows.add((JSONObject) row);
            ids.add(((JSONObject) row).getLong("id"));
        }
        IntegrationPositionServiceImpl service = new IntegrationPositionServiceImpl();
        System.out.println("savePositionTest:   " + JSON.toJSONString(service.savePositionTest(rows)));

        List<Map<String, Object>> changes = new ArrayList<>();
        // "change" maps a position number to the fields to override. positions.json needs this
        // object: without it, change is null and the loop throws NullPointerException.
        JSONObject change = positions.getJSONObject("change");
        for (Map<String, Object> row : rows) {
            if (change.containsKey(row.get("number"))) {
                // The row is copied so the rows list keeps the added values. For example, row
                // {number:"P1", name:"A"} with change {"P1": {"name":"B"}} gives {number:"P1",
                // name:"B"} and leaves the other fields as they were.
                Map<String, Object> changed = new HashMap<>(row);
                changed.putAll(change.getJSONObject((String) row.get("number")));
                changes.add(changed);
            }
        }
        System.out.println("changePositionTest: " + JSON.toJSONString(service.changePositionTest(changes)));

        System.out.println("stored positions (current versions):");
        HRBaseServiceHelper positionHelper = new HRBaseServiceHelper("hbpm_positionhr");
        // Both filters apply together: only the added ids, and of those only the rows flagged as
        // the current version.
        DynamicObject[] stored = positionHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids),
                new QFilter("iscurrentversion", "=", "1")});
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Sorting by number makes the printed order independent of the order the store returns.
        Arrays.sort(stored, Comparator.comparing(position -> position.getString("number")));
        for (DynamicObject position : stored) {
            // Counts the other versions of this position: rows whose boid is its id, not current,
            // leaving out datastatus -2.
            int versions = positionHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "=", position.getLong("id")),
                    new QFilter("iscurrentversion", "=", "0"), new QFilter("datastatus", "!=", "-2")}).length;
            System.out.printf("  %s %s  parent=%s  org=%s  levels=%s..%s  grades=%s..%s  from %s  versions=%d%n",
                    position.getString("number"), position.getString("name"), text(position, "parent.number"),
                    text(position, "adminorg.name"), text(position, "lowjoblevel.number"), text(position, "highjoblevel.number"),
                    text(position, "lowjobgrade.number"), text(position, "highjobgrade.number"),
                    day.format(position.getDate("bsed")), versions);
        }
    }

    /**
     * Dotted paths such as "parent.number" reach into a referenced object. An unset value prints
     * as "-".
     */
    private static String text(DynamicObject object, String path) {
        Object value = object.get(path);
        return value == null ? "-" : String.valueOf(value);
    }

    private static JSONObject read(String resource) throws IOException {
        // The resource is looked up at the classpath root. If it is absent, in is null and
        // readAllBytes throws NullPointerException. The stream is closed either way.
        try (InputStream in = PositionExample.class.getResourceAsStream("/" + resource)) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Rows of one entity into the store; a list value holds the rows of an entry. */
    private static void load(String entity, JSONArray rows) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        List<DynamicObject> objects = new ArrayList<>();
        for (Object row : rows) {
            // Each row starts as an empty object of the entity's type before its values are set.
            DynamicObject object = helper.generateEmptyDynamicObject();
            set(object, (JSONObject) row);
            objects.add(object);
        }
        helper.save(objects.toArray(new DynamicObject[0]));
    }

    private static void set(DynamicObject object, JSONObject values) {
        // Recursive: an array value is taken as the rows of an entry, and each element fills a new
        // row the same way. Any other value is handed to DynamicObject.set as it is.
        values.forEach((key, value) -> {
            if (value instanceof JSONArray) {
                DynamicObjectCollection entries = object.getDynamicObjectCollection(key);
                for (Object entryValues : (JSONArray) value) {
                    // Each entry row takes the item type of its collection, so nested arrays
                    // inside it resolve against that type's properties.
                    DynamicObject entry = new DynamicObject(entries.getDynamicObjectType());
                    set(entry, (JSONObject) entryValues);
                    entries.add(entry);
                }
            } else {
                object.set(key, value);
            }
        });
    }
}
