/*
 * Joins the tags of the checked boxes into a comma-separated string and restores checked states
 * from a JSON array of {tag, ischeck} objects. A subclass must fill checkBoxes before either call,
 * and every box needs a non-null tag.
 */
package com.synero.fjfxt_v2.common.util;

import android.widget.CheckBox;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RLCheckBoxUtil implements IRLCheckBox {

    protected CheckChangedCallBack checkCallBack;
    protected CheckBox[] checkBoxes;

    @Override
    public String getCheckes() {
        // For example, with tags "a" checked, "b" unchecked and "c" checked, the buffer builds
        // ",a,c" and the method returns "a,c". With nothing checked it returns "".
        StringBuffer checkes = new StringBuffer();
        for (CheckBox cb : this.checkBoxes) {
            String tag = cb.isChecked() ? cb.getTag().toString() : "";
            if (!StringUtils.isEmpty(tag)) {
                checkes.append(",").append(tag);
            }
        }

        String chekcesStr = checkes.toString();
        // Each tag is prefixed with a comma, so only the first one has to be trimmed.
        if (chekcesStr.startsWith(","))
            chekcesStr = chekcesStr.substring(1);
        return chekcesStr;
    }

    @Override
    public void setCheckes(JSONArray jsonArray) {
        // When there are no entries, the method returns without touching any box's current state.
        if (JsonUtil.getLength(jsonArray) == 0) {
            return;
        }

        int len = jsonArray.length();

        // Every entry is scanned for each box, so with duplicate tags the last entry wins. A box
        // with no matching entry keeps its state.
        for (CheckBox cb : checkBoxes) {
            String tag = cb.getTag().toString();

            for (int i = 0; i < len; i++) {
            	JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject.optString("tag").equals(tag)) {
                    // optBoolean yields false when "ischeck" is missing, so a matched entry
                    // without that key unchecks the box.
                    cb.setChecked(jsonObject.optBoolean("ischeck"));
                }
            }
        }

    }

}
