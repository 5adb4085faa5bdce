package com.torremex.www.cakeshop.branches;

/**
 * Answer of Branch/GetBranchDetails. No field is read by the app yet.
 */
public class BranchesDetailsItems {
}
