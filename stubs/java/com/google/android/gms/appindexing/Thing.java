// Stand-in for com.google.android.gms.appindexing.Thing (Play services app indexing, not served).
package com.google.android.gms.appindexing;

import android.net.Uri;
import android.os.Bundle;

public class Thing {

    final Bundle properties;

    Thing(Bundle properties) {
        this.properties = properties;
    }

    public static class Builder {

        final Bundle properties = new Bundle();

        public Builder() {
        }

        public Builder put(String key, String value) {
            properties.putString(key, value);
            return this;
        }

        public Builder setName(String name) {
            return put("name", name);
        }

        public Builder setDescription(String description) {
            return put("description", description);
        }

        public Builder setUrl(Uri url) {
            return put("url", url != null ? url.toString() : null);
        }

        public Builder setType(String type) {
            return put("type", type);
        }

        public Thing build() {
            return new Thing(new Bundle(properties));
        }
    }
}
