package uk.co.syrodex.myschoolapp.app.news;

/**
 * Link between a News row (fk_News) and a Category row (fk_Category). id 0 lets the store assign
 * one.
 */
public class NewCategoryBind {
    public int id;
    public int fk_Category;
    public int fk_News;

    public NewCategoryBind(int id, int fk_Category, int fk_News) {
        this.id = id;
        this.fk_Category = fk_Category;
        this.fk_News = fk_News;
    }
}
