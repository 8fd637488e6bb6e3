/*
 * Key/value setting row mapped to the Config table; a named entry holds a string in value_str or a
 * number in value_int.
 */
package uk.co.syrodex.myschoolapp.app.models;

import com.tordaren.uitoolkit2.db.DbField;
import com.tordaren.uitoolkit2.db.DbTable;

@DbTable(name = "Config")
public class Config {

    /**
     * Starts at -1; maps to the _id primary key column.
     */
    @DbField(isPrimaryKey = true, name ="_id")
    public int _id = -1;

    @DbField(name = "value_name")
    public String value_name;

    public String value_str;

    public Long value_int;

    public Integer value_id;
    public Long createDate;

    public Config() {
    }

    public Config(String name, String value) {
        this.value_name = name;
        this.value_str = value;
    }

    /**
     * Widens the int into value_int, leaving value_str null.
     */
    public Config(String name, int value) {
        this.value_name = name;
        this.value_int = (long)value;
    }

    public Config(String name, long value) {
        this.value_name = name;
        this.value_int = value;
    }

    public String getValueS() {
        return value_str;
    }
    /**
     * Narrows value_int to int, keeping only its low 32 bits; value_int must be set.
     */
    public Integer getValueI() {
        return value_int.intValue();
    }
    public Long getValueL() {
        return value_int;
    }
}
