/*
 * Holds one page of categories as Gson fills it from the backend's JSON, whose keys match these
 * field names; a caller reads each category's Id, Name and HasSubCategory through the getters.
 */
package com.torremex.www.cakeshop.items;

import java.util.List;

/**
 * A page of categories, from Category/GetBrandCategories and Category/GetSubCategories.
 */
public class CategoriesItems {
    private List<CategoryModel> CategoryModel;

    public List<CategoryModel> getCategoryModel() { return CategoryModel; }

    public static class CategoryModel {
        private int Id;
        private String Name;
        private boolean HasSubCategory;

        public int getId() { return Id; }
        public String getName() { return Name; }
        public boolean getHasSubCategory() { return HasSubCategory; }
    }
}
