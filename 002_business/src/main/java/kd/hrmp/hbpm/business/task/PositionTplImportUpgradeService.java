/*
 * Upgrade hook that runs after the SQL scripts and sets the billuniquekeys bill parameter of
 * hbpm_positiontpl and hbpm_positiontpltype to ",number," when it is still empty. Both updates
 * share one try block, so an exception in the first skips the second. Errors are only logged, and
 * the method returns null.
 */
package kd.hrmp.hbpm.business.task;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.ParameterReader;
import kd.bos.param.ParameterWriter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 升级服务
 */
public class PositionTplImportUpgradeService implements IUpgradeService {
    private static final Log LOGGER = LogFactory.getLog(PositionTplImportUpgradeService.class);

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String interation, String dbroute, String sqlFileName) {

        try {
            upgradeTpl();
            upgradeTplType();

        } catch (Exception exception) {
            LOGGER.error("PositionTplImportUpgradeService afterExecuteSqlWithResult error,", exception);
        }
        return null;
    }

    private void upgradeTpl() {
        DynamicObject billParameter = ParameterReader.getBillParameter("hbpm_positiontpl");
        String billuniquekeys = billParameter.getString("billuniquekeys");
        LOGGER.info("PositionTplImportUpgradeService afterExecuteSqlWithResult current billuniquekeys: {}", billuniquekeys);
        // Any other value, including null, is left as it is; the write only happens for an empty
        // string or a value already equal to ",number,", which is then rewritten unchanged.
        if (!"".equals(billuniquekeys) && !",number,".equals(billuniquekeys)) {
            return;
        }
        Map<String, Object> map = new HashMap<>(16);
        map.put("billuniquekeys", ",number,");
        ParameterWriter.saveBillParameter("hbpm_positiontpl", map);
    }

    private void upgradeTplType() {
        DynamicObject billParameter = ParameterReader.getBillParameter("hbpm_positiontpltype");
        String billuniquekeys = billParameter.getString("billuniquekeys");
        LOGGER.info("hbpm_positiontpltype PositionTplImportUpgradeService afterExecuteSqlWithResult current billuniquekeys: {}", billuniquekeys);
        // Same rule as upgradeTpl, applied to the template type bill.
        if (!"".equals(billuniquekeys) && !",number,".equals(billuniquekeys)) {
            return;
        }
        Map<String, Object> map = new HashMap<>(16);
        map.put("billuniquekeys", ",number,");
        ParameterWriter.saveBillParameter("hbpm_positiontpltype", map);
    }
}
