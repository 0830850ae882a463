package kd.hrmp.hbpm.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * Scheduled task that runs the "retry" operation on every homs_position_future version matched by
 * the four filters below, i.e. versions whose start date has arrived.
 */
public class PosistionFutureEffectTask extends AbstractTask {
    private static Log logger = LogFactory.getLog(PosistionFutureEffectTask.class);

	public void execute(RequestContext reqCtx, Map<String, Object> params) throws KDException {
		logger.info("PosistionFutureEffectTask_start");
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_position_future");
		//1.未生效的版本
		QFilter isCurrentFilter = new QFilter("iscurrentversion", "=", "0");
		//2.数据状态
		QFilter dataStatusFilter = new QFilter("datastatus", "=", "0");
		//3.且启用日期不晚于当前日期
		QFilter bsedFilter = new QFilter("bsed", "<=", HRDateTimeUtils.getNowDate());
		//4.排除创建方式为3的数据
		QFilter createmodeFilter = new QFilter("createmode", "!=", "3");
		DynamicObject[] toEffectFutureVersion = serviceHelper.loadDynamicObjectArray(new QFilter[]{isCurrentFilter,bsedFilter,dataStatusFilter,createmodeFilter});

		// With nothing to process the task returns early, so the end log line only appears when
		// versions were found and all of them took effect.
		if (toEffectFutureVersion == null ||  toEffectFutureVersion.length ==0){
			return;
		}
		OperationServiceImpl opImpl = new OperationServiceImpl();
		// All matched versions go through the operation in one call; a failed one fails the task.
		OperationResult result = opImpl.localInvokeOperation("retry",toEffectFutureVersion, OperateOption.create());
		if (!result.isSuccess()) {
			throw new KDBizException(result.getMessage());
		}
		logger.info("PosistionFutureEffectTask_end");
	}

}
