/*
 * Lists position template field records whose numbers are field names of the position template
 * entity, as read from metadata by PositionTplRepository.getTplAllFields. Both number helpers run
 * queryAll: one collects into a set, the other into a list.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: 岗位模板字段Repositroy
 **/
public class PositionTplFieldRepository {

    /**
     * One helper instance is shared by every call through this static field.
     */
    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positiontplfield");

    public static PositionTplFieldRepository getInstance() {
        return PositionTplFieldRepositoryInstance.INSTANCE;
    }

    private static class PositionTplFieldRepositoryInstance {
        private static PositionTplFieldRepository INSTANCE = new PositionTplFieldRepository();
    }


    public DynamicObject[] queryAll() {
        Set<String> tplAllFields = PositionTplRepository.getInstance().getTplAllFields();
        QFilter numberQFilter = new QFilter("number", "in", tplAllFields);
        // A field is included if it is system preset or enabled, and in either case its number
        // must also be a template field.
        QFilter qFilter = new QFilter("issyspreset", "=", "1");
        qFilter.or(new QFilter("enable", "=", "1"));
        return serviceHelper.query("id,number,name",new QFilter[]{numberQFilter.and(qFilter)});
    }


    public Set<String> queryAllNumber(){
        DynamicObject[] fields = queryAll();
        // Collecting to a set drops repeated numbers, while queryAllNumberList keeps them in array
        // order.
        return Arrays.stream(fields).map(field -> field.getString("number")).collect(Collectors.toSet());
    }

    public List<String> queryAllNumberList(){
        DynamicObject[] fields = queryAll();
        return Arrays.stream(fields).map(field -> field.getString("number")).collect(Collectors.toList());
    }

}
