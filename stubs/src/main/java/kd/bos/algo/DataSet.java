// Stand-in for the platform's kd.bos.algo.DataSet: rows read once, then closed.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {
    @Override
    void close();
}
