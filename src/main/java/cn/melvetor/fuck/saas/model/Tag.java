/*
 * Immutable holder of a numeric code with a label and description; the constructor stores the
 * three values and the getters return them unchanged.
 */
package cn.melvetor.fuck.saas.model;

public class Tag {

    private int code;
    private String label;
    private String description;

    public Tag(int code, String label, String description) {
        this.code = code;
        this.label = label;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }
}
