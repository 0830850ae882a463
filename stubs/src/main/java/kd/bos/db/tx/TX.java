// Stand-in for the platform's kd.bos.db.tx.TX: opens transaction scopes on the store.
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle(false);
    }

    public static TXHandle requiresNew() {
        return new TXHandle(true);
    }
}
