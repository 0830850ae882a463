// Stand-in for the platform's kd.bos.entity.MainEntityType: an entity read from its metadata file, with its entries and validators.
package kd.bos.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
    private final LocaleString displayName;
    private final Map<String, List<String>> validators = new HashMap<>();
    private String hisEventEntity;

    public MainEntityType(String name, String alias, String displayName) {
        super(name, alias);
        this.displayName = new LocaleString(displayName == null ? name : displayName);
    }

    /** The entity that the history model writes a row to for each version saved (metadata "hisevent"), or null. */
    public String getHisEventEntity() {
        return hisEventEntity;
    }

    public void setHisEventEntity(String hisEventEntity) {
        this.hisEventEntity = hisEventEntity;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getDBRouteKey() {
        return "hr";
    }

    /** This entity under its own name and each entry under the entry's name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        addEntries(entities, this);
        return entities;
    }

    private static void addEntries(Map<String, EntityType> entities, EntityType type) {
        for (EntryType entry : type.getEntryTypes()) {
            entities.put(entry.getName(), entry);
            addEntries(entities, entry);
        }
    }

    /** The fields of this entity and of its entries. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getAllEntities().values().forEach(type -> fields.putAll(type.getFields()));
        return fields;
    }

    /** The validator classes that the metadata file names for an operation. */
    public List<String> getValidators(String operationKey) {
        return validators.getOrDefault(operationKey, Collections.emptyList());
    }

    public void putValidators(String operationKey, List<String> classNames) {
        validators.put(operationKey, classNames);
    }
}
