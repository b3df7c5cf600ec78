// Stand-in for the SVGAPlayer library: a loaded animation file. Its frames are not decoded here;
// it keeps the downloaded bytes.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    private final byte[] data;

    SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}
