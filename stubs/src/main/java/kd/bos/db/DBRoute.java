// Stand-in for the platform's kd.bos.db.DBRoute: names a database; the stand-in has one.
package kd.bos.db;

public class DBRoute {
    public DBRoute(String routeKey) {
    }
}
