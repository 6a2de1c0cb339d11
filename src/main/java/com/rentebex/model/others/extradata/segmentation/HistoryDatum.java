/*
 * Pairs a segment code with its EmptyHistoryData. Both are plain fields with no checks, so either
 * can be null.
 */
package com.rentebex.model.others.extradata.segmentation;

public class HistoryDatum {

    private EmptyHistoryData emptyHistoryData;
    private String segmentCode;

    public EmptyHistoryData getEmptyHistoryData() {
        return emptyHistoryData;
    }

    public void setEmptyHistoryData(EmptyHistoryData emptyHistoryData) {
        this.emptyHistoryData = emptyHistoryData;
    }

    public String getSegmentCode() {
        return segmentCode;
    }

    public void setSegmentCode(String segmentCode) {
        this.segmentCode = segmentCode;
    }

}
