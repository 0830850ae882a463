/*
 * Gathers the names of validation methods to be skipped for positions from an extension plugin
 * registered under a fixed extension-point name. The callback adds the plugin's names into a local
 * list, and that list, not the proxy's return value, is handed back.
 */
package kd.hrmp.hbpm.business.ext;

import java.util.ArrayList;
import java.util.List;

import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.hr.hrmp.hbpm.extpoint.IPositionSkipValidateServiceExtend;

/**
 * PositionSkipValidate扩展点
 */
public class PositionSkipValidateServiceExt {
    private static class PositionSkipValidatorServiceExtInstance {
        private static PositionSkipValidateServiceExt INSTANCE = new PositionSkipValidateServiceExt();
    }

    public static PositionSkipValidateServiceExt getInstance() {
        return PositionSkipValidatorServiceExtInstance.INSTANCE;
    }

    public List<String> getSkipValidateMethods(){
        PluginProxy<IPositionSkipValidateServiceExtend> pluginProxy = PluginProxy.create(null, IPositionSkipValidateServiceExtend.class, "kd.hrmp.hbpm.business.ext.positionskipvalidate");
        // Stays empty when no plugin runs or the plugin returns null or an empty list, so callers
        // never receive null.
        List<String> skipValidateMethods = new ArrayList<>();
        pluginProxy.callReplaceIfPresent(
            extend -> {
                IPositionSkipValidateServiceExtend plugin = extend;
                if(plugin != null){
                    List<String> skipValidateMethodsExt = plugin.getSkipValidateMethods();
                    if (!CollectionUtils.isEmpty(skipValidateMethodsExt)) {
                        skipValidateMethods.addAll(skipValidateMethodsExt);
                    }
                }
                return skipValidateMethods;
        });
        return skipValidateMethods;
    }

}
