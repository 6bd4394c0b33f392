package cn.melvetor.fuck.saas.model;

/**
 * Values are set once in the constructor and have no setters.
 */
public class UserInfo {

    private String name;
    private String gender;
    private String number;
    private String school;
    private String className;

    public UserInfo(String name, String gender, String number, String school, String className) {
        this.name = name;
        // Only "2" maps to the second label; every other value, null included, gets the first.
        this.gender = "2".equals(gender) ? "女" : "男";
        this.number = number;
        this.school = school;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getNumber() {
        return number;
    }

    public String getSchool() {
        return school;
    }

    public String getClassName() {
        return className;
    }
}
