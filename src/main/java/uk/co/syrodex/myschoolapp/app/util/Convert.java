/*
 * Converts between lists and arrays of the app's model types. For a null list,
 * toArrayExtCalendarEvent returns an empty array, and every other list-to-array method returns
 * null. For a null array, toListNews returns null, while toListExt returns an empty list.
 */
package uk.co.syrodex.myschoolapp.app.util;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent;
import uk.co.syrodex.myschoolapp.app.consent.ConsentItem;
import uk.co.syrodex.myschoolapp.app.models.File;
import uk.co.syrodex.myschoolapp.app.models.GalleryImage;
import uk.co.syrodex.myschoolapp.app.models.Person;
import uk.co.syrodex.myschoolapp.app.news.News;
import uk.co.syrodex.myschoolapp.app.shop.Product;

public class Convert {
    public static News[] toArrayNews(List<News> _list) {
        if (_list == null)
            return null;
        News[] result = new News[_list.size()];
        // The array is sized to the list, so toArray fills it in place and its return value can be
        // dropped.
        _list.toArray(result);
        return result;
    }

    public static List<News> toListNews(News[] _array) {
        List<News> result = new ArrayList<>();
        // For a null array, the list built above is discarded and null is returned.
        if (_array == null)
            return null;
        for (News n : _array) {
            result.add(n);
        }
        return result;
    }

    public static CalendarEvent[] toArrayCalendarEvent(List<CalendarEvent> _list) {
        if (_list == null)
            return null;
        CalendarEvent[] result = new CalendarEvent[_list.size()];
        _list.toArray(result);
        return result;
    }

    public static Product[] toArrayExtProduct(List<Product> _list) {
        if (_list == null)
            return null;
        Product[] result = new Product[_list.size()];
        _list.toArray(result);
        return result;
    }

    public static Person[] toArrayExtPerson(List<Person> _list) {
        if (_list == null)
            return null;
        Person[] result = new Person[_list.size()];
        _list.toArray(result);
        return result;
    }

    public static CalendarEvent[] toArrayExtCalendarEvent(List<CalendarEvent> _list) {
        if (_list == null)
            return new CalendarEvent[0];
        CalendarEvent[] result = new CalendarEvent[_list.size()];
        _list.toArray(result);
        return result;
    }

    public static ConsentItem[] toArrayExtConsentItem(List<ConsentItem> _list) {
        if (_list == null)
            return null;
        ConsentItem[] result = new ConsentItem[_list.size()];
        _list.toArray(result);
        return result;
    }

    public static File[] toArrayExtFile(List<File> _list) {
        if (_list == null)
            return null;
        File[] result = new File[_list.size()];
        _list.toArray(result);
        return result;
    }

    public static GalleryImage[] toArrayExtGalleryImage(List<GalleryImage> _list) {
        if (_list == null)
            return null;
        GalleryImage[] result = new GalleryImage[_list.size()];
        _list.toArray(result);
        return result;
    }

    /**
     * Works for any element type; elements are added in array order, nulls included.
     */
    public static <T> List<T> toListExt(T[] _array) {
        List<T> result = new ArrayList<>();
        // A null array gives an empty, modifiable ArrayList rather than null.
        if (_array == null)
            return result;
        for (T n : _array) {
            result.add(n);
        }
        return result;
    }

}
