package uk.co.syrodex.myschoolapp.app.messages;

/**
 * Id of a push message the user has read (row of read_message).
 */
public class ReadMessage {
    public long id;

    public ReadMessage(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
