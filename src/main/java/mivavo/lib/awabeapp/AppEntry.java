package mivavo.lib.awabeapp;

import java.io.Serializable;

/**
 * One of the maker's other apps, as the apps list file holds it: name, package and a line that
 * says what it is.
 */
public class AppEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String strpackage;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStrpackage() {
        return strpackage;
    }

    public void setStrpackage(String strpackage) {
        this.strpackage = strpackage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
