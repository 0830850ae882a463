// Stand-in for the platform's kd.bos.schedule.api.ShardingParam: one shard of a sharded job (key and value; a bean fastjson can read).
package kd.bos.schedule.api;

public class ShardingParam {

    private String key;
    private String value;

    public ShardingParam() {
    }

    public ShardingParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
