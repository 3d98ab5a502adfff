/*
 * Category node with an id, name, state, parent id, a Head string and a level; ParentId ties it to
 * another node's Id.
 */
package com.renvavio.schoolapp.Dto;

public class SchoolClassDt {
    public int Id;
    public String Name;
    public int State;
    public int ParentId;
    public String  Head;
    public int Level;
}
