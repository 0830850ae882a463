// Stand-in for the platform's kd.hr.hbp.business.init.CommonInitConsumer: base of the consumers of data-init results (the app's subclasses add nothing).
package kd.hr.hbp.business.init;

public abstract class CommonInitConsumer {

    protected CommonInitConsumer() {
    }
}
