/*
 * Holds one product's program price and splash price as strings, plus an integer priority; only
 * the priority has a setter.
 */
package com.rentebex.model.Program;

public class ProgramProductPriceComparison {

    private String programPrice;
    private String splashPrice;
    private int priority;

    public String getProgramPrice() {
        return programPrice;
    }

    public String getSplashPrice() {
        return splashPrice;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
