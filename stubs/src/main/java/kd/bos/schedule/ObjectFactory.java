// Stand-in for the platform's kd.bos.schedule.ObjectFactory: hands out the schedule service's data access objects.
package kd.bos.schedule;

public class ObjectFactory {

    private final JobDao jobDao = new JobDao();

    public JobDao getJobDao() {
        return jobDao;
    }
}
