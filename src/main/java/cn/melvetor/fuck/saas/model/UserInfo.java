/*
 * Holds a user's profile strings as given, except gender, which the constructor maps to display
 * text; points and rank stay strings with no parsing or checks.
 */
package cn.melvetor.fuck.saas.model;

public class UserInfo {

    private String name;
    private String gender;
    private String className;
    private String points;
    private String rank;

    public UserInfo(String name, String gender, String className, String points, String rank) {
        this.name = name;
        // Only "2" yields 女; any other value, null included, yields 男.
        this.gender = "2".equals(gender) ? "女" : "男";
        this.className = className;
        this.points = points;
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getClassName() {
        return className;
    }

    public String getPoints() {
        return points;
    }

    public String getRank() {
        return rank;
    }
}
