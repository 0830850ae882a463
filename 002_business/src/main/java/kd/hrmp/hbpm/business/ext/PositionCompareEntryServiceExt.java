/*
 * Obtains an entry comparison result for one entry key of two position data objects by handing
 * both objects to an extension plugin registered under a fixed extension-point name. Missing
 * inputs, or a plugin that yields nothing, give an empty result object instead of null.
 */
package kd.hrmp.hbpm.business.ext;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.sdk.hr.hrmp.hbpm.extpoint.IPositionCompareEntryServiceExtend;
import kd.sdk.hr.hrmp.hbpm.extpoint.PositionCompareEntryResult;

/**
 * 岗位分录比较扩展
 */
public class PositionCompareEntryServiceExt {

    private static class PositionCompareEntryServiceExtInstance {
        private static PositionCompareEntryServiceExt INSTANCE = new PositionCompareEntryServiceExt();
    }

    public static PositionCompareEntryServiceExt getInstance() {
        return PositionCompareEntryServiceExtInstance.INSTANCE;
    }



    /**
     * With either object null, no plugin is looked up and an empty result is returned at once.
     */
    public PositionCompareEntryResult getEntryComparentResult(DynamicObject before, DynamicObject after, String entryKey) {
        if(before==null || after == null) {
            return new PositionCompareEntryResult();
        }
        PluginProxy<IPositionCompareEntryServiceExtend> pluginProxy = PluginProxy.create(null, IPositionCompareEntryServiceExtend.class, "kd.hrmp.hbpm.business.ext.positioncompareentry");
        List<PositionCompareEntryResult> results = pluginProxy.callReplaceIfPresent(
            extend -> {
                IPositionCompareEntryServiceExtend plugin = extend;
                if(plugin != null){
                    PositionCompareEntryResult result = plugin.getEntryComparentResult(before,after,entryKey);
                    if(result != null) {
                        return result;
                    }
                }
                // Substituting an empty result here keeps the element read from the returned list
                // non-null.
                return  new PositionCompareEntryResult();
            });
        return results.get(0);
    }
}
