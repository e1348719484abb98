/*
 * Holds one catalogue entry. Gson fills it through the no-argument constructor and the field
 * names, and resolve then makes its addresses absolute before the store hands it out. The second
 * constructor builds a system font entry with no addresses at all.
 */
package com.syneno.function.store;

import android.support.annotation.Keep;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One item of the store catalogue: a sticker pack or a font, read by Gson from the catalogue lists.
 * Its addresses may be relative to the list they come from.
 */
@Keep
public class EffectBean {
    private String pkgName;
    private String downloadUrl;
    private List<String> smallImgUrlList;
    private List<String> midImgUrlList;
    private boolean needBuy;
    private boolean buildin;

    public EffectBean() {
    }

    /** A font that ships with the system, under its family name. */
    public EffectBean(String pkgName) {
        this.pkgName = pkgName;
        this.buildin = true;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public List<String> getSmallImgUrlList() {
        return smallImgUrlList;
    }

    public List<String> getMidImgUrlList() {
        return midImgUrlList;
    }

    public boolean isNeedBuy() {
        return needBuy;
    }

    public boolean isBuildin() {
        return buildin;
    }

    /** Makes the addresses absolute against the address of the list. */
    void resolve(URL base) throws MalformedURLException {
        // java.net.URL resolves each address. A relative "a/b.zip" is appended to the base's
        // folder, one starting with "/" replaces the base's path, and a full URL stays as it is; a
        // null address stays null.
        downloadUrl = downloadUrl == null ? null : new URL(base, downloadUrl).toString();
        smallImgUrlList = resolve(base, smallImgUrlList);
        midImgUrlList = resolve(base, midImgUrlList);
    }

    private static List<String> resolve(URL base, List<String> urls) throws MalformedURLException {
        if (urls == null) {
            return null;
        }
        // A new list replaces the one Gson made; one malformed entry throws and stops the whole
        // resolve.
        List<String> result = new ArrayList<>();
        for (String url : urls) {
            result.add(new URL(base, url).toString());
        }
        return result;
    }
}
