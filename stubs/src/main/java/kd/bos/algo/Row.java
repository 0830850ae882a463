// Stand-in for the platform's kd.bos.algo.Row: one row of a data set, read by column or field name.
package kd.bos.algo;

public interface Row {
    Long getLong(String name);

    Boolean getBoolean(String name);
}
