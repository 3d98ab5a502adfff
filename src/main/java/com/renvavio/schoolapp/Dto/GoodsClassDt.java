package com.renvavio.schoolapp.Dto;

/**
 * A goods category. State 1 and 2 are goods categories, 3 and 4 info categories. isChecked is
 * used only locally, by the filter.
 */
public class GoodsClassDt {
    public int Id;
    public String Name;
    public int ParentId;
    public int State;
    public String Head;
    public boolean isChecked;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getState() {
        return State;
    }

    public String getHead() {
        return Head;
    }

    public void setParentId(int parentId) {
        ParentId = parentId;
    }

    public void setName(String name) {
        Name = name;
    }
}
