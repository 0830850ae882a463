package kd.hrmp.hbpm.business.domain.service.position;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description 任职异动消息发送服务
 */
public interface ChangeMsgService {

    /**
     * 任职异动消息组装
     * @param changeDataList 雇佣记录
     */
    void handleChangeMsg(List<DynamicObject> changeDataList);

    /**
     * 任职异动消息发送
     */
    void sendMsg();

    /**
     * 任职异动消息处理完成后清除数据
     */
    void clear();

    /**
     * 重试发送
     * @param msgDataArr 待重试的消息数据
     */
    void retrySend(DynamicObject[] msgDataArr);
}
