/*
 * Immutable record of one listed website as built by Parser.parseJson. It holds an id, a URL, a
 * thumbnail string, an age range from minAge to maxAge, and a status code.
 */
package com.evlelor.game.yoob.models.webBrowser.parser;

public class Web {
    private int id;
    private String url;
    private String thumb;
    /**
     * The constructor does not check that minAge is at most maxAge, or that url and thumb are
     * non-null.
     */
    private int minAge;
    private int maxAge;
    private int status;

    public Web(int id, String url, String thumb, int minAge, int maxAge, int status) {
        this.id = id;
        this.url = url;
        this.thumb = thumb;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getStatus() {
        return status;
    }

}
