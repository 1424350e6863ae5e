/*
 * Holds a property name, two colours and a list of condition rules, and decides whether a value
 * meets every rule. Defaults are an empty name, RGB 79/129/189 for the property and green for the
 * value.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Color;
import java.util.ArrayList;

/**
 * represents a scenario where a property in a document has to be colored based on predefined conditions
 */
@PublicApi
public class PropertyColoring {
    private final ArrayList<ConditionRule> _rules;

    public PropertyColoring() {
        _rules = new ArrayList<>();
        _propertyName = "";
        _propertyColor = new Color(79, 129, 189);
        _valueColor = Color.GREEN;
    }

    private String _propertyName;

    public String getProperty() {
        return _propertyName;
    }

    public void setProperty(String property) {
        _propertyName = property;
    }

    private Color _propertyColor;

    public Color getPropertyColor() {
        return _propertyColor;
    }

    public void setPropertyColor(Color color) {
        _propertyColor = color;
    }

    private Color _valueColor;

    public Color getValueColor() {
        return _valueColor;
    }

    public void setValueColor(Color color) {
        _valueColor = color;
    }

    /**
     * Returns the live list, so callers add rules to it directly.
     */
    public ArrayList<ConditionRule> getRules() {
        return _rules;
    }

    boolean validateWith(String value) {
        // With no rules nothing matches, so a coloring without rules never applies. Otherwise the
        // first failing rule ends the loop with false.
        if (_rules.isEmpty())
            return false;

        boolean returnValue = true;

        for (ConditionRule rule : _rules) {
            if (!rule.check(value)) {
                returnValue = false;
                break;
            }
        }

        return returnValue;
    }

}
