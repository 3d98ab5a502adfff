/*
 * Maps an integer condition code to its display label, sending unmatched codes to the code-4
 * label.
 */
package com.renvavio.schoolapp.Utils;

public class Enums {
    /**
     * 1：全新 2：很新 3：完好 4：适用 5：能用，其他：适用
     */
    public static String getNewName(int type){
        return type==1?
                "全新":type==2?
                "很新":type==3?
                "完好":type==4?
                "适用":type==5?
                "能用":
                "适用";
    }
}
