// Stand-in for the platform's kd.bos.db.DB: id generation.
package kd.bos.db;

import kd.bos.orm.impl.Store;

public class DB {
    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.nextId();
        }
        return ids;
    }

    public static long genLongId(String table) {
        return Store.nextId();
    }
}
