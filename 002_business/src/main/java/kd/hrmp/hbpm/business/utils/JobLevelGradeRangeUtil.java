/*
 * Manages the job-level and job-grade range fields of a form whose model holds jobscm, job,
 * jobgradescm, joblevelscm, orgdesignbu and low/high level and grade references. A form plugin
 * delegates its events to the shared instance: registerListener wires the pickers and clicks,
 * beforeF7Select limits what each picker may show, and click opens a modal range form whose result
 * returns through closedCallBack. propertyChanged cascades clears down from organization to scheme
 * to job to range, and afterBindData rebuilds the range texts on load. The class holds no fields,
 * so all state lives in the passed model and view, and setFieldRange is the one place that writes
 * a range's ids and display text together.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.service.position.PositionServiceHelper;
import kd.hrmp.hbpm.common.constants.JobLevelGradeTextEnum;

/**
 * @Description: 职等职级范围相关辅助类
 */
public class JobLevelGradeRangeUtil {

    /**
     * The nested holder class is initialised by the JVM only on the first call, so the instance is
     * created lazily without locking; since it has no fields, one instance can serve every form.
     */
    public static JobLevelGradeRangeUtil getInstance() {
        return CommonQueryInstance.INSTANCE;
    }

    private static class CommonQueryInstance {
        private static JobLevelGradeRangeUtil INSTANCE = new JobLevelGradeRangeUtil();
    }

    /**
     * Precondition: the form must have jobscm, job, jobgradescm, joblevelscm and orgdesignbu
     * controls that are BasedataEdit, or the casts fail. One listener serves all five, so it has
     * to tell fields apart, as beforeF7Select below does by property name.
     */
    public void registerListener(IFormView view, AbstractFormPlugin formPlugin, BeforeF7SelectListener listener) {
        // Clicks on the two range text fields reach the plugin's click handler, which is expected
        // to forward them to click below.
        formPlugin.addClickListeners("joblevelrange", "jobgraderange");

        BasedataEdit jobScmEdit = (BasedataEdit) view.getControl("jobscm");
        jobScmEdit.addBeforeF7SelectListener(listener);

        BasedataEdit jobEdit = (BasedataEdit) view.getControl("job");
        jobEdit.addBeforeF7SelectListener(listener);

        BasedataEdit jobGradeScmEdit = (BasedataEdit) view.getControl("jobgradescm");
        jobGradeScmEdit.addBeforeF7SelectListener(listener);

        BasedataEdit jobLevelScmEdit = (BasedataEdit) view.getControl("joblevelscm");
        jobLevelScmEdit.addBeforeF7SelectListener(listener);

        BasedataEdit orgdesignbu = (BasedataEdit) view.getControl("orgdesignbu");
        orgdesignbu.addBeforeF7SelectListener(listener);
    }

    public void beforeF7Select(BeforeF7SelectEvent evt, IDataModel model, IFormView view) {
        String fieldKey = evt.getProperty().getName();
        DynamicObject dataEntity = model.getDataEntity();

        // The three scheme pickers are cancelled with a tip until an organization is chosen; once
        // it is set, they open unchanged.
        if (Arrays.asList("jobscm", "joblevelscm", "jobgradescm").contains(fieldKey)) {
            Object bu = dataEntity.get("orgdesignbu");
            if (Objects.isNull(bu)) {
                evt.setCancel(true);
                view.showTipNotification(ResManager.loadKDString("请先选择职位体系管理组织。",
                        "JobLevelGradeRangeUtil_2", "hrmp-hbpm-business", new Object[0]));
            }
        } else if(HRStringUtils.equals("job", fieldKey)) {
            DynamicObject jobScm = dataEntity.getDynamicObject("jobscm");
            if (HRObjectUtils.isEmpty(jobScm)) {
                evt.setCancel(true);
                view.showTipNotification(ResManager.loadKDString("请先选择职位体系方案。",
                        "JobLevelGradeRangeUtil_3", "hrmp-hbpm-business", new Object[0]));
                // Returning here keeps the cast and the filter below from running when no scheme
                // is chosen.
                return;
            }

            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            // The chosen scheme id is both passed to the list as a custom parameter and used as
            // the list filter, so the job picker shows only jobs of that scheme.
            showParameter.getShowParameter().setCustomParam("selectedJobscmid", jobScm.getLong("id"));

            QFilter qFilter = new QFilter("jobscm", "=", jobScm.getLong("id"));
            showParameter.getListFilterParameter().setFilter(qFilter);
        } else if (HRStringUtils.equals("orgdesignbu", fieldKey)) {
            // For the organization picker, the list filter is replaced with a permission filter
            // and the list form is switched to hbpm_burenamelistf7.
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(PermHelper.getHrPermFilter("homs_positionbill", "id"));
            showParameter.setCustomParam("isOrgF7TitleCustomized", "true");
            showParameter.setCustomParam("ServiceAppId", "hbpm");
            showParameter.setFormId("hbpm_burenamelistf7");
        }
    }

    /**
     * The action ids are the ones set as close callbacks in setCustomParamByJobRange; a null
     * returnData leaves every field untouched.
     */
    public void closedCallBack(IDataModel model, Map<String, Object> returnData, String actionId) {
        if (returnData == null) {
            return;
        }

        if (StringUtils.equals("hjm_joblevelrange", actionId)) {
            // A key missing from returnData reads as null, which setFieldRange turns into a
            // cleared id for that end.
            DynamicObject lowJobLevel = (DynamicObject) returnData.get("lowjoblevel");
            DynamicObject highJobLevel = (DynamicObject) returnData.get("highjoblevel");
            setFieldRange("joblevelrange", lowJobLevel,
                    "lowjoblevel", highJobLevel, "highjoblevel", model);
        } else if (StringUtils.equals("hjm_jobgraderange", actionId)) {
            DynamicObject lowJobGrade = (DynamicObject) returnData.get("lowjobgrade");
            DynamicObject highJobGrade = (DynamicObject) returnData.get("highjobgrade");
            setFieldRange("jobgraderange", lowJobGrade,
                    "lowjobgrade", highJobGrade, "highjobgrade", model);
        }
    }

    public void afterBindData(IDataModel model, IFormView view) {
        model.beginInit();
        DynamicObject dataEntity = model.getDataEntity();
        DynamicObject jobScm = dataEntity.getDynamicObject("jobscm");
        DynamicObject highJobLevel = dataEntity.getDynamicObject("highjoblevel");
        DynamicObject lowJobLevel = dataEntity.getDynamicObject("lowjoblevel");
        DynamicObject highJobGrade = dataEntity.getDynamicObject("highjobgrade");
        DynamicObject lowJobGrade = dataEntity.getDynamicObject("lowjobgrade");

        // Only when no job scheme is set are the grade and level schemes derived from the stored
        // ends, with the high end taking priority. Example: high grade null and low grade set
        // gives jobgradescm from the low grade's jobgradescm.id.
        if (Objects.isNull(jobScm)) {
            // 取职等或职级管理方案里的值
            if (Objects.nonNull(highJobGrade)) {
                model.setValue("jobgradescm", highJobGrade.getLong("jobgradescm.id"));
            } else if (Objects.nonNull(lowJobGrade)) {
                model.setValue("jobgradescm", lowJobGrade.getLong("jobgradescm.id"));
            }

            if (Objects.nonNull(highJobLevel)) {
                model.setValue("joblevelscm", highJobLevel.getLong("joblevelscm.id"));
            } else if (Objects.nonNull(lowJobLevel)) {
                model.setValue("joblevelscm", lowJobLevel.getLong("joblevelscm.id"));
            }
        }

        // 回填职级、职等范围的显示值
        setFieldRange("joblevelrange", lowJobLevel, "lowjoblevel", highJobLevel, "highjoblevel", model);
        setFieldRange("jobgraderange", lowJobGrade, "lowjobgrade", highJobGrade, "highjobgrade", model);

        // The range texts are written through the model and are not refreshed on screen without
        // these calls.
        view.updateView("joblevelrange");
        view.updateView("jobgraderange");

        dealWithGradeLevelScmView(model, view);
        // Ending init and then resetting the changed flag keeps the load-time writes above from
        // marking the form as edited by the user.
        model.endInit();
        model.setDataChanged(false);
    }

    /**
     * operationKey is the name of the changed field. Changes cascade downward: organization clears
     * the scheme and everything under it, the scheme clears job, schemes and ranges, a job reloads
     * both ranges from the job, and a grade or level scheme clears its own range.
     */
    public void propertyChanged(IDataModel model, IFormView view, String operationKey) {
        if (HRStringUtils.equals(operationKey, "orgdesignbu")) {
            model.setValue("jobscm", null);
            view.updateView("jobscm");
            clearFieldValueWithJobScm(model, view);
        } else if (HRStringUtils.equals(operationKey, "jobscm")) {
            clearFieldValueWithJobScm(model, view);
        } else if(HRStringUtils.equals(operationKey, "job")) {
            clearFieldValueWithJob(model, view);
        } else if(HRStringUtils.equals(operationKey, "jobgradescm")) {
            clearJobGradeValue(model, view);
        } else if(HRStringUtils.equals(operationKey, "joblevelscm")) {
            clearJobLevelValue(model, view);
        } else if (HRStringUtils.equals(operationKey, "jobgraderange")) {
            // Only an emptied text clears the ids; a non-empty text is ignored here, because ids
            // are written only by setFieldRange and the clear methods.
            String value = model.getDataEntity().getString("jobgraderange");
            if (HRStringUtils.isEmpty(value)) {
                clearJobGradeValue(model, view);
            }
        } else if (HRStringUtils.equals(operationKey, "joblevelrange")) {
            String value = model.getDataEntity().getString("joblevelrange");
            if (HRStringUtils.isEmpty(value)) {
                clearJobLevelValue(model, view);
            }
        }
    }

    /**
     * levelgradetext becomes the concatenated null signs of JobLevelGradeTextEnum, in order level
     * low, level high, grade low, grade high. Each sign is added only for an end whose key is
     * present in sourceData with a null value; with no such keys the text is empty.
     */
    public void beforeImportData(DynamicObject dy, Map<String, Object> sourceData) {
        StringBuilder sb = new StringBuilder();
        appendNullTextSign(JobLevelGradeTextEnum.LEVEL, sb, sourceData);
        appendNullTextSign(JobLevelGradeTextEnum.GRADE, sb, sourceData);
        dy.set("levelgradetext", sb.toString());
    }

    /**
     * 已选职位体系方案时隐藏职等方案、职级方案字段，否则显示
     */
    private void dealWithGradeLevelScmView(IDataModel model, IFormView view) {
        Boolean isEnabled = Boolean.TRUE;
        // An unset scheme reads as id 0 here, which leaves both scheme fields visible.
        if(model.getDataEntity().getLong("jobscm.id") != 0L) {
            isEnabled = Boolean.FALSE;
        }
        view.setVisible(isEnabled, "jobgradescm", "joblevelscm");
        view.updateView("jobgradescm");
        view.updateView("joblevelscm");
    }

    /**
     * Order matters: job is cleared first, so the final clearFieldValueWithJob finds no job and
     * clears both ranges, and visibility is recomputed after the scheme is gone.
     */
    private void clearFieldValueWithJobScm(IDataModel model, IFormView view) {
        model.setValue("job", null);
        view.updateView("job");

        model.setValue("jobgradescm", null);
        view.updateView("jobgradescm");

        model.setValue("joblevelscm", null);
        view.updateView("joblevelscm");

        dealWithGradeLevelScmView(model, view);

        clearFieldValueWithJob(model, view);
    }

    private void clearFieldValueWithJob(IDataModel model, IFormView view) {
        // With a job set, both ranges are copied from the job's own low and high level and grade,
        // overwriting what the user picked; without one, both ranges and their ids are cleared.
        DynamicObject job = (DynamicObject) model.getValue("job");

        if (job != null) {
            DynamicObject lowJobLevel = job.getDynamicObject("lowjoblevel");
            DynamicObject highJobLevel = job.getDynamicObject("highjoblevel");
            setFieldRange("joblevelrange", lowJobLevel, "lowjoblevel",
                    highJobLevel, "highjoblevel", model);
            view.updateView("joblevelrange");

            DynamicObject lowJobGrade = job.getDynamicObject("lowjobgrade");
            DynamicObject highJobGrade = job.getDynamicObject("highjobgrade");
            setFieldRange("jobgraderange", lowJobGrade, "lowjobgrade",
                    highJobGrade, "highjobgrade", model);
            view.updateView("jobgraderange");
        } else {
            clearJobGradeValue(model, view);
            clearJobLevelValue(model, view);
        }
    }

    private void clearJobGradeValue(IDataModel model, IFormView view) {
        model.setValue("jobgraderange", null);
        model.setValue("highjobgrade", null);
        model.setValue("lowjobgrade", null);
        view.updateView("jobgraderange");
    }

    private void clearJobLevelValue(IDataModel model, IFormView view) {
        model.setValue("joblevelrange", null);
        model.setValue("highjoblevel", null);
        model.setValue("lowjoblevel", null);
        view.updateView("joblevelrange");
    }

    private void appendNullTextSign(JobLevelGradeTextEnum enu, StringBuilder sb, Map<String, Object> sourceData) {
        // Testing containsKey as well as null tells an end supplied as empty in the import apart
        // from an end not supplied at all; only the former adds a sign.
        if (sourceData.containsKey(enu.getLowTextSign()) && sourceData.get(enu.getLowTextSign()) == null) {
            sb.append(enu.getLowTextNullSign());
        }
        if (sourceData.containsKey(enu.getHighTextSign()) && sourceData.get(enu.getHighTextSign()) == null) {
            sb.append(enu.getHighTextNullSign());
        }
    }

    public void click(IDataModel model, IFormView view, String operationKey, IFormPlugin formPlugin) {
        if(StringUtils.equals("joblevelrange", operationKey) ||
                StringUtils.equals("jobgraderange", operationKey)) {
            DynamicObject jobScm = model.getDataEntity().getDynamicObject("jobscm");
            DynamicObject jobGradeScm = model.getDataEntity().getDynamicObject("jobgradescm");
            DynamicObject jobLevelScm = model.getDataEntity().getDynamicObject("joblevelscm");

            // Each flag can be true only for the range being clicked, so a missing grade scheme
            // never blocks the level range, and the reverse.
            boolean isGradeScmEmpty = StringUtils.equals("jobgraderange", operationKey)
                    && Objects.isNull(jobGradeScm);
            boolean isLevelEmpty = StringUtils.equals("joblevelrange", operationKey)
                    && Objects.isNull(jobLevelScm);

            // The range form is blocked only when there is no job scheme and the clicked range's
            // own scheme is missing too. Example: clicking jobgraderange with jobscm and
            // jobgradescm both empty shows the grade message; with jobscm set, the form opens even
            // without a grade scheme.
            if (HRObjectUtils.isEmpty(jobScm) &&
                    (isGradeScmEmpty || isLevelEmpty)) {
                String msg = ResManager.loadKDString("请先选择职位体系方案或者职级方案。",
                        "JobLevelGradeRangeUtil_0", "hrmp-hbpm-business", new Object[0]);

                // The level message is the default and is replaced only for a grade click.
                if (isGradeScmEmpty) {
                    msg = ResManager.loadKDString("请先选择职位体系方案或者职等方案。",
                            "JobLevelGradeRangeUtil_1", "hrmp-hbpm-business", new Object[0]);
                }

                view.showTipNotification(msg);
            } else {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.Modal);

                setCustomParamByJobRange(model, formPlugin, operationKey, showParameter);

                view.showForm(showParameter);
            }
        }
    }

    /**
     * 设置弹窗里需要获取的参数
     */
    private void setCustomParamByJobRange(IDataModel model, IFormPlugin formPlugin, String operationKey, FormShowParameter showParameter) {
        // Parameters are taken from the current data entity; setPositionCustomParam skips empty
        // values, so the range form must handle absent keys.
        DynamicObject position = model.getDataEntity();
        setPositionCustomParam(showParameter, position, "jobscmid", "jobscm.id");
        setPositionCustomParam(showParameter, position, "job", "job.id");
        if (StringUtils.equals("joblevelrange", operationKey)) {
            setPositionCustomParam(showParameter, position, "lowjoblevel", "lowjoblevel.id");
            setPositionCustomParam(showParameter, position, "highjoblevel", "highjoblevel.id");
            setPositionCustomParam(showParameter, position, "joblevelscm", "joblevelscm.id");

            showParameter.setFormId("hjm_joblevelrange");
            // The action id equals the form id, which is the value closedCallBack compares to pick
            // the level or grade branch.
            showParameter.setCloseCallBack(new CloseCallBack(formPlugin, "hjm_joblevelrange"));
        } else {
            setPositionCustomParam(showParameter, position, "lowjobgrade", "lowjobgrade.id");
            setPositionCustomParam(showParameter, position, "highjobgrade", "highjobgrade.id");
            setPositionCustomParam(showParameter, position, "jobgradescm", "jobgradescm.id");

            showParameter.setFormId("hjm_jobgraderange");
            showParameter.setCloseCallBack(new CloseCallBack(formPlugin, "hjm_jobgraderange"));
        }
    }

    /**
     * 设置自定义参数，值为空或为0时不设置
     */
    private void setPositionCustomParam(FormShowParameter showParameter, DynamicObject dy, String key, String field) {
        if (Objects.isNull(dy)) {
            return;
        }

        Object value = dy.get(field);
        if (Objects.isNull(value)) {
            return;
        }

        // Only Long, Integer and String values are passed; any other type is never set. Example:
        // an unset jobscm.id of 0L adds no jobscmid parameter, while 0 as an Integer and "" are
        // skipped too.
        if (value instanceof Long && ((long) value) != 0L) {
            showParameter.setCustomParam(key, value);
        } else if (value instanceof Integer && ((int) value) != 0) {
            showParameter.setCustomParam(key, value);
        } else if (value instanceof String && !((String) value).isEmpty()) {
            showParameter.setCustomParam(key, value);
        }
    }

    /**
     * Writes the low and high ids and a display text. Both names empty gives "". One name empty
     * gives the other name. Equal names give one name. Otherwise the text is "low-high", e.g. "P3"
     * and "P5" give "P3-P5". A null end clears its id field.
     */
    public void setFieldRange(String fieldPositionObject, DynamicObject lowObject, String lowField,
                              DynamicObject highObject, String highField, IDataModel model) {
        String lowPositionString = "";
        String highPositionString = "";

        if (lowObject != null) {
            lowPositionString = PositionServiceHelper.getLocalValue(lowObject, "name");
            // The id is written even when the name comes back empty, so the id and the display
            // text can disagree.
            model.setValue(lowField, lowObject.getLong("id"));
        } else {
            model.setValue(lowField, null);
        }

        if (highObject != null) {
            highPositionString = PositionServiceHelper.getLocalValue(highObject, "name");
            model.setValue(highField, highObject.getLong("id"));
        } else {
            model.setValue(highField, null);
        }

        if (HRStringUtils.isEmpty(highPositionString) && HRStringUtils.isEmpty(lowPositionString)) {
            model.setValue(fieldPositionObject, "");
        } else if (HRStringUtils.isEmpty(highPositionString)) {
            model.setValue(fieldPositionObject, lowPositionString);
        } else if (HRStringUtils.isEmpty(lowPositionString)) {
            model.setValue(fieldPositionObject, highPositionString);
        } else if (HRStringUtils.equals(lowPositionString, highPositionString)) {
            model.setValue(fieldPositionObject, highPositionString);
        } else {
            model.setValue(fieldPositionObject, lowPositionString + "-" + highPositionString);
        }
    }

}
