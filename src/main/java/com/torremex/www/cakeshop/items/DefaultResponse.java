package com.torremex.www.cakeshop.items;

/**
 * The backend's plain answer: whether the request succeeded.
 */
public class DefaultResponse {
    private boolean IsSucceeded;

    public boolean getIsSucceeded() { return IsSucceeded; }
}
