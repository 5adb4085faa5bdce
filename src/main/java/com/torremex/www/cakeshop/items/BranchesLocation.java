package com.torremex.www.cakeshop.items;

/**
 * Answer of Branch/GetClosestBranches and Branch/GetRestaurantClosestBranches. No field is read by the app yet.
 */
public class BranchesLocation {
}
