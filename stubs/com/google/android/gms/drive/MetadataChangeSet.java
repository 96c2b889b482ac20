// Stands in for Google's Drive metadata change set: the title and description kept for a file or
// folder.
package com.google.android.gms.drive;

public class MetadataChangeSet {

    final String title;
    final String description;

    private MetadataChangeSet(Builder builder) {
        this.title = builder.title;
        this.description = builder.description;
    }

    public static class Builder {

        private String title;
        private String description;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /** Nothing here reads the MIME type, so it is not kept. */
        public Builder setMimeType(String mimeType) {
            return this;
        }

        /** Nothing here reads the viewed flag, so it is not kept. */
        public Builder setViewed(boolean viewed) {
            return this;
        }

        /** Nothing here reads the starred flag, so it is not kept. */
        public Builder setStarred(boolean starred) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}
