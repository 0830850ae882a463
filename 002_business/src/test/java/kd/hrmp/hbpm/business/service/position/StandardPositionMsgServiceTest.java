/*
 * Publishes change and disable messages for two standard positions and checks the published
 * actions. There is one action per position for each kind, keyed by msgNumber and actionId. The
 * message number equals the position id. Titles append the code and name in full-width brackets.
 * The change title cuts that suffix to 50 characters, while the disable title keeps it whole. The
 * params field is Base64 of UTF-8 JSON that carries the position's id, number and enable flag.
 */
package kd.hrmp.hbpm.business.service.position;

import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;

class StandardPositionMsgServiceTest {

    @Test
    void eachStandardPositionGetsOneChangeAndOneDisableAction() {
        // A 60-character name makes the bracketed suffix 75 characters long, which is more than
        // the 50 the change title keeps.
        String longName = "N".repeat(60);
        save("hbpm_stposition", "id", 22001L, "boid", 22001L, "iscurrentversion", true, "number", "S22001", "name", "岗", "enable", "1");
        save("hbpm_stposition", "id", 22002L, "boid", 22002L, "iscurrentversion", true, "number", "S22002", "name", longName, "enable", "0");
        DynamicObject[] stds = new HRBaseServiceHelper("hbpm_stposition").loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", List.of(22001L, 22002L))});
        StandardPositionMsgService.sendStandardPositionChangeMsg(stds);
        StandardPositionMsgService.sendStandardPositionDisableMsg(stds);

        // The regex keeps only actions numbered 22001 or 22002; toMap throws on a duplicate key,
        // so a repeated action for the same position and kind fails the test.
        Map<String, Map<String, Object>> sent = HRProducerServiceHelper.getPublishedActions().stream()
                .filter(action -> String.valueOf(action.get("msgNumber")).matches("2200[12]"))
                .collect(Collectors.toMap(action -> action.get("msgNumber") + "/" + action.get("actionId"), action -> action));
        assertEquals(4, sent.size());
        assertEquals("标准岗位变更（编码：S22001，名称：岗）", sent.get("22001/1030201").get("msgTitle"));
        assertEquals("标准岗位禁用（编码：S22001，名称：岗）", sent.get("22001/1030202").get("msgTitle"));
        String title = "（编码：S22002，名称：" + longName + "）";
        // The first 50 characters of the suffix are 14 of code text followed by the first 36
        // characters of the name.
        assertEquals("标准岗位变更" + title.substring(0, 50), sent.get("22002/1030201").get("msgTitle"));
        assertEquals("标准岗位禁用" + title, sent.get("22002/1030202").get("msgTitle"));
        JSONObject params = JSON.parseObject(new String(Base64.getDecoder().decode(
                (String) sent.get("22002/1030202").get("params")), StandardCharsets.UTF_8));
        // The disabled position's params carry its id, its number and enable "0".
        assertEquals("22002/S22002/0", params.get("id") + "/" + params.get("number") + "/" + params.get("enable"));
    }
}
