package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public enum ConditionalRuleOperators {
    Greater(1),
    GreaterOrEqual(2),
    Equal(3),
    Less(4),
    LessOrEqual(5);

    private int code = 3;

    ConditionalRuleOperators(int cro) {
        this.code = cro;
    }

    public int getCode() {
        return code;
    }

}
