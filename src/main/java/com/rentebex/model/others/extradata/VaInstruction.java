/*
 * Holds a title and content pair, exposed only through getters.
 */
package com.rentebex.model.others.extradata;

public class VaInstruction {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
