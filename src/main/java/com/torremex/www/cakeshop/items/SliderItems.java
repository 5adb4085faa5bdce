package com.torremex.www.cakeshop.items;

/**
 * Answer of Product/GetSliderItems. No field is read by the app yet.
 */
public class SliderItems {
}
