// Stand-in for the platform's kd.bos.algo.Row: one row of a data set, read by column or field name.
package kd.bos.algo;

import java.util.Date;

public interface Row {
    Object get(String name);

    Long getLong(String name);

    Integer getInteger(String name);

    Boolean getBoolean(String name);

    String getString(String name);

    Date getDate(String name);
}
