/*
 * Holds a permission name as a string constant in a nested permission class.
 */
package ru.fenrenia.calcprice;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ru.fenrenia.calcprice.permission.C2D_MESSAGE";
    }
}
