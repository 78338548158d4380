/*
 * One activity-centre message: title, picture, intro, link and creation time, all strings, for
 * display in a list. id can be set but has no getter.
 */
package com.dm.xiaohongqi.bean;

/**
 * 活动中心消息 (Index 1023).
 */
public class SystemMsgBean {
    private String id;
    private String title;
    private String pic;
    private String intro;
    /**
     * Kept as a plain string with no checks here; whoever opens it gets the value exactly as
     * stored.
     */
    private String url;
    private String create_time;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
