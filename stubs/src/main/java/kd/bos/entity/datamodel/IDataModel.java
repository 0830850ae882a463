// Stand-in for the platform's kd.bos.entity.datamodel.IDataModel: the data behind a form (one data object).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    /** Starts loading: values set until endInit do not count as user changes. */
    void beginInit();

    void endInit();

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    Object getValue(String name);

    void setValue(String name, Object value);

    void setDataChanged(boolean changed);
}
