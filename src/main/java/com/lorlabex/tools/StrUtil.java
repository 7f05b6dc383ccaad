package com.lorlabex.tools;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class StrUtil {

    /** 空的字符串常量 */
    public static final String EMPTY = "";

    /** 在 str 不为空白时, 原样返回, 否则返回 elseStr
     * @param str 检查的字符串
     * @param elseStr 不满足时替换的字符串
     * @return str 或 elseStr
     * */
    public static String fixEmpty(String str, String elseStr) {
        if (!TextUtils.isEmpty(str)) {
            return str;
        }
        return elseStr;
    }

    /** 在 str 不为 null 时, 原样返回, 否则返回一个空字符串对象
     * @param str 要检查的字符串
     * @return str 或 ""
     * */
    public static String fixNull(String str) {
        return (str == null) ? EMPTY : str;
    }

    /** 在 str 不为 null 时, 原样返回, 否则返回 elseStr
     * @param str 要检查的字符串
     * @param elseStr 如果 str 为 null 时的替代字符串
     * @return str 或 elseStr
     * */
    public static String fixNull(String str, String elseStr) {
        return (str == null) ? elseStr : str;
    }

    /** 替换关键字并将替换后的内容高亮
     * @param originStr 原句子
     * @param highColor 关键字高亮的颜色值
     * @param keywords 原句子中要被替换的关键字
     * @param replaceWords 元素的替换内容
     * @return #SpannableString 对象
     * */
    public static Spannable format(String originStr, String highColor, String[] keywords, String[] replaceWords) {
        // On a length mismatch or empty replacement list the text comes back without any
        // replacement or highlight.
        if (TextUtils.isEmpty(originStr) || replaceWords.length == 0 || keywords.length != replaceWords.length) {
            return originStr == null ? null : new SpannableString(originStr);
        }
        ForegroundColorSpan colorSpan = null;
        if (!TextUtils.isEmpty(highColor)) {
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a color name, and throws
            // IllegalArgumentException for anything else.
            colorSpan = new ForegroundColorSpan(Color.parseColor(highColor));
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int lastIndex = 0;
        for (int index = 0; index < keywords.length; index++) {
            String keyword = keywords[index];
            // Each keyword is searched from the end of the previous replacement, so keywords
            // must appear in the text in array order and must not overlap.
            int start = originStr.indexOf(keyword, lastIndex);
            if (start >= 0) {
                builder.append(originStr, lastIndex, start);
                lastIndex = start + keyword.length();
                // The span position is taken from the builder, not originStr, because replacements
                // shift offsets. For "Hi NAME" with NAME replaced by "Bob", the span covers 3 to
                // 6.
                final int customerPos = builder.length();
                builder.append(replaceWords[index]);
                if (null != colorSpan) {
                    builder.setSpan(new ForegroundColorSpan(colorSpan.getForegroundColor()), customerPos, builder.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Appends whatever follows the last replaced keyword, or the whole text if none matched.
        builder.append(originStr, lastIndex, originStr.length());
        return builder;
    }

    /** 简单的字符串替换功能, 只替换第一次出现的关键字
     * @param source 原字符串
     * @param keyword 替换关键字
     * @param replaceWord 替换的内容
     * @return 替换后的字符串
     * */
    public static String format(String source, String keyword, String replaceWord) {
        // Null or empty source comes back unchanged (null stays null), and an empty keyword
        // changes nothing. Example: ("a-b-c", "-", "+") gives "a+b-c".
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(keyword)) {
            return toString(source);
        }
        int keywordIdx = source.indexOf(keyword);
        if (keywordIdx < 0) {
            return source;
        }
        return source.substring(0, keywordIdx) + replaceWord + source.substring(keywordIdx + keyword.length());
    }

    /** 字符串词汇替换
     * @param source 原字符串
     * @param keywords 被替换内容
     * @param replaceWords 替换词汇
     * @return 字符串
     * */
    public static String format(String source, String[] keywords, String... replaceWords) {
        // Same order rule as the Spannable version. Example: "x=A, y=B" with {"A","B"} and
        // {"1","2"} gives "x=1, y=2".
        if (TextUtils.isEmpty(source) || replaceWords.length == 0 || keywords.length != replaceWords.length) {
            return toString(source);
        }
        StringBuilder breakBuilder = new StringBuilder();
        int lastIndex = 0;
        for (int index = 0; index < keywords.length; index++) {
            String keyword = keywords[index];
            int start = source.indexOf(keyword, lastIndex);
            if (start >= 0) {
                breakBuilder.append(source, lastIndex, start);
                lastIndex = start + keyword.length();
                breakBuilder.append(replaceWords[index]);
            }
        }
        breakBuilder.append(source, lastIndex, source.length());
        return breakBuilder.toString();
    }

    /** 字符串格式化, 依次用参数替换 {...} 占位符
     * @param source 原字符串
     * @param formatArg 格式化参数
     * @return 格式化过后的字符串, 出错时返回原字符串
     * */
    public static String formatStr(String source, Object... formatArg) {
        try {
            // The text inside the braces is ignored: each {...} takes the next argument in order.
            // Example: ("{0} and {name}", 1, 2) gives "1 and 2". More placeholders than arguments
            // throws inside the try, and the source is returned unchanged.
            if (TextUtils.isEmpty(source) || formatArg.length == 0) return source;
            StringBuilder builder = new StringBuilder();
            int currentIndex = 0;
            int mRightBrace = 0; // 右括号的数量
            int mLeftBraceIndex = 0; // 左括号的索引
            int mRightBraceIndex = 0; // 右括号的索引
            int mReplaceArgIndex = 0; // 替换到第几个参数了
            for (int index = 0; index < source.length(); index++) {
                char c = source.charAt(index);
                if (c == '{') {
                    mLeftBraceIndex = index;
                } else if (c == '}') {
                    mRightBrace++;
                    mRightBraceIndex = index;
                }
                if (mRightBrace > 0 && mRightBraceIndex > mLeftBraceIndex) {
                    builder.append(source, currentIndex, mLeftBraceIndex);
                    Object arg = formatArg[mReplaceArgIndex];
                    mReplaceArgIndex++;
                    builder.append(arg);
                    mRightBrace = 0;
                    currentIndex = mRightBraceIndex + 1;
                }
            }
            builder.append(source, currentIndex, source.length());
            return builder.toString();
        } catch (Exception e) {
            KGLog.e("[sdk-log]", "[StrUtil|formatStr] ==> ", e);
        }
        return source;
    }

    /** 检查字符串是否为空或都是空格(' ')
     * @param charSeq 需要检查的字符串序列
     * @return 如果字符串为空或只包含空格, 则返回 true
     * */
    public static boolean isBlank(CharSequence charSeq) {
        if (TextUtils.isEmpty(charSeq)) {
            return true;
        }
        for (int index = 0; index < charSeq.length(); index++) {
            // Only ' ' counts as blank; a tab or newline makes the text non-blank.
            if (charSeq.charAt(index) != ' ') {
                return false;
            }
        }
        return true;
    }

    /** 获得给定字符串的长度, 如果为 null 则返回 0
     * @param charSeq 要获得长度的字符串序列
     * @return 字符的数量
     * */
    public static int length(CharSequence charSeq) {
        return null == charSeq ? 0 : charSeq.length();
    }

    /** 返回 obj 的字符串形式, 如果 obj 为 null 则返回 null
     * @param obj 将要转换为 String 的对象
     * @return String 此对象的字符串表示形式
     * */
    public static String toString(Object obj) {
        // Returns null for null, unlike fixNull, which returns "".
        if (obj == null) {
            if (KGLog.isLogD()) {
                KGLog.d("[sdk-log]", "[StrUtil|toString]==> obj is null");
            }
            return null;
        }
        return obj.toString();
    }

    /** 返回 obj 的字符串形式, 当 obj 为 null 时会返回 defVal
     * @param obj 将要转换为字符串的对象
     * @return String 对象的字符串形式, 或 defVal
     * */
    public static String toString(Object obj, String defVal) {
        if (obj == null) {
            if (KGLog.isLogD()) {
                KGLog.d("[sdk-log]", "[StrUtil|toString]==> obj is null, return defVal: " + defVal);
            }
            return defVal;
        }
        return obj.toString();
    }
}
