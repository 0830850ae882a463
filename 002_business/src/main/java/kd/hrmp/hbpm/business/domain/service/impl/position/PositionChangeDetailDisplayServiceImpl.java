/*
 * Turns stored position change-detail rows into display objects with readable before and after
 * values. buildChangeDetail converts the rows to PositionChangeDetailBo and gathers, per entity,
 * the property columns and the positive before and after ids. It runs one query per entity,
 * matches each bo to its queried records and, where the entity metadata has the changed property,
 * sets display values through DynamicConvertUtils. Metadata is cached per instance in propsMap, so
 * reusing an instance avoids rereading it.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hrmp.hbpm.business.domain.bo.position.ChangeDetailBo;
import kd.hrmp.hbpm.business.domain.bo.position.PositionChangeDetailBo;
import kd.hrmp.hbpm.business.domain.repository.position.CommonQueryRepository;
import kd.hrmp.hbpm.business.domain.service.position.IChangeDetailDisplayService;
import kd.hrmp.hbpm.business.ext.PositionCompareEntryServiceExt;
import kd.hrmp.hbpm.business.utils.DynamicConvertUtils;

/**
 * @Description 岗位变更详情展示服务
 **/
public class PositionChangeDetailDisplayServiceImpl implements IChangeDetailDisplayService {

    // 缓存<实体编码, meta元数据>避免重复读取元数据
    private Map<String, Map<String, IDataEntityProperty>> propsMap = new HashMap<>(4);

    /**
     * 变更详情展示信息构建
     */
    @Override
    public List<ChangeDetailBo> buildChangeDetail(List<DynamicObject> detailInfos) {
        // Null or empty input returns null, not an empty list.
        if (detailInfos == null || detailInfos.size() <= 0) {
            return null;
        }
        // 构建出要查询的数据ID和查询信息<实体编码，要查询的属性>
        List<PositionChangeDetailBo> results = this.buildChangeDetailBos(detailInfos);
        // 记录查询条件以及对应需要查询的属性列
        Map<String, Set<String>> queryInfo = new HashMap<>(4);
        Map<String, Set<Long>> queryConditionInfo = new HashMap<>(detailInfos.size());
        // Groups by change entity; for example, two rows on one entity with props name and parent
        // and ids 10→11 and 10→12 give columns {name, parent} and ids {10, 11, 12}, queried once.
        for (PositionChangeDetailBo bo : results) {
            String changEntity = bo.getChangEntity();
            String propKey = bo.getPropKey();
            Set<String> propKeys = queryInfo.get(changEntity);
            if (propKeys == null) {
                propKeys = new HashSet<>(4);
            }
            propKeys.add(propKey);
            queryInfo.put(changEntity, propKeys);
            // 获取查询的数据ID（前值和后值）
            Set<Long> conditions = queryConditionInfo.get(changEntity);
            if (conditions == null) {
                conditions = new HashSet<>(4);
            }
            Long beforeValueId = bo.getBeforeValueId();
            // Null, zero and negative ids are skipped, so such values are never queried.
            if (beforeValueId != null && beforeValueId > 0) {
                conditions.add(beforeValueId);
            }
            Long afterValueId = bo.getAfterValueId();
            if (afterValueId != null && afterValueId > 0) {
                conditions.add(afterValueId);
            }
            queryConditionInfo.put(changEntity, conditions);
        }

        // 构建查询服务获取变更对比的数据
        Map<String, DynamicObject[]> datas = new HashMap<>(16);
        for (Map.Entry<String, Set<String>> entry : queryInfo.entrySet()) {
            String entityCode = entry.getKey();
            // 要查询的属性信息
            Set<String> queryCols = entry.getValue();
            Set<Long> conditions = queryConditionInfo.get(entityCode);
            // An entity with no usable ids is not queried and gets no entry in datas, so its bos
            // get no records or display values.
            if (conditions != null && conditions.size() > 0) {
                DynamicObject[] queryDatas = CommonQueryRepository.getInstance().loadColsInfoById(entityCode, queryCols, conditions);
                if (queryDatas != null && queryDatas.length > 0) {
                    datas.put(entityCode, queryDatas);
                }
            }
        }
        // 构建要变更的详细信息
        this.buildDisplayInfo(results, datas);
        // 转换为前台展示bo
        return ChangeDetailBo.buildBos(results);
    }

    /**
     * 将查询出来的差异信息转换为详细的变更详情类
     */
    private List<PositionChangeDetailBo> buildChangeDetailBos(List<DynamicObject> diffInfos) {
        // Keeps both the raw before and after strings and the parsed ids; the ids drive both the
        // query conditions and the later record matching.
        List<PositionChangeDetailBo> bos = new ArrayList<>(diffInfos.size());
        for (DynamicObject dynamicObject : diffInfos) {
            PositionChangeDetailBo bo = new PositionChangeDetailBo();
            bo.setDetailId(dynamicObject.getLong("id"));
            bo.setPropKey(dynamicObject.getString("propkey"));
            bo.setBeforeValue(dynamicObject.getString("beforevalue"));
            bo.setAfterValue(dynamicObject.getString("aftervalue"));
            bo.setChangEntity(dynamicObject.getString("changentity"));
            bo.setBeforeValueId(DynamicConvertUtils.getDataFromValue(dynamicObject.getString("beforevalue")));
            bo.setAfterValueId(DynamicConvertUtils.getDataFromValue(dynamicObject.getString("aftervalue")));
            bos.add(bo);
        }
        return bos;
    }

    /**
     * 构建前端变更详情展示信息
     */
    private List<PositionChangeDetailBo> buildDisplayInfo(List<PositionChangeDetailBo> bos, Map<String, DynamicObject[]> datas) {
        // With no queried data nothing is matched, but the caller still converts the bos, since it
        // ignores this return value.
        if (bos == null || bos.size() <= 0 || datas == null || datas.size() <= 0) {
            return null;
        }
        Map<String, Map<Long, DynamicObject>> dataMap = new HashMap<>(datas.size());
        for (Map.Entry<String, DynamicObject[]> entry : datas.entrySet()) {
            String entityCode = entry.getKey();
            // Indexes each entity's records by id; a repeated id keeps the later record.
            Map<Long, DynamicObject> value = Arrays.stream(entry.getValue()).collect(Collectors.toMap(data -> data.getLong("id"), v1 -> v1, (v1, v2) -> v2));
            dataMap.put(entityCode, value);
        }
        PositionCompareEntryServiceExt serviceExt = PositionCompareEntryServiceExt.getInstance();
        for (PositionChangeDetailBo bo : bos) {
            String changeEntity = bo.getChangEntity();
            Map<Long, DynamicObject> queryData = dataMap.get(changeEntity);
            // Bos whose entity was not queried keep no service extension, record or display value.
            if (queryData != null) {
                bo.setServiceExt(serviceExt);
                // A null or unmatched id leaves that side's record null.
                bo.setBeforeValueInfo(queryData.get(bo.getBeforeValueId()));
                bo.setAfterValueInfo(queryData.get(bo.getAfterValueId()));
                this.setDisplayInfo(bo);
            }
        }
        return bos;
    }

    /**
     * 设置前台展示数据
     */
    private PositionChangeDetailBo setDisplayInfo(PositionChangeDetailBo bo) {
        // A property key missing from the entity metadata leaves the bo without property-based
        // display values.
        if (bo == null) {
            return null;
        }
        IDataEntityProperty prop = this.getProp(bo.getChangEntity(), bo.getPropKey());
        if (prop != null) {
            return DynamicConvertUtils.setDisplayValueByProp(bo, prop);
        }
        return bo;
    }

    /**
     * 获取prop对应名称的属性内容
     */
    private IDataEntityProperty getProp(String entityCode, String propKey) {
        Map<String, IDataEntityProperty> props = this.getMainEntityProps(entityCode);
        if (props != null && props.size() > 0) {
            return props.get(propKey);
        }
        return null;
    }

    /**
     * 获取对应实体的元数据
     */
    private Map<String, IDataEntityProperty> getMainEntityProps(String entityCode) {
        // Caches the name-to-property map per entity code; an entity with no properties is never
        // cached, so it is read again on each call and getProp returns null.
        Map<String, IDataEntityProperty> props = propsMap.get(entityCode);
        if (props == null) {
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityCode);
            DataEntityPropertyCollection mainEntityTypeProps = mainEntityType.getProperties();
            if (mainEntityTypeProps != null && mainEntityTypeProps.size() > 0) {
                Map<String, IDataEntityProperty> propMap =
                        mainEntityTypeProps.stream()
                                .collect(Collectors.toMap(data -> data.getName(), v1 -> v1, (v1, v2) -> v2));
                props = propMap;
                propsMap.put(entityCode, propMap);
            }
        }
        return props;
    }

}
