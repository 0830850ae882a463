// Stand-in for the platform's kd.bos.orm.query.QFilter: a condition on a property path; and/or change the receiver; evaluated on objects.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.Values;

/**
 * Evaluates filters in memory: a path may yield several values, and a comparison holds if any
 * value matches, while not-equal and not-in hold only if none does. Joined filters fold strictly
 * left to right without precedence, so a.or(b).and(c) means (a or b) and c. A property made only
 * of digits is compared as a literal.
 */
public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{true, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{false, filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** This filter and all it joins, the property paths they name. */
    public List<String> properties() {
        List<String> properties = new ArrayList<>();
        properties.add(property);
        nests.forEach(nest -> properties.addAll(((QFilter) nest[1]).properties()));
        return properties;
    }

    /** Whether the object passes: this condition, then each joined filter from left to right. */
    public boolean test(DynamicObject object, Map<String, DynamicObject> bound) {
        boolean result = testSelf(object, bound);
        for (Object[] nest : nests) {
            boolean and = (Boolean) nest[0];
            QFilter other = (QFilter) nest[1];
            result = and ? result && other.test(object, bound) : result || other.test(object, bound);
        }
        return result;
    }

    private boolean testSelf(DynamicObject object, Map<String, DynamicObject> bound) {
        List<Object> found = property.matches("\\d+") ? Collections.singletonList(property) : Values.of(object, property, bound);
        switch (cp) {
            case "=":
                return found.stream().anyMatch(v -> Values.equal(v, value));
            case "!=":
            case "<>":
                return found.stream().noneMatch(v -> Values.equal(v, value));
            case "in":
                return found.stream().anyMatch(v -> items().stream().anyMatch(item -> Values.equal(v, item)));
            case "not in":
                return found.stream().noneMatch(v -> items().stream().anyMatch(item -> Values.equal(v, item)));
            case ">":
                return found.stream().anyMatch(v -> Values.compare(v, value) > 0);
            case ">=":
                return found.stream().anyMatch(v -> Values.compare(v, value) >= 0 && Values.compare(v, value) != Values.NONE);
            case "<":
                return found.stream().anyMatch(v -> Values.compare(v, value) < 0 && Values.compare(v, value) != Values.NONE);
            case "<=":
                return found.stream().anyMatch(v -> Values.compare(v, value) <= 0 && Values.compare(v, value) != Values.NONE);
            default:
                throw new IllegalArgumentException("unsupported compare " + cp);
        }
    }

    private Collection<?> items() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().collect(java.util.stream.Collectors.toList());
        }
        return Collections.singletonList(value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value);
        nests.forEach(nest -> text.append((Boolean) nest[0] ? " AND " : " OR ").append(nest[1]));
        return text.append(')').toString();
    }
}
