// Stand-in for the platform's kd.bos.db.tx.TXHandle: a transaction scope; markRollback undoes its writes when it closes.
package kd.bos.db.tx;

import java.sql.Savepoint;

import kd.bos.orm.impl.Store;

public class TXHandle implements AutoCloseable {
    private final Savepoint savepoint;
    private boolean rollback;
    private boolean closed;

    TXHandle(boolean requiresNew) {
        this.savepoint = Store.get().begin(requiresNew);
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            Store.get().end(savepoint, rollback);
        }
    }
}
