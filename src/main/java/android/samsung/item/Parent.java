package android.samsung.item;

import java.util.ArrayList;

/**
 * One group row of the app list: the app's uid, name and package, its children and whether a
 * restricting rule is set.
 */
public class Parent {
    int uid;
    String name;
    String pkgName;
    ArrayList<Child> children;
    boolean checked;


    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public ArrayList<Child> getChildren() {
        return children;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setChildren(ArrayList<Child> children) {
        this.children = children;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


}
