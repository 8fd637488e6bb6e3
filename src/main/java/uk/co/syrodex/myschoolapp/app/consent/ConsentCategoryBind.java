package uk.co.syrodex.myschoolapp.app.consent;

/**
 * Link between a Consent row (fk_Consent, its consent_id) and a ConsentCategory row
 * (fk_Category). id 0 lets the store assign one.
 */
public class ConsentCategoryBind {
    public int id;
    public int fk_Category;
    public int fk_Consent;

    public ConsentCategoryBind(int id, int fk_Category, int fk_Consent) {
        this.id = id;
        this.fk_Category = fk_Category;
        this.fk_Consent = fk_Consent;
    }
}
