// Stand-in for the platform's kd.bos.service.upgrade.UpgradeResult: outcome of an upgrade step (the project only returns null).
package kd.bos.service.upgrade;

public class UpgradeResult {
}
