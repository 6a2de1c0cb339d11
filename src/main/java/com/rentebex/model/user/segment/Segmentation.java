/*
 * Holds the user's segmentation: the current program sits under Programs and the segment
 * memberships in segmentPrograms. getSegmentProgram looks up a membership by program code.
 */
package com.rentebex.model.user.segment;

import java.util.List;

/**
 * Segmentation block of the user data: the program the user is on and the segments the user
 * belongs to.
 */
public class Segmentation {

    private Programs programs;
    private List<SegmentData> segmentPrograms;

    public Programs getPrograms() {
        return programs;
    }

    /**
     * Returns the segment with the given program code, or null when the user is not in it.
     */
    public SegmentData getSegmentProgram(String programCode) {
        // A missing list means no memberships, so the lookup returns null.
        if (segmentPrograms != null) {
            for (SegmentData segmentData : segmentPrograms) {
                // Skips null entries. The code is compared by calling equals on the argument, so
                // programCode must not be null once the list has entries. An entry whose own code
                // is null never matches. Example: with entries "A" and "B", asking for "B" returns
                // the second entry and asking for "C" returns null.
                if (segmentData != null && programCode.equals(segmentData.getProgramCode())) {
                    return segmentData;
                }
            }
        }
        return null;
    }

    /**
     * Programs of the user; currentProgram is null when the user is on none.
     */
    public static class Programs {

        private CurrentProgram currentProgram;

        public CurrentProgram getCurrentProgram() {
            return currentProgram;
        }
    }
}
