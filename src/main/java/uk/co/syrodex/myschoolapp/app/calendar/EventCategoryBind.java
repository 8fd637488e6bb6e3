package uk.co.syrodex.myschoolapp.app.calendar;

/**
 * Link between a CalendarEvent row (fk_Event) and a Category row (fk_Category). id 0 lets the
 * store assign one.
 */
public class EventCategoryBind {
    public int id;
    public int fk_Category;
    public int fk_Event;

    public EventCategoryBind(int id, int fk_Category, int fk_Event) {
        this.id = id;
        this.fk_Category = fk_Category;
        this.fk_Event = fk_Event;
    }
}
