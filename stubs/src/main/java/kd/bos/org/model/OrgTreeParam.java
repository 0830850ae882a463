// Stand-in for the platform's kd.bos.org.model.OrgTreeParam: which org view and which node an org-tree query is about.
package kd.bos.org.model;

public class OrgTreeParam {
    private Long id;
    private String orgViewNumber;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrgViewNumber() {
        return orgViewNumber;
    }

    public void setOrgViewNumber(String orgViewNumber) {
        this.orgViewNumber = orgViewNumber;
    }
}
