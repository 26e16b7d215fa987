/*
 * Serializable pairing of one DetailArticleModel with a list of RelatedMagazine entries, each
 * settable on its own. Java serialization of an instance succeeds only when the held model and the
 * list's elements are serializable too.
 */
package com.evrorex.maglibrary.models;

import java.io.Serializable;
import java.util.List;

public class NewsDetails implements Serializable {

    private DetailArticleModel detailArticleModel;
    private List<RelatedMagazine> relatedMagazineList;

    public DetailArticleModel getDetailArticleModel() {
        return detailArticleModel;
    }

    public void setDetailArticleModel(DetailArticleModel detailArticleModel) {
        this.detailArticleModel = detailArticleModel;
    }

    public List<RelatedMagazine> getRelatedMagazineList() {
        return relatedMagazineList;
    }

    public void setRelatedMagazineList(List<RelatedMagazine> relatedMagazineList) {
        this.relatedMagazineList = relatedMagazineList;
    }
}
