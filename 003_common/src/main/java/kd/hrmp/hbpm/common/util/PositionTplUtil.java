/*
 * Validation and tip helpers for position template forms. checkNameValue runs checkNameChar on
 * every localized name and returns the first message, and checkEnableValue reports disabled data.
 * The two isNameEnableRe overloads show a message as a warning tip on a field. Each check returns
 * an empty string when it passes, so callers test for emptiness before showing a tip.
 */
package kd.hrmp.hbpm.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.fieldtip.DeleteRule;
import kd.hr.hbp.common.util.HRStringUtils;

public class PositionTplUtil {

    /**
     * Matches any single full-width or ASCII exclamation mark, underscore, slash or backslash.
     */
    private static Pattern pattern=Pattern.compile("[！!_/\\\\]");

    /**
     * 职位模型名称验证
     * @param data DynamicObject
     * @return 返回结果msg
     */
    public static String checkNameValue(DynamicObject data){
        ILocaleString name=data.getLocaleString("name");
        String number=data.getString("number");
        // Values of all locales are checked, and the first failing one decides the message.
        Collection<String> values=name.values();
        for (String value:values){
            String msg=PositionTplUtil.checkNameChar(number,value);
            if(!HRStringUtils.isEmpty(msg)) {
                return msg;
            }
        }
        return "";
    }

    /**
     * 禁用验证
     * @param data DynamicObject
     * @return 返回msg
     */
    public static String checkEnableValue(DynamicObject data){
        // Only enable "0" counts as disabled; any other value, including null, passes.
        if("0".equals(data.getString("enable"))){
            return ResManager.loadKDString("数据已被禁用，不可修改。", "PostplUtil_1", "hrmp-hbpm-common");
        }
        return "";
    }

    /**
     * 名称错误提示
     * @param view IFormView
     * @param msg 错误信息
     */
    public static void isNameEnableRe(IFormView view,String msg){
        FieldTip fieldTip = new FieldTip();
        fieldTip.setFieldKey("name");
        fieldTip.setLevel(FieldTip.FieldTipsLevel.Warning);
        fieldTip.setSuccess(false);
        fieldTip.setTipsType(FieldTip.FieldTipsTypes.others);
        fieldTip.setTip(msg);
        DeleteRule deleteRule = new DeleteRule();
        // The tip is removed once the name field changes.
        deleteRule.setAction("isChange");
        deleteRule.setFields(Collections.singletonList("name"));
        fieldTip.setDeleteRule(deleteRule);
        view.showFieldTip(fieldTip);
    }
    /**
     * Same tip as the other overload, but placed on the given field and cleared when that field
     * changes.
     */
    public static void isNameEnableRe(IFormView view,String field,String msg){
        FieldTip fieldTip = new FieldTip();
        fieldTip.setFieldKey(field);
        fieldTip.setLevel(FieldTip.FieldTipsLevel.Warning);
        fieldTip.setSuccess(false);
        fieldTip.setTipsType(FieldTip.FieldTipsTypes.others);
        fieldTip.setTip(msg);
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Collections.singletonList(field));
        fieldTip.setDeleteRule(deleteRule);
        view.showFieldTip(fieldTip);
    }

    /**
     * 名称特殊字符校验
     * @param number 模板编码
     * @param value 参数
     * @return result
     */
    private static String checkNameChar(String number,String value){

        Matcher matcher = pattern.matcher(value);
        // find matches anywhere in the value, so a single special character fails the check; for
        // example "a_b" returns the message with a_b inserted.
        if(matcher.find()){
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("%s：名称不允许有特殊的分隔符（!_/\\\\），请修改",
                            "PostplUtil_0", "hrmp-hbpm-common"),value);
        }
        return "";
    }
}
