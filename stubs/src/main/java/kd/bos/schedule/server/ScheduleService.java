// Stand-in for the platform's kd.bos.schedule.server.ScheduleService: the one schedule service of the process.
package kd.bos.schedule.server;

import kd.bos.schedule.ObjectFactory;

public class ScheduleService {

    private static final ScheduleService INSTANCE = new ScheduleService();

    private final ObjectFactory objectFactory = new ObjectFactory();

    private ScheduleService() {
    }

    public static ScheduleService getInstance() {
        return INSTANCE;
    }

    public ObjectFactory getObjectFactory() {
        return objectFactory;
    }
}
