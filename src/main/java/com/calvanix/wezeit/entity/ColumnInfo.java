package com.calvanix.wezeit.entity;

/**
 * A column of the HomeActivity tabs: its name, content key and area type (0 new, 1 hot, 2
 * quiz, 3 and 5 mepo, 4 normal).
 */
public class ColumnInfo {
    private String name;
    private String content;
    private int areaType;

    /**
     * Leaves name and content null and areaType 0, which is the "new" area.
     */
    public ColumnInfo() {
    }

    public ColumnInfo(String name, String content, int areaType) {
        this.name = name;
        this.content = content;
        this.areaType = areaType;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public int getAreaType() {
        return areaType;
    }
}
