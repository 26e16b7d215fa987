/*
 * Carries the identifiers of the page a crop comes from (page, magazine, issue, article, storage
 * path, double-page flag, direction, orientation) across activities as a Parcelable. The crop
 * screen passes it through untouched. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, because a parcel holds no field names.
 */
package com.evrorex.maglibrary.clip;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The page and issue a crop is taken from, handed to the crop screen with the image.
 */
public class CropimageDetailsModel implements Parcelable {

    private String page;
    private String magazineId;
    private String issueId;
    private String issueCode;
    private String articleTitle;
    private String storagePath;
    /**
     * Stored in the parcel as a byte: 1 for true and 0 for false.
     */
    private boolean isDoublePage;
    private String direction;
    private String orientation;

    public CropimageDetailsModel(String page, String magazineId, String issueId, String issueCode,
                                 String articleTitle, String storagePath, boolean isDoublePage,
                                 String direction, String orientation) {
        this.page = page;
        this.magazineId = magazineId;
        this.issueId = issueId;
        this.issueCode = issueCode;
        this.articleTitle = articleTitle;
        this.storagePath = storagePath;
        this.isDoublePage = isDoublePage;
        this.direction = direction;
        this.orientation = orientation;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field must change both methods together, or every later field shifts.
     */
    protected CropimageDetailsModel(Parcel in) {
        page = in.readString();
        magazineId = in.readString();
        issueId = in.readString();
        issueCode = in.readString();
        articleTitle = in.readString();
        storagePath = in.readString();
        isDoublePage = in.readByte() != 0;
        direction = in.readString();
        orientation = in.readString();
    }

    /**
     * Required by Parcelable; Android uses it to rebuild the object when getParcelableExtra is
     * called.
     */
    public static final Creator<CropimageDetailsModel> CREATOR = new Creator<CropimageDetailsModel>() {
        @Override
        public CropimageDetailsModel createFromParcel(Parcel in) {
            return new CropimageDetailsModel(in);
        }

        @Override
        public CropimageDetailsModel[] newArray(int size) {
            return new CropimageDetailsModel[size];
        }
    };

    public String getPage() {
        return page;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public boolean isDoublePage() {
        return isDoublePage;
    }

    public String getDirection() {
        return direction;
    }

    public String getOrientation() {
        return orientation;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel writes a null string as null and reads it back as null, so any of these fields
        // may be absent.
        dest.writeString(page);
        dest.writeString(magazineId);
        dest.writeString(issueId);
        dest.writeString(issueCode);
        dest.writeString(articleTitle);
        dest.writeString(storagePath);
        dest.writeByte((byte) (isDoublePage ? 1 : 0));
        dest.writeString(direction);
        dest.writeString(orientation);
    }
}
