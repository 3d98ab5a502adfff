/*
 * Paging and sorting request made of a function code, page size, page number, sort field, sort and
 * desc values. funCode is public and the rest are private behind accessors. desc can be set but
 * has no getter here.
 */
package com.renvavio.schoolapp.Dto;

public class Page {
    public String getFunCode() {
        return funCode;
    }

    public void setFunCode(String funCode) {
        this.funCode = funCode;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getSortField() {
        return sortField;
    }

    public void setSortField(int sortField) {
        this.sortField = sortField;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setDesc(int desc) {
        this.desc = desc;
    }

    public String funCode;
    /**
     * All the int settings stay 0 until a setter is called.
     */
    private int pageSize ;
    private int pageNum ;
    private int sortField ;
    private int sort ;
    private int desc ;

}
