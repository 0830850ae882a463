// Stand-in for the platform's data model behind kd.bos.entity.datamodel.IDataModel: keeps the form's values in one DynamicObject.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class SimpleDataModel implements IDataModel {

    private final DynamicObject dataEntity;
    private boolean initializing;
    private boolean dataChanged;

    /** A model over a new, empty object of the entity. */
    public SimpleDataModel(MainEntityType entityType) {
        this(new DynamicObject(entityType));
    }

    /** A model over the given object (values are set on it directly). */
    public SimpleDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    /** Sets the value on the data object; outside beginInit/endInit this marks the data changed. */
    @Override
    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
        if (!initializing) {
            dataChanged = true;
        }
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }
}
