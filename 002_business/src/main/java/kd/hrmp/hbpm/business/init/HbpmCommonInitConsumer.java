package kd.hrmp.hbpm.business.init;

import kd.hr.hbp.business.init.CommonInitConsumer;

/**
 * 通用初始化结果的消费实现类, 若CommonInitConsumer无法满足业务需求,需继承CommonInitConsumer
 * @see kd.hr.hbp.business.init.CommonInitConsumer
 */
public class HbpmCommonInitConsumer extends CommonInitConsumer {
}
