/*
 * Marks data as effective before, at, or after the present.
 */
package kd.hrmp.hbpm.common.constants;

public enum EffectiveStatusEnum {
    /**
     * 前生效数据
     */
    PreviousEffective,
    /**
     * 当前生效数据
     */
    CurrentEffective,
    /**
     * 未来生效数据
     */
    FutureEffective;
}
