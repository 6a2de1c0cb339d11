/*
 * Steps start as an empty outer list, so callers can iterate the groups without a null check;
 * isSteps defaults to false, meaning the steps are not numbered.
 */
package com.rentebex.model.payment.firebase;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment instructions of a channel or section. Each inner list is one group of steps; isSteps
 * tells whether the steps are shown numbered.
 */
public class Instruction {

    private List<List<Step>> steps = new ArrayList<>();

    private boolean isSteps;

    public List<List<Step>> getSteps () {
        return steps;
    }

    public boolean getIsSteps () {
        return isSteps;
    }
}
