// Stand-in for the platform's kd.bos.entity.operate.result.IOperateInfo: one message an operation reports for an object.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    Object getPkValue();

    String getMessage();
}
