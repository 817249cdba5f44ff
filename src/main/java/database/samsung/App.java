package database.samsung;

/**
 * One row of the app table: id is its primary key, then the app's label, package name and uid.
 */
public class App {
    int id;
    String app_name;
    String package_name;
    int uid;

    public App(int id, String app_name, String package_name, int uid) {
        this.id = id;
        this.app_name = app_name;
        this.package_name = package_name;
        this.uid = uid;
    }


    public int getId() {
        return id;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public int getUid() {
        return uid;
    }


}
