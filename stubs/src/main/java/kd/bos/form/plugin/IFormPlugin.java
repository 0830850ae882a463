// Stand-in for the platform's kd.bos.form.plugin.IFormPlugin: a form plugin (the code that reacts to a form's events).
package kd.bos.form.plugin;

public interface IFormPlugin {
}
