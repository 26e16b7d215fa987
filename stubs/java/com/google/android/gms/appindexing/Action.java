// Stand-in for com.google.android.gms.appindexing.Action (Play services app indexing, not served).
package com.google.android.gms.appindexing;

import android.net.Uri;
import android.os.Bundle;

public final class Action extends Thing {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    private Action(Bundle properties) {
        super(properties);
    }

    public static Action newAction(String actionType, String objectName, Uri objectId, Uri objectAppUri) {
        Thing object = new Thing.Builder().setName(objectName).setUrl(objectAppUri).put("id", objectId != null ? objectId.toString() : null).build();
        return new Action.Builder(actionType).setObject(object).build();
    }

    public static final class Builder extends Thing.Builder {

        public Builder(String actionType) {
            setType(actionType);
        }

        public Builder setObject(Thing thing) {
            properties.putBundle("object", thing.properties);
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            put("actionStatus", actionStatus);
            return this;
        }

        @Override
        public Action build() {
            return new Action(new Bundle(properties));
        }
    }
}
