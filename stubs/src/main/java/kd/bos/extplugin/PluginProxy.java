// Stand-in for the platform's kd.bos.extplugin.PluginProxy: calls an extension point; no extension is installed, so the default runs once.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class PluginProxy<T> {

    private final T defaultPlugin;

    private PluginProxy(T defaultPlugin) {
        this.defaultPlugin = defaultPlugin;
    }

    /** A proxy for the extension point of the given type and name, with the default plugin (may be null). */
    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extPointName) {
        return new PluginProxy<>(defaultPlugin);
    }

    /**
     * Calls the function once per installed extension and collects the results. With no extension
     * installed (always, here) it is called once with the default plugin, and the list holds that
     * one result.
     */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>(1);
        results.add(call.apply(defaultPlugin));
        return results;
    }
}
