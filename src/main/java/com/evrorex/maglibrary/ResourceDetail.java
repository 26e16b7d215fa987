/*
 * Serializable holder that pairs a status string with a resources string. Both can be replaced
 * after construction through the setters, and toString prints the two together.
 */
package com.evrorex.maglibrary;

import java.io.Serializable;

public class ResourceDetail implements Serializable{
    private String status;
    private String resources;

    public ResourceDetail(String status, String resources) {
        this.status = status;
        this.resources = resources;
    }

    public String getResources() {
        return resources;
    }

    public String getStatus() {
        return status;
    }

    public void setResources(String resources) {
        this.resources = resources;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ResourceDetail{" +
                "status='" + status + '\'' +
                ", resources='" + resources + '\'' +
                '}';
    }
}
