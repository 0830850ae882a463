// Stand-in for the platform's kd.hr.hbp.business.domain.model.newhismodel.BatchVersionChangeRespData: one VersionChangeRespData per saved parameter group.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.List;

public class BatchVersionChangeRespData {
    private final List<VersionChangeRespData> versionChangeRespDataList;

    public BatchVersionChangeRespData(List<VersionChangeRespData> versionChangeRespDataList) {
        this.versionChangeRespDataList = versionChangeRespDataList;
    }

    /** In the order of the parameter groups. */
    public List<VersionChangeRespData> getVersionChangeRespDataList() {
        return versionChangeRespDataList;
    }
}
