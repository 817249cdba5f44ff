package database.samsung;

/**
 * One row of the rule table: id is its primary key, idApp is the app uid, and rule is the stored
 * integer status.
 */
public class Rule {
    int id;
    int idApp;
    int rule;

    public Rule(int id, int idApp, int rule) {
        this.id = id;
        this.idApp = idApp;
        this.rule = rule;
    }
    public Rule() {
    }


    public int getId() {
        return id;
    }

    public int getIdApp() {
        return idApp;
    }

    public int getRule() {
        return rule;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdApp(int idApp) {
        this.idApp = idApp;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }


}
