package com.torremex.www.cakeshop.branches;

/**
 * Answer of Branch/GetBranches and Branch/GetBranchesThatHasOrdering. No field is read by the app yet.
 */
public class BranchesListItems {
}
