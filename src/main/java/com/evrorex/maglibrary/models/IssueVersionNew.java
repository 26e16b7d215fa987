/*
 * Wraps the list of IssuesNew under edtDetails; with no setter, it is read-only here.
 */
package com.evrorex.maglibrary.models;

import java.util.List;

public class IssueVersionNew {

    private List<IssuesNew> edtDetails;

    public List<IssuesNew> getEdtDetails() {
        return edtDetails;
    }
}
