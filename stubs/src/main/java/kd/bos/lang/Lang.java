// Stand-in for the platform's kd.bos.lang.Lang: the languages of multi-language text (names are the text's keys).
package kd.bos.lang;

public enum Lang {
    zh_CN,
    en_US,
    zh_TW
}
