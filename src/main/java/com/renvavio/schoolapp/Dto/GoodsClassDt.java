package com.renvavio.schoolapp.Dto;

/**
 * 商品分类. State 1、2为商品分类，3、4为信息分类. isChecked只在本地用于筛选.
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
