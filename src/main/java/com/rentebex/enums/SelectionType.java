/*
 * Plain list of selection kinds, with no fields or behaviour attached.
 */
package com.rentebex.enums;

public enum SelectionType {
    OPERATOR,
    PRODUCT,
    PRODUCT_AYOUNTUNG,
    BANK,
    STRING,
    OPERATOR_2,
    OPERATOR_3,
    STRING_WITH_ID,
    OTHER_BANK,
    TAG_PRODUCTS
}
