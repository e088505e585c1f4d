package com.sydetra.nolafoodtrucks;

/**
 * A map marker whose icon is loaded from a URL. CardFlipActivity and CardFlipAdapter only hold
 * fields of this type; the markers' icons are loaded with Volley's ImageRequest.
 */
public class PicassoMarker {
}
