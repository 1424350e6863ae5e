/*
 * Comparison operators for ConditionRule, each with a fixed numeric code from 1 to 5 that differs
 * from its zero-based ordinal.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public enum ConditionalRuleOperators {
    Greater(1),
    GreaterOrEqual(2),
    Equal(3),
    Less(4),
    LessOrEqual(5);

    private int code;

    ConditionalRuleOperators(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
