/*
 * Read-only page record. Which list is filled depends on pageType, so callers branch on the type
 * before reading either list; nothing here fills a list that the data omits.
 */
package com.rentebex.model.others.extradata.segmentation;

import java.util.List;

/**
 * One page of a program. pageType is "FEED", "PROLIST" or "PROBUY"; a feed page has pageDetails,
 * a product list page has productList and the price list link.
 */
public class Page {

    private String pageType;
    private String title;
    private String footnote;
    private String linkText;
    /**
     * Already contains the '?' of its query, so parameters are appended with '&'.
     */
    private String programPriceListURL;
    private List<ProductList> productList;
    private List<PageDetail> pageDetails;

    public String getPageType() {
        return pageType;
    }

    public String getTitle() {
        return title;
    }

    public String getFootnote() {
        return footnote;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getProgramPriceListURL() {
        return programPriceListURL;
    }

    public List<ProductList> getProductList() {
        return productList;
    }

    public List<PageDetail> getPageDetails() {
        return pageDetails;
    }
}
