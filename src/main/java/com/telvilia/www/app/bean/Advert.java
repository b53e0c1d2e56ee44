/*
 * Holds one advert response as two comma-joined strings, one of click targets and one of image
 * addresses. It splits them on demand into lists whose positions pair each image with its target.
 */
package com.telvilia.www.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fuction:广告描述类
 */
public class Advert implements Serializable{
    private String url;
    private String img;
    /**
     * These lists are built lazily and cached, so later setUrl or setImg calls do not change lists
     * already built.
     */
    private List<String> urls;
    private List<String> imgs;

    /**
     * Splits url once on commas. For example, "a,b" gives [a, b], and index i matches index i of
     * getImgs.
     */
    public List<String> getUrls(){
        if(urls==null){
            urls=new ArrayList<>();
            Collections.addAll(urls,url.split(","));
        }
        return urls;
    }

    /**
     * The same lazy split as getUrls, applied to img; the banner shows these in order.
     */
    public List<String> getImgs(){
        if(imgs==null){
            imgs=new ArrayList<>();
            Collections.addAll(imgs,img.split(","));
        }
        return imgs;
    }

    public Advert(String url, String img) {
        this.url = url;
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Advert{" +
                "url='" + url + '\'' +
                ", img='" + img + '\'' +
                '}';
    }
}
