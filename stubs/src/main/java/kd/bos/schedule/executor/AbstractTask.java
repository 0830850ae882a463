// Stand-in for the platform's kd.bos.schedule.executor.AbstractTask: base of a scheduled task, run with the request context and the job's parameters.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    protected AbstractTask() {
    }

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;
}
