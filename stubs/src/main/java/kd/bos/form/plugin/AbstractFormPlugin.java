// Stand-in for the platform's kd.bos.form.plugin.AbstractFormPlugin: base of form plugins; keeps the controls it listens to for clicks.
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractFormPlugin implements IFormPlugin {

    private final List<String> clickListenerKeys = new ArrayList<>();

    public void addClickListeners(String... keys) {
        clickListenerKeys.addAll(Arrays.asList(keys));
    }

    public List<String> getClickListenerKeys() {
        return clickListenerKeys;
    }
}
