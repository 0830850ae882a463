/*
 * Node of a position tree built from an id and a parent id, holding its form data entity and its
 * child list. setErrorByParent flags the not-yet-visited descendants as erroneous.
 */
package kd.hrmp.hbpm.business.utils.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

public class PositionNodeEntity {

    private final ExtendedDataEntity extendedDataEntity;

    private final Long id;

    private final Long parentId;

    private boolean errorFlag;

    private List<PositionNodeEntity> subNodeList;

    public PositionNodeEntity(Long id, Long parentId, ExtendedDataEntity extendedDataEntity) {
        this.id = id;
        this.parentId = parentId;
        this.extendedDataEntity = extendedDataEntity;
        this.subNodeList = new ArrayList<>();
    }

    /**
     * Walks breadth-first from this node and flags descendants, but not this node itself. The set
     * is visited state shared across calls: if this id is already in it, the call does nothing,
     * and a child already in it is skipped together with its subtree. Example: A has child B,
     * which has child C; with an empty set, B and C are flagged and the set becomes {A, B, C}, so
     * a later call on B returns at once.
     */
    public void setErrorByParent(Set<Long> set) {
        Queue<PositionNodeEntity> queue = new ArrayDeque<>();
        if (set.contains(getId())) {
            return;
        }
        queue.offer(this);
        set.add(getId());
        while (!queue.isEmpty()) {
            PositionNodeEntity parentNode = queue.poll();
            List<PositionNodeEntity> subNodeList = parentNode.getSubNodeList();
            subNodeList.forEach(sub -> {
                if (!set.contains(sub.getId())) {
                    sub.errorFlag = true;
                    queue.offer(sub);
                    set.add(sub.getId());
                }
            });
        }
    }

    public boolean isErrorFlag() {
        return errorFlag;
    }

    public Long getId() {
        return id;
    }

    public Long getParentId() {
        return parentId;
    }

    public List<PositionNodeEntity> getSubNodeList() {
        return subNodeList;
    }

    public ExtendedDataEntity getExtendedDataEntity() {
        return extendedDataEntity;
    }

}
