// Stand-in for the platform's kd.bos.service.upgrade.IUpgradeService: a step the platform runs after an upgrade's SQL script.
package kd.bos.service.upgrade;

public interface IUpgradeService {

    UpgradeResult afterExecuteSqlWithResult(String version, String iteration, String dbRoute, String sqlFileName);
}
