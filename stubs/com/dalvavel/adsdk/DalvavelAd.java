// Stand-in for the Dalvavel ad SDK: one ad, an id and the url of the page that shows it.
package com.dalvavel.adsdk;

public class DalvavelAd {

    private final String id;
    private final String url;

    public DalvavelAd(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
