/*
 * Holds one command entry and decides whether it passes a list filter by looking at the prefix of
 * its short text.
 */
package com.quavomex.android.isocketsmartplugs;

import java.util.ArrayList;

public class COMMAND extends ListFilter {
    public String id;
    public String short_text;
    public String desc;
    public String sms_text;
    public String input_type = HelperApp.InputType.int_type;
    public int char_count;
    public String supported_devices[];
    public ArrayList<PARAM> params = null;
    
    public String getId(){
        return id;
    }
    
    public void setId(String id){
        this.id = id;
    }
    
    @Override
    public boolean filterThisListItem(String filter) {
        // The special filter "(e)" accepts every command whose short text starts with neither
        // "(c)" nor "(?)". Any other filter accepts only short texts that begin with it, e.g.
        // filter "(c)" keeps "(c) Status" but rejects "Status".
        if (filter.compareTo("(e)") == 0) {
            if (short_text.startsWith("(c)") == true) {
                return false;
            } else {
                if (short_text.startsWith("(?)") == true) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        if (short_text.startsWith(filter) == true) {
            return true;
        } else {
            return false;
        }
    }
}
