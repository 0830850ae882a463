// Stand-in for the platform's kd.bos.org.model.OrgTreeParam: which node an org-tree query is about (the stand-in has one org view).
package kd.bos.org.model;

public class OrgTreeParam {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrgViewNumber(String orgViewNumber) {
    }
}
