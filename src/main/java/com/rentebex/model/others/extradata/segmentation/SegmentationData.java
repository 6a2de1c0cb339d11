/*
 * Starting programs as a new list lets callers iterate getPrograms without a null check when the
 * data brings none.
 */
package com.rentebex.model.others.extradata.segmentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Segmentation content of one language: the programs. The list starts empty until the data
 * provides it.
 */
public class SegmentationData {

    private List<Program> programs = new ArrayList<>();

    public List<Program> getPrograms() {
        return programs;
    }
}
