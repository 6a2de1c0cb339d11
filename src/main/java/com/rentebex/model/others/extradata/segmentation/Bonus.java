/*
 * Read-only bonus display data for a program: a colour, an integer amount, an icon and a text.
 * With no setters, the fields stay null or 0 unless something fills them reflectively.
 */
package com.rentebex.model.others.extradata.segmentation;

public class Bonus {

    private String programBonusColor;
    private int programBonus;
    private String programBonusIcon;
    private String programBonusText;

    public int getProgramBonus() {
        return programBonus;
    }

    public String getProgramBonusColor() {
        return programBonusColor;
    }

    public String getProgramBonusIcon() {
        return programBonusIcon;
    }

    public String getProgramBonusText() {
        return programBonusText;
    }

}
