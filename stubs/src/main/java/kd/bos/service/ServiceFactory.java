// Stand-in for the platform's kd.bos.service.ServiceFactory: hands out one shared instance per service class.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    /**
     * The shared instance of the service class, created with its no-argument constructor on first
     * use. Null when the class cannot be instantiated (an interface, for example).
     */
    public static Object getService(Class<?> serviceClass) {
        return SERVICES.computeIfAbsent(serviceClass, ServiceFactory::create);
    }

    private static Object create(Class<?> serviceClass) {
        try {
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
