/*
 * Holds a list of video entries, each a title and a video id. The list has no initializer, so it
 * is null until it is filled.
 */
package com.rentebex.model.others.extradata;

import java.util.List;

public class CaraPakai {


    private List<CaraPakaiData> data;

    public List<CaraPakaiData> getData() {
        return data;
    }

    public class CaraPakaiData {
        private String title;
        private String videoId;

        public String getTitle() {
            return title;
        }

        public String getVideoId() {
            return videoId;
        }
    }
}
