package com.rentebex.model.others.extradata.segmentation;

/**
 * Card of a program shown as a banner or in the program index. None of its content is read by the
 * app yet.
 */
public class BannerCard {
}
