/*
 * Holds one saved history entry: the date, type, operands, numeral systems, operation code and
 * result, all fixed at construction. Two mutable flags, checked and editing, carry list selection
 * and delete-mode state for the list adapters. getOperator turns the operation code into a display
 * symbol.
 */
package com.talletia.numeralsystemconverter.my;

public class DataModelHistory {
    private final long date;
    private final int type;
    private final String number1;
    private final String number2;
    private final int system1;
    private final int system2;
    private final int system3;
    private final int operation;
    private final String result;
    /**
     * Only these two fields can change after construction; isChecked is set to false explicitly
     * and editing starts false by default.
     */
    private boolean isChecked;
    private boolean editing;

    public DataModelHistory(long date, int type, String number1, String number2, int system1, int system2, int system3, int operation, String result) {
        this.date = date;
        this.type = type;
        this.number1 = number1;
        this.number2 = number2;
        this.system1 = system1;
        this.system2 = system2;
        this.system3 = system3;
        this.operation = operation;
        this.result = result;
        this.isChecked = false;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public long getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public String getNumber1() {
        return number1;
    }

    public String getNumber2() {
        return number2;
    }

    public int getSystem1() {
        return system1;
    }

    public int getSystem2() {
        return system2;
    }

    public int getSystem3() {
        return system3;
    }

    public int getOperation() {
        return operation;
    }

    public String getOperator() {
        // Codes 0 to 3 map to "+", "-", "·" and ":" (for example, 2 gives "·"), and any other code
        // gives "E/N".
        switch(operation) {
            case 0: return "+";
            case 1: return "-";
            case 2: return "·";
            case 3: return ":";
            default: return "E/N";
        }
    }

    public String getResult() {
        return result;
    }
}
