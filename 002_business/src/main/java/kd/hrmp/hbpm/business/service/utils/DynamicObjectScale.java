/*
 * Classifies how a value changed between an old and a new snapshot, both fixed at construction, by
 * returning one of four int codes from balance().
 */
package kd.hrmp.hbpm.business.service.utils;

import kd.hr.hbp.business.history.util.HistoryEntityUtils;

public class DynamicObjectScale {

    private Object oldObj;
    private Object newObj;

    // old value compare new value
    public final static int COMPARE_A_TO_A = 0;
    public final static int COMPARE_A_TO_B = 1;



    /**
     * Old value present, new value null.
     */
    public final static int COMPARE_A_TO_NULL = -1;

    /**
     * Old value null, new value present.
     */
    public final static int COMPARE_NULL_TO_A = 2;


    public DynamicObjectScale(Object oldObj,Object newObj){
        this.oldObj = oldObj;
        this.newObj = newObj;
    }
    /**
     * The both-null case returns before compareValues is reached, so that helper only ever
     * receives two non-null arguments, new value first.
     */
    public int balance(){
        int result;
        if(oldObj == null && newObj == null){
            result = COMPARE_A_TO_A;
        }else {
            if (oldObj != null && newObj != null) {
                if ( HistoryEntityUtils.compareValues(newObj,oldObj)) {
                    result = COMPARE_A_TO_A;
                } else {
                    result = COMPARE_A_TO_B;
                }
            } else {
                if (oldObj != null) {
                    result = COMPARE_A_TO_NULL;
                } else {
                    result = COMPARE_NULL_TO_A;
                }
            }
        }
        return result;
    }
}
