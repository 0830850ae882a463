// Stand-in for the platform's kd.bos.form.field.events.BeforeF7SelectListener: hears that a reference picker is about to open.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
