/*
 * Copies field values from a history DynamicObject into a page data model, taking only field names
 * that exist on both entity types. References and plain values go through IDataModel.setValue.
 * Collections are rebuilt as new row objects with freshly generated ids before being assigned, so
 * collection fields receive copies rather than the history rows themselves.
 */
package kd.hrmp.hbpm.business.service.utils;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class PositionFieldValueConverter {
    private static final Log LOGGER = LogFactory.getLog(PositionFieldValueConverter.class);

    public PositionFieldValueConverter (){}
    //赋值字段Model
    public void assembleHistoryDynamicObjectToDataModel(IDataModel dataModel, DynamicObject historyDynamicObject) {
        //先从历史数据中获取相关内容
        if(historyDynamicObject != null) {
            // Field name lists are taken from both entity types; a history field the page entity
            // lacks is skipped rather than set.
            MainEntityType mainEntityType = dataModel.getDataEntityType();
            List<String> pageFieldsNameList = HistoryEntityUtils.getFieldsNameList(mainEntityType);
            MainEntityType hisEntityType = (MainEntityType) historyDynamicObject.getDataEntityType();
            List<String> fieldsNames = HistoryEntityUtils.getFieldsNameList(hisEntityType);
            setDateToDateModel(historyDynamicObject, fieldsNames, pageFieldsNameList, dataModel);
        }
    }

    /**
     * Iterates in the history entity's field order, so the model's setValue calls happen in that
     * order.
     */
    private void setDateToDateModel(DynamicObject dyn, List<String> fieldsNameList, List<String> pageFieldsNameList, IDataModel dataModel){
        for(String fieldsName:fieldsNameList){
            if(pageFieldsNameList.contains(fieldsName)){
                Object value = dyn.get(fieldsName);
                setFieldValue(value, fieldsName, dataModel);
            }
        }
    }

    private void setFieldValue(Object value, String fieldName,IDataModel dataModel) {
        // A DynamicObject value is assigned to the model as a single reference.
        if (value instanceof DynamicObject) {
            dataModel.setValue(fieldName, (DynamicObject) value);
        } else  if (value instanceof DynamicObjectCollection) {
            MainEntityType mainEntityType = dataModel.getDataEntityType();
            // getAllEntities is looked up by the field name. If the name is not an entity, the
            // collection is handled as multi-select base data, and getDynamicObjectCollection may
            // yield null. If the name is an entity but not an EntryType, nothing is set for the
            // field.
            EntityType entryType = mainEntityType.getAllEntities().get(fieldName);
            if(entryType==null){
                dataModel.setValue(fieldName,getDynamicObjectCollection((DynamicObjectCollection) value));
            }else {
                if (entryType instanceof EntryType) {
                    // Entry collections are written straight onto the data entity instead of going
                    // through setValue.
                    dataModel.getDataEntity().set(fieldName, this.getNewEntry((DynamicObjectCollection) value,
                            entryType));
                }
            }
        }else {
            // Null scalar values are skipped, so the model keeps its existing value for that field
            // instead of being cleared.
            if(value != null){
                dataModel.setValue(fieldName,value);
            }
        }
    }
    /**
     * Returns null for an empty collection, and also when the fbasedataid check returns false.
     * Otherwise it returns a new collection of copied rows of the same type.
     */
    private Object getDynamicObjectCollection(DynamicObjectCollection dynamicObjectCollection) {
        if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
            return null;
        } else {//处理多选基础资料
            if(!HistoryEntityUtils.checkNullInDynamicCollection(dynamicObjectCollection, Lists.newArrayList("fbasedataid"))){
                return null;
            }
            DynamicObjectCollection newDynamicObjectCollection = new DynamicObjectCollection();
            int cunt = 0;
            // One id per row is generated in a single batch and taken in iteration order. For
            // example, three rows get ids[0], ids[1] and ids[2] as their pkid.
            long[] newDynamicObjectCollectionIds = ORM.create().genLongIds(dynamicObjectCollection.getDynamicObjectType(), dynamicObjectCollection.size());
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                DynamicObject newDynamicObject = new DynamicObject(dynamicObjectCollection.getDynamicObjectType());
                HRDynamicObjectUtils.copy(dynamicObject, newDynamicObject);
                newDynamicObject.set("pkid", newDynamicObjectCollectionIds[cunt++]);
                newDynamicObjectCollection.add(newDynamicObject);
            }
            return newDynamicObjectCollection;
        }
    }
    /**
     * Returns null for an empty collection. Otherwise each copy gets a newly generated id, the
     * source row's parent, and a 0-based seq.
     */
    private DynamicObjectCollection getNewEntry(DynamicObjectCollection entryCollection, EntityType entryType) {
        if (CollectionUtils.isEmpty(entryCollection)) {
            return null;
        } else {
            DynamicObjectCollection newEntryObjColl = new DynamicObjectCollection();
            int cunt = 0;
            long[] entryIds = ORM.create().genLongIds(entryType, entryCollection.size());
            Iterator<DynamicObject> entryIterator = entryCollection.iterator();

            while(entryIterator.hasNext()) {
                DynamicObject entry = entryIterator.next();
                DynamicObject newEntry = new DynamicObject(entryType);
                HRDynamicObjectUtils.copy(entry, newEntry);
                newEntry.set("id", entryIds[cunt]);
                newEntry.setParent(entry.getParent());
                try {
                    // cunt++ is evaluated before set is invoked, so the counter still advances
                    // when the row type has no seq property and set throws. The next row therefore
                    // still takes the next id. For three rows, seq becomes 0, 1 and 2.
                    newEntry.set("seq", cunt++);
                } catch (Exception e){
                    LOGGER.info("has not seq");
                }

                newEntryObjColl.add(newEntry);
            }

            return newEntryObjColl;
        }
    }

}
