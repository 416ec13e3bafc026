package app.core;

import android.content.Context;

import com.lanterex.mobile.BarposDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Evaluates condition expressions with parameters (P...) and variables (V...)
 */
public final class ExpressionEvaluator
{
    public final BarposDatabase database;
    public final HashMap<String, String> values = new HashMap<>();
    public final String itemCode;
    public final String clientCode;
    public final int logicalRef;

    /**
     * Instantiate a new instance
     */
    public ExpressionEvaluator(int logicalRef, Context context, String itemCode, String clientCode)
    {
        this.database = BarposDatabase.getInstance(context);
        this.itemCode = itemCode;
        this.clientCode = clientCode;
        this.logicalRef = logicalRef;
    }

    /**
     * Marks the given key as true
     * @param expression key to set
     */
    public void putTrue(String expression)
    {
        values.put(expression.toUpperCase(), "\"1\"");
    }

    /**
     * Evaluate a arithmetic expression
     *
     * @param expression the expression to be evaluated
     * @return the result of the expression
     * @throws IllegalArgumentException if the expression is invalid
     */
    public static double evalArithmetic(String expression)
    {
        expression = expression.replaceAll("\"", "");

        ArrayList<Double> numbers = new ArrayList<>();
        ArrayList<Character> operators = new ArrayList<>();
        StringBuilder currentNumber = new StringBuilder();

        // parse the expression
        for (int i = 0; i < expression.length(); i++)
        {
            char currentChar = expression.charAt(i);

            // a minus with no number before it is the sign of the next number
            if (currentChar == '+' || (currentChar == '-' && !currentNumber.toString().trim().isEmpty()) || currentChar == '*' || currentChar == '/')
            {
                // end of the current number
                double num = Double.parseDouble(currentNumber.toString().trim());
                numbers.add(num);
                operators.add(currentChar);
                currentNumber = new StringBuilder();
            }
            else
                currentNumber.append(currentChar);
        }

        // add the last number to the list
        double lastNumber = Double.parseDouble(currentNumber.toString().trim());
        numbers.add(lastNumber);

        // evaluate the expression
        for (int i = 0; i < operators.size(); i++)
        {
            char operator = operators.get(i);
            if (operator == '*' || operator == '/')
            {
                double result = operator == '*' ? numbers.get(i) * numbers.get(i + 1) : numbers.get(i) / numbers.get(i + 1);
                numbers.set(i, result);
                numbers.remove(i + 1);
                operators.remove(i);
                i--;
            }
        }

        double result = numbers.get(0);
        for (int i = 0; i < operators.size(); i++)
        {
            char operator = operators.get(i);
            if (operator == '+')
                result += numbers.get(i + 1);
            else if (operator == '-')
                result -= numbers.get(i + 1);
        }

        return result;
    }

    /* Check if string is a valid double */
    public static boolean isNumeric(String str)
    {
        if (str == null)
            return false;
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /* Read a trimmed column value from a row, empty when the row or value is missing */
    private static String columnValue(HashMap<String, String> row, String column)
    {
        String value = row == null ? null : row.get(column);
        return value == null ? "" : value.trim();
    }

    /**
     * Substitute known parameter and variable values in the expression
     * @param expression text to substitute in
     * @return the substituted text
     */
    public String substituteValues(String expression)
    {
        // Replace with real values
        for (Map.Entry<String, String> entry : this.values.entrySet())
        {
            String pattern = "\\b" + Pattern.quote(entry.getKey()) + "\\b";
            expression = expression.replaceAll(pattern, entry.getValue() == null ? "" : Matcher.quoteReplacement(entry.getValue()));
        }

        return expression;
    }

    /**
     * Resolve parameters and variables
     * @param expression text containing P and V references
     */
    public void resolveParams(String expression)
    {
        Pattern pattern = Pattern.compile("(P\\d+|V\\d+)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(expression);

        while (matcher.find())
        {
            String variable = matcher.group(1);
            variable = variable.toUpperCase();

            // Already resolved values are not queried again
            if (this.values.containsKey(variable) == true) continue;

            // P101 and P105 come from the constructor, the others are read from the db
            if (variable.startsWith("P") == true)
            {
                if (variable.equals("P101") == true)
                    values.put(variable, itemCode);
                else if (variable.equals("P105") == true)
                    values.put(variable, clientCode);
                else
                {
                    HashMap<String, String> stringHashMap;
                    if (variable.equals("P114") || variable.equals("P118") || variable.equals("P119") || variable.equals("P120") || variable.equals("P121"))
                    {
                        stringHashMap = this.database.queryRowMap("SELECT * FROM ITEMS WHERE CODE='" + String.valueOf(this.itemCode).replace("'", "''") + "'");
                        if (variable.equals("P114"))
                        {
                            values.put(variable, columnValue(stringHashMap, "SPECODE"));
                        }
                        if (variable.equals("P118"))
                        {
                            values.put(variable, columnValue(stringHashMap, "SPECODE2"));
                        }
                        if (variable.equals("P119"))
                        {
                            values.put(variable, columnValue(stringHashMap, "SPECODE3"));
                        }
                        if (variable.equals("P120"))
                        {
                            values.put(variable, columnValue(stringHashMap, "SPECODE4"));
                        }
                        if (variable.equals("P121"))
                        {
                            values.put(variable, columnValue(stringHashMap, "SPECODE5"));
                        }
                    }
                    else if (variable.equals("P122") || variable.equals("P123") || variable.equals("P124") || variable.equals("P125") || variable.equals("P126"))
                    {
                        stringHashMap = this.database.queryRowMap("SELECT * FROM CLCARD WHERE CODE='" + String.valueOf(this.clientCode).replace("'", "''") + "'");
                        if (variable.equals("P122"))
                        {
                            values.put(variable, columnValue(stringHashMap, "SPECODE"));
                        }
                        if (variable.equals("P123"))
                        {
                            values.put(variable, columnValue(stringHashMap, "SPECODE2"));
                        }
                        if (variable.equals("P124"))
                        {
                            values.put(variable, columnValue(stringHashMap, "SPECODE3"));
                        }
                        if (variable.equals("P125"))
                        {
                            values.put(variable, columnValue(stringHashMap, "SPECODE4"));
                        }
                        if (variable.equals("P126"))
                        {
                            values.put(variable, columnValue(stringHashMap, "SPECODE5"));
                        }
                    }
                    else
                    {
                        // Unknown parameters count as zero
                        values.put(variable, "0");
                    }
                }
            }
            else if (variable.startsWith("V"))
            {
                String sVariableName = "VARIABLEDEFS" + variable.substring(1);
                String sValue = database.queryString("CAMPAIGN", sVariableName, "LOGICALREF=?", new String[]{String.valueOf(logicalRef)});

                if (sValue != null)
                {
                    // Replace with values on the collection
                    sValue = substituteValues(sValue);

                    // Replaces with in place SQLINFO values
                    Pattern patternSqlInfo = Pattern.compile("_?SQLINFO\\((.*?)\\)", Pattern.CASE_INSENSITIVE);
                    Matcher matcherSqlInfo = patternSqlInfo.matcher(sValue);

                    // Replace each SQLINFO with its value if found
                    while (matcherSqlInfo.find())
                    {
                        String[] params = matcherSqlInfo.group(1).split(",");

                        if (params.length == 3)
                        {
                            String source = params[0].replace("\"", "").trim();
                            String table = params[1].replace("\"", "").trim();
                            String filter = params[2].trim();
                            filter = filter.replace("\"", "").replace("+", "").trim();

                            // Resolve inner parameters, create or get them
                            resolveParams(filter);

                            //get Params value for new param
                            filter = substituteValues(filter);

                            int index = table.lastIndexOf('_');
                            table = table.substring(index + 1);

                            String value = this.database.queryString(table,  source, filter,  null);

                            if (value == null || value.isEmpty() == true)
                                value = "\"0\"";
                            else
                                value = "\"" + value + "\"";

                            sValue = sValue.replace(matcherSqlInfo.group(0), value);
                        }
                    }

                    // Resolve inner parameters, create or get them
                    resolveParams(sValue);

                    // Store into map as variable
                    values.put(variable, sValue);
                }
            }
        }
    }

    public boolean evaluateCondition(String expression)
    {
        /** Only one condition at each expression */
        expression = expression.trim();

        /** No comparison operator: evaluate as a boolean value */
        if (!expression.contains(">") && !expression.contains("<") && !expression.contains("="))
        {
            // Evaluate first level
            expression = this.expand(expression);

            if (expression != null)
            {
                expression = expression.trim();
                expression = expression.replace("\"", "");

                if (expression.equalsIgnoreCase("true") || expression.equals("1"))
                    return true;
                else if(expression.equalsIgnoreCase("false") || expression.equals("0"))
                    return false;
            }

            // Anything else counts as false
            return false;
        }

        expression = expression.replaceAll("\"","");

        if (expression.contains(">="))
        {
            String[] operands = expression.split(">=");
            String value1 = expand(operands[0].trim());
            String value2 = expand(operands[1].trim());

            /** Handle with numbers and strings */
            if (!isNumeric(value1) || !isNumeric(value2))
                return !(value1.compareTo(value2) < 0);

            return Double.parseDouble(value1) >= Double.parseDouble(value2);
        }
        else if (expression.contains("<="))
        {
            String[] operands = expression.split("<=");
            String value1 = expand(operands[0].trim());
            String value2 = expand(operands[1].trim());

            /** Handle with numbers and strings */
            if (!isNumeric(value1) || !isNumeric(value2))
                return !(value1.compareTo(value2) > 0);

            return Double.parseDouble(value1) <= Double.parseDouble(value2);
        }
        else if (expression.contains("<>"))
        {
            String[] operands = expression.split("<>");
            String s = expand(operands[0].trim());
            String s2 = (expand(operands[1].trim()));

            // trim quotes
            s = s.replaceAll("\"", "");
            s2 = s2.replaceAll("\"", "");

            return !s.equals(s2);
        }
        else if (expression.contains("="))
        {
            String[] operands = expression.split("=");
            String s = expand(operands[0].trim());
            String s2 = (expand(operands[1].trim()));

            // trim quotes
            s = s.replaceAll("\"", "");
            s2 = s2.replaceAll("\"", "");

            return s.equals(s2);
        }
        else if (expression.contains(">"))
        {
            String[] operands = expression.split(">");
            String value1 = this.expand(operands[0].trim());
            String value2 = this.expand(operands[1].trim());

            /** Handle with numbers and strings */
            if (!isNumeric(value1) || !isNumeric(value2))
                return !(value1.compareTo(value2) <= 0);

            return Double.parseDouble(value1) > Double.parseDouble(value2);
        }
        else if (expression.contains("<"))
        {
            String[] operands = expression.split("<");
            String value1 = expand(operands[0].trim());
            String value2 = expand(operands[1].trim());

            /** Handle with numbers and strings */
            if (!isNumeric(value1) || !isNumeric(value2))
                return !(value1.compareTo(value2) >=0);

            return Double.parseDouble(value1) < Double.parseDouble(value2);
        }
        return false;
    }

    /**
     * Expand all nested expressions on the string
     *
     * @param expression the expression to expand
     */
    public String expand(String expression)
    {
        // Resolve inner parameters, create or get them
        resolveParams(expression);

        // Replace with values on the collection
        expression = substituteValues(expression);

        /** Handle val(expression), keeping only the numeric characters */
        Pattern valPattern = Pattern.compile("VAL\\((.*?)\\)", Pattern.CASE_INSENSITIVE);
        Matcher valMatcher = valPattern.matcher(expression);

        // Replace each VAL with its value if found
        while (valMatcher.find())
        {
            String val = valMatcher.group(1).trim();
            String evaluation = substituteValues(val);

            evaluation = evaluation.replaceAll("[^0-9.-]", "");

            /** If it is empty, then zero */
            if (evaluation.isEmpty()) {
                evaluation = "0";
            }

            expression = expression.replace(valMatcher.group(0), evaluation);
        }

        /** Handle iff(condition,literal,literal) */
        Pattern iifPattern = Pattern.compile("IIF\\((.*?),(.*?),(.*?)\\)", Pattern.CASE_INSENSITIVE);
        Matcher iifMatcher = iifPattern.matcher(expression);

        // Replace each IIF with its value if found
        while(iifMatcher.find())
        {
            String condition = iifMatcher.group(1).trim();
            String trueExpression = iifMatcher.group(2).trim();
            String falseExpression = iifMatcher.group(3).trim();

            /** Evaluates the condition */
            boolean result = evaluateCondition(condition);

            /** If true, it returns the true expression value, otherwise returns the false expression value */
            String replacement = result ? trueExpression : falseExpression;
            expression = expression.replace(iifMatcher.group(0), replacement);
        }

        // replace and and or
        expression = expression.replaceAll("(?i)\\bAND\\b", "&&");
        expression = expression.replaceAll("(?i)\\bOR\\b", "||");
        expression = substituteValues(expression);

        return expression;
    }

    /**
     * Evaluate a compiled expression
     * @param expression conditions joined by && or ||
     * @return the result of the expression
     */
    public boolean evaluate(String expression)
    {
        expression = expand(expression).trim();

        if (expression.contains("&&")) {

            String[] conditions = expression.split("&&");

            for (String cond : conditions) {
                if (!evaluateCondition(cond)) {
                    return false;
                }
            }
            return true;

        } else if (expression.contains("||")) {

            String[] conditions = expression.split("\\|\\|");

            for (String cond : conditions) {
                if (evaluateCondition(cond)) {
                    return true;
                }
            }
            return false;
        }
        return evaluateCondition(expression);
    }
}
