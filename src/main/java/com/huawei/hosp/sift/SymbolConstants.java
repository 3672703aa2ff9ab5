package com.huawei.hosp.sift;

/**
 * 过滤规则常量符号使用
 */
public class SymbolConstants {
    // 规则中多数组间 与 过滤逻辑
    public static final char AND_OPS = '&';

    // 规则中多数组间 或 过滤逻辑 or语法
    public static final char OR_OPS = '|';

    // 规则中，分隔符 - 点号
    public static final char POINT_OPS = '.';

    // 规则中，分隔符 - 下划线
    public static final char UNDER_LINE = '_';

    // 规则中，分隔符 - 斜线
    public static final char BACKSLASH_LINE = '/';

    // 规则中，分隔符 - 逗号
    public static final char COMMA = ',';

    // 规则中，分隔符 - 左括号
    public static final char LEFT_BRACKET = '(';

    // 规则中，分隔符 - 右括号
    public static final char RIGHT_BRACKET = ')';

    /**
     * Four levels, with higher values meaning higher levels; ordering code compares these numbers,
     * so keep them ascending.
     */
    public static final int LEVEL_LOWEST = 0;

    public static final int LEVEL_LOWER = 1;

    public static final int LEVEL_MEDIUM = 2;

    public static final int LEVEL_HIGHER = 3;

    private SymbolConstants() {
    }
}
