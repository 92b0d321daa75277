/*
 * Wraps a list of app data models, keeping the caller's list reference rather than a copy.
 */
package com.elnenex.sandbox.model.apps;

import com.elnenex.sandbox.model.X8DataModel;

import java.util.List;

public class AppList {
    public AppList(List<X8DataModel.AppDataModel> apps) {
        this.apps = apps;
    }

    public List<X8DataModel.AppDataModel> apps;
}
