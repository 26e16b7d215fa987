package com.evrorex.maglibrary.models;

import java.util.List;

public class UserContentModel {

    private String name;
    private List<Resources> resources;

    public String getName() {
        return name;
    }

    public List<Resources> getResources() {
        return resources;
    }

    public static class Resources {

        private String resid;
        private String libraryid;
        private String title;
        private String filetype;
        private String thumbnail;
        private String categoryname;
        private int progress;

        public String getResid() {
            return resid;
        }

        public String getLibraryid() {
            return libraryid;
        }

        public String getTitle() {
            return title;
        }

        public String getFiletype() {
            return filetype;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getCategoryname() {
            return categoryname;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Resources)) {
                return false;
            }
            Resources other = (Resources) o;
            return resid != null ? resid.equals(other.resid) : other.resid == null;
        }

        @Override
        public int hashCode() {
            return resid != null ? resid.hashCode() : 0;
        }
    }
}
