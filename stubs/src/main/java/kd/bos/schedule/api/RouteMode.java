// Stand-in for the platform's kd.bos.schedule.api.RouteMode: how a job is routed to executors.
package kd.bos.schedule.api;

public enum RouteMode {
    RAMDOM,
    SHARDINGTASK
}
