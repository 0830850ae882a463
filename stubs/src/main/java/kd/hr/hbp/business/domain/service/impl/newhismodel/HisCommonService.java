// Stand-in for the platform's kd.hr.hbp.business.domain.service.impl.newhismodel.HisCommonService: which template an entity inherits from.
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;

public class HisCommonService {
    private static final HisCommonService INSTANCE = new HisCommonService();

    public static HisCommonService getInstance() {
        return INSTANCE;
    }

    /** HIS_TPL's number for an entity with boid and iscurrentversion fields, else COMMON_TPL's. */
    public String entityInhRelation(String entityNumber) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityNumber);
        boolean versioned = type.getProperty("boid") != null && type.getProperty("iscurrentversion") != null;
        return versioned ? EnumEntityTpl.HIS_TPL.getNumber() : EnumEntityTpl.COMMON_TPL.getNumber();
    }
}
