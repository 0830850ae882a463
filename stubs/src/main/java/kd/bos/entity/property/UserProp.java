// Stand-in for the platform's kd.bos.entity.property.UserProp: a reference to a user.
package kd.bos.entity.property;


public class UserProp extends BasedataProp {
}
