// Stand-in for the platform's kd.bos.servicehelper.org.OrgUnitServiceHelper: nodes of the org tree, built from the parent links of the current haos_adminorghr rows.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OrgUnitServiceHelper {
    private static final String ADMIN_ORG = "haos_adminorghr";

    /** The direct children of param's org in the tree, each {id, number, name, parentid, isleaf}, by number. */
    public static List<Map<String, Object>> getTreeChildrenMap(OrgTreeParam param) {
        List<DynamicObject> orgs = currentOrgs();
        List<Map<String, Object>> children = new ArrayList<>();
        long parentId = param.getId() == null ? 0L : param.getId();
        for (DynamicObject org : orgs) {
            if (org.getLong("parentorg") == parentId && orgId(org) != parentId) {
                children.add(node(org, orgs));
            }
        }
        return children;
    }

    /** The node of param's org; without an id the root of the tree (the enabled org without parent, lowest number first). Empty when none. */
    public static Map<String, Object> getTreeRootNodeMapById(OrgTreeParam param) {
        List<DynamicObject> orgs = currentOrgs();
        for (DynamicObject org : orgs) {
            if (param.getId() != null && param.getId() != 0L ? orgId(org) == param.getId() : org.getLong("parentorg") == 0L) {
                return node(org, orgs);
            }
        }
        return new LinkedHashMap<>();
    }

    /** Current, enabled org rows, by number. */
    private static List<DynamicObject> currentOrgs() {
        DynamicObject[] rows = new HRBaseServiceHelper(ADMIN_ORG).queryOriginalArray(
                "id,boid,number,name,parentorg,iscurrentversion,enable", new QFilter[]{new QFilter("enable", "=", "1")});
        List<DynamicObject> orgs = new ArrayList<>();
        for (DynamicObject row : rows) {
            long boid = row.getLong("boid");
            if (boid == 0L || boid == row.getLong("id") || row.getBoolean("iscurrentversion")) {
                orgs.add(row);
            }
        }
        orgs.sort(Comparator.comparing((DynamicObject org) -> String.valueOf(org.getString("number"))));
        return orgs;
    }

    private static long orgId(DynamicObject org) {
        return org.getLong("boid") != 0L ? org.getLong("boid") : org.getLong("id");
    }

    private static Map<String, Object> node(DynamicObject org, List<DynamicObject> orgs) {
        long id = orgId(org);
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("id", id);
        node.put("number", org.getString("number"));
        node.put("name", org.getString("name"));
        node.put("parentid", org.getLong("parentorg"));
        node.put("isleaf", orgs.stream().noneMatch(other -> other.getLong("parentorg") == id && orgId(other) != id));
        return node;
    }
}
