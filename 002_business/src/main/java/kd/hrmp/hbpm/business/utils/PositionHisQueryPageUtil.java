/*
 * Rewrites the admin-org and parent-position references on position data so they show the versions
 * valid on a given date. batchPositionHisList does this for a page of rows with one query per
 * field, and positionHisFieldFill does it for the single entity of a form model. Both share
 * fillAdminOrgHis for the org part. A comma-separated field list picks which of "adminorg" and
 * "parent" to refresh, and an empty or null list means both.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.repository.position.MserviceQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;

public class PositionHisQueryPageUtil {

    /**
     * Returns at once on a null or empty page. The date is passed to the queries as given, with no
     * default to today as positionHisFieldFill has.
     */
    public static void batchPositionHisList(String fields, DynamicObjectCollection pageData , Date date){
        if (Objects.isNull(pageData) || pageData.isEmpty()){
            return;
        }
        // A null list means no filter was given, so every later "isNull(fieldList) ||" test lets
        // each field through.
        List<String> fieldList = null;
        if (HRStringUtils.isNotEmpty(fields)){
            // Entries are split on commas and not trimmed, so "adminorg, parent" yields " parent",
            // which does not match "parent".
            fieldList = Arrays.stream(fields.split(",")).collect(Collectors.toList());
        }
        if (Objects.isNull(fieldList) || fieldList.contains("adminorg")){
            // Collects one id per row, so repeated orgs give repeated ids in the query.
            List<Long> orgIds = pageData.stream().map(dy -> dy.getLong("adminorg.id")).collect(Collectors.toList());
            Map<String, Map<String, Object>> orgMaps =
                    MserviceQueryRepository.getInstance().queryOrg(orgIds, date);
            if (!CollectionUtils.isEmpty(orgMaps)){
                pageData.forEach(dy -> {
                    DynamicObject org = dy.getDynamicObject("adminorg");
                    if (!HRObjectUtils.isEmpty(org)){
                        fillAdminOrgHis(orgMaps, org);
                    }
                });
            }
        }
        if (Objects.isNull(fieldList) || fieldList.contains("parent")){
            // Drops zero ids so rows without a parent position add nothing to the query.
            List<Long> parentIds = pageData.stream().map(dy -> dy.getLong("parent.id")).filter(id -> id != 0).collect(Collectors.toList());
            DynamicObject[] dys = PositionQueryRepository.getInstance().queryPositionHisInfo(parentIds, date);
            if (!PositionUtils.isArrayEmpty(dys)){
                // Keys the history rows by boid, and the page is then looked up by parent.id. The
                // parent id on a page row is therefore expected to be the boid. If two rows share
                // a boid, the later one wins.
                Map<Long, DynamicObject> positions = Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy, (v1, v2) -> v2));
                pageData.forEach(dy -> {
                    DynamicObject pageParent = dy.getDynamicObject("parent");
                    DynamicObject po = positions.get(dy.getLong("parent.id"));
                    if (Objects.nonNull(po)){
                        // Only name and number are replaced here, and the parent id is left
                        // unchanged.
                        pageParent.set("name", po.getString("name"));
                        pageParent.set("number", po.getString("number"));
                    }
                });
            }
        }
    }

    /**
     * The map is keyed by string ids, so the org id is read with getString before the lookup. If
     * no entry is found, the org keeps its current values.
     */
    private static void fillAdminOrgHis(Map<String, Map<String, Object>> orgMaps, DynamicObject org) {
        String orgId = org.getString("id");
        Map<String, Object> orgMap = orgMaps.get(orgId);
        if (!CollectionUtils.isEmpty(orgMap)){
            //新版查询v版本对应老版本id的映射
            org.set("id", orgMap.get("vid"));
            org.set("name", orgMap.get("name"));
            org.set("number", orgMap.get("number"));
        }
    }

    /**
     * A null date falls back to the current time, so a plain open of the form shows today's
     * versions.
     */
    public static void positionHisFieldFill(String fields, IDataModel model, Date date) {
        List<String> fieldList = null;
        if (HRStringUtils.isNotEmpty(fields)){
            fieldList = Arrays.stream(fields.split(",")).collect(Collectors.toList());
        }
        if (Objects.isNull(date)){
            date = new Date();
        }
        DynamicObject position = model.getDataEntity();
        //查询版行政组织
        if (Objects.isNull(fieldList) || fieldList.contains("adminorg")){
            DynamicObject org = position.getDynamicObject("adminorg");
            if (Objects.nonNull(org)){
                Map<String, Map<String, Object>> orgMaps =
                        MserviceQueryRepository.getInstance().queryOrg(Collections.singletonList(org.getLong("id")), date);
                if (!CollectionUtils.isEmpty(orgMaps)){
                    fillAdminOrgHis(orgMaps, org);
                }
            }
        }
        //查询版上级岗位
        if (Objects.isNull(fieldList) || fieldList.contains("parent")){
            DynamicObject parentDy = position.getDynamicObject("parent");
            if (Objects.nonNull(parentDy)){
                // Queries with the single parent id and takes the first row. Unlike the batch
                // path, this also overwrites the parent's id with the id of the returned row.
                DynamicObject[] parent = PositionQueryRepository.getInstance().queryPositionHisInfo(Collections.singletonList(parentDy.getLong("id")), date);
                if (!PositionUtils.isArrayEmpty(parent)){
                    parentDy.set("id",parent[0].getLong("id"));
                    parentDy.set("name", parent[0].getString("name"));
                    parentDy.set("number", parent[0].getString("number"));
                }
            }
        }
    }
}
