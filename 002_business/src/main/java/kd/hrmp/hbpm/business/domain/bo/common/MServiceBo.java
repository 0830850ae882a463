/*
 * Base result object for service calls, holding an error message, an error code and a success flag
 * that starts true. The static toMap methods turn a subclass instance, or a list of them, into
 * maps from field name to getter result. getObjectReadFields gathers the getters over the class
 * chain, and the private toMap invokes them on one object.
 */
package kd.hrmp.hbpm.business.domain.bo.common;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * service服务基础BO类
 */
public class MServiceBo implements Serializable {
    private static final Log LOGGER = LogFactory.getLog(MServiceBo.class);
    private static final long serialVersionUID = 1L;
    /**
     * 错误消息提示
     */
    private String errorMsg;
    /**
     * 错误代码
     */
    private int errorCode;
    /**
     * 请求成功标，控制请求是否继续执行
     */
    private boolean success;

    /**
     * Every instance starts as successful, and addErrorMsg does not change this flag, so callers
     * must also call setSuccess(false) to mark a failure.
     */
    public MServiceBo() {
        this.success = true;
    }

    /**
     * Returns null, not an empty list, for a null or empty input. Getters are looked up once from
     * the first non-null element's class and reused for every element.
     */
    public static <T extends MServiceBo> List<Map<String, Object>> toMap(List<T> list) {
        if (list != null && list.size() > 0) {
            // If every element is null, single is null and getClass throws. The catch logs the
            // error, and each element then maps to null.
            T single = list.stream().filter(Objects::nonNull).findFirst().orElse(null);
            Map<String, Method> hasLoadFields = null;
            try {
                Class<?> clazz = single.getClass();
                hasLoadFields = getObjectReadFields(clazz);
            } catch (Exception e) {
                LOGGER.info("kd.hrmp.hbpm.business.bo.MServiceBo.getObjectReadFields error {}", e.getMessage());
            }
            // Adds one entry per input element, null ones included, so the output has the same
            // size and order as the input.
            List<Map<String, Object>> result = new ArrayList(list.size());
            for (T p : list) {
                Map<String, Object> info = toMap(p, hasLoadFields);
                result.add(info);
            }
            return result;
        }
        return null;
    }

    public static <T extends MServiceBo> Map<String, Object> toMap(T param) {
        if (param == null) {
            return null;
        }
        Map<String, Method> hasLoadFields = null;
        try {
            Class<?> clazz = param.getClass();
            hasLoadFields = getObjectReadFields(clazz);
        } catch (Exception e) {
            LOGGER.info("kd.hrmp.hbpm.business.bo.MServiceBo.getObjectReadFields error {}", e.getMessage());
        }
        return toMap(param, hasLoadFields);
    }

    private static <T extends MServiceBo> Map<String, Object> toMap(T param, Map<String, Method> hasLoadFields) {
        if (param == null) {
            return null;
        }
        Map<String, Object> result = null;
        try {
            // When no getters were found, result stays null rather than becoming an empty map.
            if (hasLoadFields != null && hasLoadFields.size() > 0) {
                result = new HashMap(hasLoadFields.size());
                for (Map.Entry<String, Method> entry : hasLoadFields.entrySet()) {
                    Method method = entry.getValue();
                    // Keys are field names, and a getter that returns null still adds its key with
                    // a null value.
                    result.put(entry.getKey(), method.invoke(param));
                }
            }
        } catch (Exception e) {
            LOGGER.info("kd.hrmp.hbpm.business.bo.MServiceBo.toMap error {}", e.getMessage());
        }
        return result;
    }

    /**
     * Walks from clazz up through each superclass. PropertyDescriptor(name, class) needs a getX or
     * isX getter and a setX setter, so a field that lacks either one throws and is logged and
     * skipped. For MServiceBo itself this yields errorMsg and success. Subclass fields are handled
     * first, and a superclass field with the same name later replaces that entry.
     */
    public static Map<String, Method> getObjectReadFields(Class<?> clazz) throws Exception {
        Class<?> cls = clazz;
        PropertyDescriptor pd = null;
        Map<String, Method> result = new HashMap(16);
        while (cls != null) {
            Field[] fields = cls.getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field f : fields) {
                    String fieldName = f.getName();
                    // The skip is by name only and keeps the serial id and the logger out of the
                    // maps.
                    if (!HRStringUtils.isEmpty(fieldName) && !HRStringUtils.equals(fieldName, "serialVersionUID")
                            && !HRStringUtils.equals(fieldName, "LOGGER")) {
                        try {
                            pd = new PropertyDescriptor(f.getName(), cls);
                            Method readMothod = pd.getReadMethod();
                            if (readMothod != null) {
                                result.put(f.getName(), pd.getReadMethod());
                            }
                        } catch (Exception e) {
                            LOGGER.info("kd.hrmp.hbpm.business.bo.MServiceBo.getObjectReadFields error {}", e.getMessage());
                        }
                    }
                }
            }
            cls = cls.getSuperclass();
        }
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Joins messages with a line break, and an empty or null current message is simply replaced.
     * For example, adding A and then B gives A, a line break, then B.
     */
    public void addErrorMsg(String errorMsg) {
        if (HRStringUtils.isEmpty(this.errorMsg)) {
            this.errorMsg = errorMsg;
        } else {
            this.errorMsg = this.errorMsg + "\n" + errorMsg;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
