/*
 * Holds a comparison operator and one operand, either a numeric threshold or a string value, and
 * tests input text against it. setValue stores text as a threshold when it parses as a double, and
 * each setter clears the other operand. check then picks numeric or string comparison from
 * whichever field is set.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public class ConditionRule {

    /**
     * Equal unless set; the no-argument constructor leaves both operands null.
     */
    ConditionalRuleOperators _operator = ConditionalRuleOperators.Equal;
    Double _threshold;
    String _value;

    public ConditionRule() {

    }

    public ConditionRule(ConditionalRuleOperators operator, double threshold) {
        setOperator(operator);
        setThreshold(threshold);
    }

    public ConditionRule(ConditionalRuleOperators operator, String value) {
        setOperator(operator);
        setValue(value);
    }

    public ConditionalRuleOperators getOperator() {
        return _operator;
    }

    public void setOperator(ConditionalRuleOperators operator) {
        _operator = operator;
    }

    /**
     * Returns 0 when no numeric threshold is set, as after setValue with non-numeric text.
     */
    public double getThreashold() {
        if (_threshold == null) {
            return 0d;
        }
        return _threshold;
    }

    public void setThreshold(double threshold) {
        _threshold = threshold;
        _value = null;
    }

    public String getValue() {
        if (_value == null) {
            return "";
        }
        return _value;
    }

    /**
     * setValue("2.5") stores threshold 2.5 and clears the string; setValue("abc") stores the
     * string and clears the threshold.
     */
    public void setValue(String value) {
        final Double threshold = getDouble(value);
        if (threshold != null) {
            setThreshold(threshold);
        } else {
            _value = value;
            _threshold = null;
        }
    }

    /**
     * Null input matches only a rule with neither operand. With a threshold, input that does not
     * parse as a number fails, and "2" equals threshold 2.0 since both are the same Double. String
     * values compare lexicographically, so "b" is Greater than "a", and the two OrEqual operators
     * throw.
     */
    boolean check(String value) throws IllegalArgumentException {
        if( value == null )
            return _value == null && _threshold == null ;
        
        if (_threshold != null) {
            final Double operand = getDouble(value);
            if (operand == null) {
                return false;
            }
            switch (_operator) {
                case Equal:
                    return operand.equals(_threshold);
                case Greater:
                    return operand > _threshold;
                case GreaterOrEqual:
                    return operand >= _threshold;
                case Less:
                    return operand < _threshold;
                case LessOrEqual:
                    return operand <= _threshold;
                default:
                    throw new IllegalArgumentException("Invalid operator found");
            }
        } else {
            if (_value != null) {
                final String operand = value;
                switch (_operator) {
                    case Equal:
                        return operand.equals(_value);
                    case Greater:
                        return operand.compareTo(_value) > 0;
                    case GreaterOrEqual:
                    case LessOrEqual:
                        throw new IllegalArgumentException("Operator cannot be used for strings: " + _operator);
                    case Less:
                        return operand.compareTo(_value) < 0;
                    default:
                        throw new IllegalArgumentException("Invalid operator found");
                }
            }
        }
        // Reached only when neither operand is set and the input is non-null.
        return false;
    }

    /**
     * Double.valueOf also accepts forms such as " 5 ", "1e3" or "NaN"; text it rejects gives null
     * instead of an exception.
     */
    private static Double getDouble(String value) {
        Double returnValue = null;
        if (value == null) {
            return null;
        }
        try {
            returnValue = Double.valueOf(value);
        } catch (NumberFormatException e) {
        }
        return returnValue;
    }

    @Override
    public String toString() {
        if (_threshold != null) {
            return _threshold.toString();
        } else if (_value != null) {
            return _value;
        }
        return "";

    }
}
