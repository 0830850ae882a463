// Stand-in for the platform's kd.bos.entity.EntryType: the row type of an entry.
package kd.bos.entity;

public class EntryType extends EntityType {
    public EntryType(String name, String alias) {
        super(name, alias);
    }
}
