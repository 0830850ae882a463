// Stand-in for the platform's kd.bos.coderule.util.CodeRuleSerialNumUtil: random serial numbers of the code-rule module.
package kd.bos.coderule.util;

import java.util.concurrent.ThreadLocalRandom;

public class CodeRuleSerialNumUtil {

    /** length random decimal digits. */
    public static String getRandomNumber(int length) {
        StringBuilder number = new StringBuilder(Math.max(length, 0));
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < length; i++) {
            number.append((char) ('0' + random.nextInt(10)));
        }
        return number.toString();
    }
}
