/*
 * Orders categories by category_order ascending; for example, orders 2 and 5 compare negative, so
 * 2 sorts first.
 */
package uk.co.syrodex.myschoolapp.app;

import java.util.Comparator;

public class CategoryComparator implements Comparator<Category> {

    private String allTabTitle;
    private String keyDatesTabTitle;

    public CategoryComparator(String allTabTitle, String keyDatesTabTitle) {
        this.allTabTitle = allTabTitle;
        this.keyDatesTabTitle = keyDatesTabTitle;
    }

    @Override
    public int compare(Category category1, Category category2) {
        return category1.category_order.compareTo(category2.category_order);
    }

}
