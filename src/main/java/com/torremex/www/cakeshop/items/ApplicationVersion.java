package com.torremex.www.cakeshop.items;

/**
 * Answer of Common/GetApplicationVersion. No field is read by the app yet.
 */
public class ApplicationVersion {
}
