/*
 * Builds one feedback record for display from raw strings. The constructor turns an evaluation, an
 * audit flag, a Unix-seconds time and a JSON array of title/content objects into display text, and
 * the getters only read the results.
 */
package cn.melvetor.fuck.saas.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.melvetor.fuck.saas.util.CommonUtil;

import java.util.ArrayList;
import java.util.Date;

public class Feedback {

    private String evaluation;
    private String auditStatus;
    private String submitTime;
    private ArrayList<String[]> items;

    public Feedback(String evaluation, String auditStatus, String submitTime, String itemsString) {
        // A null evaluation is shown as 未评; any other value is kept as given.
        this.evaluation = evaluation == null ? "未评" : evaluation;
        this.auditStatus = "1".equals(auditStatus) ? "已审" : "未审";
        // Seconds times 1000 give milliseconds, e.g. 1500000000 becomes 1500000000000; a null or
        // non-numeric string throws NumberFormatException.
        this.submitTime = CommonUtil.DATE_FORMAT.format(new Date(Long.parseLong(submitTime) * 1000));
        JSONArray jsonArray = JSON.parseArray(itemsString);
        int itemsCount = jsonArray.size();
        // items stays null for an empty array, so getItem then throws.
        if (itemsCount > 0) {
            items = new ArrayList<>();
            for (int i = 0; i < itemsCount; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                items.add(
                        new String[] {
                            jsonObject.getString("title"), jsonObject.getString("content")
                        });
            }
        }
    }

    public String getEvaluation() {
        return evaluation;
    }

    /**
     * index 0 is the title and 1 the content of the item at position.
     */
    public String getItem(int position, int index) {
        return items.get(position)[index];
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public String getSubmitTime() {
        return submitTime;
    }
}
