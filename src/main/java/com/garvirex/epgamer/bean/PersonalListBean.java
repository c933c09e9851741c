/*
 * Describes one entry of a personal menu list: a text label, the class to open when the entry is
 * chosen, and whether it opens as a dialog.
 */
package com.garvirex.epgamer.bean;

import com.garvirex.epgamer.bean.request.BaseReqBean;

public class PersonalListBean extends BaseReqBean {

    public String description = "";
    public boolean isDialog = false;
    public Class<? > intentClass ;

    /**
     * The title argument is stored as description. intentClass has no default, so it holds
     * whatever class the caller passes, including null.
     */
    public PersonalListBean(String title, Class<?> cls, boolean isDialog) {
        this.description = title;
        this.intentClass = cls;
        this.isDialog = isDialog;
    }

    public String getDescription() {
        return description;
    }

    public Class<?> getIntentClass() {
        return intentClass;
    }

    public boolean isDialog() {
        return isDialog;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDialog(boolean dialog) {
        isDialog = dialog;
    }

    public void setIntentClass(Class<?> intentClass) {
        this.intentClass = intentClass;
    }
}
