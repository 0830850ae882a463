/*
 * Builds readable before and after text for report-relation change details. Each change row's
 * before and after values are parsed into sets of reporting-relation ids. All ids from all rows
 * are then loaded in one query on "hbpm_reportingrelation". Each detail gets the loaded records
 * attached and a display string built from them, and the results are converted into generic
 * ChangeDetailBo objects.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.hrmp.hbpm.business.domain.bo.position.ChangeDetailBo;
import kd.hrmp.hbpm.business.domain.bo.position.ReportRelationChangeDetailBo;
import kd.hrmp.hbpm.business.domain.repository.position.CommonQueryRepository;
import kd.hrmp.hbpm.business.domain.service.position.IChangeDetailDisplayService;
import kd.hrmp.hbpm.business.utils.DynamicConvertUtils;

public class ReportRelationChangeDetailDisplayServiceImpl implements IChangeDetailDisplayService {

    /**
     * These are the only columns loaded for each relation. The display code reads reportingtype,
     * parent and enable, so those must stay in this set.
     */
    private Set<String> propKeys = Sets.newHashSet("role","parent","reportingtype","enable");

    @Override
    public List<ChangeDetailBo> buildChangeDetail(List<DynamicObject> detailInfos){
        // A null or empty input returns null rather than an empty list.
        if(detailInfos == null || detailInfos.size() <= 0){
            return null;
        }
        List<ReportRelationChangeDetailBo> results = buildChangeDetailBos(detailInfos);
        // Ids from every row are merged into one set, so a relation that appears in several rows
        // is queried only once.
        Set<Long> conditions = new HashSet<>(detailInfos.size());
        for(ReportRelationChangeDetailBo bo: results){
            Set<Long> beforeValueIds = bo.getBeforeValueIds();
            if(beforeValueIds != null && beforeValueIds.size() >0){
                conditions.addAll(beforeValueIds);
            }
            Set<Long> afterValueIds = bo.getAfterValueIds();
            if(afterValueIds != null && afterValueIds.size() > 0){
                conditions.addAll(afterValueIds);
            }
        }
        // When no row yields any id, the query and display steps are skipped, and the details keep
        // their raw values with no display text.
        if(conditions.size() > 0){
            DynamicObject[] queryDatas = CommonQueryRepository.getInstance().loadColsInfoById("hbpm_reportingrelation",propKeys,conditions);
            buildDisplayInfo(results,queryDatas);
        }
        return ChangeDetailBo.buildBos(results);
    }

    private List<ReportRelationChangeDetailBo> buildDisplayInfo(List<ReportRelationChangeDetailBo> bos,DynamicObject[] datas){

        if(bos == null || bos.size() <=0 || datas == null || datas.length <= 0){
            return null;
        }

        // Records are indexed by id. If an id comes back twice, the later record wins instead of
        // throwing.
        Map<Long, DynamicObject> dataMap = Arrays.stream(datas).collect(
                Collectors.toMap((data) -> {
                    return data.getLong("id");
                }, (v1) -> v1, (v1, v2) -> v2));

        for(ReportRelationChangeDetailBo bo:bos){
            Set<Long> beforeValueIds = bo.getBeforeValueIds();
            if(beforeValueIds != null && beforeValueIds.size() >0){
                // Loaded records are added to any list the bo already holds. Ids with no loaded
                // record are skipped silently, so the list can be shorter than the id set.
                List<DynamicObject> beforeValueInfos = Optional.ofNullable(bo.getBeforeValueInfos()).orElseGet(() -> new ArrayList<>());
                beforeValueIds.stream().forEach(id ->{
                    DynamicObject data = dataMap.get(id);
                    if(data != null){
                        beforeValueInfos.add(data);
                    }
                });
                bo.setBeforeValueInfos(beforeValueInfos);
            }
            Set<Long> afterValueIds = bo.getAfterValueIds();
            if(afterValueIds != null && afterValueIds.size() > 0){
                List<DynamicObject> afterValueInfos = Optional.ofNullable(bo.getAfterValueInfos()).orElseGet(() -> new ArrayList<>());
                afterValueIds.stream().forEach(id ->{
                    DynamicObject data = dataMap.get(id);
                    if(data != null){
                        afterValueInfos.add(data);
                    }
                });
                bo.setAfterValueInfos(afterValueInfos);
            }

            setDisplayInfo(bo);
        }
        return bos;
    }

    private List<ReportRelationChangeDetailBo> buildChangeDetailBos(List<DynamicObject> diffInfos){
        List<ReportRelationChangeDetailBo> bos = new ArrayList<>(diffInfos.size());
        for(DynamicObject dynamicObject:diffInfos){
            ReportRelationChangeDetailBo bo = new ReportRelationChangeDetailBo();
            bo.setDetailId(dynamicObject.getLong("id"));
            bo.setPropKey(dynamicObject.getString("propkey"));
            bo.setBeforeValue(dynamicObject.getString("beforevalue"));
            bo.setAfterValue(dynamicObject.getString("aftervalue"));
            bo.setChangEntity(dynamicObject.getString("changentity"));
            // The raw value strings are kept as they are, and the id sets parsed from them drive
            // the lookup in buildDisplayInfo.
            bo.setBeforeValueIds(DynamicConvertUtils.getDatasFromValue(dynamicObject.getString("beforevalue")));
            bo.setAfterValueIds(DynamicConvertUtils.getDatasFromValue(dynamicObject.getString("aftervalue")));
            bos.add(bo);
        }
        return bos;
    }

    private ReportRelationChangeDetailBo setDisplayInfo(ReportRelationChangeDetailBo bo){
        if(bo == null){
            return null;
        }
        List<DynamicObject> beforeValueInfos = bo.getBeforeValueInfos();
        List<DynamicObject> afterValueInfos = bo.getAfterValueInfos();
        // When neither side has any loaded record, the display fields are left unset.
        if((beforeValueInfos == null || beforeValueInfos.size() <=0)
            &&(afterValueInfos == null || afterValueInfos.size() <= 0)){
            return bo;
        }
        if(beforeValueInfos != null && beforeValueInfos.size() > 0){
            bo.setBeforeValueDisplay(buildSingleReportRelationDisplay(beforeValueInfos));
        }
        if(afterValueInfos != null && afterValueInfos.size() > 0){
            bo.setAfterValueDisplay(buildSingleReportRelationDisplay(afterValueInfos));
        }

    return bo;
    }

    /**
     * Concatenates the text of every relation on one side, with no extra separator, because each
     * piece already ends with two spaces.
     */
    private String buildSingleReportRelationDisplay(List<DynamicObject> valueInfos){
        StringBuilder changeDisplay = new StringBuilder();
        for(DynamicObject reportRelation:valueInfos){
            changeDisplay.append(getDisplayInfoFromDyn(reportRelation));
        }
        return changeDisplay.toString();
    }

    private String getDisplayInfoFromDyn(DynamicObject repotyRelation){
        if(repotyRelation == null){
            return "";
        }
        StringBuilder changeDisplay = new StringBuilder();
        DynamicObject reportingType = repotyRelation.getDynamicObject("reportingtype");
        DynamicObject reportParent = repotyRelation.getDynamicObject("parent");
        String enable = repotyRelation.getString("enable");
        // Disabled relations ("0") and relations missing a type or parent add nothing, so a side
        // made only of such records displays as an empty string.
        if(StringUtils.equals("0",enable) ){
            return "";
        }
        if(reportingType == null || reportParent == null){
            return "";
        }
        // Produces "type :parent  " for each relation. For example, a type named T with a parent
        // named P gives "T :P  ".
        changeDisplay.append(reportingType.getString("name"))
                .append(" :")
                .append(reportParent.getString("name"))
                .append("  ");
        return changeDisplay.toString();
    }
}
