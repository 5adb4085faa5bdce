package com.torremex.www.cakeshop.items;

/**
 * The backend's answer to rating, new addresses and the other data posts.
 */
public class DataResponse {
    private boolean IsSucceeded;

    public boolean getIsSucceeded() { return IsSucceeded; }
}
