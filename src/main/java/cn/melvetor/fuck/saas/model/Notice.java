/*
 * Holds one notice and converts its publish time from Unix seconds into text with the shared date
 * format at construction.
 */
package cn.melvetor.fuck.saas.model;

import cn.melvetor.fuck.saas.util.CommonUtil;

import java.util.Date;

public class Notice {

    private String title;
    private String content;
    // yyyy/MM/dd HH:mm:ss
    private String publishTime;

    public Notice(String title, String content, String initTime) {
        this.title = title;
        this.content = content;
        // A null or non-numeric initTime throws NumberFormatException here.
        publishTime = CommonUtil.DATE_FORMAT.format(new Date(Long.valueOf(initTime) * 1000));
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPublishTime() {
        return publishTime;
    }
}
