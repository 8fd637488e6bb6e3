/*
 * A stack of string ids: addFragment appends, and removeAtTop and getAtTop act on the most
 * recently added id, returning null when the stack is empty.
 */
package uk.co.syrodex.myschoolapp.app.util;

import java.util.LinkedList;

public class Fifo {

    private LinkedList<String> fifo;

    public Fifo() {
        fifo = new LinkedList<>();
    }

    public void clear() {
        fifo.clear();
    }

    public void addFragment(String _frag_id) {
        fifo.add(_frag_id);
    }

    public String removeAtTop() {
        if (fifo.size() == 0)
            return null;
        return fifo.removeLast();
    }

    public String getAtTop() {
        if (fifo.size() == 0)
            return null;
        return fifo.getLast();
    }
}
