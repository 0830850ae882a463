/*
 * Fetches a list of organization IDs from an extension plugin so the position F7 selector can
 * filter by a given organization tree. The plugin's answer is gathered into a local list from
 * inside the callback, and the first entry of that list is returned.
 */
package kd.hrmp.hbpm.business.ext;

import java.util.ArrayList;
import java.util.List;

import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.hr.hrmp.hbpm.extpoint.IPositionF7OrgTreeOrgIdsServiceExtend;

/**
 * 岗位F7按指定树形组织进行筛选
 */
public class PositionF7TreeOrgTreeIdsServiceExt {

    private static class PositionF7TreeOrgIdsServiceExtInstance {
        private static PositionF7TreeOrgTreeIdsServiceExt INSTANCE = new PositionF7TreeOrgTreeIdsServiceExt();
    }

    public static PositionF7TreeOrgTreeIdsServiceExt getInstance() {
        return PositionF7TreeOrgIdsServiceExtInstance.INSTANCE;
    }


    public List<Long> getPositionF7TreeOrgIds() {
        PluginProxy<IPositionF7OrgTreeOrgIdsServiceExtend> pluginProxy = PluginProxy.create(null,
            IPositionF7OrgTreeOrgIdsServiceExtend.class, "kd.hrmp.hbpm.business.ext.positionf7treeorgids");
        // Filled only when the callback runs with a plugin, and its first element becomes the
        // result.
        List<List<Long>> list = new ArrayList<>(10);
        pluginProxy.callReplaceIfPresent(
            extend -> {
                IPositionF7OrgTreeOrgIdsServiceExtend plugin = extend;
                if(plugin != null){
                    List<Long> positionF7TreeOrgIdsExt = plugin.getPositionF7TreeOrgIds();
                    if (CollectionUtils.isEmpty(positionF7TreeOrgIdsExt)) {
                        // A null or empty answer from the plugin is replaced by a new empty list,
                        // so a plugin that answered is never reported as null.
                        list.add(new ArrayList<>(10));
                    } else {
                        list.add(positionF7TreeOrgIdsExt);
                    }
                }
                return list;
            });
        // Null means no plugin answered, while an empty list means a plugin answered with nothing.
        if(!CollectionUtils.isEmpty(list)){
            return list.get(0);
        }
        return null;
    }
}
