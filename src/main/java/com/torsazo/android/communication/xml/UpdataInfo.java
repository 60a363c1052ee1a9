/*
 * Holds three strings filled in one at a time through setters; of them only url can be read back,
 * through getUrl(), and all start as null.
 */
package com.torsazo.android.communication.xml;

/**
 * 服务器端的版本升级信息
 */
public class UpdataInfo {
    private String version;
    private String url;
    private String description;

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
