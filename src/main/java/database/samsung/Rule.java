package database.samsung;

/**
 * One row of the rule table: id is its primary key, appUid is the app uid, and rule is the stored
 * integer status.
 */
public class Rule {
    int id;
    int appUid;
    int rule;

    public Rule(int id, int appUid, int rule) {
        this.id = id;
        this.appUid = appUid;
        this.rule = rule;
    }
    public Rule() {
    }


    public int getId() {
        return id;
    }

    public int getAppUid() {
        return appUid;
    }

    public int getRule() {
        return rule;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAppUid(int appUid) {
        this.appUid = appUid;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }


}
